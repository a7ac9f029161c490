// Stand-in for ExoPlayer 2.11 (not served; 2.14+ lacks these calls): only the members the app calls.
package com.google.android.exoplayer2;

import java.io.IOException;

/** The player failed to open or read its media. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
