package com.promo.core;

import android.view.View;

/** Stand-in for a remote-config SDK's notice (see NoticeManager). */
public final class NoticeItem {
    public String name;
    public View view;
    public boolean hidden;
    public boolean enabled;
    public boolean active;
    public boolean silent;
    public int status;
    public int shownCount;
    public int maxShows;
    public long lastShownTime;
    public long intervalMinutes;
}
