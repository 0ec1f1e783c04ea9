/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DataSource (not served): a
 * readable stream of media bytes opened at a DataSpec.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** The number of bytes that can be read, or C.LENGTH_UNSET when not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Up to readLength bytes, or C.RESULT_END_OF_INPUT (-1) at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
