/*
 * Shows a licence agreement once and blocks the rest of the app until it is accepted. onCreate
 * reads an acceptance flag from a SharedPreferences file whose name comes from
 * AppConfig.decryptParam. If the flag is set it forwards at once; otherwise it shows the
 * agreement, and the Agree button stores the flag before forwarding. openNextScreen picks the
 * player or the main screen and finishes this activity, so it leaves the back stack. onResume
 * checks the flag again after a pause, so an acceptance recorded while away also forwards.
 */
package org.alradex.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.alradex.player.R;
import com.device.metrics.AppConfig;

public class AlradexEula extends Activity {
    Context context;
    /**
     * Set in onPause, so onResume checks the flag only on a return to this screen and not on the
     * first resume after onCreate.
     */
    boolean paused = false;
    /**
     * Last action bar background that was set, used as the start of a crossfade when a new
     * background replaces it.
     */
    private Drawable previousBackground = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        final String PREFS_NAME = AppConfig
                .decryptParam(AppConfig.appName);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

        // A missing key reads as false, so a fresh install or a new key value shows the agreement.
        boolean accessAllowed = settings.getBoolean(AppConfig.appNameVersioned, false);

        if (!accessAllowed) {
            setContentView(R.layout.zeipel_eula);
            // Opaque dark red base layer with the actionbar_bottom drawable painted on top of it.
            ColorDrawable firstLayer = new ColorDrawable(0xff8b1820);
            Drawable secondLayer = getResources().getDrawable(R.drawable.actionbar_bottom);
            LayerDrawable newBackground = new LayerDrawable(new Drawable[]{firstLayer, secondLayer});

            if (previousBackground == null) {
                getActionBar().setBackgroundDrawable(newBackground);
            } else {
                TransitionDrawable transition = new TransitionDrawable(new Drawable[]{previousBackground, newBackground});
                getActionBar().setBackgroundDrawable(transition);
                // Crossfades from the old background to the new one over 200 ms.
                transition.startTransition(200);
            }


            previousBackground = newBackground;
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(true);

            TextView lictext = (TextView) findViewById(R.id.lictext);
            // Makes links in the agreement text respond to taps.
            lictext.setMovementMethod(LinkMovementMethod.getInstance());

            TextView lic_a = (TextView) findViewById(R.id.lictext);
            CharSequence agreement = getResources().getString(R.string.lic_agreement);
            // API 24 added the overload that takes flags, where 0 selects the legacy HTML mode;
            // older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                lic_a.setText(Html.fromHtml(agreement.toString(), 0));
            } else {
                lic_a.setText(Html.fromHtml(agreement.toString()));
            }

            Button agree = (Button) findViewById(R.id.btnAgree);
            Button cancel = (Button) findViewById(R.id.btnCancel);

            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String PREFS_NAME = AppConfig.decryptParam(AppConfig.appName);
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(AppConfig.appNameVersioned, true);
                    // commit writes synchronously, so the flag is stored before this activity
                    // finishes.
                    editor.commit();

                    openNextScreen();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // No flag is stored, so the agreement appears again on the next launch.
                    finish();
                }

            });

        } else {
            openNextScreen();
        }
    }

    final void openNextScreen() {
        Intent intent;
        // If the launching intent has the player extra, its data URI and extras are copied so the
        // player opens the same content.
        if (getIntent().getBooleanExtra("player", false)) {
            // Open the player
            intent = new Intent(context,
                    AlradexPlayer.class);
            if (getIntent().getData() != null)
                intent.setData(getIntent().getData());

            if (getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());

        } else
            intent = new Intent(context, AlradexMainActivity.class);
        startActivity(intent);
        // Finishing removes the agreement screen, so Back from the next screen does not return
        // here.
        finish();
    }

    protected void onPause() {
        super.onPause();
        paused = true;
    }

    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            // Reads the same preferences file and key as onCreate, so an acceptance made while
            // paused is seen here.
            final String PREFS_NAME = AppConfig.decryptParam(AppConfig.appName);
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            boolean licenseAccepted = settings.getBoolean(AppConfig.appNameVersioned, false);

            if (licenseAccepted) {
                openNextScreen();
            }
        }
    }
}
