/*
 * Sets up the app's top-level swipe pager and its page indicator, and the pager's adapter holds
 * the middle fragment that the other screens reach through. As pages scroll, the indicator
 * switches between a primary-colored and a white scheme, and the main fragment's history and about
 * buttons fade with dragging. It also keeps an interstitial ad loaded, shows a banner once one
 * arrives, rations interstitials in showAd with the ad counter, and passes permission results on.
 */
package com.ixtelix.melony.Activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.Adapters.BaseAdapter;
import com.ixtelix.melony.Utils.Extensions;
import com.ixtelix.melony.Utils.Views.CustomViewPager;
import com.rd.PageIndicatorView;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shared with the fragments, which reach the middle fragment and its inner pager through this
     * adapter.
     */
    public BaseAdapter adapter;
    public CustomViewPager viewPager;
    public PageIndicatorView pageControl;

    public InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        EmojiManager.install(new IosEmojiProvider());

        // The English locale is set on a copy of the system configuration, which is then written
        // back to the system Resources object rather than to this activity's resources.
        Configuration config = new Configuration(
                Resources.getSystem().getConfiguration());
        config.locale = new Locale("en");
        Resources.getSystem().updateConfiguration(config, null);


        viewPager = findViewById(R.id.baseViewPager);
        adapter = new BaseAdapter(getSupportFragmentManager());
        pageControl = findViewById(R.id.pageControl);

        viewPager.setAdapter(adapter);
        // Four pages on each side stay built, so offscreen pages are not torn down while the user
        // swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Page 1 gets the white scheme and the other pages the primary one, switching at
                // the halfway point: dragging from page 0 at offset 0.3 stays primary, and at 0.7
                // it turns white.
                if (positionOffset <= 0.5 && position == 0) {
                    pageControl.setSelectedColor(getResources()
                            .getColor(R.color.colorPrimary));
                    pageControl.setUnselectedColor(Color.parseColor("#4b000000"));
                } else if (position == 0) {
                    pageControl.setSelectedColor(Color.parseColor("#FFFFFF"));
                    pageControl.setUnselectedColor(Color.parseColor("#4bffffff"));
                }
                if (positionOffset >= 0.5 && position == 1) {
                    pageControl.setSelectedColor(getResources()
                            .getColor(R.color.colorPrimary));
                    pageControl.setUnselectedColor(Color.parseColor("#4b000000"));
                } else if (position == 1) {
                    pageControl.setSelectedColor(Color.parseColor("#FFFFFF"));
                    pageControl.setUnselectedColor(Color.parseColor("#4bffffff"));
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The main fragment's buttons hide as a drag begins and fade back in over 200 ms as
                // the pager settles.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    Extensions.FadeIn(adapter.middleFragment.adapter.mainFragment.historyBtn, 200);
                    Extensions.FadeIn(adapter.middleFragment.adapter.mainFragment.aboutBtn, 200);
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    Extensions.FadeOut(adapter.middleFragment.adapter.mainFragment.historyBtn);
                    Extensions.FadeOut(adapter.middleFragment.adapter.mainFragment.aboutBtn);
                }
            }
        });

        // The listener reloads after each close, so a fresh interstitial is ready for the next
        // showAd call.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The banner is made visible only from onAdLoaded, so it keeps the visibility the layout
        // gives it until an ad arrives.
        final AdView bannerView = findViewById(R.id.adView);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);

    }

    public int ad = 0;

    /**
     * Shows at most one interstitial in every four calls. With ad at 0, a loaded ad is shown and
     * ad becomes 1; the next three calls step it to 2, 3 and back to 0 without showing, and the
     * fifth call can show again. If nothing is loaded while ad is 0, ad stays 0, so the next call
     * tries again.
     */
    public void showAd() {
        if (mInterstitialAd.isLoaded() && ad == 0) {
            mInterstitialAd.show();
            ad++;
        } else if (ad != 0) {
            if (ad == 3) {
                ad = 0;
            } else {
                ad++;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // MainFragment asks through this activity, so its answer is handed on to the fragment.
        adapter.middleFragment.adapter.mainFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
