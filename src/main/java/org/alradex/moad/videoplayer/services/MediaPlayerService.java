/*
 * Keeps a media-control notification alive and turns taps on its buttons into actions on the
 * current player. Static fields hold the service instance, the open VideoPlayerActivity and its
 * IMediaPlayer, and other classes set and read them directly. onStartCommand dispatches on the
 * intent action: going foreground, toggling play and pause, stepping the playlist back or forward,
 * finishing the activity, or leaving foreground and stopping. buildNotification reads contentText
 * and pauseLabel, so each branch updates those fields before the notification is built or reposted
 * under id 1010.
 */
package org.alradex.moad.videoplayer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import co.alradex.player.R;

import org.alradex.moad.videoplayer.playback.VideoPlayerActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    /**
     * Set true right after startForeground and false when the stopforeground action arrives.
     */
    public static boolean isForeground = false;
    public static MediaPlayerService instance;
    public String contentText = "";
    /**
     * Label for the middle action, naming what a tap will do: the pause text while playing, the
     * play text while paused.
     */
    public String pauseLabel = "";
    public static VideoPlayerActivity player;
    /**
     * Current player shared by the activity and the notification actions; replace it through
     * setMediaPlayer so the previous one is released.
     */
    public static IMediaPlayer mediaPlayer;

    /**
     * Passing the instance already held changes nothing; passing a different one, or null, stops
     * the old one if playing and releases it first, so at most one player is held here.
     */
    public static void setMediaPlayer(IMediaPlayer player) {
        if (mediaPlayer != null && mediaPlayer != player) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = player;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        instance = this;
        contentText = getString(R.string.service_my_media);
        pauseLabel = getString(R.string.service_pause);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent, so there is nothing to
        // dispatch.
        if (intent == null || intent.getAction() == null)
            return START_STICKY;
        new StringBuilder("onStartCommand").append(intent.getAction());
        if (intent.getAction().equals("co.alradex.playes.action.startforeground"))
        {
            if (mediaPlayer != null)
            {
                pauseLabel = mediaPlayer.isPlaying() ? getString(R.string.service_pause) : getString(R.string.service_play);
            }

            if (player != null && player.currentItem != null && player.currentItem.title != null)
            {
                contentText = player.currentItem.title;
            }

            // Id 1010 is the same one the play branch reposts with notify, so later updates
            // replace this notification instead of adding another.
            startForeground(1010, buildNotification());
            isForeground = true;
        } else if (intent.getAction().equals("co.alradex.playes.action.prev"))
        {
            if (player != null && player.sourceType == VideoPlayerActivity.SourceType.playlist)
            {
                // Skipped when the stack is empty or its top playlist is empty, where the wrap
                // below would yield -1. Stepping back from the first item wraps to the last: with
                // 5 items, index 0 becomes -1 and then 4.
                if (player.playlistStack.size() > 0 && player.playlistStack.peek().length() > 0) {
                    player.playlistIndex -= 1;
                    if (player.playlistIndex == -1) {
                        player.playlistIndex = player.playlistStack.peek().length() - 1;
                    }
                    // Loading the track is left to the activity's handler through PLAY_PLAYLIST_ITEM.
                    player.handler.sendEmptyMessage(VideoPlayerActivity.PLAY_PLAYLIST_ITEM);
                }
            }
        } else if (intent.getAction().equals("co.alradex.playes.action.play"))
        {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if (mediaPlayer != null)
            {
                // Toggles on the live state and sets the label to the opposite action, so pausing
                // makes the button read play.
                if (mediaPlayer.isPlaying()) {
                    pauseLabel = getString(R.string.service_play);
                    mediaPlayer.pause();
                } else {
                    pauseLabel = getString(R.string.service_pause);
                    mediaPlayer.start();
                }

                if (player != null && player.currentItem != null && player.currentItem.title != null)
                {
                    contentText = player.currentItem.title;
                }
            }

            // Reposted even with no player, keeping the previous text and label.
            notificationManager.notify(1010, buildNotification());
        } else if (intent.getAction().equals("co.alradex.playes.action.next"))
        {
            if (player != null && player.sourceType == VideoPlayerActivity.SourceType.playlist)
            {
                if (player.playlistStack.size() > 0 && player.playlistStack.peek().length() > 0) {
                    player.playlistIndex += 1;
                    // Stepping past the last item wraps to the first: with 5 items, index 4
                    // becomes 5, exceeds 4 and resets to 0.
                    if (player.playlistIndex > player.playlistStack.peek().length() - 1) {
                        player.playlistIndex = 0;
                    }

                    player.handler.sendEmptyMessage(VideoPlayerActivity.PLAY_PLAYLIST_ITEM);
                }
            }
        } else if (intent.getAction().equals("co.alradex.playesaction.quit"))
        {
            // Only the activity is finished; the service and its notification stay until a
            // stopforeground action.
            if (player != null)
                player.finish();
        } else if (intent.getAction().equals("co.alradex.playes.action.stopforeground"))
        {
            isForeground = false;
            // Passing true also removes the notification; stopSelf then ends the service, and
            // onDestroy clears the static references.
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        player = null;
        mediaPlayer = null;
        instance = null;
    }

    /**
     * Builds a fresh notification from the current contentText and pauseLabel; callers update
     * those first, then pass the result to startForeground or notify.
     */
    public final Notification buildNotification() {
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(getPackageName(), "org.alradex.videoplayer.AlradexPlayer");
        notificationIntent.setAction("co.alradex.playesaction.main");
        Bundle bundle = new Bundle();
        bundle.putString("action", "co.alradex.playesaction.main");
        notificationIntent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent prev = new Intent(this, MediaPlayerService.class);
        prev.setAction("co.alradex.playes.action.prev");
        // These service PendingIntents share request code 0 but differ in action, so each stays
        // distinct and is routed back to onStartCommand.
        PendingIntent ppPrev = PendingIntent.getService(this, 0, prev, 0);

        Intent quit = new Intent(this, MediaPlayerService.class);
        quit.setAction("co.alradex.playesaction.quit");
        PendingIntent ppQuit = PendingIntent.getService(this, 0, quit, 0);

        Intent pause = new Intent(this, MediaPlayerService.class);
        pause.setAction("co.alradex.playes.action.play");
        PendingIntent ppPause = PendingIntent.getService(this, 0, pause, 0);

        Intent next = new Intent(this, MediaPlayerService.class);
        next.setAction("co.alradex.playes.action.next");
        PendingIntent ppNext = PendingIntent.getService(this, 0, next, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        final String CHANNEL_ID = "AlradexPlayerChannel";
        // Android O and later require a channel; an existing one is reused, so the silent sound
        // setting applies only when the channel is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            android.app.NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);

            if (channel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new android.app.NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), importance);
                channel.setSound(null, null);
            }

            channel.setDescription(getString(R.string.app_name) + " player manager");
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(getString(R.string.app_name))
                .setContentText(contentText);
        // small icon
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder = builder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
        // content intent
        builder.setContentIntent(pendingIntent);
        // Ongoing, so the user cannot swipe it away while the service runs.
        builder.setOngoing(true);
        builder.addAction(android.R.drawable.ic_media_previous, getString(R.string.service_previous_track), ppPrev);
        builder.addAction(android.R.drawable.ic_media_play, pauseLabel, ppPause);
        builder.addAction(android.R.drawable.ic_media_next, getString(R.string.service_next_track), ppNext);
        return builder.build();
    }
}
