package com.ixtelix.melony.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class Extensions {

    /**
     * Shows the view and fades it in over the given milliseconds; a hidden view starts from
     * transparent.
     */
    public static void FadeIn(View view, int duration) {
        // Cancelling first stops a running FadeOut. A cancelled animation skips its end action, so
        // FadeOut cannot hide the view after this fade-in.
        view.animate().cancel();
        // An already visible view fades from its current alpha, so an interrupted fade does not
        // jump back to transparent.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(duration);
    }

    /**
     * Fades the view out and then hides it, so it takes no taps while hidden.
     */
    public static void FadeOut(View view) {
        view.animate().cancel();
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        view.animate().alpha(0f).setDuration(200)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE));
    }

    public static String getEmojiByUnicode(int unicode) {
        // A code point above U+FFFF gives a surrogate pair, so the string is two chars long.
        return new String(Character.toChars(unicode));
    }

    /**
     * Sets the typeface for "bold", "med" or "reg" from the fonts under assets/fonts.
     */
    public static void SetFonts(TextView view, Context context, String weight) {
        // Reads the font file on every call. A weight with no file makes createFromAsset throw.
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + weight + ".ttf"));
    }

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap getImage(byte[] image) {
        // Gives null if the bytes do not decode to an image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Fades the old text out, then sets the new one and fades it back in.
     */
    public static void SetTextAnimated(String text, TextView view) {
        swap(view, () -> view.setText(text));
    }

    /**
     * Fades the old picture out, then sets the new one and fades it back in.
     */
    public static void SetImageAnimated(int resId, ImageView view) {
        swap(view, () -> view.setImageResource(resId));
    }

    private static void swap(View view, Runnable change) {
        view.animate().cancel();
        // The end action runs only if the fade-out finishes. A later swap cancels this one's
        // change, so only the last text or image set shows.
        view.animate().alpha(0f).setDuration(200).withEndAction(() -> {
            change.run();
            view.animate().alpha(1f).setDuration(200);
        });
    }
}
