package com.google.android.gms.analytics;

/** Stand-in for the analytics service's tracker under its public name (not available here): the same tracker as e. */
public class Tracker extends e {
}
