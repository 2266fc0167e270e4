// Stand-in for Google Mobile Ads' banner AdView: fetches nothing; a load makes the banner ready
// at once and tells the listener. It shows a plain "Ad" bar where it stands.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener = new AdListener();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports loaded at once; the library loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        listener.onAdLoaded();
    }
}
