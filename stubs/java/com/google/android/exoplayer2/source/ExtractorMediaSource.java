/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.ExtractorMediaSource (not
 * served): progressive media (an MP4 file) read through a data source. Loading reads the whole
 * stream (so a caching data source fills its cache) and takes duration, size and rotation from
 * the MP4 header; other containers fail with UnrecognizedInputFormatException.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InterruptedIOException;

public class ExtractorMediaSource implements MediaSource {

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

        /**
         * The extractors factory set above is not passed on, so this stub reads only MP4;
         * ExoPlayer's factory hands it to the source, and its default extractors also read other
         * containers.
         */
        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }

    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;

    protected ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public MediaInfo load(LoadControl loadControl) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        Mp4Probe probe = new Mp4Probe();
        MediaInfo info = new MediaInfo();
        byte[] buffer = new byte[16 * 1024];
        try {
            dataSource.open(new DataSpec(uri));
            int n;
            while ((n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                if (n > 0) {
                    probe.feed(buffer, 0, n);
                    info.bytesLoaded += n;
                }
                waitForLoadControl(loadControl);
            }
        } finally {
            dataSource.close();
        }
        // ExoPlayer sniffs the first bytes and fails before loading more, but this stub reads the
        // whole stream before it checks the format.
        if (!probe.isMp4()) {
            throw new UnrecognizedInputFormatException("None of the available extractors could read the stream.", uri);
        }
        info.durationMs = probe.durationMs;
        info.width = probe.width;
        info.height = probe.height;
        info.rotationDegrees = probe.rotation;
        if (probe.width > 0) {
            info.videoFormats.add(new Format("0", null, "video/mp4", Format.NO_VALUE, probe.width, probe.height, Format.NO_VALUE));
        }
        return info;
    }

    static void waitForLoadControl(LoadControl loadControl) throws InterruptedIOException {
        while (loadControl != null && !loadControl.shouldContinueLoading(0, 1f)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
    }
}
