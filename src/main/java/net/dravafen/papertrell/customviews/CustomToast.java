/*
 * Builds a Toast whose view is replaced by a TextView with white text on a coloured background;
 * the colour defaults to the bookshelf theme colour.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;

/**
 * A toast drawn as white text on a coloured band (the shelf's colour unless given).
 */
public class CustomToast {

    public static Toast makeText(Context context, String msg, int duration) {
        // The theme colour is read at each call, so a later theme change shows up in the next
        // toast.
        return makeText(context, msg, duration, BookShelfTheme.BOOKSHELF_THEME_COLOUR);
    }

    public static Toast makeText(Context context, String msg, int duration, int colour) {
        Toast toast = Toast.makeText(context, msg, duration);
        TextView view = new TextView(context);
        view.setText(msg);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        // Padding is in raw pixels, not dp.
        view.setPadding(32, 16, 32, 16);
        // The duration still comes from Toast.makeText; only the view is swapped.
        toast.setView(view);
        return toast;
    }
}
