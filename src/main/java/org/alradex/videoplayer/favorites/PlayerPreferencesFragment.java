/*
 * Builds a settings screen for the video player in which every control is filled from stored state
 * when the view is created and writes back as soon as the user changes it. Most on/off options,
 * the two bandwidth caps, the codec rank, the proxy address and the password digest live in an
 * EncryptedPrefs store. Their keys come from EncryptedPrefs.encrypt of a fixed name, so any reader
 * must encrypt the same name to find a value. Deinterlacing, hardware encoder, buffer size,
 * rotation and font settings go through a StreamSettings object and its savePreferences, and
 * buffer size is also copied into AppPreferences. Backup and restore act on the shared
 * AlradexMainActivity.backupManager against external storage, after a runtime storage-permission
 * check on API level M and above. Each initial value is applied before its listener is attached,
 * so opening the screen writes nothing back.
 */
package org.alradex.videoplayer.favorites;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import co.alradex.player.R;

import com.device.metrics.AppConfig;
import com.device.metrics.DeviceInfo;
import com.device.metrics.EncryptedPrefs;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.alradex.font.FontDialogFragment;
import org.alradex.moad.videoplayer.playback.AppPreferences;
import org.alradex.player.StreamSettings;
import org.alradex.videoplayer.AlradexMainActivity;
import org.alradex.videoplayer.favorites.dao.FavoritesManager;

import java.util.Locale;

/**
 * Holds the views it wires up and the three settings stores that onViewCreated creates. Listeners
 * read these fields when they fire, not when they are built, so they see whatever the fields hold
 * at that moment.
 */
public final class PlayerPreferencesFragment extends Fragment {

	/**
	 * Encrypted store shared by every checkbox, seek bar, radio group and password handler below.
	 * It is null until onViewCreated assigns it, which happens before any listener can fire.
	 */
	EncryptedPrefs appPrefs = null;	
	private CheckBox proxyEnabledCheck, deinterlaceCheck, hwEncoderCheck, showUriCheck;
	private CheckBox showPlayListCheck, headsetModeCheck, backgroundModeCheck;
	private CheckBox oldStyleCheck, disableSaveStateCheck, noExitPromptCheck, forceHlsCheck;
	private CheckBox startupRetryCheck, disableEventsCheck, showPauseCheck;
	private CheckBox useRgbaCheck, hwAceCheck, hwLiveCheck, hwLocalCheck, hideVideoBufferCheck;
	SeekBar bufferSizeSeekBar;
	private SeekBar wifiBandwidthSeekBar;
	private SeekBar mobileBandwidthSeekBar;
	TextView bufferSizeValue;
	TextView wifiBandwidthValue;
	TextView mobileBandwidthValue;
	private Button backupButton, restoreButton;
	Button fontButton;
	private EditText proxyServerEdit;
	private DeviceInfo securityHelper;
	
	/**
	 * Turns a bandwidth value in kilobits per second into a bits-and-bytes label. It multiplies by
	 * 1000 first, so inputs above 2,147,483 overflow int. The threshold picks the unit: 4000
	 * becomes 4,000,000 and gives "4.00 Mb/s - 0.50 MB/s"; 250 becomes 250,000 and gives "0.25
	 * Mb/s - 0.03 MB/s".
	 */
	static String formatBitrate(int bitrate) {
		bitrate *= 1000;
		// After scaling, an input from 1 to 99 lands in the Kb/s branch; for example 50 becomes
		// 50,000 and gives "50.0 Kb/s - 6.25 KB/s". Only zero or negative input reaches the plain
		// b/s branch; for example 0 gives "0 b/s - 0.00 B/s".
		if (bitrate >= 100000)
			return String.format(Locale.US, "%.2f Mb/s - %.2f MB/s", bitrate / 1000f / 1000f, bitrate / 8f / 1000f / 1000f);
		else if (bitrate >= 100)
	    	return String.format(Locale.US, "%.1f Kb/s - %.2f KB/s", bitrate / 1000f, bitrate / 8f / 1000f);
		else
			return String.format(Locale.US, "%d b/s - %.2f B/s", bitrate, bitrate / 8f);
	}

	private SeekBar textSizeSeekBar;
	private RadioGroup videoRotationGroup;
	private RadioButton rotationAutoButton;
	private RadioButton rotationLandscapeButton;
	private RadioButton rotationPortraitButton;

	private RadioGroup codecGroup;
	private RadioButton codecTestedButton;
	private RadioButton codecLastChanceButton;
	private RadioButton codecSoftwareButton;
	ImageButton colorPickerButton;

	/**
	 * Captured once in onViewCreated. The backup and restore handlers use it for permission
	 * checks, for building FavoritesManager and for toasts.
	 */
	Activity hostActivity;
	StreamSettings streamSettings;
	AppPreferences appPreferences;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.zeipel_preference_fragment, parent, false);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The three stores are created before any control is looked up, because each control reads
		// its starting value from one of them straight away.
		hostActivity = getActivity();
		appPreferences = new AppPreferences(hostActivity);
		securityHelper = new DeviceInfo(getActivity());
		streamSettings = new StreamSettings(getActivity(), "");
		// The store's name comes from AppConfig.decryptParam. Any other code that wants these
		// values must open a store under the same name.
		appPrefs = new EncryptedPrefs(getActivity(),
				AppConfig.decryptParam(AppConfig.encryptedSetting132));
		
		// Every checkbox in the pattern that starts here works the same way. The key is
		// EncryptedPrefs.encrypt of a fixed plain name, the missing-key default is false, and a
		// change is written with commit under a key encrypted from that same name. Reading and
		// writing must keep the plain names identical, or a toggled value will not be found on the
		// next load.
		showUriCheck = ((CheckBox) view.findViewById(R.id.checkBoxShowUri));
		String uriStringID = EncryptedPrefs.encrypt("checkBoxShowUri");
		Boolean showUri = appPrefs.prefs.getBoolean(uriStringID, false);
		// The stored value is applied before the listener exists, so loading it does not trigger a
		// write.
		showUriCheck.setChecked(showUri);
		showUriCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// commit writes synchronously on the UI thread, so the value is on disk before the
				// callback returns.
				Editor editor = appPrefs.prefs.edit();
				String UriStringID = EncryptedPrefs.encrypt("checkBoxShowUri");
				editor.putBoolean(UriStringID, arg1);
				editor.commit();	
			}
		});
		
		oldStyleCheck = ((CheckBox) view.findViewById(R.id.checkOldStyle));
		String oldStyleStringID = EncryptedPrefs.encrypt("EnableOldStyle");
		Boolean oldStyle = appPrefs.prefs.getBoolean(oldStyleStringID, false);
		oldStyleCheck.setChecked(oldStyle);
		oldStyleCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String oldStylestringID = EncryptedPrefs.encrypt("EnableOldStyle");
				editor.putBoolean(oldStylestringID, arg1);
				editor.commit();	
			}
		});
		
		disableSaveStateCheck = ((CheckBox) view.findViewById(R.id.check_disable_save_state));
		String disableSaveStateStringID = EncryptedPrefs.encrypt("check_disable_save_state");
		Boolean disableSaveState = appPrefs.prefs.getBoolean(disableSaveStateStringID, false);
		disableSaveStateCheck.setChecked(disableSaveState);
		disableSaveStateCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String disableSaveStateStringID = EncryptedPrefs.encrypt("check_disable_save_state");
				editor.putBoolean(disableSaveStateStringID, arg1);
				editor.commit();	
			}
		});		
		
		// The plain key name follows the view id, forceXStreamHLS. Renaming either the id or the
		// string separately would silently reset the option to false.
		forceHlsCheck = ((CheckBox) view.findViewById(R.id.forceXStreamHLS));
		String forceHlsStringID = EncryptedPrefs.encrypt("forceXStreamHLS");
		Boolean forceHls = appPrefs.prefs.getBoolean(forceHlsStringID, false);
		forceHlsCheck.setChecked(forceHls);
		forceHlsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String forceHlsStringID = EncryptedPrefs.encrypt("forceXStreamHLS");
				editor.putBoolean(forceHlsStringID, arg1);
				editor.commit();	
			}
		});		
		
		startupRetryCheck = ((CheckBox) view.findViewById(R.id.forceStartupRetry));
		String startupRetryStringID = EncryptedPrefs.encrypt("forceStartupRetry");
		Boolean startupRetry = appPrefs.prefs.getBoolean(startupRetryStringID, false);
		startupRetryCheck.setChecked(startupRetry);
		startupRetryCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String forceStartupRetryStringID = EncryptedPrefs.encrypt("forceStartupRetry");
				editor.putBoolean(forceStartupRetryStringID, arg1);
				editor.commit();	
			}
		});		
		
		proxyEnabledCheck = ((CheckBox) view.findViewById(R.id.checkEnableProxy));
		String enableProxyServerStringID = EncryptedPrefs.encrypt("EnableProxyServer");
		Boolean enableProxyServer = appPrefs.prefs.getBoolean(enableProxyServerStringID, false);
		proxyEnabledCheck.setChecked(enableProxyServer);
		proxyEnabledCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String enableProxyServerStringID = EncryptedPrefs.encrypt("EnableProxyServer");
				editor.putBoolean(enableProxyServerStringID, arg1);
				editor.commit();	
			}
		});		
		
		// The proxy address is loaded by looking up the encrypted key and decrypting the stored
		// string, with an empty string when it is missing. The text is set before the watcher is
		// added, so filling the field is not saved back.
		proxyServerEdit = ((EditText) view.findViewById(R.id.editProxyServer));
		String proxyServerStringID = EncryptedPrefs.encrypt("ProxyServer");
		String proxyServer = EncryptedPrefs.decrypt(appPrefs.prefs.getString(proxyServerStringID, ""));
		proxyServerEdit.setText(proxyServer);
		proxyServerEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Saves on every keystroke, so partial addresses are stored while the user types.
				// putEncrypted receives the plain name and raw text, and it must produce the same
				// key and value format that the load path reads and decrypts.
				String proxyServerStringID = s.toString();
				appPrefs.putEncrypted("ProxyServer", proxyServerStringID);
			}		
		});		

		showPauseCheck = ((CheckBox) view.findViewById(R.id.checkBoxShowPause));
		String pauseStringID = EncryptedPrefs.encrypt("checkBoxShowPause");
		Boolean showPause = appPrefs.prefs.getBoolean(pauseStringID, false);
		showPauseCheck.setChecked(showPause);
		showPauseCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String checkBoxShowPauseStringID = EncryptedPrefs.encrypt("checkBoxShowPause");
				editor.putBoolean(checkBoxShowPauseStringID, arg1);
				editor.commit();	
			}
		});		
		

		// Restore replaces the favorites data from the external storage root. The handler makes
		// sure AlradexMainActivity.backupManager exists, calls restore, then rebuilds it and
		// reports the result with a toast.
		restoreButton = (Button)view.findViewById(R.id.buttonRestoreDB);
		restoreButton.setEnabled(true);
		restoreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// From API level M on, storage access needs a runtime grant. Below that, the else
				// branch skips the check.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					try {
						int permissionCheck = hostActivity.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid());
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							// When permission is missing, the tap only asks for it, using request
							// code 101, and returns. The restore runs on a later tap once the
							// grant is in place.
							ActivityCompat.requestPermissions(hostActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
							return;
						}
						// If construction fails, the field stays null. restore then throws,
						// the inner catch handles it, and the failure toast is shown.
						if (AlradexMainActivity.backupManager == null)
							try { AlradexMainActivity.backupManager = new FavoritesManager(hostActivity); } catch (Exception e) {}
						try {
							AlradexMainActivity.backupManager.restore(Environment.getExternalStorageDirectory());
							// The shared instance is replaced once the restore returns, so later
							// users of AlradexMainActivity.backupManager get an object built
							// after the restore.
							try { AlradexMainActivity.backupManager = new FavoritesManager(hostActivity); } catch (Exception e) {}
							Toast.makeText(hostActivity, hostActivity.getString(R.string.action_restore_ok), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(hostActivity, hostActivity.getString(R.string.action_restore_fail), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {}
				} else {
					// Same lazy creation, restore and rebuild as the M-and-above path, without the
					// permission step or the outer catch.
					if (AlradexMainActivity.backupManager == null)
						try { AlradexMainActivity.backupManager = new FavoritesManager(hostActivity); } catch (Exception e) {}
					try {
						AlradexMainActivity.backupManager.restore( Environment.getExternalStorageDirectory());
						try { AlradexMainActivity.backupManager = new FavoritesManager(hostActivity); } catch (Exception e) {}
						Toast.makeText(hostActivity, hostActivity.getString(R.string.action_restore_ok), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(hostActivity, hostActivity.getString(R.string.action_restore_fail), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Backup writes the favorites data to the external storage root through the shared
		// AlradexMainActivity.backupManager. Unlike restore, it does not rebuild the manager
		// afterwards.
		backupButton = (Button)view.findViewById(R.id.buttonBackupDB);
		backupButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					try{
						int permissionCheck = hostActivity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid());
						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							// Request code 102 separates the write-permission request from
							// restore's 101. As with restore, this tap ends here.
							ActivityCompat.requestPermissions(hostActivity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
							return;
						}
						// If construction fails, the field stays null. The backup call below then
						// throws, and the failure toast is shown.
						if (AlradexMainActivity.backupManager == null)
							try { AlradexMainActivity.backupManager = new FavoritesManager(hostActivity); } catch (Exception e) {}
						try {
							AlradexMainActivity.backupManager.backup( Environment.getExternalStorageDirectory());
							Toast.makeText(hostActivity, hostActivity.getString(R.string.action_backup_ok), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(hostActivity, hostActivity.getString(R.string.action_backup_fail), Toast.LENGTH_LONG).show();
						}
					} catch (Exception E) {}
				} else {				
					if (AlradexMainActivity.backupManager == null)
						try { AlradexMainActivity.backupManager = new FavoritesManager(hostActivity); } catch (Exception e) {}
					try {
						AlradexMainActivity.backupManager.backup( Environment.getExternalStorageDirectory());
						Toast.makeText(hostActivity, hostActivity.getString(R.string.action_backup_ok), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(hostActivity, hostActivity.getString(R.string.action_backup_fail), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		useRgbaCheck = ((CheckBox) view.findViewById(R.id.checkBoxUseRGBA));
		String rgbaStringID = EncryptedPrefs.encrypt("checkBoxUseRGBA");
		Boolean useRGBA = appPrefs.prefs.getBoolean(rgbaStringID, false);
		useRgbaCheck.setChecked(useRGBA);
		useRgbaCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String checkBoxUseRGBAID = EncryptedPrefs.encrypt("checkBoxUseRGBA");
				editor.putBoolean(checkBoxUseRGBAID, arg1);
				editor.commit();	
			}
		});		

		hideVideoBufferCheck = ((CheckBox) view.findViewById(R.id.checkBoxHideVideoBuffer));
		String hideVideoBufferID = EncryptedPrefs.encrypt("checkBoxHideVideoBuffer");
		Boolean hideVideoBuffer = appPrefs.prefs.getBoolean(hideVideoBufferID, false);
		hideVideoBufferCheck.setChecked(hideVideoBuffer);
		hideVideoBufferCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String checkBoxHideVideoBufferID = EncryptedPrefs.encrypt("checkBoxHideVideoBuffer");
				editor.putBoolean(checkBoxHideVideoBufferID, arg1);
				editor.commit();	
			}
		});		

		noExitPromptCheck = ((CheckBox) view.findViewById(R.id.checkBoxNoExitPrompt));
		String noExitPromptStringID = EncryptedPrefs.encrypt("checkBoxNoExitPrompt");
		Boolean noExitPrompt = appPrefs.prefs.getBoolean(noExitPromptStringID, false);
		noExitPromptCheck.setChecked(noExitPrompt);
		noExitPromptCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String noExitPromptStringID = EncryptedPrefs.encrypt("checkBoxNoExitPrompt");
				editor.putBoolean(noExitPromptStringID, arg1);
				editor.commit();	
			}
		});		

		
		backgroundModeCheck = ((CheckBox) view.findViewById(R.id.EnableBackgroundMode));
		String backgroundModeStringID = EncryptedPrefs.encrypt("EnableBackgroundMode");
		Boolean backgroundMode = appPrefs.prefs.getBoolean(backgroundModeStringID, false);
		backgroundModeCheck.setChecked(backgroundMode);
		backgroundModeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String backgroundModeStringID = EncryptedPrefs.encrypt("EnableBackgroundMode");
				editor.putBoolean(backgroundModeStringID, arg1);
				editor.commit();	
			}
		});	

		headsetModeCheck = ((CheckBox) view.findViewById(R.id.EnableHeadsetMode));
		String headsetModeStringID = EncryptedPrefs.encrypt("EnableHeadsetMode");
		Boolean headsetMode = appPrefs.prefs.getBoolean(headsetModeStringID, false);
		headsetModeCheck.setChecked(headsetMode);
		headsetModeCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String headsetModeStringID = EncryptedPrefs.encrypt("EnableHeadsetMode");
				editor.putBoolean(headsetModeStringID, arg1);
				editor.commit();	
			}
		});		


		hwLocalCheck = ((CheckBox) view.findViewById(R.id.prefs_ui_hw_local));
		String hwLocalStringID = EncryptedPrefs.encrypt("prefs_ui_hw_local");
		Boolean hwLocal = appPrefs.prefs.getBoolean(hwLocalStringID, false);
		hwLocalCheck.setChecked(hwLocal);
		hwLocalCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String hwLocalStringID = EncryptedPrefs.encrypt("prefs_ui_hw_local");
				editor.putBoolean(hwLocalStringID, arg1);
				editor.commit();	
			}
		});		
		
		hwLiveCheck = ((CheckBox) view.findViewById(R.id.prefs_ui_hw_live));
		String hwLiveStringID = EncryptedPrefs.encrypt("prefs_ui_hw_live");
		Boolean hwLive = appPrefs.prefs.getBoolean(hwLiveStringID, false);
		hwLiveCheck.setChecked(hwLive);
		hwLiveCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String hwLiveStringID = EncryptedPrefs.encrypt("prefs_ui_hw_live");
				editor.putBoolean(hwLiveStringID, arg1);
				editor.commit();	
			}
		});		

		
		hwAceCheck = ((CheckBox) view.findViewById(R.id.prefs_ui_hw_ace));
		String hwAceStringID = EncryptedPrefs.encrypt("prefs_ui_hw_ace");
		Boolean hwAce = appPrefs.prefs.getBoolean(hwAceStringID, false);
		hwAceCheck.setChecked(hwAce);
		hwAceCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String hwAceStringID = EncryptedPrefs.encrypt("prefs_ui_hw_ace");
				editor.putBoolean(hwAceStringID, arg1);
				editor.commit();	
			}
		});		
		
		// The stored key is built from checkBoxShowPlayListOnBackPressed, not from the view id.
		showPlayListCheck = ((CheckBox) view.findViewById(R.id.checkBoxShowPlayList));
		String showPlayListStringID = EncryptedPrefs.encrypt("checkBoxShowPlayListOnBackPressed");
		// This option alone defaults to true, so it starts checked on a fresh install.
		Boolean showPlayList = appPrefs.prefs.getBoolean(showPlayListStringID, true);
		showPlayListCheck.setChecked(showPlayList);
		showPlayListCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String checkBoxShowPlayListID = EncryptedPrefs.encrypt("checkBoxShowPlayListOnBackPressed");
				editor.putBoolean(checkBoxShowPlayListID, arg1);
				editor.commit();	
			}
		});	
		
		disableEventsCheck = ((CheckBox) view.findViewById(R.id.checkDisableEventCheck));
		String disableEventCheckStringID = EncryptedPrefs.encrypt("disableevents");
		Boolean disableEventCheck = appPrefs.prefs.getBoolean(disableEventCheckStringID, false);
		disableEventsCheck.setChecked(disableEventCheck);
		disableEventsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				Editor editor = appPrefs.prefs.edit();
				String disableEventsStringID = EncryptedPrefs.encrypt("disableevents");
				editor.putBoolean(disableEventsStringID, arg1);
				editor.commit();	
			}
		});	


		// Encrypted key of the stored password digest. It is computed once and captured by the
		// apply handler.
		final String passKey = EncryptedPrefs.encrypt("pass");

		final EditText passOld = (EditText) view.findViewById(R.id.editTextOldPass);
		final EditText passNew = (EditText) view.findViewById(R.id.editTextNewPass);
		Button applyButton = (Button) view.findViewById(R.id.buttonApplyPassword);
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
            	// Hashes the old-password entry as typed, with no trimming, so surrounding spaces
            	// change the digest.
            	String digest = DeviceInfo.hexDigest(passOld.getText().toString());
				String hashed = EncryptedPrefs.decrypt(appPrefs.prefs.getString(passKey, ""));
				// When the decrypted stored value is empty, the old password is checked against
				// the digest of "0000".
				if (hashed.equals(""))
					hashed = DeviceInfo.hexDigest("0000");
            	
            	boolean match = digest.equals(hashed);
            	if (match) {
            		// Blank check uses the trimmed text, but the digest stored below is of the
            		// untrimmed text. For example, " 12 " passes the check and its spaces become
            		// part of the password.
            		if (passNew.getText().toString().trim().isEmpty()) {
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.dialog_password_empty_error),
								Toast.LENGTH_SHORT).show();
					} else {
						// Only the digest of the new password is stored. Both fields are cleared
						// so the entries do not stay on screen.
						appPrefs.putEncrypted("pass", DeviceInfo.hexDigest(passNew.getText().toString()));
						passOld.setText("");
						passNew.setText("");
						Toast.makeText(getActivity(),
								getActivity().getString(R.string.dialog_password_changed), Toast.LENGTH_SHORT).show();
	      			}
	      		} else {
            		// On a mismatch, both fields are cleared and nothing is written.
            		passOld.setText("");
            		passNew.setText("");
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.dialog_password_master_error), Toast.LENGTH_SHORT).show();
            	}
            	// Runs after every outcome, so the keyboard is hidden whether the change succeeded
            	// or not.
            	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		
		// streamsetting
		bufferSizeValue = (TextView) view.findViewById(R.id.BufferSizeDisplay);
		// Deinterlace and hardware encoder use StreamSettings fields rather than the encrypted
		// store. Each change sets the field and then calls savePreferences, so that object's own
		// persistence decides where the value ends up.
		deinterlaceCheck = (CheckBox) view.findViewById(R.id.checkBoxDeinterlace);
		deinterlaceCheck.setChecked(streamSettings.deinterlace);
		deinterlaceCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				streamSettings.deinterlace = arg1;
				streamSettings.savePreferences();
			}
		});

		hwEncoderCheck = (CheckBox) view.findViewById(R.id.checkBoxHWEncoder);
		hwEncoderCheck.setChecked(streamSettings.hwEncoder);
		hwEncoderCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				streamSettings.hwEncoder = arg1;
				streamSettings.savePreferences();
			}
		});

		wifiBandwidthValue = (TextView) view.findViewById(R.id.WiFiBWValue);
		wifiBandwidthSeekBar = (SeekBar) view.findViewById(R.id.seekBarWiFiBW);
        
        String wifiBWString = EncryptedPrefs.encrypt("WiFiBWValue");
        // A stored 0 counts as unset and becomes 4000, which formatBitrate shows as "4.00 Mb/s -
        // 0.50 MB/s".
        int wifiBW = appPrefs.prefs.getInt(wifiBWString, 0);
        if (wifiBW == 0)
        	wifiBW = 4000;
        wifiBandwidthValue.setText(org.alradex.videoplayer.favorites.PlayerPreferencesFragment.formatBitrate(wifiBW));
        int increment = 250;
        wifiBandwidthSeekBar.incrementProgressBy(increment);
        // The progress is set before the listener below is attached, so restoring it does not save
        // anything.
        wifiBandwidthSeekBar.setProgress(wifiBW);

        wifiBandwidthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			// Every progress change, whether from the user or from the code, is saved at once with
			// commit under the encrypted WiFiBWValue key.
			@Override
			public void onProgressChanged(SeekBar seekBar, int arg1,boolean arg2) {
				// keep the bandwidth between 250 and 40000
				if(arg1 >= 40000 || arg1 < 250){
					// For example, 100 is pushed up to 250, and 45000 or exactly 40000 is held at
					// 40000. setProgress with the clamped value can call this method again, which
					// then saves the same value a second time.
					int clamped = arg1 >= 40000 ? 40000 : 250;
					seekBar.setProgress(clamped);
					wifiBandwidthValue.setText(org.alradex.videoplayer.favorites.PlayerPreferencesFragment.formatBitrate(clamped));	
					Editor editor = appPrefs.prefs.edit();
					String wifiBWStringID = EncryptedPrefs.encrypt("WiFiBWValue");
					editor.putInt(wifiBWStringID , clamped);
					editor.commit();	
				} else {
					seekBar.setProgress(arg1);
					wifiBandwidthValue.setText(org.alradex.videoplayer.favorites.PlayerPreferencesFragment.formatBitrate(arg1));
					Editor editor = appPrefs.prefs.edit();
					String wifiBWStringID = EncryptedPrefs.encrypt("WiFiBWValue");
					editor.putInt(wifiBWStringID , arg1);
					editor.commit();
				}
			}
        });


        
		mobileBandwidthValue = (TextView) view.findViewById(R.id.MobileBWValue);
		mobileBandwidthSeekBar = (SeekBar) view.findViewById(R.id.seekBarMobileBW);
        
        String mobileBWString = EncryptedPrefs.encrypt("MobileBWValue");
        // A stored 0 counts as unset and becomes 2000, shown as "2.00 Mb/s - 0.25 MB/s".
        int mobileBW = appPrefs.prefs.getInt(mobileBWString, 0);
        if (mobileBW == 0)
        	mobileBW = 2000;
        mobileBandwidthValue.setText(org.alradex.videoplayer.favorites.PlayerPreferencesFragment.formatBitrate(mobileBW));
        int incrementMobile = 250;
        mobileBandwidthSeekBar.incrementProgressBy(incrementMobile);
        mobileBandwidthSeekBar.setProgress(mobileBW);

        mobileBandwidthSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
				// keep the bandwidth between 250 and 40000
				if(arg1 >= 40000 || arg1 < 250){
					// Same 250 to 40000 range and saving as the WiFi bar, but under the
					// MobileBWValue key.
					int clamped = arg1 >= 40000 ? 40000 : 250;
					seekBar.setProgress(clamped);
					mobileBandwidthValue.setText(org.alradex.videoplayer.favorites.PlayerPreferencesFragment.formatBitrate(clamped));	
					Editor editor = appPrefs.prefs.edit();
					String mobileBWStringID = EncryptedPrefs.encrypt("MobileBWValue");
					editor.putInt(mobileBWStringID , clamped);
					editor.commit();	
				} else {
					seekBar.setProgress(arg1);
					mobileBandwidthValue.setText(org.alradex.videoplayer.favorites.PlayerPreferencesFragment.formatBitrate(arg1));
					Editor editor = appPrefs.prefs.edit();
					String mobileBWStringID = EncryptedPrefs.encrypt("MobileBWValue");
					editor.putInt(mobileBWStringID , arg1);
					editor.commit();
				}
			}
        });

		bufferSizeSeekBar = (SeekBar) view.findViewById(R.id.seekBarBufferSize);
		// Buffer size comes from StreamSettings, and the bar and its label are set before the
		// listener is attached.
		bufferSizeSeekBar.setProgress(streamSettings.bufferSize);
		bufferSizeValue.setText(Integer.toString(streamSettings.bufferSize));
		bufferSizeSeekBar.incrementProgressBy(1);
		bufferSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int arg1,boolean arg2) {
				// A progress of 0 or below is raised to 1, so the stored buffer size is at least
				// 1. The setProgress(1) call re-enters this method and takes the else branch with
				// 1.
				if(arg1 <= 0){
					bufferSizeSeekBar.setProgress(1);
					streamSettings.bufferSize = 1;
					// The value is written in two places: to AppPreferences under a key taken from
					// a string resource, with apply, which saves asynchronously, and to
					// StreamSettings through savePreferences. Anything reading either store sees
					// the same number.
					String bufferSizeKey = appPreferences.context.getString(R.string.pref_key_buffer_size);
					appPreferences.prefs.edit().putInt(bufferSizeKey, 1).apply();
					bufferSizeValue.setText(Integer.toString(1));
					streamSettings.savePreferences();
				} else {
					streamSettings.bufferSize = arg1;
					String bufferSizeKey = appPreferences.context.getString(R.string.pref_key_buffer_size);
					appPreferences.prefs.edit().putInt(bufferSizeKey, arg1).apply();
					bufferSizeValue.setText(Integer.toString(arg1));
					streamSettings.savePreferences();
				}
			}
        });
		
        String codecString = EncryptedPrefs.encrypt("RANK_CODEC");
        // A stored 0 counts as unset and becomes 600, which selects the last-chance button.
        int codecRank = appPrefs.prefs.getInt(codecString, 0);
        if (codecRank == 0)
        	codecRank = 600;
        
        codecGroup = (RadioGroup)view.findViewById(R.id.rgCodecs);
        codecTestedButton = (RadioButton) view.findViewById(R.id.RANK_TESTED);
        codecLastChanceButton = (RadioButton) view.findViewById(R.id.RANK_LAST_CHANCE);
        codecSoftwareButton = (RadioButton) view.findViewById(R.id.RANK_SOFTWARE);
        
        // A stored rank other than 200, 600 or 800 checks no button, leaving the layout's own
        // default selection.
        switch (codecRank) {
	        case 200: {
	        	codecSoftwareButton.setChecked(true);
	        	break;
	        }
	        case 600: {
	        	codecLastChanceButton.setChecked(true);
	        	break;
	        }
	        case 800: {
	        	codecTestedButton.setChecked(true);
	        	break;
	        }
        }
        
        // The initial setChecked above runs before this listener is attached, so it does not write
        // the rank back.
        codecGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for(int i=0;i<group.getChildCount();i++) {
                    View child = group.getChildAt(i);
                    if(child.getId() == checkedId) {
                    	RadioButton btn = (RadioButton) child;
                    	if(btn.getTag() != null) {
                    		// The rank is parsed from the checked button's tag. A tag that is not
                    		// a decimal string makes the cast or Integer.valueOf throw inside the
                    		// callback.
                    		int rank = Integer.valueOf((String) btn.getTag());
                    		switch (rank) {
                    		case 200:
                    		case 600:
                    		// Only 200, 600 and 800 are stored. Any other tag value leaves the
                    		// saved rank unchanged.
                    		case 800: {
        						Editor editor = appPrefs.prefs.edit();
        						String codecStringID = EncryptedPrefs.encrypt("RANK_CODEC");
        						editor.putInt(codecStringID, rank);
        						editor.commit();	
        						break;
                    		}
                    		}
                    	}
                    }
                }
            }});
		
		videoRotationGroup = (RadioGroup)view.findViewById(R.id.rgVideoRotation);
		rotationAutoButton = (RadioButton) view.findViewById(R.id.rgVideoRotationAuto);
		rotationLandscapeButton = (RadioButton) view.findViewById(R.id.rgVideoRotationLandscape);
		rotationPortraitButton = (RadioButton) view.findViewById(R.id.rgVideoRotationPortrait);

		// Rotation codes map 0 to auto, 1 to landscape and 2 to portrait. Any other value checks
		// no button.
		switch (streamSettings.rotation) {
		case 0 : {
			rotationAutoButton.setChecked(true);
			break;
		}
		case 1 : {
			rotationLandscapeButton.setChecked(true);
			break;
		}
		case 2 : {
			rotationPortraitButton.setChecked(true);
			break;
		}
		}

		videoRotationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < group.getChildCount(); i++) {
					View child = group.getChildAt(i);
					if (child.getId() == checkedId) {
						RadioButton btn = (RadioButton) child;
						// Tags 0, 1 and 2 set the matching rotation code. A missing or other tag
						// leaves the rotation as it was.
						if (btn.getTag() != null)
							switch (Integer.valueOf((String) btn.getTag())) {
							case 0: {
								streamSettings.rotation = 0;
								break;
							}
							case 1: {
								streamSettings.rotation = 1;
								break;
							}
							case 2: {
								streamSettings.rotation = 2;
								break;
							}
							}
						// savePreferences runs for the checked child even when its tag changed
						// nothing.
						streamSettings.savePreferences();
					}
				}
			}});

		colorPickerButton = (ImageButton) view.findViewById(R.id.btnColorPicker);
		// The button's background shows the current font color and is kept in step when a new
		// color is picked.
		colorPickerButton.setBackgroundColor(streamSettings.fontColor);
		colorPickerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), streamSettings.fontColor);
				// The picker's callback updates the preview, the StreamSettings field and the
				// saved settings in one step.
				colorPickerDialog.listener = new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						colorPickerButton.setBackgroundColor(color);
						streamSettings.fontColor = color;
						streamSettings.savePreferences();
					}
				};
				
				colorPickerDialog.show();
			}
		});

		fontButton = (Button) view.findViewById(R.id.buttonFont);
		Typeface fontTypeFace = Typeface.DEFAULT;
		// An empty path or a file that fails to load leaves the default typeface, because the
		// exception is swallowed.
		if (!streamSettings.fontPath.equals(""))
			try {
				fontTypeFace = Typeface.createFromFile(streamSettings.fontPath);
			} catch (Exception e) {}
	    
	    fontButton.setTypeface(fontTypeFace, Typeface.BOLD);
		// The button's text size mirrors the stored font size, so it previews the chosen size.
		fontButton.setTextSize(streamSettings.fontSize);
		fontButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FontDialogFragment dialog = FontDialogFragment.getInstance(getActivity(),
						streamSettings.fontPath);
				dialog.textColor = Color.BLACK;
				// The dialog is added with an empty tag and commitAllowingStateLoss, so the
				// transaction is not rejected if the activity's state has already been saved.
				getFragmentManager().beginTransaction().add(dialog, "").commitAllowingStateLoss();
				dialog.listener = new FontDialogFragment.OnFontSelectedListener() {
					
					@Override
					public void onFontSelected(String fontPath, String fontName) {
						Typeface fontTypeFace = Typeface.DEFAULT;
						// A null, empty or unloadable path falls back to the default typeface for
						// the preview, but the path is still stored as given.
						if (fontPath != null && !fontPath.equals(""))
							try {
								fontTypeFace = Typeface.createFromFile(fontPath);
							} catch (Exception e) {
							 	fontTypeFace = Typeface.DEFAULT;
							}
		
						fontButton.setTypeface(fontTypeFace);
					    fontButton.setTypeface(fontTypeFace, Typeface.BOLD);
	
						// Name and path are saved together so the stored settings always describe
						// the same font.
						streamSettings.fontName = fontName;
						streamSettings.fontPath = fontPath;
						streamSettings.savePreferences();
					}
				};
			}
		});
		
		textSizeSeekBar = (SeekBar) view.findViewById(R.id.seekTextSize);
		// Maps font size to a 0 to 100 bar position across the range 14 to 62. For example, size
		// 38 gives (38 - 14) / 48 * 100 = 50.
		int textSize = (int) ((streamSettings.fontSize - 14) / 48.0f * 100);
		textSizeSeekBar.setProgress(textSize);
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int arg1, boolean isTouch) {
				// Only user drags are saved, so moves made from code do not rewrite the font size.
				if (isTouch) {
					// Inverse of the mapping above: 50 gives 50 * 48 / 100 + 14 = 38, 0 gives 14
					// and 100 gives 62.
					streamSettings.fontSize = (int) (arg1 * 48f / 100f + 14);
					streamSettings.savePreferences();
					fontButton.setTextSize(streamSettings.fontSize);
				}
				
			}
		});
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
}
