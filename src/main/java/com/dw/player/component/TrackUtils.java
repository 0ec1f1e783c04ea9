/*
 * Lists the video formats the track selector has mapped for one video and finds the one its limits
 * would play. getVideoDefinitionList flattens every video renderer's groups into one list.
 * getCurrentFormatIndex then picks the largest picture in that same list that stays within the
 * selector's size, frame rate and bit rate limits.
 */
package com.dw.player.component;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The definitions (video formats) of one video as the track selector maps them, and which one the
 * selector's limits pick: the largest that keeps within the maximum size, frame rate and bit rate.
 */
public class TrackUtils {
    private final Uri mUri;
    private final DefaultTrackSelector mSelector;

    public TrackUtils(Uri uri, DefaultTrackSelector selector) {
        mUri = uri;
        mSelector = selector;
    }

    public boolean videoEqual(Uri uri) {
        return mUri == null ? uri == null : mUri.equals(uri);
    }

    public List<Format> getVideoDefinitionList() {
        List<Format> formats = new ArrayList<>();
        // The list is empty when there is no selector or no mapped track info yet.
        MappingTrackSelector.MappedTrackInfo info = mSelector == null ? null : mSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            return formats;
        }
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (info.getRendererType(i) != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            TrackGroupArray groups = info.getTrackGroups(i);
            // Formats are added in renderer, group, format order, and getCurrentFormatIndex
            // returns indexes into this same order.
            for (int g = 0; g < groups.length; g++) {
                TrackGroup group = groups.get(g);
                for (int f = 0; f < group.length; f++) {
                    formats.add(group.getFormat(f));
                }
            }
        }
        return formats;
    }

    /** Index in getVideoDefinitionList of the format in use; -1 when there is none. */
    public int getCurrentFormatIndex() {
        List<Format> formats = getVideoDefinitionList();
        DefaultTrackSelector.Parameters p = mSelector.getParameters();
        int best = -1;
        long bestPixels = -1;
        for (int i = 0; i < formats.size(); i++) {
            Format f = formats.get(i);
            // A frame rate or bit rate of zero or less counts as unknown and does not exclude the
            // format.
            if (f.width > p.maxVideoWidth || f.height > p.maxVideoHeight
                    || (f.frameRate > 0 && f.frameRate > p.maxVideoFrameRate)
                    || (f.bitrate > 0 && f.bitrate > p.maxVideoBitrate)) {
                continue;
            }
            // The product is taken as a long so it cannot overflow. With limits of 1280x720 and
            // the formats 1920x1080, 1280x720 and 854x480, the result is index 1. On equal pixel
            // counts the earlier format is kept.
            long pixels = (long) f.width * f.height;
            if (pixels > bestPixels) {
                best = i;
                bestPixels = pixels;
            }
        }
        return best;
    }
}
