/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.FileDataSource (not served):
 * reads a file (file:// uri or plain path).
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDataSource extends InputStreamDataSource {

    private static File file(Uri uri) {
        return new File(uri.getPath() != null ? uri.getPath() : uri.toString());
    }

    @Override
    InputStream openStream(Uri uri) throws IOException {
        return new FileInputStream(file(uri));
    }

    @Override
    long totalLength(Uri uri) {
        return file(uri).length();
    }
}
