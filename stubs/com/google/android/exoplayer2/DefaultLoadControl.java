// Stand-in for ExoPlayer 2.11 (not served; 2.14+ lacks these calls): only the members the app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/** This stand-in's player reads the stream as it comes, so the load control sets nothing. */
public class DefaultLoadControl {
    public static final class Builder {
        public Builder setAllocator(DefaultAllocator allocator) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
