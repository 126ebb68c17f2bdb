package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose font is picked by number.
 */
public class PTextView extends TextView {

    private static final String[] FAMILIES = {"serif", "sans-serif-light", "sans-serif-medium"};

    public PTextView(Context context) {
        super(context);
    }

    public PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param font 0 to 3: sans-serif in Typeface's styles (normal, bold, italic, bold italic);
     *             4 serif, 5 light, 6 medium
     */
    public void setTypeFace(int font) {
        // 0 to 3 are Typeface's style constants. 4 to 6 index FAMILIES, so the accepted range is 0
        // to 6.
        setTypeface(font < 4 ? Typeface.create(Typeface.SANS_SERIF, font)
                : Typeface.create(FAMILIES[font - 4], Typeface.NORMAL));
    }
}
