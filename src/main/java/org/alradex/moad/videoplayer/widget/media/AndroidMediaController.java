/*
 * Shows the player controls together with extra overlay views and hides them as a group.
 * addOverlayView makes a view visible and shows the controls; hide hides the controls, sets every
 * added overlay to GONE and forgets them, so overlays must be added again after each hide.
 */
package org.alradex.moad.videoplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;
import org.alradex.overlay.GestureController;

public class AndroidMediaController extends VideoControllerView implements MediaControllerListener {
	/**
	 * Overlays added since the last hide; the same view added twice is listed twice.
	 */
	private ArrayList<View> overlayViews = new ArrayList<View>();

    public interface SwipeGestureListener {
        public void onVolumeChanged(int percent);
        public void onBrightnessChanged(float percent);
    }

    public interface VisibilityListener {
        public void onShown();
        public void onHidden();
    }

	public AndroidMediaController(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    public AndroidMediaController(Context context, GestureController controller, Boolean gestureEnabled, JSONObject keyConfig)
    {
        super(context, controller, gestureEnabled, keyConfig);
    }

	@Override
	public final void show()
	{
		super.show();
	}

	public final void addOverlayView(View v)
	{
		overlayViews.add(v);
		v.setVisibility(View.VISIBLE);
		super.show();
	}

	@Override
	public final void hide()
	{
		super.hide();
		for (View  v : overlayViews)
			v.setVisibility(View.GONE);

		// Cleared only after the loop has hidden every view.
		overlayViews.clear();
	}

    @Override
    public void setSwipeListener(SwipeGestureListener listener) {
        super.setSwipeListener(listener);
    }
}
