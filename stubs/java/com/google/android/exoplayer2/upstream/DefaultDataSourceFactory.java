/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
 * (not served): makes DefaultDataSources over an http data source factory (one of the user agent's
 * when only that is given).
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, final String userAgent) {
        this(context, new HttpDataSource.Factory() {
            @Override
            public HttpDataSource createDataSource() {
                return new DefaultHttpDataSource(userAgent, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                        DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false, null);
            }
        });
    }

    public DefaultDataSourceFactory(Context context, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DefaultDataSource createDataSource() {
        return new DefaultDataSource(context, baseDataSourceFactory.createDataSource());
    }
}
