package com.dw.player.component;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The progressive media source of the player's own file cache (mode 2): the media read through
 * the data source whose reads BTCacheUtil keeps.
 */
public class BTExtractorMediaSource extends ExtractorMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private ExtractorsFactory extractorsFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public BTExtractorMediaSource createMediaSource(Uri uri) {
            return new BTExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    private BTExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }
}
