/*
 * Creates the player's HTTP data sources with one user agent, its timeouts, its redirect rule and
 * its default headers. Each source records the DataSpec it opened and where the resource ends. It
 * then hands every chunk it reads to the BTCacheUtil, if one is set, together with that end and
 * that DataSpec. This lets cache mode 2 keep the bytes as playback reads them.
 */
package com.dw.player.component;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The player's HTTP data sources: the user agent, timeouts, redirect rule and default headers;
 * with a BTCacheUtil (cache mode 2) every read chunk is also handed to it to keep.
 */
public class BTHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    /**
     * This map object is handed to each data source's constructor, so headers set later can reach
     * sources that already exist.
     */
    private final Map<String, String> defaultRequestProperties = new HashMap<>();
    /**
     * The field is read on each read() call, so setting it also affects data sources that were
     * created earlier.
     */
    private BTCacheUtil btCacheUtil;

    public BTHttpDataSourceFactory(String userAgent) {
        this(userAgent, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false);
    }

    public BTHttpDataSourceFactory(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                                   boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    public void setDefaultRequestProperty(String name, String value) {
        defaultRequestProperties.put(name, value);
    }

    public void setBTCacheUtil(BTCacheUtil btCacheUtil) {
        this.btCacheUtil = btCacheUtil;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new BTHttpDataSource();
    }

    private class BTHttpDataSource extends DefaultHttpDataSource {
        private DataSpec dataSpec;
        private long totalLength;

        BTHttpDataSource() {
            super(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            this.dataSpec = dataSpec;
            long length = super.open(dataSpec);
            // The end position of the whole resource: opening at 1000 with 5000 bytes left gives
            // 6000. An unknown length, which is negative, is passed on unchanged.
            totalLength = length < 0 ? length : dataSpec.position + length;
            return length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int n = super.read(buffer, offset, readLength);
            // Only positive counts are cached; the end-of-input result and empty reads are not.
            if (n > 0 && btCacheUtil != null) {
                btCacheUtil.cache(totalLength, dataSpec, buffer, offset, n);
            }
            return n;
        }
    }
}
