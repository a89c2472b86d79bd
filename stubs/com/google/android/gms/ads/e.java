package com.google.android.gms.ads;

/** Stand-in for an ad service's banner size (see AdView, which never loads an ad); a is the standard banner. */
public final class e {
    public static final e a = new e();
}
