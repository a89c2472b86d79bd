package com.google.android.gms.ads;

/** Stand-in for an ad service's ad request and its builder a_2 (see AdView, which never loads an ad). */
public final class d_2 {
    public d_2(a_2 builder, byte unused) {
    }

    public static final class a_2 {
    }
}
