/*
 * Part of the ExoPlayer 2.9 stand-in (not served): the reading shared by the stand-in's local
 * data sources (file, raw resource, content), which open an InputStream and skip to the
 * DataSpec's position.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

abstract class InputStreamDataSource implements DataSource {
    private InputStream inputStream;
    private Uri uri;
    private long bytesRemaining;

    /** The stream of the uri and its total length (C.LENGTH_UNSET when unknown). */
    abstract InputStream openStream(Uri uri) throws IOException;

    abstract long totalLength(Uri uri);

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        inputStream = openStream(uri);
        long skip = dataSpec.position;
        while (skip > 0) {
            long n = inputStream.skip(skip);
            if (n <= 0) {
                throw new EOFException();
            }
            skip -= n;
        }
        long total = totalLength(uri);
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = total == C.LENGTH_UNSET ? C.LENGTH_UNSET : total - dataSpec.position;
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return -1;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            readLength = (int) Math.min(readLength, bytesRemaining);
        }
        int n = inputStream.read(buffer, offset, readLength);
        if (n > 0 && bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= n;
        }
        return n;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }
}
