// Stand-in for ExoPlayer 2.11 (not served; 2.14+ lacks these calls): only the members the app calls.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.exoplayer2.Player;

/**
 * While it has a player, posts a notification built from the adapter (posted again when the large icon
 * arrives) and tells the listener; setPlayer(null) cancels it. The notification carries no actions.
 */
public class PlayerNotificationManager {
    public interface MediaDescriptionAdapter {
        String getCurrentContentTitle(Player player);

        @Nullable
        PendingIntent createCurrentContentIntent(Player player);

        @Nullable
        String getCurrentContentText(Player player);

        @Nullable
        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface NotificationListener {
        void onNotificationPosted(int notificationId, Notification notification, boolean ongoing);

        void onNotificationCancelled(int notificationId, boolean dismissedByUser);
    }

    /** Hands in a large icon that was loaded later; ignored once the player has changed. */
    public final class BitmapCallback {
        private final Player player;

        private BitmapCallback(Player player) {
            this.player = player;
        }

        public void onBitmap(Bitmap bitmap) {
            if (bitmap != null && player == PlayerNotificationManager.this.player) {
                postNotification(bitmap);
            }
        }
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final NotificationListener notificationListener;
    private final NotificationManager notificationManager;
    private Player player;

    private PlayerNotificationManager(Context context, String channelId, int notificationId,
            MediaDescriptionAdapter mediaDescriptionAdapter, NotificationListener notificationListener) {
        this.context = context;
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.notificationListener = notificationListener;
        notificationManager = context.getSystemService(NotificationManager.class);
    }

    public static PlayerNotificationManager createWithNotificationChannel(Context context, String channelId,
            @StringRes int channelName, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter,
            @Nullable NotificationListener notificationListener) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_LOW));
        return new PlayerNotificationManager(context, channelId, notificationId, mediaDescriptionAdapter,
                notificationListener);
    }

    /**
     * Does nothing in this stub. In ExoPlayer this setter shows or hides the previous and next
     * actions, and the two setters below set the skip of the fast-forward and rewind actions,
     * which this stub never adds.
     */
    public void setUseNavigationActions(boolean useNavigationActions) {
    }

    public void setFastForwardIncrementMs(long fastForwardMs) {
    }

    public void setRewindIncrementMs(long rewindMs) {
    }

    public void setPlayer(@Nullable Player player) {
        if (this.player == player) {
            return;
        }
        this.player = player;
        if (player != null) {
            postNotification(null);
        } else {
            notificationManager.cancel(notificationId);
            if (notificationListener != null) {
                notificationListener.onNotificationCancelled(notificationId, false);
            }
        }
    }

    private void postNotification(@Nullable Bitmap largeIcon) {
        if (largeIcon == null) {
            largeIcon = mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback(player));
        }
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(mediaDescriptionAdapter.getCurrentContentTitle(player))
                .setContentText(mediaDescriptionAdapter.getCurrentContentText(player))
                .setContentIntent(mediaDescriptionAdapter.createCurrentContentIntent(player))
                .setLargeIcon(largeIcon)
                .setOngoing(true)
                .build();
        notificationManager.notify(notificationId, notification);
        if (notificationListener != null) {
            // This stub always passes true for ongoing, whereas ExoPlayer passes whether the
            // notification is ongoing, which is false when playback is paused.
            notificationListener.onNotificationPosted(notificationId, notification, true);
        }
    }
}
