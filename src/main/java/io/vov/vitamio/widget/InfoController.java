/*
 * Info overlay with exit and replay buttons. It appears on touch, trackball or non-Back key input,
 * and it disappears when either button is pressed or when Back or Menu is pressed. Views created
 * from XML are embedded, so show and hide just switch this view between VISIBLE and GONE; the
 * non-embedded path instead inflates the layout into a popup window placed under the anchor.
 * setAnchorView must run first, because show and hide both return early without an anchor, and
 * show also waits for the anchor's window token.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import io.vov.vitamio.R;

public class InfoController extends FrameLayout {
    private View contentView;
    private Context context;
    private AudioManager audioManager;
    /**
     * Starts false and changes only at the end of show and hide, whose guards turn repeated calls
     * into no-ops.
     */
    private boolean shown;
    private PopupWindow popupWindow;
    private View anchorView;
    private int animationStyle;
    private ImageButton replayButton;
    private ImageButton exitButton;
    /**
     * Set true by the XML constructor, which selects visibility toggling over the popup path.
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
    private OnInfoControllerListener onInfoControllerListener;
    private OnShownListener onShownListener;
    private OnHiddenListener onHiddenListener;

    /**
     * Using this view as contentView lets bindButtons search its own inflated children.
     */
    public InfoController(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        contentView = this;
        embedded = true;
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    } 

    public interface OnHiddenListener {}

    public interface OnInfoControllerListener {}
    
    public interface OnShownListener {}
      
  
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Called once the XML children exist; it wires both buttons so they work as soon as the layout
     * is inflated.
     */
    @Override
    public void onFinishInflate() {
        if (contentView != null) 
            bindButtons(contentView);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

    }

    /**
     * Until this runs, show and hide do nothing. When not embedded, the old children are removed
     * and the layout is inflated again as the popup's full-size content. Buttons are bound again
     * in both modes, which replaces the listeners set in onFinishInflate.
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
        bindButtons(contentView);
    }

    /**
     * The exit button and the replay button both only call hide. The layout must contain
     * ImageButtons with ids imageExit and imageReplay, because each lookup result is used without
     * a null check.
     */
    private void bindButtons(View view){
        exitButton = (ImageButton) view.findViewById(R.id.imageExit);
        exitButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
               hide();
            }
        });
        replayButton = (ImageButton) view.findViewById(R.id.imageReplay);
        replayButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
               hide();
            }
        });
    }

    public OnInfoControllerListener getOnInfoController() {
        return onInfoControllerListener;
    }

    public void setOnInfoController(OnInfoControllerListener onInfo) {
        onInfoControllerListener = onInfo;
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
     * Attaches the inflated layout to this view, so the return value is this view itself.
     */
    private View makeControllerView() {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.infocontroller, this);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionevent){
        show();
        return false;
    } 

    /**
     * Every touch action shows the overlay and consumes the event; show returns at once if the
     * overlay is already visible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent){
        show();
        return true;
    }
    
    /**
     * An IllegalArgumentException from hiding or dismissal is ignored, and shown is reset
     * regardless.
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

    /**
     * Public, so callers can reveal the overlay directly as well as through input. It is ignored
     * while the overlay is already shown, while there is no anchor, and before the anchor has a
     * window token.
     */
    public final void show(){
        if(shown)
            return;      
        if(anchorView==null)
            return;
        if (anchorView.getWindowToken() == null)
            return;
        if(embedded){
            setVisibility(View.VISIBLE);
        }
        else{         
            int location[] = new int[2]; 
            anchorView.getLocationOnScreen(location);
            // Only rect.left and rect.bottom are used, which puts the popup's top-left at the
            // anchor's bottom-left on screen. Example: an anchor at (20, 50) that is 600 pixels
            // tall gives (20, 650).
            Rect rect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
            popupWindow.setAnimationStyle(animationStyle);            
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Any exception from the system-UI call or the reflective call is swallowed, so on
                // failure the popup keeps its default window type and is still shown.
                try {
                    // Asks the anchor to lay out as if the navigation bar were hidden before the
                    // popup appears.
                    anchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    // Show the popup as an attached dialog window, set reflectively
                    PopupWindow.class.getMethod("setWindowLayoutType", new Class[] {
                            int.class
                    }).invoke(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
                } catch (Exception e) {
                   
                }
            }
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, rect.left, rect.bottom);       
        }     
        shown = true;                     
    }

    /**
     * Back and Menu hide the overlay and are consumed on both down and up; every other key shows
     * it and then goes through normal dispatch.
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
     * These are empty setters that store nothing, so passing a player, a video view or an info
     * view has no effect.
     */
    public void setMediaPlayer(MediaController.VideoMediaController mediaPlayer) {

    } 

    public void setVideoView(VideoView videoView) {
    }

    public void setInfoView(OutlineTextView outlineTextView) {
      
    }
 }
