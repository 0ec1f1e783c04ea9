/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DefaultDataSource (not
 * served): reads files, raw resources and content uris itself and hands other uris (http) to the
 * base data source.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public final class DefaultDataSource implements DataSource {
    private final Context context;
    private final DataSource baseDataSource;
    private DataSource dataSource;

    public DefaultDataSource(Context context, DataSource baseDataSource) {
        this.context = context.getApplicationContext();
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = dataSpec.uri.getPath();
            // ExoPlayer reads /android_asset/ file paths and asset: uris from the app's assets,
            // but this stub throws for such paths and hands asset: uris to the base source.
            dataSource = path != null && path.startsWith("/android_asset/") ? null : new FileDataSource();
            if (dataSource == null) {
                throw new IOException("Assets are not read by this data source: " + dataSpec.uri);
            }
        } else if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(scheme)) {
            dataSource = new RawResourceDataSource(context);
        } else if ("content".equals(scheme)) {
            dataSource = new ContentDataSource(context);
        } else {
            dataSource = baseDataSource;
        }
        return dataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return dataSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return dataSource == null ? null : dataSource.getUri();
    }

    @Override
    public void close() throws IOException {
        if (dataSource != null) {
            try {
                dataSource.close();
            } finally {
                dataSource = null;
            }
        }
    }
}
