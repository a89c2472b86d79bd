package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for an ad service's banner view: the service can't be had, so this view never loads
 * an ad and stays empty.
 */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public String getMediationAdapterClassName() {
        return null;
    }

    /** Nothing loads, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Would load the request; nothing loads. */
    public void loadAd(AdRequest request) {
    }

    /** Resume, pause and destroy: there is nothing to run or free. */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
