/*
 * Builds and updates the playback notification that keeps the service in the foreground. It has a
 * collapsed RemoteViews layout and, from Jelly Bean on, an expanded one, each with play/pause,
 * next, previous and close buttons that send the matching Action name to PlayerService. A
 * buildNotification call must come first, because it creates mNotification and the templates and
 * calls startForeground. The other methods edit those same RemoteViews and post again under the
 * same id. Cover art is loaded with Picasso on the main-looper handler, written into both
 * templates and posted again. dismissNotification removes the notification and leaves the
 * foreground state.
 */
package com.galtetro.lite.player.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galtetro.lite.R;
import com.galtetro.lite.player.Action;
import com.galtetro.lite.service.PlayerService;
import com.galtetro.lite.ui.MainActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Notification -- needed to create the notification on the notification system
 */
public class NotificationHelper {

    private final Context mContext;
    private final Service mService;
    private final Handler mHandler;
    private final NotificationManager mNotificationManager;

    private RemoteViews mNotificationTemplate;
    private RemoteViews mExpandedView;
    private Notification mNotification;

    public NotificationHelper(final Context context, final Service service) {
        mContext = context;
        mService = service;
        // Bound to the service's main looper, so every Picasso load and every RemoteViews update
        // posted through it runs on the main thread, whichever thread made the call.
        mHandler = new Handler(mService.getMainLooper());
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The text appears at once with the logo as a placeholder. On Honeycomb and later the art is
     * then swapped in asynchronously, and a null path keeps the logo. isDownloaded decides whether
     * bitmapPath is read as a local File or handed to Picasso as a path or URI string.
     */
    public void buildNotification(String line1, String line2, String bitmapPath,
                                  boolean isNextEnabled, boolean isPreviousEnabled, boolean isDownloaded,
                                  boolean shouldShowTicker) {
        buildNotification(line1, line2, isNextEnabled, isPreviousEnabled, isDownloaded, shouldShowTicker);
        if (hasHoneycomb() && null != bitmapPath) {
            loadImage(bitmapPath, isDownloaded);
        }
    }

    /**
     * Same flow as the path overload, but the art comes from a drawable resource id and there is
     * no null case to skip.
     */
    public void buildNotification(String line1, String line2, int imgResId,
                                  boolean isNextEnabled, boolean isPreviousEnabled, boolean isDownloaded,
                                  boolean shouldShowTicker) {
        buildNotification(line1, line2, isNextEnabled, isPreviousEnabled, isDownloaded, shouldShowTicker);
        if (hasHoneycomb()) {
            loadImage(imgResId);
        }
    }


    /**
     * Builds every view from scratch on each call and replaces the earlier templates. Any
     * play/pause icon or button visibility set earlier is lost, and the play button goes back to
     * the pause icon. When shouldShowTicker is false, tickerText stays null and no ticker text is
     * set.
     */
    @SuppressLint("NewApi")
    public void buildNotification(String line1, String line2,
                                  boolean isNextEnabled, boolean isPreviousEnabled, boolean isDownloaded,
                                  boolean shouldShowTicker) {
        CharSequence tickerText = null;
        if (shouldShowTicker) {
            tickerText = mContext.getString(R.string.player_notification_playing, line1);
        }

        mNotificationTemplate = new RemoteViews(mContext.getPackageName(), R.layout.notification_template_base);
        mNotificationTemplate.setTextViewText(R.id.notification_base_line_one, line1);
        mNotificationTemplate.setTextViewText(R.id.notification_base_line_two, line2);
        mNotificationTemplate.setImageViewResource(R.id.notification_base_image, R.drawable.ic_actionbar_logo);
        mNotificationTemplate.setViewVisibility(R.id.notification_base_next, isNextEnabled ? View.VISIBLE : View.GONE);
        mNotificationTemplate.setViewVisibility(R.id.notification_base_previous, isPreviousEnabled ? View.VISIBLE : View.GONE);

        mNotification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentIntent(getPendingIntent())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContent(mNotificationTemplate)
                .setTicker(tickerText)
                .build();

        // Must run after mNotificationTemplate is assigned above, since it writes click intents
        // into that instance.
        initPlaybackActions();

        if (hasJellybean()) {
            mExpandedView = new RemoteViews(mContext.getPackageName(), R.layout.notification_template_expanded_base);
            // The field holds the same RemoteViews object as mExpandedView. Later edits to
            // mExpandedView therefore reach the notification the next time it is posted with
            // notify.
            mNotification.bigContentView = mExpandedView;
            initExpandedPlaybackActions();
            mExpandedView.setTextViewText(R.id.notification_expanded_base_line_one, line1);
            mExpandedView.setTextViewText(R.id.notification_expanded_base_line_two, line2);
            mExpandedView.setImageViewResource(R.id.notification_expanded_base_image, R.drawable.ic_actionbar_logo);
        }
        // Uses the same id that every notify call uses, so those later posts replace this
        // notification rather than adding new ones.
        mService.startForeground(R.id.notificationId, mNotification);
    }

    private void loadImage(final String bitmapPath, final boolean isDownloaded) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancels any load still pending into the shared target, so an older, slower
                // request cannot overwrite the art of the newer track.
                Picasso.with(mService.getApplicationContext()).cancelRequest(target);
                if (isDownloaded) {
                    File imgFile = new File(bitmapPath);
                    Picasso.with(mService.getApplicationContext()).load(imgFile).skipMemoryCache().into(target);
                } else {
                    Picasso.with(mService.getApplicationContext()).load(bitmapPath).skipMemoryCache().into(target);
                }
            }
        });
    }

    private void loadImage(final int imgId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(mService.getApplicationContext()).cancelRequest(target);
                Picasso.with(mService.getApplicationContext()).load(imgId).skipMemoryCache().into(target);
            }
        });
    }

    /**
     * One Target instance is shared by both loadImage variants. Keeping it in a field lets each
     * new load cancel the previous one.
     */
    Target target = new Target() {

        WeakReference<Bitmap> imageBitmapRef;

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(final Bitmap imageBitmap, final Picasso.LoadedFrom from) {
            // Held only weakly until the posted runnable runs. If the bitmap has been collected by
            // then, get() returns null and the update is skipped.
            imageBitmapRef = new WeakReference<>(imageBitmap);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mNotification being non-null means a buildNotification call has already
                    // assigned mNotificationTemplate.
                    if (null != imageBitmapRef.get() && null != mNotification && null != mNotificationManager) {
                        mNotificationTemplate.setImageViewBitmap(R.id.notification_base_image, imageBitmapRef.get());
                        if (null != mExpandedView) {
                            mExpandedView.setImageViewBitmap(R.id.notification_expanded_base_image, imageBitmapRef.get());
                        }
                        try {
                            // Posting again under the foreground id replaces the shown
                            // notification with the updated art. An IllegalStateException is
                            // logged and not rethrown.
                            mNotificationManager.notify(R.id.notificationId, mNotification);
                        } catch (IllegalStateException e) {
                            Log.e("NotificationHelper", "goToIdleState - " + e);
                        }
                    }
                }
            });
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
        }
    };

    /**
     * Connects each collapsed-view button to its own service PendingIntent. The play button starts
     * on the pause icon, and changePlaybackControls switches it later.
     */
    private void initPlaybackActions() {
        mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_play, retrievePlaybackActions(Action.PLAY_PAUSE));
        mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_next, retrievePlaybackActions(Action.NEXT));
        mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_previous, retrievePlaybackActions(Action.PREVIOUS));
        mNotificationTemplate.setOnClickPendingIntent(R.id.notification_base_collapse, retrievePlaybackActions(Action.CLOSE));

        mNotificationTemplate.setImageViewResource(R.id.notification_base_play, R.drawable.ic_action_pause);
    }

    private void initExpandedPlaybackActions() {

        mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, retrievePlaybackActions(Action.PLAY_PAUSE));
        mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, retrievePlaybackActions(Action.NEXT));
        mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous, retrievePlaybackActions(Action.PREVIOUS));
        mExpandedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, retrievePlaybackActions(Action.CLOSE));

        mExpandedView.setImageViewResource(R.id.notification_expanded_base_play, R.drawable.ic_action_pause);
    }

    /**
     * Cancels by id and then calls stopForeground(true), which also removes the notification the
     * service posted for the foreground state.
     */
    public void dismissNotification() {
        final NotificationManager manager = (NotificationManager) mService.getSystemService(Service.NOTIFICATION_SERVICE);
        manager.cancel(R.id.notificationId);
        mService.stopForeground(true);
    }

    /**
     * Returns without doing anything if no notification has been built yet. Otherwise it swaps the
     * play button icon in whichever templates exist and posts the notification again.
     */
    public void changePlaybackControls(final boolean isPlaying) {
        if (null == mNotification || null == mNotificationManager) {
            return;
        }

        if (hasHoneycomb() && null != mNotificationTemplate) {
            mNotificationTemplate.setImageViewResource(R.id.notification_base_play, isPlaying ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
        }

        if (hasJellybean() && null != mExpandedView) {
            mExpandedView.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
        }
        try {
            mNotificationManager.notify(R.id.notificationId, mNotification);
        } catch (IllegalStateException e) {
            Log.e("NotificationHelper", "goToIdleState - " + e);
        }
    }

    /**
     * The collapsed view uses GONE, so the remaining buttons close up. The expanded view uses
     * INVISIBLE, which keeps the empty slot. The final delegation updates the play icon and does
     * the single notify for both changes.
     */
    public void changePlaybackControls(final boolean isPlaying, final boolean canGoNext, final boolean canGoPrevious) {
        if (null == mNotification || null == mNotificationManager) {
            return;
        }

        if (hasHoneycomb() && null != mNotificationTemplate) {
            mNotificationTemplate.setViewVisibility(R.id.notification_base_next, canGoNext ? View.VISIBLE : View.GONE);
            mNotificationTemplate.setViewVisibility(R.id.notification_base_previous, canGoPrevious ? View.VISIBLE : View.GONE);
        }

        if (hasJellybean() && null != mExpandedView) {
            mExpandedView.setViewVisibility(R.id.notification_expanded_base_next, canGoNext ? View.VISIBLE : View.INVISIBLE);
            mExpandedView.setViewVisibility(R.id.notification_expanded_base_previous, canGoPrevious ? View.VISIBLE : View.INVISIBLE);
        }
        changePlaybackControls(isPlaying);
    }

    /**
     * Create a Pendingintent that the notification manager will execute on user interaction,
     * using PendingIntents.
     */
    private final PendingIntent retrievePlaybackActions(final Action action) {
        final ComponentName serviceName = new ComponentName(mService, PlayerService.class);
        Intent intent;
        PendingIntent pendingIntent = null;
        int requestCode = 0;

        // Each handled action gets its own request code: PLAY_PAUSE 1, NEXT 2, PREVIOUS 3, CLOSE
        // 4. Any other value leaves 0. For example, NEXT gives code 2 and an intent whose action
        // string is "NEXT", addressed to PlayerService.
        switch (action) {
            case PLAY_PAUSE:
                requestCode = 1;
                break;
            case NEXT:
                requestCode = 2;
                break;
            case PREVIOUS:
                requestCode = 3;
                break;
            case CLOSE:
                requestCode = 4;
                break;
            default:
                break;
        }

        if (null != action) {
            intent = new Intent(action.name());
            intent.setComponent(serviceName);
            pendingIntent = PendingIntent.getService(mService, requestCode, intent, 0);
        }
        return pendingIntent;
    }

    /**
     * Tapping the notification body opens MainActivity with SHOW_PLAYER set to true.
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in its task.
     */
    private PendingIntent getPendingIntent() {
        final Intent notificationIntent = new Intent(mContext, MainActivity.class);
        notificationIntent.putExtra(MainActivity.SHOW_PLAYER, true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(mService, 0, notificationIntent, 0);
    }

    /**
     * The collapsed-view art and button updates are gated on API level 11 or higher.
     */
    private boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The expanded bigContentView only exists from API level 16.
     */
    private boolean hasJellybean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
