package com.ixtelix.melony;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixtelix.melony.Activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches BaseActivity as Android would and writes a picture of the
 * whole screen to target/screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        BaseActivity activity = Driver.launch();
        // The path is relative to the working directory. If the target folder is missing,
        // FileOutputStream throws.
        picture(activity.getWindow().getDecorView(), "target/screen.png");
    }

    public static void picture(View view, String file) throws Exception {
        // ARGB_8888 keeps transparency in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
