/*
 * Reads the music stream's maximum volume and the system screen brightness, scaled from 0–255 to
 * 0–120. The context field must be set before initialize runs, because initialize reads it.
 */
package org.alradex.overlay;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.RelativeLayout;

public final class VolumeBrightnessState {

	private String tag;
	private AudioManager audioManager;
	private int maxVolume;
	private int brightnessLevel;
	public static RelativeLayout overlayLayout;
	Context context;


	public final void initialize(String brightnessTag) {
		tag = brightnessTag;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: brightness 255 gives 360 * (255 / 255) / 3 = 120.
		brightnessLevel = (int) (360f * (Settings.System.getFloat(
				context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1F) / 255f) / 3);
	}
}
