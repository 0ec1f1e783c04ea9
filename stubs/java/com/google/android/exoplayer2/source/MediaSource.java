/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.MediaSource (not served). In
 * the stand-in a media source loads its media through its data source (asking the load control
 * before each chunk) and tells the stand-in player what it found.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.LoadControl;

import java.io.IOException;

public interface MediaSource {
    MediaInfo load(LoadControl loadControl) throws IOException;
}
