/*
 * Robolectric tests for BaseActivity's outer pager of three pages (history, scan, about), its page
 * indicator and its interstitial counter, each started through Driver.launch. Native graphics mode
 * lets shows() render views into real bitmaps, so the indicator's colours can be checked pixel by
 * pixel. Pages are changed by button clicks, setCurrentItem and synthetic drags from Driver.touch,
 * and settle runs each scroll frame by frame.
 */
package com.ixtelix.melony.Activities;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.ixtelix.melony.Driver.settle;
import static com.ixtelix.melony.Driver.touch;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixtelix.melony.Driver;
import com.ixtelix.melony.Fragments.AboutFragment;
import com.ixtelix.melony.Fragments.MainFragment;
import com.ixtelix.melony.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseActivityTest {

    @Test
    public void launchOpensTheScanPageOfThreeWithTheBanner() {
        BaseActivity activity = Driver.launch();

        assertEquals(3, activity.viewPager.getAdapter().getCount());
        // The app opens on the middle page, index 1, with history at 0 and about at 2.
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The history page is already attached, because ViewPager keeps the neighbours of the
        // current page built.
        assertTrue(activity.adapter.historyFragment.getView().isAttachedToWindow());
        // The scan page is a nested pager, and its adapter holds the main fragment.
        MainFragment main = activity.adapter.middleFragment.adapter.mainFragment;
        assertTrue(main.getView().isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void buttonsAndSwipesMoveBetweenPagesAndTheIndicatorFollows() {
        BaseActivity activity = Driver.launch();
        MainFragment main = activity.adapter.middleFragment.adapter.mainFragment;
        int primary = activity.getResources().getColor(R.color.colorPrimary);
        // On the scan page the indicator draws white but none of the primary colour; on page 0 the
        // primary colour appears.
        assertTrue(shows(activity.pageControl, Color.WHITE));
        assertFalse(shows(activity.pageControl, primary));

        main.historyBtn.performClick();
        settle(1000);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(shows(activity.pageControl, primary));

        // A drag back to the scan page hides the buttons; they come back as the pager settles.
        touch(activity.viewPager, ACTION_DOWN, 0);
        // Ten moves of 20 px each drag the pager leftward, from page 0 toward page 1, with a 16 ms
        // settle after every move.
        for (int dx = -20; dx >= -200; dx -= 20) touch(activity.viewPager, ACTION_MOVE, dx);
        settle(400);
        assertEquals(View.INVISIBLE, main.historyBtn.getVisibility());
        touch(activity.viewPager, ACTION_UP, -200);
        settle(1000);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, main.historyBtn.getVisibility());
        // An alpha of exactly 1 means the fade-in has finished, not merely started.
        assertEquals(1f, main.aboutBtn.getAlpha(), 0);
        assertTrue(shows(activity.pageControl, Color.WHITE));

        main.aboutBtn.performClick();
        settle(1000);
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void thirdPageShowsAbout() {
        BaseActivity activity = Driver.launch();
        activity.viewPager.setCurrentItem(2);
        settle(100);

        Fragment about = null;
        // AboutFragment is found by type among the manager's fragments; if none is present, about
        // stays null and the next assertion throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutFragment) about = f;
        }
        assertTrue(about.getView().isShown());
        assertEquals("About Melony", ((TextView) about.getView().findViewById(R.id.aboutTitleLabel)).getText());
    }

    @Test
    public void showAdShowsAnInterstitialAtMostOnceInFourCalls() {
        BaseActivity activity = Driver.launch();
        int[] shown = {0};
        // This subclass counts calls to show() instead of displaying an ad.
        activity.mInterstitialAd = new InterstitialAd(activity) {
            @Override
            public void show() {
                shown[0]++;
            }
        };
        // With no ad loaded, eight calls show nothing and leave the counter ad at 0.
        for (int i = 0; i < 8; i++) activity.showAd();
        assertEquals(0, shown[0]);
        assertEquals(0, activity.ad);

        activity.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        for (int i = 0; i < 8; i++) activity.showAd();
        // Once an ad is loaded, eight calls show it twice, which is once per four calls.
        assertEquals(2, shown[0]);
    }

    /** Whether the view draws at least one pixel of this colour. */
    static boolean shows(View view, int color) {
        // Renders the view at its laid-out size; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only an exact ARGB match counts, so blended edge pixels do not.
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }
}
