package com.promo.core;

/** Stand-in for a remote-config SDK's notice configuration (see NoticeManager). */
public final class NoticeConfig {
    public String type;
}
