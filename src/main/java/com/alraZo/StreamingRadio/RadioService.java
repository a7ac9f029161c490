/*
 * Runs one ExoPlayer instance that streams an audio URL in the background, shows a media
 * notification and reports status over the Otto bus. onCreate builds the player and the Wi-Fi and
 * wake locks, and registers a receiver for seek and pause/play broadcasts. onStartCommand reads
 * the stream details from the intent, prepares playback and attaches a state listener. That
 * listener turns ExoPlayer states into status strings, posts them, restarts a one-second progress
 * loop and takes or drops the locks. The player field is static, so createPlayer releases any
 * existing player before building a new one.
 */
package com.alraZo.StreamingRadio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.alraZo.StreamingRadio.otto.BusProvider;
import com.alraZo.StreamingRadio.otto.events.RadioPlayEvent;

public class RadioService extends Service {
    /**
     * Static, so the player is shared by every instance of this class. Once releasePlayer sets it
     * to null, seekTo and playResume do nothing.
     */
    private static SimpleExoPlayer mPlayer;
    private WifiManager.WifiLock mWifiLock;
    private PowerManager.WakeLock mWakeLock;
    private Handler mHandler;
    BroadcastReceiver myReceiver;
    private Player.EventListener playerListener;
    MediaSource mediaSource;

    /**
     * These start as empty strings so the notification adapter can compare audioImage with ""
     * before any intent has set it.
     */
    private String audioPath = "";
    private String audioDescription = "";
    private String audioTitle = "";
    private String audioImage = "";
    private String userAgent = "";
    /**
     * Last status chosen by the player listener. updateProgress reports it on every tick, and
     * STATE_ENDED reads it so that only a stream that was PLAYING becomes COMPLETED.
     */
    private String playerStatus = "";



    /**
     * Stays null until the first preparePlayer, which is why releasePlayer checks it.
     */
    private PlayerNotificationManager playerNotificationManager;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Config.TAG", "onCreate");
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The locks are only created here. preparePlayer acquires them, holdLocks keeps them only
        // while the stream loads or plays, and releasePlayer drops them.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Transistor:wifi_lock");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Transistor:wake_lock");
        // Created in onCreate, so the progress runnable runs on the thread that created the
        // service.
        mHandler = new Handler();
        createPlayer();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alraZo.StreamingRadio.SEEK_RADIO_ACTION");
        intentFilter.addAction("com.alraZo.StreamingRadio.SEEK_PAUSE_PLAY_ACTION");
        // SEEK_RADIO_ACTION reads "PlayerPosition", and a missing extra seeks to 0.
        // SEEK_PAUSE_PLAY_ACTION reads "val", and a missing extra pauses.
        myReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("com.alraZo.StreamingRadio.SEEK_RADIO_ACTION")) {
                    int position = intent.getIntExtra("PlayerPosition", 0);
                    seekTo(position);
                }
                if(intent.getAction().equals("com.alraZo.StreamingRadio.SEEK_PAUSE_PLAY_ACTION")) {
                    boolean playWhenReady = intent.getBooleanExtra("val",false);
                    playResume(playWhenReady);
                }
            }
        };

        //registering our receiver
        this.registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Builds the player with a load control sized by createDefaultLoadControl(10).
     */
    private void createPlayer(){
        if (mPlayer != null) {
            releasePlayer();
        }
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl loadControl = createDefaultLoadControl(10);
        mPlayer = ExoPlayerFactory.newSimpleInstance(RadioService.this, new DefaultRenderersFactory(getApplicationContext()),trackSelector, loadControl);
    }

    /**
     * Posts LOADING, acquires both locks and starts streaming audioPath with the current
     * userAgent. It must run after createPlayer, because it uses mPlayer directly.
     */
    private void preparePlayer(){
        setPlayerStatus("LOADING");
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }

        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // The null argument means no transfer listener is attached. Wrapping the HTTP factory in
        // DefaultDataSourceFactory also lets file, asset and content URIs resolve.
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null);
        // Every request from this factory carries "Range: bytes=0-", asking for the stream from
        // its first byte.
        defaultHttpDataSourceFactory.getDefaultRequestProperties().set("Range", "bytes=0-");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, null, defaultHttpDataSourceFactory);
        // With an interval of 32 bytes, the loader checks whether to keep loading after every 32
        // bytes, far more often than the library default.
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setContinueLoadingCheckIntervalBytes(32).createMediaSource(Uri.parse(audioPath));
        mPlayer.prepare(mediaSource);
        // Playback begins as soon as the player reaches READY. That READY state then drives the
        // listener to report PLAYING.
        mPlayer.setPlayWhenReady(true);

        // A new notification manager is built on each prepare, always with channel "mediaPlayer"
        // and id 1; the previous one is detached from the player first.
        if (playerNotificationManager != null) {
            playerNotificationManager.setPlayer(null);
        }
        playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
                this,
                "mediaPlayer",
                R.string.exo_download_notification_channel_name,
                1,
                new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public String getCurrentContentTitle(Player player) {
                        return audioTitle;
                    }
                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        Intent notificationIntent = new Intent(getApplicationContext(),RadioPlayerPlugin.class);
                        return PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    @Nullable
                    @Override
                    public String getCurrentContentText(Player player) {
                        return audioDescription;
                    }

                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, final PlayerNotificationManager.BitmapCallback callback) {
                        // An empty image path means no large icon. Otherwise Glide loads the image
                        // in the background and passes the bitmap to the callback, and this method
                        // returns null until then.
                        if(!audioImage.equals("")){
                            loadBitmap(audioImage,callback);
                        }
                        return null;
                    }
                },

                new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification,boolean ongoing) {
                        // Each posted notification makes the service a foreground service under id
                        // 1.
                        startForeground(notificationId, notification);
                    }

                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {

                    }
                });
        // Navigation actions are turned off, and zero increments leave out the fast-forward and
        // rewind buttons, so the notification offers play and pause only.
        playerNotificationManager.setUseNavigationActions(false);
        playerNotificationManager.setFastForwardIncrementMs(0);
        playerNotificationManager.setRewindIncrementMs(0);
        playerNotificationManager.setPlayer(mPlayer);
   }

    /**
     * Asynchronous: the callback fires only after the image is ready, and nothing reports a failed
     * load.
     */
    private void loadBitmap(String imgUrl,PlayerNotificationManager.BitmapCallback callback) {
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(imgUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        callback.onBitmap(resource);
                    }
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

    }

    /**
     * Releases and nulls the static player, detaches the notification and drops both locks. After
     * this the null-guarded methods become no-ops.
     */
    private void releasePlayer(){
        mPlayer.release();
        mPlayer = null;
        // No notification manager exists when no audio path ever arrived.
        if (playerNotificationManager != null) {
            playerNotificationManager.setPlayer(null);
        }
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Checking isHeld before each acquire or release keeps at most one acquire outstanding on
     * these reference-counted locks. Repeated calls with the same value therefore change nothing.
     */
    private void holdLocks(boolean hold) {
        if (hold && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
        if (hold && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        if (!hold && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        if (!hold && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * The buffer argument is a count of 64 KiB units. For example, 10 gives DefaultAllocator
     * segments of 10 * 64 * 1024 = 655,360 bytes, and true trims its memory on reset.
     */
    private DefaultLoadControl createDefaultLoadControl(int buffer) {
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        builder.setAllocator(new DefaultAllocator(true, buffer * 64 * 1024));
        return builder.createDefaultLoadControl();
    }


    /**
     * All cleanup is guarded by the player still existing. It releases the player, unregisters the
     * receiver and stops the progress loop.
     */
    @Override
    public void onDestroy() {
        if(mPlayer != null) {
            releasePlayer();
            this.unregisterReceiver(myReceiver);
            mHandler.removeCallbacks(updateProgressAction);
        }
    }

    /**
     * Position is in milliseconds and is passed straight to ExoPlayer.
     */
    public void seekTo(int position){
        if(mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    public void playResume(boolean playWhenReady){
        if(mPlayer != null) {
            mPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart delivers a null intent, so playback is only prepared when audioPath
            // is supplied. The listener below is added either way, replacing the one of an earlier start.
            if (intent != null && intent.hasExtra("audioPath")) {
                audioPath = intent.getStringExtra("audioPath");
                audioTitle = intent.getStringExtra("audioTitle");
                audioDescription = intent.getStringExtra("audioDescription");
                audioImage = intent.getStringExtra("audioImage");
                userAgent = intent.getStringExtra("userAgent");
                setPlayerStatus("LOADING");
                preparePlayer();
            }
            if (playerListener != null) {
                mPlayer.removeListener(playerListener);
            }
            // The listener field holds the current listener so that the next start can remove it,
            // leaving one listener on the player.
            mPlayer.addListener(playerListener = new Player.EventListener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_READY:
                            // READY with playWhenReady counts as PLAYING and also broadcasts
                            // PLAY_START_FROM_SERVICE. READY while paused counts as PAUSED.
                            if(playWhenReady) {
                                Log.d("mPlayer.getContentDur", "" + mPlayer.getContentDuration());
                                Log.d("mPlayer.getDuration()", "" + mPlayer.getDuration());
                                Intent intent = new Intent();
                                intent.setAction("com.alraZo.StreamingRadio.PLAY_START_FROM_SERVICE");
                                sendBroadcast(intent);
                                playerStatus = "PLAYING";
                            }else{
                                playerStatus = "PAUSED";
                            }
                            break;
                        case Player.STATE_BUFFERING:
                            playerStatus = "LOADING";
                            break;
                        case Player.STATE_ENDED:
                            // ENDED becomes COMPLETED only after PLAYING. From any other status,
                            // such as LOADING, the status stays as it was.
                            if(playerStatus.equals("PLAYING")) {
                                Log.d("onPlayerStateChanged:B",playerStatus);
                                playerStatus = "COMPLETED";
                                Log.d("onPlayerStateChanged:A",playerStatus);
                            }
                            break;
                        case Player.STATE_IDLE:
                        default:
                            playerStatus = "IDLE";
                            break;
                    }
                    setPlayerStatus(playerStatus);
                    updateProgress();
                    // && binds tighter than ||, so the locks are held while BUFFERING, or while
                    // READY and playing. For example, READY but paused passes false and releases
                    // both locks, as do ENDED and IDLE.
                    holdLocks(playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY && playWhenReady);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Posts STOPPED and broadcasts NO_LIVE_FROM_SERVICE without changing the
                    // playerStatus field.
                    setPlayerStatus("STOPPED");
                    Intent intent = new Intent();
                    intent.setAction("com.alraZo.StreamingRadio.NO_LIVE_FROM_SERVICE");
                    sendBroadcast(intent);
                    Log.d("setOnErrorListener", "NO LIVE");
                }
            });
        } catch (Exception e) {
            // Exceptions here, for example from a null player, are only logged, and the service
            // still returns START_STICKY.
            Log.d("Error ",""+e.getMessage());
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY;
    }

    /**
     * Posts the given status with the current position, or 0 when there is no player. The duration
     * is set only while a player exists.
     */
    private void setPlayerStatus(String action) {
        long position = 0;
        if (mPlayer != null) {
            position = mPlayer.getCurrentPosition();
        }
        RadioPlayEvent event = new RadioPlayEvent();
        event.setPlayerStatus(action);
        event.setCurrentPosition(position);

        if (mPlayer != null) {
            event.setTotalDuration(mPlayer.getDuration());
        }
        BusProvider.getInstance().post(event);
    }
    /**
     * Unlike setPlayerStatus, it takes no argument and posts the stored playerStatus. For a stream
     * of unknown length ExoPlayer reports its duration as C.TIME_UNSET.
     */
    private void updateProgress(){
        long position=0;
        if (mPlayer != null) {
            position = mPlayer.getCurrentPosition();
        }
        RadioPlayEvent event = new RadioPlayEvent();
        event.setCurrentPosition(position);
        event.setPlayerStatus(playerStatus);

        event.setTotalDuration(mPlayer.getDuration());

        BusProvider.getInstance().post(event);
        // The runnable calls back into this method, so progress is posted every 1000 ms until
        // onDestroy removes the pending callbacks. Each state change calls this too: one chain only.
        mHandler.removeCallbacks(updateProgressAction);
        mHandler.postDelayed(updateProgressAction, 1000);
    }
    /**
     * A single final instance, so removeCallbacks in updateProgress and onDestroy can match the
     * runnable that was posted.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * The service is used only as a started service, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
