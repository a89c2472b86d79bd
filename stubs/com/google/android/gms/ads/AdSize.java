package com.google.android.gms.ads;

/** Stand-in for an ad service's banner size (see AdView, which never loads an ad); BANNER is the standard banner. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();
}
