package org.alradex.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import co.alradex.player.R;

import org.alradex.player.FinishOnCreateFragment;

/**
 * Dialog fragment showing a loading status message
 */
public final class LoadDialog extends FinishOnCreateFragment {
	private TextView	statusText	= null;
	public String	statusMessage		= "";
	public Context	activity;
	private int savedOrientation;

	/**
	 * Locks the activity to its present orientation for as long as the dialog is shown, keeping
	 * the earlier request for onDestroyView().
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to the host activity. With no host this stays null and the casts below throw.
		if (this.activity == null) {
			this.activity = getActivity();
		}
		
		// Lock the screen to its current orientation while the dialog is shown
		this.savedOrientation = ((Activity) this.activity).getRequestedOrientation();
		Configuration config = getResources().getConfiguration();
		int rotation = ((Activity) this.activity).getWindowManager().getDefaultDisplay().getRotation();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) this.activity).getWindowManager().getDefaultDisplay().getMetrics(dm);

		int orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// True when the device's natural orientation is portrait: portrait-shaped at rotation 0 or
		// 180, or landscape-shaped at rotation 90 or 270.
		if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && screenHeight > screenWidth ||
				(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && screenWidth > screenHeight) {
			// On a natural-portrait device, rotation 90 maps to LANDSCAPE and rotation 270 maps to
			// REVERSE_LANDSCAPE.
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		} else {
			// On a natural-landscape device such as a tablet, rotation 0 is LANDSCAPE and rotation
			// 90 is REVERSE_PORTRAIT.
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}

		((Activity) this.activity).setRequestedOrientation(orientation);
		
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}

		// Inflate the layout for this fragment
		View root = inflater.inflate(R.layout.fragment_load_dialog, container, false);

		this.statusText = (TextView) root.findViewById(R.id.textStatus);
		this.statusText.setText(statusMessage);

		return root;
	}

	/**
	 * A dialog that the platform restores with a recreated screen has no task left to close it, so
	 * it closes itself.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setCancelable(false);
		if (getDialog() != null) {
			getDialog().setCancelable(false);
		}
	}

	/**
	 * Needs activity still set. If onCreateView never ran, savedOrientation is still
	 * 0, which is SCREEN_ORIENTATION_LANDSCAPE.
	 */
	@Override
	public final void onDestroyView() {
		// restore the orientation that was requested before the dialog
		((Activity)this.activity).setRequestedOrientation(savedOrientation);
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
}
