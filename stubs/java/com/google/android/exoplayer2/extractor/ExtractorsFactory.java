/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.extractor.ExtractorsFactory (not
 * served). The stand-in reads MP4 (ISO BMFF) containers only.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
