/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.trackselection.DefaultTrackSelector
 * (not served): the limits (size, frame rate, bit rate) that the chosen video format must keep.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class Parameters {
        public static final Parameters DEFAULT = new Parameters(Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MAX_VALUE, Integer.MAX_VALUE);

        public final int maxVideoWidth;
        public final int maxVideoHeight;
        public final int maxVideoFrameRate;
        public final int maxVideoBitrate;

        Parameters(int maxVideoWidth, int maxVideoHeight, int maxVideoFrameRate, int maxVideoBitrate) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            this.maxVideoFrameRate = maxVideoFrameRate;
            this.maxVideoBitrate = maxVideoBitrate;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        private int maxVideoWidth;
        private int maxVideoHeight;
        private int maxVideoFrameRate;
        private int maxVideoBitrate;

        private ParametersBuilder(Parameters p) {
            maxVideoWidth = p.maxVideoWidth;
            maxVideoHeight = p.maxVideoHeight;
            maxVideoFrameRate = p.maxVideoFrameRate;
            maxVideoBitrate = p.maxVideoBitrate;
        }

        public ParametersBuilder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            return this;
        }

        public ParametersBuilder setMaxVideoFrameRate(int maxVideoFrameRate) {
            this.maxVideoFrameRate = maxVideoFrameRate;
            return this;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public Parameters build() {
            return new Parameters(maxVideoWidth, maxVideoHeight, maxVideoFrameRate, maxVideoBitrate);
        }
    }

    private volatile Parameters parameters = Parameters.DEFAULT;

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Here the new parameters are only stored; ExoPlayer's selector also rejects null and, when
     * they differ from the old ones, invalidates so that tracks are selected again.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }
}
