package net.dravafen.papertrell.components.mediagallery.util;

/**
 * Player flags shared by the media gallery.
 */
public class PlayerConstants {
    /** True while the user paused playback himself (not a headset unplug). */
    public static boolean MANUALLY_PAUSED = false;
}
