/*
 * Builds a seek overlay from the custom_seekview layout the same way as the progress overlay, with
 * a single bold text view. The constructor attaches it to the window's root view inside a
 * centering RelativeLayout and leaves it hidden until other code shows it.
 */
package org.alradex.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alradex.player.R;

public final class SeekOverlay {

	private Context context;
	TextView textView;
	public View view;


	public SeekOverlay(Context context) {


		this.context = context;
		// Only an Activity works here; any other Context makes this cast throw ClassCastException.
		Activity activity = (Activity) context;
		ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();

		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.custom_seekview, null);


		textView = (TextView) view.findViewById(R.id.textView3);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "DroidSans-Bold.ttf");
		textView.setTypeface(typeface);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = 100;
		params.bottomMargin = 10;


		// The centering wrapper fills the root view, so the inflated view sits in the middle of
		// the screen.
		RelativeLayout layout = new RelativeLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.addView(view);

		rootView.addView(layout, params);
		view.requestLayout();
		view.setVisibility(View.INVISIBLE);
		

	}
}
