/*
 * Builds and posts the media-playback notification, with a compact and an expanded RemoteViews
 * layout, and turns taps on its buttons into playback commands. One shared instance keeps the
 * builder, both views and the last chapter shown; showNotif either rebuilds everything through
 * songChanged or only swaps the play/pause buttons. Button taps and headset-plug broadcasts reach
 * the nested NotificationReceiver, which forwards them to SongServiceManager. Colours and artwork
 * are read from static BitmapPalette fields. onServiceDestroy cancels the notification and drops
 * the instance, so the next getInstance builds a new one.
 */
package net.dravafen.papertrell.components.mediagallery.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.mediagallery.MG03;
import net.dravafen.papertrell.components.mediagallery.R;
import net.dravafen.papertrell.components.mediagallery.service.SongService;
import net.dravafen.papertrell.components.mediagallery.service.SongServiceManager;
import net.dravafen.papertrell.components.mediagallery.util.BitmapPalette;
import net.dravafen.papertrell.components.mediagallery.util.PlayerConstants;

/******************************************************************************************
 * The Notification handler class - This class handles the notifications displayed in 
 * the notification panel. This is a *true singleton* class
******************************************************************************************/
public class NotificationHandler extends Notification {
    /**
     * Builder recreated by every initNotificationView call; both RemoteViews are attached to it
     * again before each notify.
     */
    private NotificationCompat.Builder mNotification;
    private NotificationManager mNotificationManager;
    /**
     * Compact view, inflated from the old layout below API 23 (M) and the new layout from M on.
     */
    private RemoteViews notificationView;
    private RemoteViews bigNotificationView;
    private PendingIntent pendingNotificationIntent;

    private static NotificationHandler notificationHandler;

    /**
     * Set true only when the pre-M compact layout is used; it reverses the fade gradients in
     * setSongDetail and setGradientBitmap.
     */
    private boolean isOldLayout = false;
    private boolean isFirstTime = true;
    /**
     * Chapter last posted; it starts empty, so the first showNotif call always goes through
     * songChanged, even with an empty chapter.
     */
    private String chapter = "";

    private Context ctx;
    /**
     * The four action strings are assigned in the constructor from the package name, so the
     * receiver can only match them after an instance has been created.
     */
    private static String ACTION_PLAY;
    private static String ACTION_NEXT;
    private static String ACTION_PREV;
    private static String ACTION_CLOSE;
    /**
     * One fixed id, so each notify replaces the posted notification instead of adding another, and
     * cancel removes it.
     */
    private static final int notifID = 2;
    public static boolean ignoreNextHeadsetPlug;

    /**
     * Handles the broadcasts sent by the notification buttons and the headset-plug broadcast,
     * forwarding each to SongServiceManager.
     */
    public static class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Playback state is read once, before the action is handled, so every branch sees the
            // state from before the tap.
            boolean isPlaying = SongService.isPlaying();
            if (action.equals(ACTION_PLAY)) {
                // A tap while playing is recorded as a manual pause before the toggle is
                // forwarded.
                if (isPlaying)
                    PlayerConstants.MANUALLY_PAUSED = true;
                SongServiceManager.playPauseEvent(false,isPlaying,true,SongService.getCurrPos());
            } else if (action.equals(ACTION_NEXT)) {
              SongServiceManager.playNext();
            } else if (action.equals(ACTION_PREV)) {
               SongServiceManager.playPrev();
            } else if (action.equals(ACTION_CLOSE)) {
                // The notification is cancelled and the shared instance dropped before the service
                // is stopped.
                getInstance(context).onServiceDestroy();
                SongServiceManager.stopService(context);
            } else if (action.equals("android.intent.action.HEADSET_PLUG")) {
                // The unplug check only runs while audio is playing and this plug event is not
                // being skipped.
                if (context != null && !ignoreNextHeadsetPlug && isPlaying) {
                    AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    // If no wired headset is connected after the event, the headset was removed,
                    // so playback is paused through playPauseEvent.
                    if (!manager.isWiredHeadsetOn()){
                      SongServiceManager.playPauseEvent(true,true,false,SongService.getCurrPos());
                    }
                }
                // The flag is cleared after every plug broadcast, so it skips at most one event.
                ignoreNextHeadsetPlug = false;
            }
        }
    }
    
    NotificationReceiver mReceiver;

    /* Singleton constructor */
    private NotificationHandler(Context ctx) {
        this.ctx = ctx;

        // For example, with package name "a.b" the play action is "a.b.mg.ACTION_PLAY";
        // setListeners builds the button intents from these same strings.
        ACTION_PLAY = this.ctx.getPackageName() + ".mg.ACTION_PLAY";
        ACTION_NEXT = this.ctx.getPackageName() + ".mg.ACTION_NEXT";
        ACTION_PREV = this.ctx.getPackageName() + ".mg.ACTION_PREV";
        ACTION_CLOSE = this.ctx.getPackageName() + ".mg.ACTION_CLOSE";

        // While ignoreNextHeadsetPlug is true, the next headset-plug broadcast is ignored and clears it.
        // A sticky plug event delivered at registration therefore does not pause playback at
        // startup.
        ignoreNextHeadsetPlug = isFirstTime;
        mNotificationManager = (NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent opens MG03 when the notification body is tapped.
        pendingNotificationIntent = PendingIntent.getActivity(this.ctx,0, new Intent(this.ctx, MG03.class),0);
        // Must run after the action strings and the content intent are set, because it builds the
        // button intents and attaches the content intent.
        initNotificationView();
        // The builder created by initNotificationView is replaced here. songChanged calls
        // initNotificationView again before the first post, so the posted notification gets the
        // content intent, delete intent and priority.
        mNotification = new NotificationCompat.Builder(this.ctx);
        mNotification.setAutoCancel(false);
        mNotification.setOnlyAlertOnce(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        	mNotification.setChannelId(PapyrusConst.MEDIA_GALLERY_CHANNEL_ID);
        }
    }

    /* Get the only object available - singleton */
    public static NotificationHandler getInstance(Context context){
        // Lazily creates the instance on first use. After onServiceDestroy sets the field to null,
        // the next call builds a fresh one.
        if (notificationHandler == null){
            notificationHandler = new NotificationHandler(context);
        }
        return notificationHandler;
    }

    /* Show the notification, or only refresh its play/pause state for the same chapter */
    public void showNotif(final String title, final String artist, String chapter, final boolean isPlay){
        // Comparison ignores case, so "Part 2" after "part 2" only updates the play/pause state.
        // An empty chapter always forces a full rebuild.
        if (!chapter.equalsIgnoreCase(this.chapter) || TextUtils.isEmpty(chapter)) {
            songChanged(title, artist, chapter, isPlay);
        } else {
        	/* Same chapter as the one already shown: only the play/pause state is updated */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playPauseEvent(isPlay);
                    // The views are attached to the builder again so that the new button
                    // visibility is included in the rebuilt notification.
                    mNotification.setCustomContentView(notificationView);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        mNotification.setCustomBigContentView(bigNotificationView);
                    }
                    /* Create notification*/
                    if (mNotificationManager != null){
                        mNotification.setSmallIcon(R.drawable.albumart_default);
                        mNotificationManager.notify(notifID, mNotification.build());
                    } else {
                        /* Notification manager was released; fetch it again */
                        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                }
            }).start();
        }
    }
    
    /* update notification */
    public void updateNotif(String songTitle, String artist, String chapter, boolean isPlay){
        // Does nothing until initNotificationView has created the views; otherwise it is the same
        // full rebuild as a chapter change.
        if (notificationView != null){
            songChanged(songTitle, artist, chapter, isPlay);
        }
    }

    /**
     * Initialize notification view, pending intent etc.*/
    private void initNotificationView() {
        mNotification = new NotificationCompat.Builder(ctx);
        mNotification.setAutoCancel(false);
        mNotification.setOnlyAlertOnce(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        	mNotification.setChannelId(PapyrusConst.MEDIA_GALLERY_CHANNEL_ID);
        }
        mNotification.setContentIntent(pendingNotificationIntent);
        
        // Below API 23 (M) the old compact layout is used, and isOldLayout records this for the
        // gradient code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            notificationView = new RemoteViews(ctx.getPackageName(),R.layout.notif_old_layout);
            isOldLayout = true;
        } else {
            notificationView = new RemoteViews(ctx.getPackageName(),R.layout.notif_new_layout);
        }
        mNotification.setPriority(Notification.PRIORITY_MAX);
        bigNotificationView = new RemoteViews(ctx.getPackageName(),R.layout.big_notif_layout);
        setListeners();
    }

    /**
     * Set all listeners for notification buttons
     */
    private void setListeners() {
        // Play and pause share one PendingIntent, because both send ACTION_PLAY and the receiver
        // toggles based on the current playback state.
        Intent playIntent = new Intent(ACTION_PLAY);
        playIntent.setClass(ctx, NotificationReceiver.class);
        PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(ctx, 0, playIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.playNotifBtn, pendingPlayIntent);
        notificationView.setOnClickPendingIntent(R.id.pauseNotifBtn, pendingPlayIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.playNotifBtn, pendingPlayIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.pauseNotifBtn, pendingPlayIntent);

        Intent nextIntent = new Intent(ACTION_NEXT);
        nextIntent.setClass(ctx, NotificationReceiver.class);
        // Next and previous use the same request code 1. Their actions differ, so the system still
        // keeps them as two separate PendingIntents.
        PendingIntent pendingNextIntent = PendingIntent.getBroadcast(ctx, 1, nextIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.nextNotifBtn, pendingNextIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.nextNotifBtn, pendingNextIntent);

        Intent prevIntent = new Intent(ACTION_PREV);
        prevIntent.setClass(ctx, NotificationReceiver.class);
        PendingIntent pendingPrevIntent = PendingIntent.getBroadcast(ctx, 1, prevIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.prevNotifBtn, pendingPrevIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.prevNotifBtn, pendingPrevIntent);

        Intent closeIntent = new Intent(ACTION_CLOSE);
        closeIntent.setClass(ctx, NotificationReceiver.class);
        PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(ctx, 2, closeIntent, 0);
        notificationView.setOnClickPendingIntent(R.id.closeNotifBtn, pendingCloseIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.closeNotifBtn, pendingCloseIntent);

        // Swiping the notification away sends the same close broadcast as the close button.
        mNotification.setDeleteIntent(pendingCloseIntent);
    }

    /**
     * Rebuild the notification views for the given song and post
     * the notification
     * @param song
     * @param band
     * @param chapter
     * @param isPlay
     */
    private void songChanged(String song,String band, String chapter, boolean isPlay){
        // The chapter is stored first, so a later showNotif with the same chapter takes the
        // state-only path.
        this.chapter = chapter;
        // Starts from a new builder and new views, so nothing set on the previous song's views
        // carries over.
        initNotificationView();
        setSongDetail(song, band, this.chapter);
        // Button visibility and tint are applied after setSongDetail, on the same new views.
        playPauseEvent(isPlay);
        mNotification.setCustomContentView(notificationView);
        mNotification.setCustomBigContentView(bigNotificationView);
        /* Create notification*/
        if (mNotificationManager != null){
            mNotification.setSmallIcon(R.drawable.albumart_default);
            // Only a full rebuild marks the notification as ongoing.
            mNotification.setOngoing(true);
            mNotificationManager.notify(notifID, mNotification.build());
        } else {
            mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Add appropriate icon to play button depending on state - whether
     * playback is ongoing or not
     * @param isPlaying
     */
    private void playPauseEvent(boolean isPlaying){
        // Does nothing until both views exist.
        if (notificationView != null && bigNotificationView != null){
            Method method = null;
            try {
                // RemoteViews.setDrawableParameters is looked up by reflection. If the lookup
                // fails, the exception is printed, method stays null and the buttons keep their
                // default colour.
                method = Class.forName("android.widget.RemoteViews").getMethod("setDrawableParameters",
                        int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            // Only one of play or pause is visible in each view: pause while playing, play while
            // stopped.
            if (isPlaying){
                notificationView.setViewVisibility(R.id.pauseNotifBtn,View.VISIBLE);
                notificationView.setViewVisibility(R.id.playNotifBtn,View.GONE);
                bigNotificationView.setViewVisibility(R.id.pauseNotifBtn,View.VISIBLE);
                bigNotificationView.setViewVisibility(R.id.playNotifBtn,View.GONE);
            } else {
                notificationView.setViewVisibility(R.id.playNotifBtn,View.VISIBLE);
                notificationView.setViewVisibility(R.id.pauseNotifBtn,View.GONE);
                bigNotificationView.setViewVisibility(R.id.playNotifBtn,View.VISIBLE);
                bigNotificationView.setViewVisibility(R.id.pauseNotifBtn,View.GONE);
            }

            if (method != null){
                try {
                    // The compact view's buttons are tinted with the palette title colour using
                    // SRC_IN.
                    method.invoke(notificationView,R.id.playNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.SRC_IN,-1);
                    method.invoke(notificationView,R.id.pauseNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.SRC_IN,-1);
                    method.invoke(notificationView,R.id.nextNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.SRC_IN,-1);
                    method.invoke(notificationView,R.id.closeNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.SRC_IN,-1);
                    method.invoke(notificationView,R.id.prevNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.SRC_IN,-1);

                    // The expanded view's buttons get the same colour using MULTIPLY.
                    method.invoke(bigNotificationView,R.id.playNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.MULTIPLY,-1);
                    method.invoke(bigNotificationView,R.id.pauseNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.MULTIPLY,-1);
                    method.invoke(bigNotificationView,R.id.nextNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.MULTIPLY,-1);
                    method.invoke(bigNotificationView,R.id.closeNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.MULTIPLY,-1);
                    method.invoke(bigNotificationView,R.id.prevNotifBtn,false,-1, BitmapPalette.dominantTitleTextColor,
                            PorterDuff.Mode.MULTIPLY,-1);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set song details in the notification
     * @param song
     * @param band
     * @param chapter
     */
    private void setSongDetail(String song, String band, String chapter){
        // With artwork available it fills the art view. Otherwise a fixed grey background and the
        // default album image are used.
        if (BitmapPalette.bitmapIcon != null){
            notificationView.setImageViewBitmap(R.id.albumNotifArt,BitmapPalette.bitmapIcon);
            bigNotificationView.setImageViewBitmap(R.id.albumNotifArt,BitmapPalette.bitmapIcon);
        } else {
            notificationView.setInt(R.id.ivBackground, "setBackgroundColor", Color.parseColor("#78909C"));
            bigNotificationView.setInt(R.id.ivBackground, "setBackgroundColor", Color.parseColor("#78909C"));
            notificationView.setImageViewResource(R.id.albumNotifArt,R.drawable.albumart_default);
            bigNotificationView.setImageViewResource(R.id.albumNotifArt,R.drawable.albumart_default);
        }

        // A one-element array, because the non-image branch of setGradientBitmap only reads
        // colors[0].
        int[] colors = new int[1];
        colors[0] = BitmapPalette.dominantRGBColor;
        int[] colors2;
        // Pre-M layout fades from transparent to the dominant colour; the new layout fades from
        // the dominant colour to transparent.
        if (isOldLayout){
            colors2 = new int[2];
            colors2[0] = ctx.getResources().getColor(android.R.color.transparent);
            colors2[1] = BitmapPalette.dominantRGBColor;
        } else {
            colors2 = new int[2];
            colors2[0] = BitmapPalette.dominantRGBColor;
            colors2[1] = ctx.getColor(android.R.color.transparent);
        }

        // The background is a 60-by-30 solid block and the fade overlay is 30 by 30, with sizes
        // converted by calculatePixels.
        int dWidth = BitmapPalette.calculatePixels(60,ctx);
        int dHeight = BitmapPalette.calculatePixels(30,ctx);
        setGradientBitmap(dWidth,dHeight,colors,false);
        // With colors2 on the old layout, the compact view fades from transparent to dominant,
        // while setGradientBitmap draws the reverse, dominant to transparent, for the expanded
        // view.
        setGradientBitmap(dHeight,dHeight,colors2,true);

        // Title, artist and chapter text in both views use the palette title colour, so they match
        // the tinted buttons.
        notificationView.setInt(R.id.songTitle, "setTextColor", BitmapPalette.dominantTitleTextColor);
        notificationView.setInt(R.id.songArtist, "setTextColor", BitmapPalette.dominantTitleTextColor);
        notificationView.setInt(R.id.chapter,"setTextColor", BitmapPalette.dominantTitleTextColor);
        bigNotificationView.setInt(R.id.songTitle, "setTextColor", BitmapPalette.dominantTitleTextColor);
        bigNotificationView.setInt(R.id.songArtist, "setTextColor", BitmapPalette.dominantTitleTextColor);
        bigNotificationView.setInt(R.id.chapter,"setTextColor", BitmapPalette.dominantTitleTextColor);

        notificationView.setTextViewText(R.id.songTitle, song);
        notificationView.setTextViewText(R.id.songArtist, band);
        notificationView.setTextViewText(R.id.chapter, chapter);

        bigNotificationView.setTextViewText(R.id.songTitle,song);
        bigNotificationView.setTextViewText(R.id.songArtist,band);
        bigNotificationView.setTextViewText(R.id.chapter,chapter);
    }

    /**
     * Set gradient bitmap for artwork background
     * @param drawableWidth
     * @param drawableHeight
     * @param colors
     * @param isImage
     */
    private void setGradientBitmap(int drawableWidth,int drawableHeight, int[] colors, boolean isImage){
        // Each call draws into its own ARGB_8888 bitmap, which the RemoteViews then holds.
        Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
        if (bitmap != null && !bitmap.isRecycled()){
            Canvas canvas = new Canvas(bitmap);
            // Image mode draws a left-to-right gradient into the fade overlay. Otherwise the
            // bitmap is filled with colors[0] and used as the art background in both views.
            if (isImage){
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
                gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                gradientDrawable.draw(canvas);
                notificationView.setImageViewBitmap(R.id.fadeOverlay,bitmap);
                // On the old layout the expanded view gets a second bitmap from the dominant
                // colour to colors[0]. With colors2 from setSongDetail, colors[0] is transparent,
                // so that view fades the opposite way to the compact view.
                if (isOldLayout){
                    int[] colors2 = new int[2];
                    colors2[0] = BitmapPalette.dominantRGBColor;
                    colors2[1] = colors[0];

                    Bitmap bitmap2 = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
                    if (bitmap2 != null && !bitmap2.isRecycled()) {
                        Canvas canvas2 = new Canvas(bitmap2);
                        GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors2);
                        gradientDrawable2.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
                        gradientDrawable2.draw(canvas2);
                        bigNotificationView.setImageViewBitmap(R.id.fadeOverlay,bitmap2);
                    }
                } else {
                    // On the new layout both views share the same gradient bitmap.
                    bigNotificationView.setImageViewBitmap(R.id.fadeOverlay,bitmap);
                }
            } else {
                canvas.drawColor(colors[0]);
                notificationView.setImageViewBitmap(R.id.ivBackground,bitmap);
                bigNotificationView.setImageViewBitmap(R.id.ivBackground,bitmap);
            }
        }
    }

    public void onServiceDestroy() {
        // Clearing the chapter makes the next showNotif rebuild the notification completely.
        chapter = "";
        if (mNotificationManager != null)
            mNotificationManager.cancel(notifID);
        // Setting the manager and the instance to null makes the next getInstance build a new
        // handler and fetch the manager again.
        mNotificationManager = null;
        notificationHandler = null;
    }

    /**
     * Returns the same constant id used for notify and cancel.
     */
    public int getNotificationId() {
        return notifID;
    }
}
