// Stand-in for ExoPlayer 2.11 (not served; 2.14+ lacks these calls): only the members the app calls.
package com.google.android.exoplayer2.trackselection;

/** No decoding in this stand-in: there are no tracks to select. */
public class DefaultTrackSelector {
}
