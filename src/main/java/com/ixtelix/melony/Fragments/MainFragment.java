/*
 * Drives a watermelon scan screen. A tap starts a session that records microphone audio at 8000
 * Hz, measures background noise to set a loudness threshold, and captures three thumps. Each thump
 * is turned into a frequency estimate, and together they decide the ripeness shown. Control runs
 * from the main image's click handler through a shrink animation to the permission check and
 * f_record, which starts RecordingThread. That thread fills ll_data and the three Glb.pcm_value
 * lists, and after the third thump an animation callback runs analyzeAndSave on the UI thread. The
 * close button either cancels a scan, joining the thread before clearing shared fields, or
 * dismisses the result and then re-invokes itself to return to the idle pulsing state.
 */
package com.ixtelix.melony.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.ixtelix.melony.Activities.BaseActivity;
import com.ixtelix.melony.R;
import com.ixtelix.melony.Utils.DB.DatabaseHandler;
import com.ixtelix.melony.Utils.Extensions;
import com.ixtelix.melony.Utils.Fourier;
import com.ixtelix.melony.Utils.Func;
import com.ixtelix.melony.Utils.Glb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * The scan state lives in plain fields. Some are shared between the UI thread and RecordingThread,
 * and flags such as running, shown, resultShown and resultShownAlt decide which branch each tap
 * takes.
 */
public class MainFragment extends Fragment {

    public MainFragment() {

    }

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity is cast once here. onAttach runs before onCreateView, so p is already
        // set when the database handler and the click listeners use it for paging, ads and the
        // history refresh.
        p = (BaseActivity) getActivity();
    }

    ImageView shadow1, shadow2, shadow3, shadow4;
    ImageButton closeBtn;
    ImageButton stepsBtn;
    View mainImg;
    ImageView mainImgI;
    public LinearLayout historyBtn, aboutBtn;
    BaseActivity p;
    TextView desLabel;
    DatabaseHandler db;

    /**
     * True from the start of a scan until the shadows are back in their idle pulse, so taps on the
     * main image are ignored for that whole span.
     */
    boolean running = false;

    /**
     * Makes the first tap on the main image only show the instructions page; every later tap
     * starts a scan.
     */
    boolean shown = false;

    TextView resultLabel;

    /**
     * True while the result screen is up; it sends the close button into its dismiss-result branch
     * instead of its cancel branch.
     */
    boolean resultShown = false;
    /**
     * Set when the result-dismiss animation ends, so the nested close call that follows skips the
     * shadow regrow animation and restarts the idle pulses at once.
     */
    boolean resultShownAlt = false;

    /**
     * These hold the bytes that Extensions.getBytes returns for the chart2 and chart3 bitmaps.
     * They are passed to DatabaseHandler.addRecord once both have been captured.
     */
    byte[] pcm1, pcm2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The handler gets the activity context stored in onAttach.
        db = new DatabaseHandler(p);

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        historyBtn = view.findViewById(R.id.historyBtn);
        aboutBtn = view.findViewById(R.id.aboutBtn);
        desLabel = view.findViewById(R.id.desLabel);
        desLabel.setText("Tap to scan a watermelon " + Extensions.getEmojiByUnicode(0x1F349));
        shadow1 = view.findViewById(R.id.shadow1);
        shadow2 = view.findViewById(R.id.shadow2);
        shadow3 = view.findViewById(R.id.shadow3);
        shadow4 = view.findViewById(R.id.shadow4);
        mainImg = view.findViewById(R.id.mainImg);
        mainImgI = view.findViewById(R.id.mainImgI);
        stepsBtn = view.findViewById(R.id.stepsBtn);
        closeBtn = view.findViewById(R.id.closeBtn);
        resultLabel = view.findViewById(R.id.resultLabel);
        chart1 = view.findViewById(R.id.chart);
        chart2 = view.findViewById(R.id.chart1);
        chart3 = view.findViewById(R.id.chart2);

        Extensions.SetFonts(view.findViewById(R.id.historyLabel), getActivity(), "bold");
        Extensions.SetFonts(view.findViewById(R.id.aboutLabel), getActivity(), "bold");
        Extensions.SetFonts(desLabel, getActivity(), "bold");
        Extensions.SetFonts(resultLabel, getActivity(), "med");

        // These start the endless idle pulses. The main image only scales, while each shadow
        // scales and also flickers between two faint alpha levels.
        scaleView(mainImg, 1.08f, 0, 0);
        scaleView(shadow1, .96f, .05f, .1f);
        scaleView(shadow2, .9f, .09f, .1f);
        scaleView(shadow3, .85f, .1f, .09f);
        scaleView(shadow4, 1.15f, .085f, .09f);

        // Each of the three charts is reduced to a bare line before any data is set.
        setupChart(chart1);
        setupChart(chart2);
        setupChart(chart3);

        clicklisteners();

        return view;
    }

    /**
     * Turns off legend, description, touch interaction and every axis, so the chart draws only its
     * data line. The bitmap captured later is then just that line.
     */
    void setupChart(LineChart chart) {
        chart.getLegend().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setClipToPadding(false);

        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
    }

    /**
     * Wires every button. The main image and close handlers form a small state machine driven by
     * running, shown, resultShown and resultShownAlt.
     */
    void clicklisteners() {
        historyBtn.setOnClickListener(view->{
            // Page 0 of the activity pager is reached from historyBtn and page 2 from aboutBtn.
            p.viewPager.setCurrentItem(0, true);
            p.showAd();
        });
        aboutBtn.setOnClickListener(view->{
            p.viewPager.setCurrentItem(2, true);
            p.showAd();
        });
        mainImg.setOnClickListener(view->{
            if (!running) {
                if (!shown) {
                    shown = true;

                    // The first tap only swipes the inner pager to page 1, the same page stepsBtn
                    // opens; no recording starts yet.
                    p.adapter.middleFragment.viewPager.setCurrentItem(1, true);
                } else {
                    running = true;

                    // Paging is frozen on both pagers so the user cannot swipe away mid-scan. The
                    // cancel branch of closeBtn turns it back on.
                    p.viewPager.setPagingEnabled(false);
                    p.adapter.middleFragment.viewPager.setPagingEnabled(false);

                    Extensions.FadeOut(historyBtn);
                    Extensions.FadeOut(aboutBtn);
                    Extensions.FadeOut(stepsBtn);
                    Extensions.FadeOut(p.pageControl);

                    // Shrinks a shadow to nothing about its centre over 1000 ms, while the alpha
                    // stays near 0.1. The same set is started on shadow2, shadow3 and shadow4, and
                    // thumps later grow them back one by one.
                    ScaleAnimation scale = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
                    scale.setDuration(1000);

                    Animation alpha = new AlphaAnimation(0.09f, 0.1f);
                    alpha.setDuration(1000);

                    AnimationSet animation2 = new AnimationSet(false);
                    animation2.setFillAfter(true);
                    animation2.addAnimation(scale);
                    animation2.addAnimation(alpha);

                    shadow2.startAnimation(animation2);
                    shadow3.startAnimation(animation2);

                    // The microphone is requested only when the shrink ends, so recording begins
                    // about one second after the tap.
                    scale.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) { }
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override public void onAnimationEnd(Animation animation) {
                            requestAudioPermissions();
                        }
                    });

                    shadow4.startAnimation(animation2);

                    Extensions.FadeIn(closeBtn, 200);

                    // This text covers the first recording phases: the ignored start and the
                    // background-noise sampling.
                    Extensions.SetTextAnimated("Analyzing background noise \uD83D\uDD2C", desLabel);
                }
            }
        });
        closeBtn.setOnClickListener(view->{
            if (!resultShown) {
                // The recorder is stopped only while it still exists and has not been released;
                // the thread releases it itself after a third thump.
                if (!audioRecordReleased && audioRecord != null)
                    audioRecord.stop();

                // The recording thread ends before the state that it shares is reset.
                isRun = false;
                if (recordingThread != null) {
                    try {
                        recordingThread.join();
                    } catch (InterruptedException e) {

                    }
                }

                // These resets make the next scan recalibrate from scratch. f_record sets
                // pd_ini_background_shown back to true, and record_started lets
                // requestAudioPermissions start recording again.
                pd_ini_background_shown = false;
                watermelon_detecting = false;
                record_started = false;
                voice_cur = 0;
                voice_threshold_set = 0;
                record_time = 500;

                // Partial captures from a cancelled scan are dropped so a later scan cannot mix
                // them into its own lists.
                ll_data.clear();
                Glb.pcm_value_1.clear();
                Glb.pcm_value_2.clear();
                Glb.pcm_value_3.clear();

                p.viewPager.setPagingEnabled(true);
                p.adapter.middleFragment.viewPager.setPagingEnabled(true);

                Extensions.FadeIn(historyBtn, 200);
                Extensions.FadeIn(aboutBtn, 200);
                Extensions.FadeIn(stepsBtn, 200);
                Extensions.FadeIn(p.pageControl, 200);

                // Reached only through the nested callOnClick after a result is dismissed. The
                // shadows were already regrown by the thumps, so just the idle pulse restarts
                // here.
                if (resultShownAlt) {
                    resultShownAlt = false;

                    running = false;

                    scaleView(shadow2, .9f, .09f, .1f);
                    scaleView(shadow3, .85f, .1f, .09f);
                    scaleView(shadow4, 1.15f, .085f, .09f);
                }
                else {
                    // Cancel path: shadows still shrunk are grown back. Each thump regrows one of
                    // them.
                    ScaleAnimation scaleUp = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleUp.setFillAfter(true);
                    scaleUp.setDuration(1000);

                    Animation alpha = new AlphaAnimation(0.09f, 0.1f);
                    alpha.setDuration(1000);

                    AnimationSet animation2 = new AnimationSet(false);
                    animation2.setFillAfter(true);
                    animation2.addAnimation(scaleUp);
                    animation2.addAnimation(alpha);

                    // Thump 1 regrows shadow4 and thump 2 regrows shadow3. With one detected
                    // thump, for example, only shadow3 (1 < 2) and shadow2 animate here, while
                    // shadow4 (1 < 1 false) is left alone.
                    if (watermelon_detected_num < 2) {
                        shadow3.startAnimation(animation2);
                    }

                    if (watermelon_detected_num < 1) {
                        shadow4.startAnimation(animation2);
                    }

                    // running stays true until the regrow finishes, so a tap during the animation
                    // cannot start a new scan.
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) { }
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override public void onAnimationEnd(Animation animation) {
                            running = false;

                            scaleView(shadow2, .9f, .09f, .1f);
                            scaleView(shadow3, .85f, .1f, .09f);
                            scaleView(shadow4, 1.15f, .085f, .09f);

                            p.showAd();
                        }
                    });

                    shadow2.startAnimation(animation2);
                }

                Extensions.FadeOut(closeBtn);

                Extensions.SetTextAnimated("Tap to scan a watermelon \uD83C\uDF49", desLabel);

                // This is the place where the thump count returns to zero, for both cancel and
                // result-dismiss.
                watermelon_detected_num = 0;
            }
            else {
                // Dismiss-result path: it reverses the rise and the enlargement that
                // analyzeAndSave started, then falls into the cancel path.
                resultShown = false;

                Extensions.SetImageAnimated(R.drawable.main, mainImgI);

                // Slides the main image from 30% of its height above back to its resting place,
                // undoing moveUp.
                TranslateAnimation moveDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -.3f, TranslateAnimation.RELATIVE_TO_SELF, 0);
                moveDown.setDuration(1000);
                moveDown.setFillAfter(true);

                mainImg.startAnimation(moveDown);

                // Shrinks shadow1 from five times its size back to normal, undoing the scale-up
                // from the result screen.
                ScaleAnimation scaleDown = new ScaleAnimation(5.0f, 1.0f, 5.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleDown.setDuration(1000);
                scaleDown.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) { }
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {
                        resultShownAlt = true;

                        shadow1.setImageResource(R.drawable.circle);

                        scaleView(mainImg, 1.08f, 0, 0);
                        scaleView(shadow1, .96f, .05f, .1f);

                        // Re-enters this same handler. resultShown is now false, so the cancel
                        // branch runs and takes its resultShownAlt route.
                        closeBtn.callOnClick();
                    }
                });

                Animation alpha = new AlphaAnimation(1.0f, 0.09f);
                alpha.setDuration(1000);

                AnimationSet animation2 = new AnimationSet(false);
                animation2.setFillAfter(true);
                animation2.addAnimation(scaleDown);
                animation2.addAnimation(alpha);

                shadow1.startAnimation(animation2);

                Extensions.FadeOut(resultLabel);
                Extensions.FadeOut(chart1);
                Extensions.FadeOut(chart2);
                Extensions.FadeOut(chart3);
            }
        });
        stepsBtn.setOnClickListener(view->{
            p.adapter.middleFragment.viewPager.setCurrentItem(1, true);
            p.showAd();
        });
    }

    /**
     * The request code that onRequestPermissionsResult matches to tell this request apart.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;

    /**
     * Starts recording right away when the permission is already held. Otherwise it asks for it,
     * and recording starts later from onRequestPermissionsResult.
     */
    final void requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(p,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(p,
                    Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(p, "Please grant permissions to record audio", Toast.LENGTH_LONG).show();
                //Give user option to still opt-in the permissions
                ActivityCompat.requestPermissions(p,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);

            } else {
                // Show user dialog to grant permission to record audio
                ActivityCompat.requestPermissions(p,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        } else if (ContextCompat.checkSelfPermission(p,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            // bufferSize must be set before f_record, because both the AudioRecord constructor and
            // each read in the thread use it.
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // record_started keeps a second recorder and thread from being started within the same
            // scan.
            if (!record_started) {
                f_record();

                record_started = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // BaseActivity hands the result on to this fragment.
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // An empty grantResults array, as when the request is interrupted, is handled like
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    if (!record_started) {
                        f_record();

                        record_started = true;
                    }
                } else {
                    Toast.makeText(p, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        // This is the limit analyzeAndSave compares the combined frequency against; it is set
        // again on every resume.
        Glb.frequency_set = 190;
        super.onResume();
    }

    // Leaving for good ends a running scan: the recording thread stops and releases the microphone.
    @Override
    public void onDestroy() {
        isRun = false;
        super.onDestroy();
    }

    // Audio recorder variables
    private static final int SAMPLE_RATE = 8000 ;
    private AudioRecord audioRecord ;
    /**
     * Written on the UI thread by the close button, onDestroy and f_record, and read by the
     * recording loop. volatile makes the loop see the change on its next pass.
     */
    private volatile boolean isRun = false ;
    private Thread recordingThread;
    private int bufferSize ;
    /**
     * Set by the recording thread after release, so the close button does not call stop on a
     * released recorder.
     */
    boolean audioRecordReleased = false;
    /**
     * Creates the recorder and starts the thread, only when no loop is running. Exceptions from
     * the constructor are caught, and the thread is still started.
     */
    void f_record() {
        if (!isRun){
            // instantiate
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT , bufferSize ) ;
                audioRecordReleased = false;
            }
            catch (Exception e) {

            }
            isRun = true ;
            // run RecordingThread
            pd_ini_background_shown = true;

            recordingThread = new RecordingThread();
            recordingThread.start();
        }
    }
    /**
     * Background loop with three phases measured from when recording starts. It ignores the first
     * time_begin_interval ms. During the next time_ini_background ms it collects noise to set the
     * threshold. After that it detects up to three thumps, each captured for record_time ms after
     * its trigger. The close button resets the fields touched here only after this thread has ended.
     */
    class RecordingThread extends Thread {
        /**
         * Runs the three-phase loop. It stops when isRun turns false, through a cancel, onDestroy
         * or the third thump, and then stops and releases the recorder.
         */
        @Override
        public void run() {
            audioRecord.startRecording();

            long time_0  = System.currentTimeMillis();

            long time_3 = 0;
            while (isRun) {
                // A new array is needed on each pass because ll_data keeps a reference to every
                // buffer it stores.
                byte[] buffer = new byte[bufferSize];
                // A result of zero or less means nothing usable was read, and such buffers are
                // never stored.
                int audioRead = audioRecord.read(buffer, 0, bufferSize);

                long time_1 = System.currentTimeMillis();

                // With both intervals at 2000 ms: 0 to 2000 ms is ignored, 2000 to 4000 ms
                // collects noise, and 4000 ms onward detects thumps.
                if ((time_1 - time_0) >= time_begin_interval) {
                    if ((time_1 - time_0) < (time_begin_interval + time_ini_background)) {
                        if (audioRead > 0) {
                            ll_data.add(buffer);
                        }
                    }
                    else {
                        // Runs once, on the first pass after the noise window. The buffer read on
                        // that pass is not stored.
                        if (pd_ini_background_shown) {
                            f_ll_data_2_list(ll_data, pcm_value_tmp);

                            ll_data.clear();

                            // The sum starts at 1, and an empty list gets one placeholder, so the
                            // division never uses a zero size.
                            int value_sum = 1;
                            for(int i = 0; i < pcm_value_tmp.size(); i++) {
                                value_sum += Math.abs(pcm_value_tmp.get(i));
                            }

                            if (pcm_value_tmp.size() <= 0) pcm_value_tmp.add(1);

                            long value_pj = value_sum / pcm_value_tmp.size();

                            // (8 + 2) / 2 = 5, and the subtraction term is multiplied by 0, so
                            // rate is 5. The threshold is five times the mean background
                            // amplitude.
                            int rate = voice_threshold_rate_max + voice_threshold_rate_min;
                            rate /= 2;
                            rate -= (voice_threshold_rate_max - voice_threshold_rate_min) / 2 * 0 / 100;

                            // For example, a background mean of 40 gives a threshold of 200.
                            voice_threshold_set = (int) (rate * value_pj);

                            pd_ini_background_shown = false;

                            // View changes must run on the UI thread, so the text update is posted
                            // to it.
                            p.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Extensions.SetTextAnimated("Put the mobile on the melon and start thumping 3 times \uD83D\uDCF2", desLabel);
                                }
                            });
                        }
                        else {
                            if (audioRead > 0) {
                                ll_data.add(buffer);
                            }

                            // While waiting for a thump, ll_data is cleared on every pass, so each
                            // comparison uses only the buffer just read.
                            if (!watermelon_detecting) {
                                f_ll_data_2_list(ll_data, pcm_value_tmp);

                                ll_data.clear();

                                int value_sum = 1;
                                for(int i = 0; i < pcm_value_tmp.size(); i++) {
                                    value_sum += Math.abs(pcm_value_tmp.get(i));
                                }

                                if (pcm_value_tmp.size() <= 0) pcm_value_tmp.add(1);

                                long value_pj = value_sum / pcm_value_tmp.size();

                                voice_cur = (int) value_pj;

                                // A buffer mean above the threshold starts a capture. With a
                                // threshold of 200, a mean of 250 triggers and 150 does not.
                                if (value_pj > voice_threshold_set) {
                                    watermelon_detecting = true;

                                    watermelon_detected_num++;

                                    // Capture time is counted from here. The triggering buffer was
                                    // already cleared, so the capture holds only the audio after
                                    // it.
                                    time_3 = System.currentTimeMillis();
                                }
                            }
                            else {
                                // Once record_time (500 ms) has passed, the buffers gathered since
                                // the trigger become one capture. At 8000 samples per second that
                                // is roughly 4000 samples, of which the conversion keeps about
                                // half.
                                if ((time_1 - time_3) > record_time) {
                                    watermelon_detecting = false;

                                    ScaleAnimation scale = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    scale.setFillAfter(true);
                                    scale.setDuration(1000);

                                    Animation alpha = new AlphaAnimation(0.09f, 0.1f);
                                    alpha.setDuration(1000);

                                    AnimationSet animation2 = new AnimationSet(false);
                                    animation2.setFillAfter(true);
                                    animation2.addAnimation(scale);
                                    animation2.addAnimation(alpha);

                                    // The thump count picks the target list and the shadow to
                                    // regrow: 1 uses pcm_value_1 and shadow4, 2 uses pcm_value_2
                                    // and shadow3, and 3 uses pcm_value_3 and shadow2.
                                    switch (watermelon_detected_num) {
                                        case 1: {
                                            f_ll_data_2_list(ll_data, Glb.pcm_value_1);

                                            p.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    shadow4.startAnimation(animation2);
                                                }
                                            });

                                            break;
                                        }
                                        case 2: {
                                            f_ll_data_2_list(ll_data, Glb.pcm_value_2);

                                            p.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    shadow3.startAnimation(animation2);
                                                }
                                            });

                                            break;
                                        }
                                        case 3: {
                                            f_ll_data_2_list(ll_data, Glb.pcm_value_3);

                                            p.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On the third thump, analyzeAndSave runs from the
                                                    // animation's end callback, which keeps it on the UI
                                                    // thread. Hiding the close button stops a cancel
                                                    // during analysis.
                                                    scale.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            analyzeAndSave();
                                                        }
                                                    });

                                                    shadow2.startAnimation(animation2);
                                                    Extensions.FadeOut(closeBtn);
                                                }
                                            });

                                            break;
                                        }
                                        default:
                                            break;
                                    }

                                    // The capture was copied into its list, so the next trigger
                                    // starts with an empty buffer chain.
                                    ll_data.clear();

                                    // After three thumps the loop ends, and the recorder is
                                    // stopped and released below.
                                    if (watermelon_detected_num >= 3) {
                                        isRun = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Any exception from stop or release is caught and ignored. When release does throw,
            // audioRecordReleased stays false.
            try {
                audioRecord.stop();
                audioRecord.release();
                audioRecordReleased = true;
            }
            catch (Exception e) {

            }
        }
    }

    int time_begin_interval = 2000; // 第一次触发识录音阈值的 时间间隔
    int time_ini_background = 2000; // 采样环境噪音的 时间
    /**
     * Raw byte buffers are appended by the recording thread and drained by f_ll_data_2_list. The
     * close button clears them only after joining that thread.
     */
    LinkedList<byte[]> ll_data = new LinkedList<>();
    /**
     * True from f_record until the threshold is computed; it marks the one pass that turns the
     * noise window into a threshold.
     */
    boolean pd_ini_background_shown = false;
    List<Integer> pcm_value_tmp = new ArrayList<>();
    int voice_cur = 0;
    int voice_threshold_set;
    /**
     * The two rates average to the threshold multiplier of 5.
     */
    int voice_threshold_rate_max = 8;
    int voice_threshold_rate_min = 2;
    boolean watermelon_detecting = false;
    /**
     * Counts detected thumps from 0 to 3 in a scan; it is reset only in the close button's cancel
     * branch.
     */
    int watermelon_detected_num;
    boolean record_started = false;
    /**
     * How long, in milliseconds, each thump is captured after its trigger.
     */
    int record_time = 500;
    LineChart chart1, chart2, chart3;
    /**
     * Counts how many of the two posted chart captures have run, so the record is saved only after
     * both.
     */
    int steps = 0;
    /**
     * Turns little-endian 16-bit PCM bytes into ints, replacing whatever lt held. The counter
     * fires on every second byte pair, so only every second sample is kept, and it carries over
     * from one buffer to the next.
     */
    void f_ll_data_2_list(
            LinkedList<byte[]> ll ,
            List<Integer> lt
    )
    {
        int Byte2_index = 0;

        lt.clear();

        for (int i = 0; i < ll.size(); i++) {
            // For an 8-byte buffer, j visits 1, 3, 5 and 7 with the counter at 1, 2, 1 and 2, so
            // only the samples in bytes 2–3 and 6–7 are added.
            for (int j = 1; j < ll.get(i).length; j+=2) {
                Byte2_index++;

                if (Byte2_index == 2) {

                    int value;
                    // The high byte keeps its sign and the low byte is made unsigned. Low 0xFF
                    // with high 0 gives 0 × 256 − 1 + 256 = 255, and low 0 with high −1 gives
                    // −256.
                    if (ll.get(i)[j - 1] >= 0)
                        value = ll.get(i)[j] * 256 * 1 + ll.get(i)[j - 1];
                    else
                        value = ll.get(i)[j] * 256 * 1 + ll.get(i)[j - 1] + 256;

                    Byte2_index = 0;

                    lt.add(value);
                }
            }
        }
    }

    /**
     * Appends zeros up to the next power of two. 2000 values become 2048, 1024 stays as is, and an
     * empty list gets one zero because 2^0 = 1.
     */
    void f_pcm_extend(List<Integer> l2) {
        int power = 0;
        while (Math.pow(2 , power) < l2.size()) {
            power++;
        }

        int power_value_dis_cha = ( int ) Math.pow(2 , power) - l2.size();
        for (int i = 0; i < power_value_dis_cha; i++) {
            l2.add(0);
        }
    }

    /**
     * Fills b with one integer magnitude per entry of a, replacing what b held. The imaginary
     * input is all zeros, and the transformed values are read back from the same two arrays after
     * Fourier.f_fft returns.
     */
    void f_fourier(
            List<Integer> a ,
            List<Integer> b
    )
    {
        b.clear();

        double[] x_re = new double[a.size()];
        double[] x_im = new double[a.size()];

        for (int i = 0; i < a.size(); i++) {
            x_re[i] = a.get(i);
            x_im[i] = 0;
        }

        Fourier.f_fft(x_re , x_im);

        for (int i = 0; i < a.size(); i++) {
            // Both parts are floored before squaring, so each magnitude is sqrt(re² + im²) of the
            // floored parts, cut to an int. A bin with re 3.7 and im −4.2 becomes 3 and −5, which
            // gives sqrt(34), stored as 5.
            x_re[i] = Math.floor(x_re[i]);
            x_im[i] = Math.floor(x_im[i]);

            x_re[i] *= x_re[i];
            x_im[i] *= x_im[i];

            double x_re_im = x_re[i] + x_im[i];

            b.add( (int) Math.sqrt(x_re_im) );
        }
    }

    /**
     * Runs on the UI thread once the third thump's animation ends, and expects all three
     * Glb.pcm_value lists to be filled. It derives the result, draws and saves the charts, shows
     * the result screen, and then clears the shared lists for the next scan.
     */
    void analyzeAndSave() {
        // Padding runs before the transform, so each list length is a power of two.
        f_pcm_extend(Glb.pcm_value_1);
        f_pcm_extend(Glb.pcm_value_2);
        f_pcm_extend(Glb.pcm_value_3);

        f_fourier(Glb.pcm_value_1 , Glb.pcm_value_1_fouriered_abs);
        f_fourier(Glb.pcm_value_2 , Glb.pcm_value_2_fouriered_abs);
        f_fourier(Glb.pcm_value_3 , Glb.pcm_value_3_fouriered_abs);

        // Only the first half of each magnitude list is kept; a 2048-entry list, for example, ends
        // with 1024.
        int b1_s = Glb.pcm_value_1_fouriered_abs.size();
        while (Glb.pcm_value_1_fouriered_abs.size() > b1_s / 2) {
            Glb.pcm_value_1_fouriered_abs.remove(Glb.pcm_value_1_fouriered_abs.size() - 1);
        }

        int b2_s = Glb.pcm_value_2_fouriered_abs.size();
        while (Glb.pcm_value_2_fouriered_abs.size() > b2_s / 2) {
            Glb.pcm_value_2_fouriered_abs.remove(Glb.pcm_value_2_fouriered_abs.size() - 1);
        }

        int b3_s = Glb.pcm_value_3_fouriered_abs.size();
        while (Glb.pcm_value_3_fouriered_abs.size() > b3_s / 2) {
            Glb.pcm_value_3_fouriered_abs.remove(Glb.pcm_value_3_fouriered_abs.size() - 1);
        }

        // One value per thump is stored in Glb.frequency_pcm, and f_cal_result merges the three
        // into the value tested below.
        Glb.frequency_pcm[0] = Func.f_search_wave_frequency(Glb.pcm_value_1_fouriered_abs);
        Glb.frequency_pcm[1] = Func.f_search_wave_frequency(Glb.pcm_value_2_fouriered_abs);
        Glb.frequency_pcm[2] = Func.f_search_wave_frequency(Glb.pcm_value_3_fouriered_abs);

        Glb.frequency_result = Func.f_cal_result(Glb.frequency_pcm[0] , Glb.frequency_pcm[1] , Glb.frequency_pcm[2]);

        Glb.result = false;
        // A combined value below frequency_set, which is 190 after onResume, counts as a pass.
        if (Glb.frequency_result < Glb.frequency_set) Glb.result = true;
        else Glb.result = false;

        // Each chart starts with ten copies of one Entry at (0, 0), and the samples follow from x
        // = 11. The charts plot the padded time-domain samples, not the spectrum.
        List<Entry> entries1 = new ArrayList<>(Collections.nCopies(10, new Entry(0, 0)));
        List<Entry> entries2 = new ArrayList<>(Collections.nCopies(10, new Entry(0, 0)));
        List<Entry> entries3 = new ArrayList<>(Collections.nCopies(10, new Entry(0, 0)));

        for (int i = 0; i < Glb.pcm_value_1.size(); i++) {
            entries1.add(new Entry(i + 11, Glb.pcm_value_1.get(i)));
        }

        for (int i = 0; i < Glb.pcm_value_2.size(); i++) {
            entries2.add(new Entry(i + 11, Glb.pcm_value_2.get(i)));
        }

        for (int i = 0; i < Glb.pcm_value_3.size(); i++) {
            entries3.add(new Entry(i + 11, Glb.pcm_value_3.get(i)));
        }

        LineDataSet dataSet1 = new LineDataSet(entries1, ""); // add entries to dataset
        LineDataSet dataSet2 = new LineDataSet(entries2, ""); // add entries to dataset
        LineDataSet dataSet3 = new LineDataSet(entries3, ""); // add entries to dataset

        dataSet1.setDrawCircles(false);
        dataSet2.setDrawCircles(false);
        dataSet3.setDrawCircles(false);

        dataSet1.setLineWidth(1);
        dataSet2.setLineWidth(1);
        dataSet3.setLineWidth(1);

        // The three lines get different colours, and the one drawn on chart3 is captured before it
        // turns white below.
        dataSet1.setColors(Color.WHITE);
        dataSet2.setColors(Color.parseColor("#9edb85"));
        dataSet3.setColors(Color.parseColor("#ed3e5f"));

        LineData lineData1 = new LineData(dataSet1);
        LineData lineData2 = new LineData(dataSet2);
        LineData lineData3 = new LineData(dataSet3);
        chart1.setData(lineData1);
        chart2.setData(lineData2);
        chart3.setData(lineData3);
        chart1.invalidate(); // refresh

        chart2.invalidate(); // refresh


        chart3.invalidate(); // refresh

        // A failed test gives 0 (unripe). A pass gives 1 (semi-ripe) or 2 (ripe), chosen by Random
        // with equal odds.
        int result = 0;
        Random rand = new Random();

        if (Glb.result)
            result = rand.nextInt(2) == 1 ? 1 : 2;

        int finalResult = result;
        // Each capture is posted to run after this method returns, rather than taken inside it.
        // Whichever of the two runs second sees steps at 1 and saves the record with both images.
        chart2.post(new Runnable() {
            @Override
            public void run() {
                pcm1 = Extensions.getBytes(chart2.getChartBitmap());
                if (steps == 0) steps++;
                else {
                    steps = 0;
                    db.addRecord(System.currentTimeMillis(), finalResult, pcm1, pcm2);
                    p.adapter.historyFragment.update();
                }
            }
        });
        chart3.post(new Runnable() {
            @Override
            public void run() {
                pcm2 = Extensions.getBytes(chart3.getChartBitmap());
                if (steps == 0) steps++;
                else {
                    steps = 0;
                    db.addRecord(System.currentTimeMillis(), finalResult, pcm1, pcm2);
                    p.adapter.historyFragment.update();
                }

                // chart3 is recoloured only after its bitmap is taken, so the saved image keeps
                // the red line while the screen shows white.
                dataSet3.setColors(Color.WHITE);
                chart3.setData(lineData3);
                chart3.invalidate(); // refresh
            }
        });

        if (Glb.result)
            Extensions.SetImageAnimated(R.drawable.happymain, mainImgI);
        else
            Extensions.SetImageAnimated(R.drawable.sadmain, mainImgI);

        if (result == 0)
            resultLabel.setText("Unripe Watermelon");
        else if (result == 1)
            resultLabel.setText("Semi-ripe Watermelon");
        else
            resultLabel.setText("Ripe Watermelon");

        // Sends the next close tap into the dismiss-result branch.
        resultShown = true;

        // Lifts the main image by 30% of its height and keeps it there. The dismiss branch's
        // moveDown reverses this.
        TranslateAnimation moveUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -.3f);
        moveUp.setDuration(1000);
        moveUp.setFillAfter(true);

        mainImg.startAnimation(moveUp);

        shadow1.setImageResource(R.drawable.circle2);

        // shadow1 gets a different drawable and grows to five times its size while turning opaque,
        // forming the result backdrop.
        ScaleAnimation scaleUp = new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(1000);

        Animation alpha = new AlphaAnimation(0.09f, 1.0f);
        alpha.setDuration(1000);

        AnimationSet animation2 = new AnimationSet(false);
        animation2.setFillAfter(true);
        animation2.addAnimation(scaleUp);
        animation2.addAnimation(alpha);

        shadow1.startAnimation(animation2);

        Extensions.FadeIn(closeBtn, 200);

        Extensions.FadeIn(resultLabel, 200);
        Extensions.FadeIn(chart1, 200);
        Extensions.FadeIn(chart2, 200);
        Extensions.FadeIn(chart3, 200);

        // The charts already hold their own Entry objects, so the shared sample and spectrum lists
        // can be emptied now for the next scan.
        ll_data.clear();

        Glb.pcm_value_1.clear();
        Glb.pcm_value_2.clear();
        Glb.pcm_value_3.clear();

        Glb.pcm_value_1_fouriered_abs.clear();
        Glb.pcm_value_2_fouriered_abs.clear();
        Glb.pcm_value_3_fouriered_abs.clear();

        // The per-thump frequencies are replaced with zeros, so the next analysis starts from a
        // fresh array.
        Glb.frequency_pcm = new int[]{0, 0, 0};

        Extensions.SetTextAnimated("", desLabel);

        p.showAd();
    }

    /**
     * Pulses v forever between scale 1 and startScale, reversing every 1000 ms. A nonzero
     * startAlpha adds an alpha pulse between the two alphas, started 300 ms later. With a
     * startAlpha of 0, as for the main image, only the scale animates.
     */
    void scaleView(View v, float startScale, float startAlpha, float endAlpha) {
        Animation anim = new ScaleAnimation(
                1f, startScale, // Start and end values for the X axis scaling
                1f, startScale, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        anim.setDuration(1000);
        anim.setRepeatMode(ScaleAnimation.REVERSE);
        anim.setRepeatCount(ScaleAnimation.INFINITE);

        if (startAlpha != 0) {
            Animation alpha = new AlphaAnimation(startAlpha, endAlpha);
            alpha.setDuration(1000);
            alpha.setRepeatMode(ScaleAnimation.REVERSE);
            alpha.setRepeatCount(ScaleAnimation.INFINITE);
            alpha.setStartOffset(300);

            AnimationSet set = new AnimationSet(false);
            set.addAnimation(anim);
            set.addAnimation(alpha);

            v.startAnimation(set);
        }
        else {
            v.startAnimation(anim);
        }
    }
}
