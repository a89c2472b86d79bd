/*
 * Checks the player settings screen. Values must be stored and read back by a new screen or a new
 * StreamSettings, and the master password must change only when the old one matches. Favourites
 * must back up to and restore from external storage, and the colour and font pickers must store
 * the choice. settings shows a fresh fragment on each call through AboutAndPluginsTest.show, so a
 * second call checks stored values rather than the first screen's views.
 */
package org.alradex.videoplayer.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import co.alradex.player.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.alradex.font.FontDialogFragment;
import org.alradex.player.StreamSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerPreferencesFragmentTest {
	private static PlayerPreferencesFragment settings() {
		return AboutAndPluginsTest.show(new PlayerPreferencesFragment());
	}

	/**
	 * Returns the text of a string resource, which is what the latest toast is compared with.
	 */
	private static String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void aCheckboxAndTheProxyKeepTheirValuesInANewScreen() {
		PlayerPreferencesFragment first = settings();
		((CheckBox) first.getView().findViewById(R.id.checkBoxShowUri)).performClick();
		((EditText) first.getView().findViewById(R.id.editProxyServer)).setText("127.0.0.1:3128");

		// The checkbox click and the proxy text are expected to be stored at once, without any
		// save button; ShowPause staying unchecked shows the click changed only its own box.
		PlayerPreferencesFragment second = settings();
		assertTrue(((CheckBox) second.getView().findViewById(R.id.checkBoxShowUri)).isChecked());
		assertFalse(((CheckBox) second.getView().findViewById(R.id.checkBoxShowPause)).isChecked());
		assertEquals("127.0.0.1:3128", ((EditText) second.getView().findViewById(R.id.editProxyServer)).getText().toString());
	}

	private static void changePassword(PlayerPreferencesFragment screen, String old, String next) {
		((EditText) screen.getView().findViewById(R.id.editTextOldPass)).setText(old);
		((EditText) screen.getView().findViewById(R.id.editTextNewPass)).setText(next);
		screen.getView().findViewById(R.id.buttonApplyPassword).performClick();
	}

	@Test
	public void theOldPasswordMustMatchBeforeANewOneIsKept() {
		PlayerPreferencesFragment screen = settings();
		// The master password starts as 0000 here: 1234 is refused, and 0000 is accepted, which
		// sets the password to 2468.
		changePassword(screen, "1234", "2468");
		assertEquals(toast(R.string.dialog_password_master_error), ShadowToast.getTextOfLatestToast());
		changePassword(screen, "0000", "2468");
		assertEquals(toast(R.string.dialog_password_changed), ShadowToast.getTextOfLatestToast());

		// the same screen compares against the password just changed
		changePassword(screen, "0000", "9999");
		assertEquals(toast(R.string.dialog_password_master_error), ShadowToast.getTextOfLatestToast());
		changePassword(screen, "2468", "9999");
		assertEquals(toast(R.string.dialog_password_changed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesAreBackedUpAndRestoredOnceStorageIsGranted() {
		Application app = RuntimeEnvironment.getApplication();
		PlayerPreferencesFragment screen = settings();
		// Storage is granted after the screen is shown; the backup is then expected to leave at
		// least one entry in the external storage directory and the restore to report success.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		screen.getView().findViewById(R.id.buttonBackupDB).performClick();
		assertEquals(toast(R.string.action_backup_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(Environment.getExternalStorageDirectory().list().length > 0);
		screen.getView().findViewById(R.id.buttonRestoreDB).performClick();
		assertEquals(toast(R.string.action_restore_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePickedSubtitleColourIsKept() {
		PlayerPreferencesFragment screen = settings();
		screen.getView().findViewById(R.id.btnColorPicker).performClick();
		// The picker dialog's content holds one layout; its third child is a SeekBar set to 0 and
		// its fifth child confirms, a choice the test expects to give magenta.
		ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((SeekBar) picker.getChildAt(2)).setProgress(0);
		picker.getChildAt(4).performClick();
		// A new StreamSettings reads the stored value, so this checks what was saved, not what the
		// screen holds.
		assertEquals(Color.MAGENTA, new StreamSettings(RuntimeEnvironment.getApplication(), "").fontColor);
	}

	/**
	 * The fonts are read where a device keeps them; one of the platform's own fonts is put in the
	 * folder for the fonts a user adds, for as long as the test runs.
	 */
	@Test
	public void theFontDialogListsTheDevicesFontsAndChecksTheChosenOne() throws Exception {
		File folder = new File("/data/fonts");
		// made is the topmost folder this test creates: /data when it is missing, /data/fonts when
		// only that is missing, and null when both exist; it is the only folder deleted
		// afterwards.
		File made = !folder.getParentFile().exists() ? folder.getParentFile() : folder.exists() ? null : folder;
		folder.mkdirs();
		File font = new File("/data/fonts/DroidSansMono.ttf");
		// The font comes from the test resources and replaces any file of that name already in the
		// folder.
		try (InputStream in = ClassLoader.getSystemResourceAsStream("fonts/DroidSansMono.ttf")) {
			Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try {
			PlayerPreferencesFragment screen = settings();
			screen.getView().findViewById(R.id.buttonFont).performClick();
			AboutAndPluginsTest.idle();
			ListView fonts = (ListView) FontDialogFragment.getInstance(null, null).getView().findViewById(R.id.listViewFonts);
			// Row 0 is the default entry; the copied font is searched for from row 1 by the prefix
			// of its name.
			assertEquals(FontDialogFragment.defaultLabel, fonts.getAdapter().getItem(0));
			int row = 1;
			while (!((String) fonts.getAdapter().getItem(row)).startsWith("Droid Sans Mono"))
				row++;
			fonts.performItemClick(null, row, row);
			AboutAndPluginsTest.idle();
			// The choice is expected on the screen's own StreamSettings as the file's path, and in
			// the stored settings as the listed name.
			assertEquals(font.getPath(), screen.streamSettings.fontPath);
			assertEquals(fonts.getAdapter().getItem(row), new StreamSettings(RuntimeEnvironment.getApplication(), "").fontName);

			// A second screen reopens the dialog, and the row for the stored font must be checked
			// there.
			settings().getView().findViewById(R.id.buttonFont).performClick();
			AboutAndPluginsTest.idle();
			fonts = (ListView) FontDialogFragment.getInstance(null, null).getView().findViewById(R.id.listViewFonts);
			CheckedTextView chosen = (CheckedTextView) fonts.getAdapter().getView(row, null, fonts);
			assertTrue(chosen.isChecked());
			// Picks row 0, the default entry, before the test ends.
			fonts.performItemClick(null, 0, 0);
			AboutAndPluginsTest.idle();
		} finally {
			font.delete();
			// The copied font is deleted even when an assertion failed, and the folders only when
			// this test made them.
			if (made != null)
				deleteTree(made);
		}
	}

	/**
	 * Deletes depth-first; listFiles gives null for a plain file, which is then deleted directly.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
