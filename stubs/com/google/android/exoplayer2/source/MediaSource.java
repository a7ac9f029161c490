// Stand-in for ExoPlayer 2.11 (not served; 2.14+ lacks these calls): only the members the app calls.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface MediaSource {
    /** Opens the media; throws when the connection or its HTTP status fails. */
    HttpURLConnection open() throws IOException;
}
