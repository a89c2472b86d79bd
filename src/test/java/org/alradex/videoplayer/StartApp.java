/*
 * Each pass of the loop builds the activity named by the current intent's component, idles one
 * second of looper time, and takes the next intent it started. The loop therefore stops at the
 * first screen that starts nothing, and that activity is the one drawn and printed. Dialogs still
 * showing are printed after the view tree, each under its own decor view.
 */
package org.alradex.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the manifest's application, then the launcher activity,
 * follows each screen it opens, prints every visible view and writes target/screenshot.png.
 * -Dagree taps the licence's Agree button; -Dpath=... asks the launcher for the player with that
 * data, as the player does itself, registered as 60 s media with Robolectric's platform player.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        // The launcher intent declared in the manifest; if there is none, the loop never runs and
        // activity stays null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("path") != null) {
            intent.setData(Uri.parse(System.getProperty("path"))).putExtra("player", true);
            // the host's decoder stand-in knows no media: the path plays as a 60 s one
            AlradexPlayerTest.addMedia(System.getProperty("path"), 60000);
        }
        Activity activity = null;
        while (intent != null) {
            // The class is loaded by the component's name; asSubclass throws if it is not an
            // Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
            // Only a licence screen that has not already forwarded gets the click; the main screen
            // it starts is picked up on the next pass.
            if (System.getProperty("agree") != null && activity instanceof AlradexEula && !activity.isFinishing()) {
                activity.findViewById(co.alradex.player.R.id.btnAgree).performClick();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode renders real pixels into this bitmap, sized to the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A smooth scroll moves on as frames are drawn: the first draw lets it finish.
        root.draw(new Canvas(bitmap));
        // The second draw renders the settled state into the same bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if "target" does
        // not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root, "");
        // getShownDialogs can include dismissed dialogs, so only those still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
        System.out.println("screenshot target/screenshot.png");
    }

    private static void print(View view, String indent) {
        // Views not shown or wholly off-screen are skipped along with their children, since
        // recursion stops here.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Views without a positive id, such as View.NO_ID, print as "-"; otherwise the resource's
        // short entry name is printed.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        // Newlines become spaces so each view prints on one line.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText().toString().replace('\n', ' ') + "\"" : "";
        System.out.println(indent + view.getClass().getName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
