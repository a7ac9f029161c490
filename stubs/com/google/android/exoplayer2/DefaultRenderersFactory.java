// Stand-in for ExoPlayer 2.11 (not served; 2.14+ lacks these calls): only the members the app calls.
package com.google.android.exoplayer2;

import android.content.Context;

/** No decoding and no sound in this stand-in: there is nothing to render. */
public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
