package net.dravafen.papertrell.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Builds the slide and fade animations of the shelf screens.
 */
public class GetAnimation {

    /**
     * @param type how the four values are read (e.g. Animation.RELATIVE_TO_SELF)
     */
    public static TranslateAnimation getTranslateAnim(float fromX, float toX, float fromY, float toY,
                                                      long duration, int type) {
        // The same type applies to all four values. E.g. RELATIVE_TO_SELF, fromX 1 and toX 0 slide
        // the view in from one width to the right.
        TranslateAnimation animation = new TranslateAnimation(type, fromX, type, toX, type, fromY, type, toY);
        // The duration is in milliseconds.
        animation.setDuration(duration);
        return animation;
    }

    public static AlphaAnimation getAlphaAnimation(float from, float to, long duration) {
        // 0 is transparent and 1 is opaque.
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        return animation;
    }
}
