package net.dravafen.papertrell.components.mediagallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The current song's artwork and the colours the media notification takes from it.
 */
public class BitmapPalette {
    /** The artwork; null shows the default art on grey. */
    public static Bitmap bitmapIcon;
    public static int dominantRGBColor = Color.parseColor("#78909C");
    public static int dominantTitleTextColor = Color.WHITE;

    /**
     * Takes the artwork: the dominant colour is the mean of the most frequent colour group (4 bits
     * a channel) of up to 64x64 sampled pixels; the title colour is black on light, white on dark.
     */
    public static void setBitmapIcon(Bitmap bitmap) {
        bitmapIcon = bitmap;
        // A 1024x512 image gives step 16, so 64x32 samples. Anything under 128 px on its longest
        // side is sampled at every pixel.
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 64);
        int[] count = new int[4096];
        int best = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int group = group(bitmap.getPixel(x, y));
                // best starts at group 0 with count 0, so the first sample becomes best. On a tie,
                // the group that reached the count first stays best.
                if (++count[group] > count[best]) {
                    best = group;
                }
            }
        }
        long r = 0, g = 0, b = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (group(pixel) == best) {
                    r += Color.red(pixel);
                    g += Color.green(pixel);
                    b += Color.blue(pixel);
                }
            }
        }
        dominantRGBColor = Color.rgb((int) (r / count[best]), (int) (g / count[best]), (int) (b / count[best]));
        // Compares the mean luma (299R+587G+114B)/1000 with 128 without dividing. A mean of
        // (200,200,200) gives 200000 ≥ 128000, so black text.
        dominantTitleTextColor = 299 * r + 587 * g + 114 * b >= 128000L * count[best] ? Color.BLACK : Color.WHITE;
    }

    private static int group(int pixel) {
        // Keeps the top 4 bits of red, green and blue, ignoring alpha. For example, 0xFF3A7C10
        // gives group 0x371, one of count's 4096 slots.
        return (pixel >> 12 & 0xF00) | (pixel >> 8 & 0xF0) | (pixel >> 4 & 0xF);
    }

    public static int calculatePixels(int dp, Context context) {
        // 16 dp at density 1.5 is 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
