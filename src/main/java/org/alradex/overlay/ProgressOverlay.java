/*
 * Builds a progress overlay from the custom_view layout and attaches it above the hosting
 * activity's whole window, hidden at first. The constructor inflates the layout, finds the
 * progress bar and the two text views, and gives both text views a bold font from the app's
 * assets. It then wraps the inflated view in a centering RelativeLayout and adds that wrapper to
 * the window's root view. Other code can change the texts or show the overlay through the public
 * fields.
 */
package org.alradex.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alradex.player.R;

public final class ProgressOverlay {

	Context context;
	public View view;
	public ProgressBar progressBar;
	public TextView titleView;
	public TextView messageView;
	public String text;


	public ProgressOverlay(Context context) {


		this.context = context;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		final Activity activity = (Activity) context;
		// getRootView climbs from the content frame to the window's topmost view, so the overlay
		// covers the whole layout.
		final ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.custom_view, null);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setBackgroundColor(Color.TRANSPARENT);
		titleView = (TextView) view.findViewById(R.id.textView2);

		// createFromAsset throws if the font file is missing from assets.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "DroidSans-Bold.ttf");
		titleView.setTypeface(typeface);


		messageView = (TextView) view.findViewById(R.id.textView);

		Typeface typeface2 = Typeface.createFromAsset(context.getAssets(), "DroidSans-Bold.ttf");
		messageView.setTypeface(typeface2);



		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = 100;
		params.bottomMargin = 10;


		RelativeLayout layout = new RelativeLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(view);

		rootView.addView(layout, params);
		view.requestLayout();


		// INVISIBLE keeps the view in layout, unlike GONE, so it can appear later without a new
		// layout pass.
		view.setVisibility(View.INVISIBLE);
	
	}
}
