package com.promo.core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a remote-config SDK's notice scheduler: the notices come from its maker's server,
 * which can't be had, so it holds only the state that the activity's rotation reads.
 */
public final class NoticeManager {
    public static int baseRefreshDelay = 60000;
    public static String defaultType = "";

    public int pollCount;
    public int initialPolls;
    public NoticeQueue queue = new NoticeQueue();
    public ResultListener listener;
    public Handler handler;
    public Runnable refreshTask;
    public List<NoticeConfig> configs = new ArrayList<NoticeConfig>();

    public interface ResultListener {
        void onNoticesShown(boolean show);
    }

    /** Stops the pending refresh. */
    @Override
    public void finalize() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
    }
}
