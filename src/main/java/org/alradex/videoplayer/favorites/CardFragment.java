package org.alradex.videoplayer.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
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
        // -1 is MATCH_PARENT for both width and height.
        android.widget.FrameLayout.LayoutParams l_parms = new android.widget.FrameLayout.LayoutParams(-1, -1);

        FrameLayout i_fl =  new android.widget.FrameLayout( getActivity());
        i_fl.setLayoutParams(l_parms);


        // Unit 1 is COMPLEX_UNIT_DIP, so this is 8 dp in pixels, e.g. 16 px at density 2.0.
        int padding = (int)TypedValue.applyDimension(1, 8.0F, getResources().getDisplayMetrics());

        TextView i_tv =  new TextView(getActivity());
        l_parms.setMargins(padding, padding, padding, padding);
        i_tv.setLayoutParams(l_parms);

        i_tv.setLayoutParams(l_parms);
        // Gravity 17 is CENTER.
        i_tv.setGravity(17);
        i_tv.setBackgroundResource(R.drawable.background_card);
        // -2130706433 is 0x80FFFFFF, white at about half opacity.
        i_fl.setBackgroundColor(-2130706433);

        // Shown one-based: a stored position of 0 reads "CARD 1".
        i_tv.setText("CARD " + (1 + this.position));
        i_fl.addView(i_tv);
        return  i_fl;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.position = getArguments().getInt("position");
    }
}
