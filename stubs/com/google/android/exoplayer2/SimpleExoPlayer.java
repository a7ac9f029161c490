// Stand-in for ExoPlayer 2.11 (not served; 2.14+ lacks these calls): only the members the app calls.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens the media over HTTP and reads it on a background thread, without decoding or sound: BUFFERING, then
 * READY once data flows, ENDED when the stream ends; a failed connection or HTTP status gives onPlayerError,
 * then IDLE. Listeners are called on the main looper. The position runs while READY and playing.
 */
public class SimpleExoPlayer implements Player {
    /** ExoPlayer's C.TIME_UNSET: a stream's duration is unknown. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean released;
    private volatile HttpURLConnection connection;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionSince;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        changeState(playWhenReady, STATE_BUFFERING);
        new Thread(() -> {
            try {
                connection = mediaSource.open();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                boolean flowing = false;
                for (int read; !released && (read = in.read(buffer)) != -1; ) {
                    if (!flowing && read > 0) {
                        flowing = true;
                        onMain(() -> changeState(playWhenReady, STATE_READY));
                    }
                }
                onMain(() -> changeState(playWhenReady, STATE_ENDED));
            } catch (IOException e) {
                onMain(() -> {
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                    changeState(playWhenReady, STATE_IDLE);
                });
            } finally {
                if (released && connection != null) {
                    connection.disconnect();
                }
            }
        }, "SimpleExoPlayer:load").start();
    }

    private void onMain(Runnable event) {
        handler.post(() -> {
            if (!released) {
                event.run();
            }
        });
    }

    private void changeState(boolean newPlayWhenReady, int newState) {
        if (newPlayWhenReady == playWhenReady && newState == playbackState) {
            return;
        }
        positionMs = getCurrentPosition();
        positionSince = SystemClock.elapsedRealtime();
        playWhenReady = newPlayWhenReady;
        playbackState = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        changeState(playWhenReady, playbackState);
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionSince = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        boolean running = playbackState == STATE_READY && playWhenReady;
        return running ? positionMs + SystemClock.elapsedRealtime() - positionSince : positionMs;
    }

    public long getDuration() {
        return TIME_UNSET;
    }

    public long getContentDuration() {
        return TIME_UNSET;
    }

    /** Closes the connection; no listener is called after this. */
    public void release() {
        released = true;
        listeners.clear();
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }
}
