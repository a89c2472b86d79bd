/*
 * Shows a tabbed options panel for the stream that is playing, with four icon tabs in a ViewPager
 * driven by a PagerSlidingTabStrip: stream info, video settings, audio volume and tracks, and
 * subtitle text. newInstance must be used to create it, because it sets the context, settings,
 * player wrapper, track lists and metadata that onCreateView and the pages read. Each page is
 * inflated on demand in instantiateItem, and its controls write straight into the shared
 * StreamSettings or call the player. Text-tab changes are reported through OptionChangeListener.
 * onDestroy saves the settings and removes any fragment registered under the same tag.
 */
package io.vov.vitamio.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.R;
import io.vov.vitamio.MediaFormat;
import io.vov.vitamio.Metadata;

import java.io.File;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.alradex.font.FontDialogFragment;
import org.alradex.player.FinishOnCreateFragment;
import org.alradex.player.SettingsStore;
import org.alradex.player.StreamSettings;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Displays lots of video options. 
 */
public final class VideoOptionsFragment extends FinishOnCreateFragment {
	/**
	 * Shared settings object that the controls change in place; changes persist only through
	 * savePreferences (apply global, onDestroy) or the apply-local button.
	 */
	StreamSettings streamSettings;	
	/**
	 * Pager positions counted from 0: position 2 is the audio page and 3 the text page, because
	 * instantiateItem switches on position + 1.
	 */
	public static int TAB_AUDIO = 2;
	public static int TAB_TEXT = 3;
	public static int NO_SELECTION = -1;

	/**
	 * Both arrays are keyed by the track index that player.selectTrack expects, and are filled
	 * once in newInstance.
	 */
	SparseArray<MediaFormat> audioTracks;
	SparseArray<MediaFormat> subtitleTracks;
	RadioGroup audioTracksGroup;
	RadioGroup subTracksGroup;
	MediaPlayer player;
	
	CheckBox deinterlaceBox;
	SeekBar bufferSizeSeek;
	TextView bufferSizeDisplay;
	CheckBox hwEncoderBox;
	RadioGroup videoQualityGroup;
	RadioButton qualityLowButton;
	RadioButton qualityMediumButton;
	RadioButton qualityHighButton;
	
	SeekBar audioLeftSeek;
	SeekBar audioRightSeek;
	
	/**
	 * When non-null, the text tab adds an entry tagged -2 for this file, and choosing it loads the
	 * file with addTimedTextSource.
	 */
	String subtitlePath = null;
	
	String fragmentTag = null;
	/**
	 * Passed to pager.setCurrentItem in onCreateView; ViewPager treats the default -1 as the first
	 * page.
	 */
	int initialTab = -1;
	private int savedOrientation;

	/**
	 * Set by newInstance and used for inflating and casting to Activity, so it must be non-null
	 * before onCreateView runs; onDestroy falls back to getActivity.
	 */
	Context context;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private OptionsPagerAdapter pagerAdapter;
	
	/**
	 * May be null, in which case the info page shows only a placeholder line.
	 */
	Metadata mediaInfo;
	MediaPlayer.TrackInfo[] trackInfos;
	Button applyLocalButton;
	Button applyGlobalButton;
	ImageButton colorPickerButton;
	Button fontButton;
	SeekBar textSizeSeek;

	/**
	 * The options of the playing stream: its settings, and the tracks and metadata of its player.
	 */
	public static VideoOptionsFragment newInstance(Context context, StreamSettings streamSettings, IjkMediaPlayer player,
			String tag, OptionChangeListener listener) {
		// Fields are assigned directly rather than through fragment arguments. The track lists and
		// metadata are read once here, so the pages show the tracks as they were when the fragment
		// was created.
		VideoOptionsFragment fragment = new VideoOptionsFragment();
		fragment.context = context;
		fragment.streamSettings = streamSettings;
		fragment.player = new MediaPlayer(player);
		fragment.audioTracks = fragment.player.tracks(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
		fragment.subtitleTracks = fragment.player.tracks(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
		fragment.mediaInfo = fragment.player.getMetadata();
		fragment.fragmentTag = tag;
		fragment.changeListener = listener;
		return fragment;
	}
	
	/**
	 * Supplies the four pages and their tab icons; each page's controls are bound to this
	 * fragment's fields when it is instantiated.
	 */
	public final class OptionsPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
		// Tab resource ids indexed by tab position
        private final int[] tabTitles = new int[] { 
        		R.drawable.infocontroller_info,
        		R.drawable.infocontroller_video,
        		R.drawable.infocontroller_audio, 
        		R.drawable.infocontroller_text,
        		};  
        
        /**
         * Called by the tab strip to draw the icon for each position.
         */
        @Override
		public int getPageIconResId(int position)
        	{ return tabTitles[position]; }

		/**
		 * Removes the page view; if the pager later recreates it, instantiateItem runs again and
		 * reassigns the control fields for that page.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
			{container.removeView((View) object); }

		/**
		 * The length of tabTitles fixes both the page count and the tab count at four.
		 */
		@Override
		public int getCount()
			{ return tabTitles.length; }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Needs a non-null context, which newInstance sets.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			// Shifting by one makes case 1 the first page (position 0).
			switch (position + 1) {
            case 1: {
        		view = inflater.inflate(R.layout.stream_info, null);

				// Replaced by a "Summary" header whenever metadata is available.
				String metadata = "Missing METADATA\r\n";
				if (mediaInfo != null) {
				 metadata = "Summary\r\n";
				 // Each line is appended only when its value is present: a non-null string, or a
				 // number other than -1; otherwise an empty string is appended.
				 metadata += mediaInfo.getString(1) != null? "Title:\t\t" + mediaInfo.getString(1) + "\r\n":"";
				 metadata += mediaInfo.getString(2) != null? "Comment:\t\t" + mediaInfo.getString(2) + "\r\n":"";
				 metadata += mediaInfo.getString(3) != null? "Copyright:\t\t" + mediaInfo.getString(3) + "\r\n":"";
				 metadata += mediaInfo.getString(4) != null? "Album:\t\t" + mediaInfo.getString(4) + "\r\n":"";
				 metadata += mediaInfo.getString(5) != null? "Artist:\t\t" + mediaInfo.getString(5) + "\r\n":"";
				 metadata += mediaInfo.getString(7) != null? "Composer:\t\t" + mediaInfo.getString(7) + "\r\n":"";
				 metadata += mediaInfo.getString(8) != null? "Genre:\t\t" + mediaInfo.getString(8) + "\r\n":"";
				 metadata += mediaInfo.getString(9) != null? "Date:\t\t" + mediaInfo.getString(9) + "\r\n":"";
				 metadata += mediaInfo.getString(40) != null? "Preset:\t\t" + mediaInfo.getString(40) + "\r\n":"";
				 metadata += mediaInfo.getLong(10) != -1? "Duration:\t\t" + mediaInfo.getLong(10) + "\r\n":"";
				 metadata += mediaInfo.getLong(16) != -1? "Length:\t\t" + mediaInfo.getLong(16) + "\r\n":"";
				 metadata += mediaInfo.getInt(17) != -1? "Bitrate:\t\t" + mediaInfo.getInt(17) + "\r\n":"";
				 metadata += mediaInfo.getString(38) != null? "Bitrate:\t\t" + mediaInfo.getString(38) + "\r\n":"";
				 metadata += mediaInfo.getInt(27) != -1? "Tracks:\t\t" + mediaInfo.getInt(27) + "\r\n":"";
				 metadata += mediaInfo.getString(22) != null? "Format:\t\t" + mediaInfo.getString(22) + "\r\n":"";
				 metadata += mediaInfo.getInt(26) != -1? "Width:\t" + mediaInfo.getInt(26) + "\r\n":"";
				 metadata += mediaInfo.getInt(25) != -1? "Height:\t" + mediaInfo.getInt(25) + "\r\n":"";
				 // Section headers are appended unconditionally, even if no line below them is
				 // present.
				 metadata += "Audio\r\n";
				 metadata += mediaInfo.getString(37) != null? "Device:\t\t" + mediaInfo.getString(37) + "\r\n":"";
				 metadata += mediaInfo.getString(47) != null? "Sample format:\t\t" + mediaInfo.getString(47) + "\r\n":"";
				 metadata += mediaInfo.getString(23) != null? "Codec:\t" + mediaInfo.getString(23) + "\r\n":"";
				 metadata += mediaInfo.getInt(18) != -1? "Bitrate:\t" + mediaInfo.getInt(18) + "\r\n":"";
				 metadata += mediaInfo.getInt(20) != -1? "sample rate:\t" + mediaInfo.getInt(20) + "\r\n":"";
				 metadata += mediaInfo.getString(39) != null? "Input volume:\t\t" + mediaInfo.getString(39) + "\r\n":"";
				 metadata += mediaInfo.getString(46) != null? "Channels:\t\t" + mediaInfo.getString(46) + "\r\n":"";
				 metadata += "Video\r\n";
				 metadata += mediaInfo.getString(33) != null? "Device:\t\t" + mediaInfo.getString(33) + "\r\n":"";
				 metadata += mediaInfo.getString(24) != null? "Codec:\t" + mediaInfo.getString(24) + "\r\n":"";
				 metadata += mediaInfo.getInt(19) != -1? "Bit rate:\t" + mediaInfo.getInt(19) + "\r\n":"";
				 metadata += mediaInfo.getFrameRate() != -1? "Frame rate:\t" + mediaInfo.getFrameRate() + "\r\n":"";
				 metadata += mediaInfo.getString(36) != null? "Pix format\t\t" + mediaInfo.getString(36) + "\r\n":"";
				 metadata += mediaInfo.getString(45) != null? "Keyframe frequency:\t\t" + mediaInfo.getString(45) + "\r\n":"";
			      }
			  
			      // The whole report is shown as one block of text with CRLF line breaks.
			      TextView info = (TextView) view.findViewById(R.id.streaminfodata);
			      info.setText(metadata);
			}
			break;
			case 2: {
				// Here we are seeing if this is the video tab... if so, inflate the layout
				         view = inflater.inflate(R.layout.stream_video, null);
				         // Looked up before the seek bar is set up, because the initial buffer
				         // size is written into it a few lines below.
				         bufferSizeDisplay = (TextView) view.findViewById(R.id.BufferSizeDisplay);
				         
				         deinterlaceBox = (CheckBox) view.findViewById(R.id.checkBoxDeinterlace);
				         // The box shows the current value; toggling only changes streamSettings,
				         // and nothing is saved until an apply button is pressed or onDestroy
				         // runs.
				         deinterlaceBox.setChecked(streamSettings.deinterlace);
				         deinterlaceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
									streamSettings.deinterlace = isChecked;   
								}    
				            });
				
				         hwEncoderBox = (CheckBox) view.findViewById(R.id.checkBoxHWEncoder);
				         hwEncoderBox.setChecked(streamSettings.hwEncoder);
				         hwEncoderBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								streamSettings.hwEncoder = isChecked;
								}    
				            });
				         
				         
				         bufferSizeSeek = (SeekBar) view.findViewById(R.id.seekBarBufferSize);
				         // The progress is set before the listener is attached, so this initial
				         // value bypasses the clamp, and the display text is set by hand.
				         bufferSizeSeek.setProgress(streamSettings.bufferSize);
				         bufferSizeDisplay.setText(Integer.toString(streamSettings.bufferSize));
				         bufferSizeSeek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
				         {  
				             @Override
				             public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				                    // The buffer size may not go below 1
				                    if(progress <= 0 )
				                    {   
				                            // setProgress(1) re-enters this listener with progress
				                            // 1, which stores 1; the outer call then stores 1 too.
				                            // Dragging to 0 therefore leaves the bar, the setting
				                            // and the label all at 1.
				                            bufferSizeSeek.setProgress(1);
				                            progress = 1;                     
				                    }                 
				                    
				                    streamSettings.bufferSize = progress;         
				                    bufferSizeDisplay.setText(Integer.toString(progress));  
				             }

				             @Override
				             public void onStartTrackingTouch(SeekBar seekBar) { 
				            	 
				             }

				             @Override
				             public void onStopTrackingTouch(SeekBar seekBar) {
				            	 
				             }
				         }); 
				         
					  	 // Saves through streamSettings.savePreferences, but shows the toast and
					  	 // dismisses only when a change listener was given; without one, the
					  	 // settings are saved and the dialog stays open.
					  	 applyGlobalButton = (Button)view.findViewById(R.id.buttonApplyGlobal);
						 applyGlobalButton.setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View v) {
								 streamSettings.savePreferences();
								 if (changeListener != null)
								 {
									 Toast.makeText(getActivity(),context.getString(R.string.video_apply_global_stream), Toast.LENGTH_LONG).show();
									 
									 VideoOptionsFragment.this.dismiss();
								 }
							 }
						 });
						
						applyLocalButton = (Button)view.findViewById(R.id.buttonApplyLocal);
						applyLocalButton.setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View v) {
								 // Writes the five video values into the stream's own preferences
								 // file (prefsName), opening it lazily with MODE_MULTI_PROCESS if
								 // it is not open yet. Font and audio values are not written here.
								 StreamSettings settings = streamSettings;
								 if (settings.streamPrefs == null) {
									 settings.streamPrefs = settings.context.getSharedPreferences(settings.prefsName, Context.MODE_MULTI_PROCESS);
								 }
								 SharedPreferences.Editor editor = settings.streamPrefs.edit();
								 editor.putBoolean(SettingsStore.hwEncoderKey, settings.hwEncoder);
								 editor.putInt(SettingsStore.renderQualityKey, settings.renderQuality);
								 editor.putInt(SettingsStore.bufferSizeKey, settings.bufferSize);
								 editor.putBoolean(SettingsStore.adaptiveStreamKey, settings.adaptiveStreaming);
								 editor.putBoolean(SettingsStore.deinterlaceKey, settings.deinterlace);
								 // commit writes synchronously before the toast and dismiss.
								 editor.commit();
								 if (changeListener != null)
								 {
									 Toast.makeText(getActivity(),context.getString(R.string.video_apply_local_stream), Toast.LENGTH_LONG).show();
									 VideoOptionsFragment.this.dismiss();
								 }
							 }
						 });
			
						// TODO try to use String constants for tags... the player's values may be useful
						videoQualityGroup = (RadioGroup) view.findViewById(R.id.rgVideoQuality);
					 	qualityLowButton = (RadioButton) view.findViewById(R.id.VideoQualityLow);
					 	qualityMediumButton = (RadioButton) view.findViewById(R.id.VideoQualityMedium);
					 	qualityHighButton = (RadioButton) view.findViewById(R.id.VideoQualityHigh);
					 	// Maps the stored quality -16, 0 or 16 to the low, medium or high button;
					 	// any other value leaves no button checked.
					 	switch (streamSettings.renderQuality)
					 	{
					 	case -16: qualityLowButton.setChecked(true);break;
					 	case 0: qualityMediumButton.setChecked(true);break;
					 	case 16: qualityHighButton.setChecked(true);break;
					 	}
					 	videoQualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					            @Override
					            public void onCheckedChanged(RadioGroup group,int checkedId) {

					             // Finds the checked child and maps its string tag "0", "1" or "2"
					             // back to -16, 0 or 16. A tag outside 0..2 leaves the setting
					             // unchanged, and a non-numeric tag makes Integer.valueOf throw.
					             for (int j = 0; j < group.getChildCount(); j++) {
					                  View child = group.getChildAt(j);
					                  if (child.getId() == checkedId) {
					                   final RadioButton view = (RadioButton) child;
					                   if (view.getTag() != null)
					                   {
					                	   // Tags hold the quality index as a string
					                	   switch (Integer.valueOf((String)view.getTag()))
					                	   {
					                	   case 0: streamSettings.renderQuality = -16;break;
					                	   case 1: streamSettings.renderQuality = 0;break;
					                	   case 2: streamSettings.renderQuality = 16;break;
					                	   }
					                   }
					                  }
					             }}});
			
				}
				break;
				case 3: {
					// Audio page: left and right volume bars plus one radio button per audio
					// track.
					view = inflater.inflate(R.layout.stream_audio, null);
					        audioLeftSeek = (SeekBar) view.findViewById(R.id.seekBarAudioLeft);
					        // leftVolume and rightVolume are fragment fields that start at 100, so
					        // the bars keep their values when this page is recreated within the
					        // same fragment.
					        audioLeftSeek.setProgress(leftVolume);
					        audioLeftSeek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
					        {  
					            @Override
					            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					            	leftVolume = progress;
					            	// setVolume needs both channels, so the new left value is
					            	// combined with the right bar's current value, each divided by
					            	// 100. Example: left 50 and right 100 give setVolume(0.5f,
					            	// 1.0f).
					            	float balance = (float)audioRightSeek.getProgress() / 100;
					                player.setVolume((float)leftVolume / 100,balance);  
					            }

					            @Override
					            public void onStartTrackingTouch(SeekBar seekBar) { 
					            	
					            }

					            @Override
					            public void onStopTrackingTouch(SeekBar seekBar) {
					           
					            }
					        }); 
					        
					        audioRightSeek = (SeekBar) view.findViewById(R.id.seekBarAudioRight);
					        audioRightSeek.setProgress(rightVolume);
					        audioRightSeek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
					        {  
					            @Override
					            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								   rightVolume = progress;
					               // Mirror of the left handler: the left bar's current value is
					               // combined with the new right value.
					               float balance = (float)audioLeftSeek.getProgress() / 100;
					               player.setVolume(balance,(float)rightVolume / 100);
					            }

					            @Override
					            public void onStartTrackingTouch(SeekBar seekBar) { 
					            	
					            }

					            @Override
					            public void onStopTrackingTouch(SeekBar seekBar) {
					           
					            }
					        }); 
						      // This listener is attached before the track buttons are added, so
						      // checking the current track below fires it and re-selects that same
						      // track on the player.
						      audioTracksGroup = (RadioGroup) view.findViewById(R.id.Audiotracks);
						      audioTracksGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						            @Override
						            public void onCheckedChanged(RadioGroup group,int checkedId) {
    
						             for (int j = 0; j < group.getChildCount(); j++) {
						                  View child = group.getChildAt(j);
						                  if (child.getId() == checkedId) {
						                   final RadioButton view = (RadioButton) child;

						                   // Tags here are Integer keys from audioTracks and are
						                   // passed unchanged to selectTrack.
						                   if (view.getTag() != null && view.isChecked()) {
						                       player.selectTrack(((Integer) view.getTag()).intValue());
						                   }
						                  }
						             }}});
						      
						      // The player's current audio track index; it is compared with each
						      // key so the matching button starts checked.
						      int selectedAudioTrack = player.getAudioTrack();
						      if (audioTracksGroup != null) {
									
										for (int i = 0; i < audioTracks.size() ; i ++){
											MediaFormat mInfo = audioTracks.valueAt(i);
											int mIndex = audioTracks.keyAt(i);     
											
											RadioButton subTrack = new RadioButton(getActivity());
				              // These fallback labels apply only when a track's format is null.
				              String lang = "def";
											String title = "Audio Track";
											if (mInfo != null) {
												lang = (String) mInfo.values.get("language");
												title = (String) mInfo.values.get("title");
											}

											subTrack.setText(title + " " + lang);
											// The SparseArray key is stored as the tag so the
											// listener can select this track.
											subTrack.setTag(mIndex);
											audioTracksGroup.addView(subTrack);
				              
											if (selectedAudioTrack == mIndex) {
												subTrack.setChecked(true);
											}
									}

							}
			
				}

			break;
			case 4: {
				// Text page: subtitle color, font, size, and subtitle track choice.
				view = inflater.inflate(R.layout.stream_text, null);
				         colorPickerButton = (ImageButton) view.findViewById(R.id.btnColorPicker);
				         // The button's background shows the current font color; picking a new
				         // color updates the button, stores the color and calls onChanged(false).
				         colorPickerButton.setBackgroundColor(streamSettings.fontColor);
				         colorPickerButton.setOnClickListener(new View.OnClickListener() {
								 @Override
								 public void onClick(View v) {
									 ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), streamSettings.fontColor);
									 colorPickerDialog.listener = new ColorPickerDialog.OnColorChangedListener() {
									 	 @Override
									 	 public void onColorChanged(int color) {
									 		colorPickerButton.setBackgroundColor(color);
									 		streamSettings.fontColor = color;
									 		if (changeListener != null)
									 			changeListener.onChanged(false);
										 }
				      	 	        };
				      	 	       colorPickerDialog.show();
								}	 	
				         });
				  fontButton = (Button)view.findViewById(R.id.buttonFont);
				 	Typeface myTypeface; 
				 	// An empty fontPath means the default typeface. Any exception while loading
				 	// the file also falls back to the default, so a bad path only affects the
				 	// button's look.
				 	if (streamSettings.fontPath.equals(""))
				 		myTypeface = Typeface.DEFAULT;
				 	else
			     try
			     {
			    	 myTypeface = Typeface.createFromFile(streamSettings.fontPath); 
			     } catch (Exception ex)
			     {
			    		myTypeface = Typeface.DEFAULT;
			     }
			     fontButton.setTypeface(myTypeface, Typeface.BOLD); // Use a bold version of the font
				 fontButton.setOnClickListener(new View.OnClickListener()
				    {
				     @Override
				     public void onClick(View v) {
				    	   // Opens the font chooser at the current path. A selection updates the
				    	   // button's typeface with the same fallback rules, stores the name and
				    	   // path, and notifies the listener.
				    	   FontDialogFragment fontDialogFragment = FontDialogFragment.getInstance(getActivity(), streamSettings.fontPath);
				    	   fontDialogFragment.show(getFragmentManager(), "");
				    	   fontDialogFragment.listener = new FontDialogFragment.OnFontSelectedListener() {
				    		Typeface myTypeface;
							@Override
							public void onFontSelected(String fontPath,
									String fontName) {
								if ("".equals(fontPath))
							 		myTypeface = Typeface.DEFAULT;
							 	else
						     try
						     {
						    	 myTypeface = Typeface.createFromFile(fontPath); 
						     } catch (Exception ex)
						     {
						    		myTypeface = Typeface.DEFAULT;
						     }
								
								fontButton.setTypeface(myTypeface);
							    fontButton.setTypeface(myTypeface, Typeface.BOLD);  
							    streamSettings.fontName = fontName;
							    streamSettings.fontPath = fontPath;
							    if (changeListener != null)
							    	changeListener.onChanged(false);
							}       
				    	   }; 
					      
				     	}
				    });
				 textSizeSeek = (SeekBar) view.findViewById(R.id.seekTextSize);
				 // Font sizes range from 14 to 62
				 int progress = (int) ((float)(streamSettings.fontSize -14) / (float)(62 - 14) * 100);
				 
				 textSizeSeek.setProgress(progress);
				 textSizeSeek.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
			         {  
			             @Override
			             public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			            	  // Only user drags change fontSize and notify; programmatic progress
			            	  // changes are ignored.
			            	  if (fromUser)
			            	  {
			                     // Inverse of the mapping above, truncated toward zero: progress
			                     // 50 gives 50 * 48 / 100 + 14 = 38, and progress 25 gives 12 + 14
			                     // = 26.
			                     streamSettings.fontSize = (int) (progress * (float)(62 - 14) / (float)100 + 14);

			                    if (changeListener != null)
							    	changeListener.onChanged(false);
			            	  }
			                  
			             }

			             @Override
			             public void onStartTrackingTouch(SeekBar seekBar) { 
			            	 
			             }

			             @Override
			             public void onStopTrackingTouch(SeekBar seekBar) {
			           
			             }
			         }); 

			        // The player's current embedded subtitle track index, used to preselect its
			        // button.
			        final int selectedSubs = player.getTimedTextTrack();

			      // Stays true unless the external file or an embedded track matches the current
			      // subtitle, in which case the "disabled" entry is not checked.
			      boolean disable = true;
			      MediaPlayer.TrackInfo[] subInfos = player.getTrackInfo();
	        new StringBuilder().append(subInfos.length).append("1");
	        subTracksGroup = (RadioGroup) view.findViewById(R.id.SubTracks);

				// The first entry means subtitles off and carries the sentinel tag -3; the
				// external file uses -2, and embedded tracks use their keys.
				RadioButton subTrack = new RadioButton(getActivity());

				subTrack.setText(context.getResources().getString(
						R.string.video_stream_text_disabled_subs));
				subTrack.setTag(-3);
				subTracksGroup.addView(subTrack);
				
				// The external entry starts checked only when the player's current timed-text path
				// equals subtitlePath.
				String currentSubSet = player.getTimedTextPath();
				if (subtitlePath != null) {
					String text = new File(subtitlePath).getName();
					RadioButton externalsub = new RadioButton(getActivity());
					externalsub.setText(text);
					externalsub.setTag(-2);
					subTracksGroup.addView(externalsub);
					if (currentSubSet.equals(subtitlePath)) {
						externalsub.setChecked(true);
						disable = false;
					}
				}
				// Each label defaults to "NA"; an exception while reading the format, such as a
				// null format, is swallowed and leaves "NA" in place.
				if (subTracksGroup != null) {
					for (int i = 0; i < subtitleTracks.size(); i++) {
						MediaFormat info = subtitleTracks.valueAt(i);
						int index = subtitleTracks.keyAt(i);
						String lang = "NA";
						try {
							lang = (String) info.values.get("language");
						} catch (Exception ex) {
						}
						String title = "NA";
						try {
							title = (String) info.values.get("title");
						} catch (Exception ex) {
						}

						RadioButton trackButton = new RadioButton(getActivity());

						trackButton.setText(title + " " + lang);
						trackButton.setTag(index);
						subTracksGroup.addView(trackButton);
						if (selectedSubs == index) {
							trackButton.setChecked(true);
							disable = false;
						}
					}
				}
					// Nothing else selected: check the "disabled" entry
					if (disable)
					subTrack.setChecked(true);
					         
					// Attached after all buttons exist and the initial choice is checked, so
					// building the list does not change the player's track, unlike the audio page.
					subTracksGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							for (int j = 0; j < group.getChildCount(); j++) {
								View child = group.getChildAt(j);
								if (child.getId() == checkedId) {
									final RadioButton view = (RadioButton) child;
									if (view.isChecked() && view.getTag() != null) {

										Integer mTrackIndex = (Integer) view.getTag();
										new StringBuilder().append(mTrackIndex);
										// -2 loads the external file and -3 hides subtitles and
										// reports onChanged(true); any other tag selects that
										// embedded track. The continue for -3 skips the
										// setTimedTextShown(true) that follows the other two
										// cases.
										switch (mTrackIndex) {
										case -2:
											player.addTimedTextSource(subtitlePath);
											break;
										case -3:
											// Subtitles disabled
											player.setTimedTextShown(false);
											if (changeListener != null)
												changeListener.onChanged(true);

											continue;
										default: 
											player.selectTrack(mTrackIndex);
											break;
										}
										player.setTimedTextShown(true);
									}
				                  }
				             }}});
					         
	
				}
				break;
				// Reached only if tabTitles grows past four entries; it shows a placeholder page
				// with 16dp padding on every side.
				default: {
				
				TextView page = new TextView(getActivity());
				page.setBackgroundResource(R.color.background_window);
				
				page.setText("Underconstruction " + Integer.toString(position + 1));
				int nonPlayingOptionIndent = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
								.getDisplayMetrics());
				page.setPadding(nonPlayingOptionIndent, nonPlayingOptionIndent,
						nonPlayingOptionIndent, nonPlayingOptionIndent);
				page.setGravity(Gravity.CENTER);
				 // Added and returned here because this case returns early and skips the shared
				 // addView below.
				 container.addView(page, 0);
	             return page;
		
			}
		}
		 // The page view is also the key object returned to the pager, which is why
		 // isViewFromObject compares by identity.
		 container.addView(view, 0);
          return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}

	}

	 /**
	  * Casts context to Activity, so newInstance must be given an Activity. When shown as a
	  * dialog, the title bar is removed before the content is inflated and the window background
	  * is made transparent.
	  */
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	     
		  savedOrientation = ((Activity)context).getRequestedOrientation();
	    Configuration config = getResources().getConfiguration();

	  if (getDialog()!=null) {
	  getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	  }

	  View view = inflater.inflate(R.layout.fragment_video_options, container,false);
	  
	  tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
	  pager = (ViewPager) view.findViewById(R.id.pager);
  
	  pagerAdapter = new OptionsPagerAdapter();
	  pager.setAdapter(pagerAdapter);
	  tabStrip.setViewPager(pager);
   
	 	// Selects the starting tab only after the adapter and tab strip are connected.
	 	pager.setCurrentItem(initialTab);
		
		return view;
	    }
	 
	/**
	 * onChanged(true) is sent only when subtitles are turned off; color, font and size changes
	 * send false.
	 */
	public interface OptionChangeListener {
        public void onChanged(Boolean subtitlesOff);
	}
	OptionChangeListener changeListener = null;

	/**
	 * Volume percentages 0..100; the audio bars start from these values and their listeners update
	 * them.
	 */
	int leftVolume = 100;
	int rightVolume = 100;

	/**
	 * True between onAttach and onDetach.
	 */
	boolean attached = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attached = true;
	}

	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
 
	}
	
	@Override
	   public void onDetach() {
		 attached = false;
	  super.onDetach();
	   }

	/**
	 * Widens the dialog window to the screen width minus 24dp and keeps its current height.
	 * Example: a 1080px-wide screen at density 3 gives 1080 - 72 = 1008px.
	 */
	@SuppressLint("NewApi")
	   @Override
	   public void onResume(){
	  super.onResume();
		
		 if (getDialog()!=null) {
		   int w = getDialog().getWindow().getAttributes().width;
		 int    h = getDialog().getWindow().getAttributes().height;
		   int screenWidth = 0;
		   // Display.getSize exists from API 13; older devices read the width directly.
		   if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			    Display display = getActivity().getWindowManager().getDefaultDisplay();
			    Point size = new Point();
			    display.getSize(size);
		   screenWidth = size.x;
			  }
		   else {
			  
			    // Display.getWidth() was deprecated in API level 13.
			    screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			  }
		   screenWidth = screenWidth - (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
							.getDisplayMetrics());
		  getDialog().getWindow().setLayout(screenWidth, h);
		 }
	  }

	/**
	 * Saves the settings so in-dialog changes persist even without pressing apply, then removes
	 * any fragment still registered under fragmentTag.
	 */
	@Override
	public void onDestroy() {
		
		if (context == null)
		       context = getActivity();
		
			streamSettings.savePreferences();
	    super.onDestroy();
	 	Fragment prev = getFragmentManager().findFragmentByTag(fragmentTag);
		if (prev != null) {
			getFragmentManager().beginTransaction().remove(prev).commit();
		}
	 	}
	@Override
	public void onStart() {
		 super.onStart();
	}
	   
	/**
	 * Re-runs the width calculation from onResume, so the dialog matches the new screen width
	 * after a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    onResume();
	 }
	
}
