// Stand-in for Google Mobile Ads' InterstitialAd: fetches nothing. A load makes an ad ready and
// tells onAdLoaded; show() uses it up and tells onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener = new AdListener();
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes immediately; the real ad awaits the user.
     */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
