package com.promo.core;

import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a remote-config SDK's notice queue (see NoticeManager). */
public final class NoticeQueue {
    public List<NoticeItem> items = new ArrayList<NoticeItem>();
    public int currentIndex = -1;
    public int statusLimit;
    public Animation showAnimation;
    public Object callback;

    /** The notices would be fetched here; there is no server to fetch them from. */
    public void prepare() {
    }
}
