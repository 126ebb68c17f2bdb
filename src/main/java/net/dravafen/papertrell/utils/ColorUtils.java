package net.dravafen.papertrell.utils;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorUtils {

    /**
     * The colour's perceived brightness, 0 (black) to 255 (white).
     */
    public static int getBrightness(int color) {
        // The weights add up to 1000. White gives 255, and pure green gives 255*587/1000 = 149.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
