package com.ixtelix.melony;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixtelix.melony.Activities.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Random;

/** Starts the app as Android does and drives it as a person would. */
public class Driver {
    /**
     * These are shared by all tests; launch replaces them for each new activity.
     */
    private static View screen;
    private static Canvas canvas;
    private static ActivityController<BaseActivity> controller;

    public static BaseActivity launch() {
        // Frames come as the clock moves, as on a device: the melon's pulse never ends.
        ShadowChoreographer.setPaused(true);
        // setup runs create, start, resume and visible, so the views are laid out.
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        screen = activity.getWindow().getDecorView();
        // The canvas is rebuilt at the new screen's size on the next settle.
        canvas = null;
        // Half a second lets the launch animations run before a test checks anything.
        idle(500);
        return activity;
    }

    /** Leaves the app for good, as the back button does. */
    public static void leave() {
        // Acts on the activity from the last launch.
        controller.pause().stop().destroy();
    }

    /** Lets the main thread's clock run on, a frame at a time. */
    public static void idle(long ms) {
        // Runs in 16 ms steps and rounds up to a whole frame: idle(20) runs 32 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Lets the clock run on and draws the screen each frame, as pagers need to scroll. */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            idle(16);
            if (canvas == null) {
                // Created lazily because the decor view has no size until it is laid out.
                canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
            }
            screen.draw(canvas);
        }
    }

    /** Puts a finger on the view at dx pixels right of its centre, moves it there or lifts it. */
    public static void touch(View view, int action, float dx) {
        long t = SystemClock.uptimeMillis();
        // The coordinates are relative to the view, as dispatchTouchEvent receives them.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f + dx, view.getHeight() / 2f, 0));
        settle(16);
    }

    /**
     * A microphone that waits as a real one does (16-bit mono at 8000 Hz) and plays quiet room
     * noise for its first 4.5 s, then thumps: one second of a tone at toneHz, half a second of
     * quiet, over and over.
     */
    public static void microphone(double toneHz) {
        Random random = new Random(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample = 0;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 16-bit mono at 8000 Hz is 16 bytes a millisecond, so a read of 1600 bytes
                    // sleeps 100 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                // The i + 1 bound drops an odd trailing byte. sample counts across all reads, not
                // per read.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    long ms = sample / 8;
                    // Each sample gets noise from -100 to 99.
                    int value = random.nextInt(200) - 100;
                    // After 4500 ms, every 1500 ms holds 1000 ms of tone, then 500 ms of quiet. At
                    // 5500 ms it is quiet, and at 6000 ms the tone starts again.
                    if (ms > 4500 && (ms - 4500) % 1500 < 1000) {
                        value += (int) (8000 * Math.sin(2 * Math.PI * toneHz * sample / 8000));
                    }
                    // Little-endian: the low byte comes first.
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });
    }
}
