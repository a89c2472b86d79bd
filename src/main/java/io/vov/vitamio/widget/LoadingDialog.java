/*
 * Shows a loading status text, a progress bar, a cancel button and a frame animation inside a
 * dialog fragment. onCreateView inflates the layout, builds an AnimatedSprite from a drawable and
 * registers this fragment as its frame listener, so each frame the sprite delivers through onFrame
 * is drawn into the image view. onResume posts the sprite's ticker to its handler and onPause
 * removes it, so frames arrive only while the fragment is resumed. The public message field and
 * the private progress value are copied into the views both in onCreateView and in onResume.
 */
package io.vov.vitamio.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import io.vov.vitamio.R;
import org.alradex.player.FinishOnCreateFragment;
import org.alradex.sprite.AnimatedSprite;
import org.alradex.sprite.OnFrameListener;

@SuppressLint("NewApi")
public final class LoadingDialog extends FinishOnCreateFragment implements OnFrameListener
{
    /**
     * Callback run by the cancel button after the dialog has been dismissed.
     */
    public static interface CancelListener
    {
        public abstract void onCancel();
    }

    public Context context;
    public String message;
    /**
     * Value copied into the progress bar in onCreateView and again in onResume.
     */
    private int progress;
    private ProgressBar progressBar;
    public TextView statusText;
    private Button cancelButton;
    private AnimatedSprite animation;
    private ImageView animationView;
    private int originalOrientation;
    
    @Override
    public final void onFrame(Bitmap bitmap, AnimatedSprite animatedsprite)
    {
        // Only frames from this dialog's own sprite are drawn; frames from any other sprite
        // reporting to the same listener are ignored.
        if(animatedsprite.equals(animation)){
        	animationView.setImageBitmap(bitmap);
        }
    }

    public CancelListener cancelListener;
    
    public LoadingDialog(){
    	super();
    	progressBar = null;
        statusText = null;
        cancelButton = null;
    }
    View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View arg0)
		{
			// Without a cancelListener the button does nothing. dismiss() runs before onCancel.
			if(cancelListener != null){
				dismiss();
				cancelListener.onCancel();
			}
		}
    };
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Falls back to the host activity when the caller set no context; the cast below needs the
    	// context to be an Activity.
    	if(context == null)
			context = getActivity();
    	
    	originalOrientation = ((Activity)context).getRequestedOrientation();
        
		// getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
		// window is styled only in the dialog case; requestFeature has to run before the dialog's
		// content view is set.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
    	View view=inflater.inflate(R.layout.fragment_video_load_dialog,  container, false);
    	progressBar = (ProgressBar)view.findViewById(R.id.progressBuffer);
        statusText = (TextView)view.findViewById(R.id.textStatus);
        cancelButton = (Button)view.findViewById(R.id.buttonCancel);
        animationView = (ImageView)view.findViewById(R.id.AnimationImg);
        // The sprite is rebuilt on every view creation, and setting its listener routes each
        // decoded frame to onFrame.
        animation = new AnimatedSprite(BitmapFactory.decodeResource(getResources(), 
    			R.drawable.spriteloading));
        animation.listener = this;
        
        // message is applied here and again in onResume(), so text set before the view exists still
        // shows.
        statusText.setText(message);
        cancelButton.setOnClickListener(cancelClickListener);
        progressBar.setProgress(progress);
    	return view;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog can't be cancelled by the user
        setCancelable(false);
        if (getDialog() != null) {
        	getDialog().setCancelable(false);  
        }
    }
	
	@Override
	public void onDestroyView(){
		// When the instance is retained across a configuration change, clearing the dismiss
		// message keeps the old dialog's teardown from dismissing the fragment.
		if(getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		
		try{
			// Any Throwable is swallowed so that super.onDestroyView() always runs.
			animation.finalize();
		}catch(Throwable t){
			
		}
		
		super.onDestroyView();
	}
	
	// Start the loading animation
	@Override
	public void onResume(){
		// Posts the ticker after frameDelay. onPause() removes pending posts of it.
		animation.handler.postDelayed(animation.ticker, animation.frameDelay);
		statusText.setText(message);
        progressBar.setProgress(progress);
		super.onResume();
	}
	
	// Stop the loading animation
	@Override
	public void onPause(){
		// Stops further ticks so no frames are drawn while the fragment is paused; onResume posts
		// the ticker again.
		animation.handler.removeCallbacks(animation.ticker);
		super.onPause();
	}
}
