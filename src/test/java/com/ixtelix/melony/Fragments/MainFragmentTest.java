/*
 * Robolectric tests for the scan page: the tips pager opened by the first tap, a full recorded
 * scan, permission handling, cancelling, leaving mid-scan, the ripeness result and low-level
 * sample handling. launch installs Driver's fake microphone playing a 120 Hz tone before the
 * activity starts, and can grant RECORD_AUDIO. Recording runs on another thread, so tests poll
 * flags such as record_started, resultShown and audioRecordReleased while idle advances the main
 * looper. The After method waits for the recorder to be released so it cannot leak into the next
 * test.
 */
package com.ixtelix.melony.Fragments;

import static com.ixtelix.melony.Driver.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixtelix.melony.Activities.BaseActivity;
import com.ixtelix.melony.Driver;
import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.DB.DatabaseHandler;
import com.ixtelix.melony.Utils.Glb;
import com.ixtelix.melony.Utils.History;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    static final String TAP_LABEL = "Tap to scan a watermelon \uD83C\uDF49";

    BaseActivity activity;
    MainFragment main;

    void launch(boolean granted) {
        // The grant is set on the application before launch; launch(false) leaves RECORD_AUDIO to
        // be requested during the scan.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        // The source is installed before launch so that any recording in the test reads this tone.
        Driver.microphone(120);
        activity = Driver.launch();
        main = activity.adapter.middleFragment.adapter.mainFragment;
    }

    /** Taps the melon twice (the first tap opens the tips): the scan starts as the shadows finish shrinking. */
    void startScan() {
        main.mainImg.performClick();
        idle(500);
        main.mainImg.performClick();
        idle(1200);
    }

    @After
    public void recordingEnds() throws Exception {
        // A running scan is closed and its recording thread let go before the next test.
        if (main.record_started && !main.resultShown) main.closeBtn.performClick();
        while (main.record_started && !main.audioRecordReleased) Thread.sleep(20);
    }

    boolean outerPagerTakesSwipes() {
        // Sends a down event straight to the outer pager; a pager with paging switched off answers
        // false, so this reports whether a swipe could change pages.
        return activity.viewPager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void firstTapOpensTheTipsWhichLeadBackToTheScanPage() {
        launch(true);
        main.mainImg.performClick();
        idle(500);
        ViewPager middle = activity.findViewById(R.id.middleViewPager);
        // The first tap moves the inner pager to the tips at index 1, locks the outer pager and
        // records nothing.
        assertEquals(1, middle.getCurrentItem());
        assertFalse(outerPagerTakesSwipes());
        assertFalse(main.record_started);

        ViewPager tips = activity.findViewById(R.id.viewPager);
        TextView next = activity.findViewById(R.id.nextBtn);
        next.performClick();
        idle(500);
        assertEquals(1, tips.getCurrentItem());
        assertEquals("Next", next.getText());
        next.performClick();
        idle(500);
        assertEquals(2, tips.getCurrentItem());
        assertEquals("Start the sound test", next.getText());
        // Every built tip page must show its picture.
        for (int i = 0; i < tips.getChildCount(); i++) {
            assertNotNull(((ImageView) tips.getChildAt(i).findViewById(R.id.scanTipImg)).getDrawable());
        }
        // On the last tip the button leaves for the scan page at index 0 and unlocks the outer
        // pager.
        next.performClick();
        idle(500);
        assertEquals(0, middle.getCurrentItem());
        assertTrue(outerPagerTakesSwipes());

        // The steps button reopens the tips, and their back button returns to the scan page.
        main.stepsBtn.performClick();
        idle(500);
        assertEquals(1, middle.getCurrentItem());
        activity.findViewById(R.id.backBtn).performClick();
        idle(500);
        assertEquals(0, middle.getCurrentItem());
    }

    @Test
    public void threeThumpsOfALowToneAreSavedAsRipe() throws Exception {
        launch(true);
        startScan();
        // Allows up to 20 s of wall time. The microphone sleeps like a real one, and its thumps
        // start at 4.5 s and repeat every 1.5 s, so the third ends at about 8.5 s.
        long end = System.currentTimeMillis() + 20000;
        while (!main.resultShown && System.currentTimeMillis() < end) {
            // Both clocks must run: idle lets posted UI work happen on the main looper, and sleep
            // gives the recording thread real time.
            idle(16);
            Thread.sleep(16);
        }
        idle(1000);

        String result = main.resultLabel.getText().toString();
        assertTrue(result, result.matches("(Semi-r|R)ipe Watermelon"));
        assertEquals(View.VISIBLE, main.chart1.getVisibility());
        // The scan is saved once, and the history list shows it with the same label as the result.
        List<History> saved = new DatabaseHandler(activity).getRecords();
        assertEquals(1, saved.size());
        assertNotNull(saved.get(0).pcm1);
        ListView history = activity.findViewById(R.id.historyLV);
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals(result, ((TextView) row.findViewById(R.id.goodLabel)).getText());
    }

    @Test
    public void deniedPermissionRecordsNothingAndAGrantStartsTheRecording() {
        launch(false);
        startScan();
        // Without the permission, the second tap requests RECORD_AUDIO instead of recording.
        assertArrayEquals(AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The result is delivered by hand with request code 1; a denial shows a toast and starts
        // nothing.
        activity.onRequestPermissionsResult(1, AUDIO, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions Denied to record audio", ShadowToast.getTextOfLatestToast());
        assertFalse(main.record_started);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        // After the grant is set on the application, a granted result starts recording at once,
        // with no further tap.
        activity.onRequestPermissionsResult(1, AUDIO, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.record_started);
    }

    @Test
    public void closeCancelsARunningScanSoANewOneCanStart() throws Exception {
        launch(true);
        startScan();
        assertTrue(main.record_started);
        assertFalse(outerPagerTakesSwipes());

        main.closeBtn.performClick();
        // The release is checked right after the click with no idling, so close frees the recorder
        // synchronously.
        assertTrue(main.audioRecordReleased);
        // 1500 ms lets the closing animations finish before running and paging are checked.
        idle(1500);
        assertFalse(main.running);
        assertTrue(outerPagerTakesSwipes());
        assertEquals(TAP_LABEL, main.desLabel.getText());

        // A second scan starts normally after close.
        startScan();
        assertTrue(main.running);
        assertTrue(main.record_started);
    }

    @Test
    public void leavingTheAppDuringAScanLetsTheMicrophoneGo() throws Exception {
        launch(true);
        startScan();
        assertTrue(main.record_started);
        // Pauses, stops and destroys the activity; because the recorder is freed on another
        // thread, the flag is polled for up to 5 s.
        Driver.leave();
        long end = System.currentTimeMillis() + 5000;
        while (!main.audioRecordReleased && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(main.audioRecordReleased);
    }

    /** Three captures of a tone, as f_ll_data_2_list leaves them (4000 samples a second). */
    static void thumps(double hz) {
        // The three capture lists are shared static state in Glb and are filled directly here,
        // skipping recording.
        for (List<Integer> pcm : Arrays.asList(Glb.pcm_value_1, Glb.pcm_value_2, Glb.pcm_value_3)) {
            // 3000 samples at 4000 per second make 0.75 s per capture, which is 225 full cycles at
            // 300 Hz.
            for (int i = 0; i < 3000; i++) pcm.add((int) (8000 * Math.sin(2 * Math.PI * hz * i / 4000)));
        }
    }

    @Test
    public void aHighToneIsUnripeAndCloseTakesTheResultAway() {
        launch(true);
        thumps(300);
        main.analyzeAndSave();
        idle(500);
        assertEquals("Unripe Watermelon", main.resultLabel.getText());
        // Unripe is stored as good 0, and the newest record is at index 0.
        assertEquals(0, new DatabaseHandler(activity).getRecords().get(0).good);
        // Analysis empties the capture lists, so the next scan starts from none.
        assertTrue(Glb.pcm_value_1.isEmpty());

        main.closeBtn.performClick();
        // 2500 ms lets the result, charts and label fade back.
        idle(2500);
        assertFalse(main.resultShown);
        assertEquals(View.INVISIBLE, main.resultLabel.getVisibility());
        assertEquals(View.INVISIBLE, main.chart3.getVisibility());
        assertEquals(TAP_LABEL, main.desLabel.getText());
    }

    @Test
    public void samplesAreReadLittleEndianKeepingEveryOtherAcrossBuffers() {
        launch(true);
        LinkedList<byte[]> buffers = new LinkedList<>();
        buffers.add(new byte[]{1, 0, (byte) 0xF0, 0x01, 5, 0});
        buffers.add(new byte[]{(byte) 0xFE, (byte) 0xFF, 7, 0, (byte) 0xFF, 0x7F});
        List<Integer> samples = new ArrayList<>(Arrays.asList(9, 9));
        // Reads six 16-bit samples low byte first across the two buffers: 1, 496, 5, -2, 7, 32767.
        // Only the second of each pair is kept, halving 8000 Hz to 4000, and the list's previous
        // 9, 9 are dropped.
        main.f_ll_data_2_list(buffers, samples);
        assertEquals(Arrays.asList(496, -2, 32767), samples);

        List<Integer> padded = new ArrayList<>(samples);
        // Pads with zeros to the next power of two, here from 3 to 4; a length that is already a
        // power of two is left unchanged.
        main.f_pcm_extend(padded);
        assertEquals(Arrays.asList(496, -2, 32767, 0), padded);
        main.f_pcm_extend(padded);
        assertEquals(4, padded.size());
    }
}
