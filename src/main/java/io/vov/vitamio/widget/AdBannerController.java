/*
 * Overlay banner view that appears on touch, trackball or non-Back key input and disappears
 * through its exit button or the Back or Menu key. The layout-inflation constructor marks the view
 * as embedded, so show and hide switch this view's own visibility; the popup path runs only when
 * embedded is false, and it places a popup window under the anchor. Nothing shows or hides until
 * setAnchorView has supplied an anchor, and show also waits until that anchor is attached to a
 * window. The shown flag is the state shared by show and hide, and it turns repeated calls into
 * no-ops.
 */
package io.vov.vitamio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import io.vov.vitamio.R;

public class AdBannerController extends FrameLayout {
    private View contentView;
    private Context context;
    private AudioManager audioManager;
    /**
     * Starts false and is set only at the end of show and hide; the guards at the top of each
     * method turn repeated calls into no-ops.
     */
    private boolean shown;
    private PopupWindow popupWindow;
    private View anchorView;
    private int animationStyle;
    private ImageButton exitButton;
    /**
     * True for every instance built by the shown constructor; when false, setAnchorView inflates
     * the layout as popup content instead.
     */
    private boolean embedded = false;
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
            case 1:
                hide();
                break;

            case 2:
                break;

            case 3:
                hide();
                break;
            }
          
        }
    };
    private OnAdBannerControllerListener onAdBannerControllerListener;
    private OnShownListener onShownListener;
    private OnHiddenListener onHiddenListener;

    /**
     * contentView points at this view itself, so onFinishInflate can search the inflated children
     * for the exit button.
     */
    public AdBannerController(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        contentView = this;
        embedded = true;
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    } 

  
    public interface OnHiddenListener {}

    public interface OnShownListener {

    }
    public interface OnAdBannerControllerListener {}

   

  
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Runs once the XML children exist; binding here makes the exit button call hide even before
     * an anchor is set, though hide still returns early without one.
     */
    @Override
    public void onFinishInflate() {
        if (contentView != null) {
            exitButton = (ImageButton) contentView.findViewById(R.id.imageExit);
            exitButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v){
                   hide();
                }
            });
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

    }

    /**
     * Must be called before the banner can appear, since show and hide both return early while
     * anchorView is null. When not embedded, the layout is inflated again into this view and used
     * as the popup's full-size content. In both modes the exit button is looked up again and
     * rebound, so the content must contain an ImageButton with id imageExit.
     */
    public void setAnchorView(View view) {
        anchorView = view;
        if (!embedded) {
            removeAllViews();
            contentView = makeControllerView();
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        exitButton = (ImageButton) contentView.findViewById(R.id.imageExit);
        exitButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
               hide();
            }
        });
    }

    public OnAdBannerControllerListener getOnAdBannerController() {
        return onAdBannerControllerListener;
    }

    public void setOnAdBannerController(OnAdBannerControllerListener onAdBanner) {
        onAdBannerControllerListener = onAdBanner;
    }
    public void setOnShownListener(OnShownListener onShown) {
        onShownListener = onShown;
    }

    public void setOnHiddenListener(OnHiddenListener onHidden) {
        onHiddenListener = onHidden;
    }

 
    public void setAnimationStyle(int style) {
        animationStyle = style;
    }

    
    /**
     * Inflates with this view as parent and attachment on, so the returned view is this
     * FrameLayout holding the new children, not the layout's root.
     */
    private View makeControllerView() {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.adbannercontroller, this);
    }

    /**
     * Trackball motion only reveals the banner; returning false leaves the event to other
     * handlers.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent motionevent){
        show();
        return false;
    }

    /**
     * Every touch action, including move and up, calls show and consumes the event; show returns
     * at once when the banner is already visible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent){
        show();
        return true;
    }
    
    /**
     * An IllegalArgumentException from the visibility change or the popup dismissal is swallowed,
     * and shown is cleared either way.
     */
    public final void hide(){
        if(anchorView==null)
            return;
        if(!shown)
            return;
        
        try{
            if(embedded)
                setVisibility(View.GONE);
            else
                popupWindow.dismiss();           
        }
        catch(IllegalArgumentException illegalargumentexception){}
        shown = false;
    }

    private void show(){
        if(shown)
            return;      
        if(anchorView==null)
            return;
        // A null window token means the anchor is not attached yet, so the call is dropped; the
        // next touch or key can retry it.
        if (anchorView.getWindowToken() == null)
            return;
        if(embedded){
            setVisibility(View.VISIBLE);
        }
        else{         
            int location[] = new int[2]; 
            anchorView.getLocationOnScreen(location);
            // Only rect.left and rect.bottom are used, which puts the popup's top-left at the
            // anchor's bottom-left on screen. Example: an anchor at (0, 100) that is 300 pixels
            // tall gives the point (0, 400).
            Rect rect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
            popupWindow.setAnimationStyle(animationStyle);            
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    // The test only checks whether the flags differ from SYSTEM_UI_FLAG_VISIBLE,
                    // so any other flag already set on the anchor also switches it back to
                    // visible.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        // Toggle between visible system bars and a fullscreen layout
                        if (anchorView.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE)
                            anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        else
                            anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                } catch (Exception e) {
                   
                }
            }
            // x and y are offsets from the window's top-left corner.
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, rect.left, rect.bottom);       
        }     
        shown = true;                     
    }

    /**
     * Back and Menu hide the banner and are consumed for both their down and up events, so they
     * are not passed to the children. Any other key first shows the banner and is then dispatched
     * normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent) {
        int keyCode = keyevent.getKeyCode();
        if(keyCode== KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_MENU){
            hide();
            return true; 
        }
        show();
        return super.dispatchKeyEvent(keyevent);
    }

   
    /**
     * These three setters have empty bodies and keep no reference to their arguments.
     */
    public void setMediaPlayer(MediaController.VideoMediaController mediaPlayer) {

    } 

    public void setVideoView(VideoView videoView) {
    }

    public void setInfoView(OutlineTextView outlineTextView) {
      
    }
 }
