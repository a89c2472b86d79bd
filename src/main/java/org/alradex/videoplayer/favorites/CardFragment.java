/*
 * Shows a full-size card labelled "CARD n", where n is the one-based position from the arguments,
 * as a centred TextView with 8 dp margins inside a FrameLayout.
 */
package org.alradex.videoplayer.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.alradex.player.R;

public final class CardFragment extends Fragment {
    private int position;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout =  new android.widget.FrameLayout( getActivity());
        frameLayout.setLayoutParams(layoutParams);


        // Converts 8 dp to pixels for the current density; at density 2.0 this gives 16 px.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());

        TextView textView =  new TextView(getActivity());
        layoutParams.setMargins(padding, padding, padding, padding);
        textView.setLayoutParams(layoutParams);

        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.background_card);
        frameLayout.setBackgroundColor(-2130706433);

        // Position 0 is shown as "CARD 1".
        textView.setText("CARD " + (1 + this.position));
        frameLayout.addView(textView);
        return  frameLayout;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments must hold an int under the key "position"; when it is absent, getInt
        // returns 0.
        this.position = getArguments().getInt("position");
    }
}
