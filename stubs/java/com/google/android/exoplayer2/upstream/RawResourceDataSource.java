/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.RawResourceDataSource (not
 * served): reads a raw resource named by a rawresource:///<id> uri.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

public final class RawResourceDataSource extends InputStreamDataSource {
    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    private final Context context;

    public RawResourceDataSource(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }

    private static int id(Uri uri) throws IOException {
        try {
            return Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            throw new IOException("Resource identifier must be an integer: " + uri);
        }
    }

    @Override
    InputStream openStream(Uri uri) throws IOException {
        try {
            return context.getResources().openRawResource(id(uri));
        } catch (android.content.res.Resources.NotFoundException e) {
            throw new IOException(e);
        }
    }

    @Override
    long totalLength(Uri uri) {
        // Always unknown here, so open returns C.LENGTH_UNSET for an open-ended spec, where
        // ExoPlayer takes the length from the resource's file descriptor.
        return C.LENGTH_UNSET;
    }
}
