/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.ContentDataSource (not
 * served): reads a content:// uri through the ContentResolver.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ContentDataSource extends InputStreamDataSource {
    private final Context context;

    public ContentDataSource(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    InputStream openStream(Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Could not open " + uri);
        }
        return in;
    }

    @Override
    long totalLength(Uri uri) {
        // Always unknown in this stub; ExoPlayer's ContentDataSource reads it from the asset file
        // descriptor.
        return C.LENGTH_UNSET;
    }
}
