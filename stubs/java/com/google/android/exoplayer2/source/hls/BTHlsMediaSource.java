/*
 * Stands in for the app maker's BTHlsMediaSource, an HLS media source they built inside ExoPlayer
 * 2.9's hls package (neither is available). It reads the playlist through the data source: a
 * master playlist's variants (#EXT-X-STREAM-INF RESOLUTION, BANDWIDTH, FRAME-RATE) become the
 * video formats (definitions); a media playlist's #EXTINF durations add up to the duration.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.MediaInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BTHlsMediaSource implements MediaSource {
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
    private static final Pattern FRAME_RATE = Pattern.compile("FRAME-RATE=([\\d.]+)");

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public BTHlsMediaSource createMediaSource(Uri uri) {
            return new BTHlsMediaSource(uri, dataSourceFactory);
        }
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private BTHlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public MediaInfo load(LoadControl loadControl) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        try {
            dataSource.open(new DataSpec(uri));
            int n;
            while ((n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            dataSource.close();
        }
        String playlist = new String(out.toByteArray(), StandardCharsets.UTF_8);
        if (!playlist.startsWith("#EXTM3U")) {
            throw new ParserException("Input does not start with the #EXTM3U header.");
        }
        MediaInfo info = new MediaInfo();
        info.bytesLoaded = out.size();
        double seconds = 0;
        boolean media = false;
        int variant = 0;
        for (String line : playlist.split("\\r?\\n")) {
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Matcher r = RESOLUTION.matcher(line);
                Matcher b = BANDWIDTH.matcher(line);
                Matcher f = FRAME_RATE.matcher(line);
                int w = r.find() ? Integer.parseInt(r.group(1)) : Format.NO_VALUE;
                int h = w != Format.NO_VALUE ? Integer.parseInt(r.group(2)) : Format.NO_VALUE;
                info.videoFormats.add(new Format(String.valueOf(variant++), null, "video/avc",
                        b.find() ? Integer.parseInt(b.group(1)) : Format.NO_VALUE, w, h,
                        f.find() ? Float.parseFloat(f.group(1)) : Format.NO_VALUE));
            } else if (line.startsWith("#EXTINF:")) {
                media = true;
                String value = line.substring(8);
                int comma = value.indexOf(',');
                seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
            }
        }
        info.durationMs = media ? (long) (seconds * 1000) : C.TIME_UNSET;
        if (!info.videoFormats.isEmpty()) {
            Format best = info.videoFormats.get(info.videoFormats.size() - 1);
            info.width = Math.max(best.width, 0);
            info.height = Math.max(best.height, 0);
        }
        return info;
    }
}
