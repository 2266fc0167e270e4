// Stand-in for Google Mobile Ads' AdListener (no ad service is reachable here): the callbacks
// that BaseActivity overrides.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
