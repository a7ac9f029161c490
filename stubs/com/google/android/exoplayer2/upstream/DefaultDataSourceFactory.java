// Stand-in for ExoPlayer 2.11 (not served; 2.14+ lacks these calls): only the members the app calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Opens http(s) URIs through the factory it was given. */
public final class DefaultDataSourceFactory {
    private final DefaultHttpDataSourceFactory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DefaultHttpDataSourceFactory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    public HttpURLConnection open(Uri uri) throws IOException {
        return baseDataSourceFactory.open(uri);
    }
}
