// Stand-in for a colour-picker library's dialog, which no registry serves: red, green and blue
// sliders over a preview; OK hands the colour to the listener.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/** Told the picked colour when OK is tapped. */
	public OnColorChangedListener listener;
	private int color;
	private final View preview;
	private final SeekBar[] channels = new SeekBar[3];

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		color = initialColor;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		preview.setBackgroundColor(color);
		layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 120);
		int[] values = { Color.red(color), Color.green(color), Color.blue(color) };
		for (int i = 0; i < 3; i++) {
			channels[i] = new SeekBar(context);
			channels[i].setMax(255);
			channels[i].setProgress(values[i]);
			channels[i].setOnSeekBarChangeListener(this);
			layout.addView(channels[i]);
		}
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onColorChanged(color);
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The alpha stays as in the initial colour: this stub has no alpha slider, while the
		// library's dialog can show one with setAlphaSliderVisible.
		color = Color.argb(Color.alpha(color), channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
		preview.setBackgroundColor(color);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
