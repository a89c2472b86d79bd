package com.google.android.gms.ads;

/** Stand-in for an ad service's ad request and its Builder (see AdView, which never loads an ad). */
public final class AdRequest {
    private AdRequest(Builder builder) {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
