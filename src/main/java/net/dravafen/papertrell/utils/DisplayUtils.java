package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Screen sizes and orientation for the shelf screens.
 */
public class DisplayUtils {

    /**
     * In pixels, and 0 until setCurrentScreenDimension has run.
     */
    public static int CURRENT_DISPLAY_WIDTH;

    /**
     * Keeps the screen in portrait unless rotation is allowed and records the screen's width and
     * the API level.
     */
    public static void setScreenConfiguration(Activity activity) {
        if (!PapyrusConst.ALLOW_SCREEN_ROTATION) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        PapyrusConst.DEVICE_API_LEVEL = Build.VERSION.SDK_INT;
        // Must run before SCREEN_WIDTH is copied on the next line, or SCREEN_WIDTH gets the old
        // width.
        setCurrentScreenDimension(activity);
        PapyrusConst.SCREEN_WIDTH = CURRENT_DISPLAY_WIDTH;
    }

    public static void setCurrentScreenDimension(Context context) {
        CURRENT_DISPLAY_WIDTH = context.getResources().getDisplayMetrics().widthPixels;
    }
}
