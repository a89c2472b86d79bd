/*
 * Turns incoming GCM broadcasts into system notifications. onHandleIntent runs on the
 * IntentService worker thread and classifies each intent by its action and message_type.
 * showNotification then posts a notification whose text is the extras bundle in string form and
 * whose tap opens AlradexMainActivity. Every post uses the same id, so a newer message replaces
 * the previous notification. At the end of handling, the intent is passed to
 * LaunchReceiver.completeWakefulIntent so the wake lock held for it can be released.
 */
package org.alradex.videoplayer;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import co.alradex.player.R;
import org.alradex.receiver.LaunchReceiver;

/**
 * Handles incoming GCM messages and shows them as notifications.
 */
public class GcmIntentService extends IntentService {

    public static String LOG_TAG = GcmIntentService.class.getSimpleName();
    /**
     * Fixed id: notify with an id already in use replaces that notification instead of adding a
     * second one.
     */
    private static Integer NOTIFICATION_ID = 111;
    static final String CHANNEL_ID = "GcmNotificationChannel";
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void showNotification(String message) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags, so every notification shares one PendingIntent that only
        // launches AlradexMainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, AlradexMainActivity.class), 0);

        // Notification channels exist only from Android O; calling this again with the same id
        // does not create a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder = mBuilder.setContentTitle("GCM Notification");
        // The big text style shows the whole extras string when the notification is expanded,
        // while the content text fills the collapsed single line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message);
        mBuilder.setStyle(style);
        mBuilder = mBuilder.setContentText(message);

        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
        // Only receive intents carry a message type; a missing one means a regular message.
        String messageType;
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            messageType = null;
        } else {
            // For example, a RECEIVE intent without message_type counts as gcm and is shown as
            // "Received: Bundle[...]". Any other action leaves messageType null, so nothing is
            // shown.
            messageType = intent.getStringExtra("message_type");
            if (messageType == null) {
                messageType = "gcm";
            }
        }

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type and ignore any message
             * types that are not handled here.
             */
            if ("send_error".equals(messageType)) {
                showNotification("Send error: " + extras.toString());
            } else if ("deleted_messages".equals(messageType)) {
                showNotification("Deleted messages on server: "
                        + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if ("gcm".equals(messageType)) {
                showNotification("Received: " + extras.toString());
            }
        }
        // Runs for every message type, including ignored ones, so each delivered intent is handed
        // back to the receiver.
        LaunchReceiver.completeWakefulIntent(intent);
    }
}
