/*
 * Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.SimpleExoPlayer (not served): a plain
 * player with one built-in renderer. prepare loads the media source on a background thread
 * (BUFFERING), then the player is READY with the duration, video size and tracks the source found
 * (or IDLE with the source's error). While READY and playWhenReady the position runs with the
 * clock; at the duration the player ENDS, or starts the next round of a looping source. Events go
 * to the listeners on the player's looper. Nothing is decoded or drawn.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.source.MediaInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();

    private MediaSource mediaSource;
    private MediaInfo media;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private ExoPlaybackException playbackError;
    private long basePositionMs;
    private long clockStartMs = -1;
    private int roundsLeft;
    private float volume = 1f;
    private View surface;
    private int generation;
    private Thread loader;
    private boolean released;

    private final Runnable endOfRound = new Runnable() {
        @Override
        public void run() {
            onEndOfRound();
        }
    };

    SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
    }

    public void addListener(Player.EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.addIfAbsent(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        setSurface(surfaceView);
    }

    public void setVideoTextureView(TextureView textureView) {
        setSurface(textureView);
    }

    private void setSurface(View view) {
        surface = view;
        if (view != null && media != null && media.width > 0) {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                for (VideoListener l : videoListeners) {
                    l.onSurfaceSizeChanged(view.getWidth(), view.getHeight());
                }
            }
            // Reports a first frame as soon as a surface is set, though nothing is drawn;
            // ExoPlayer reports it only after its video renderer has rendered one.
            for (VideoListener l : videoListeners) {
                l.onRenderedFirstFrame();
            }
        }
    }

    public void prepare(MediaSource source) {
        prepare(source, true);
    }

    private void prepare(final MediaSource source, boolean resetPosition) {
        if (released || source == null) {
            return;
        }
        cancelLoading();
        mediaSource = source;
        media = null;
        playbackError = null;
        if (resetPosition) {
            basePositionMs = 0;
        }
        clockStartMs = -1;
        setState(STATE_BUFFERING);
        final int gen = generation;
        loader = new Thread("StandInExoPlayer:Loader") {
            @Override
            public void run() {
                MediaInfo info = null;
                IOException error = null;
                try {
                    info = source.load(loadControl);
                } catch (IOException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new IOException(e);
                }
                final MediaInfo loaded = info;
                final IOException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation || released) {
                            return;
                        }
                        if (failure != null) {
                            onLoadError(failure);
                        } else {
                            onLoaded(loaded);
                        }
                    }
                });
            }
        };
        loader.start();
    }

    private void onLoaded(MediaInfo info) {
        media = info;
        roundsLeft = info.rounds;
        TrackGroupArray groups = info.videoFormats.isEmpty() ? TrackGroupArray.EMPTY
                : new TrackGroupArray(new TrackGroup(info.videoFormats.toArray(new Format[0])));
        if (trackSelector instanceof MappingTrackSelector) {
            ((MappingTrackSelector) trackSelector).setCurrentMappedTrackInfo(new MappingTrackSelector.MappedTrackInfo(
                    new int[]{C.TRACK_TYPE_VIDEO}, new TrackGroupArray[]{groups}));
        }
        for (Player.EventListener l : listeners) {
            // Listeners always get an empty selection array here, while ExoPlayer passes the
            // selections its track selector made.
            l.onTracksChanged(groups, new TrackSelectionArray());
        }
        if (info.width > 0 && info.height > 0) {
            for (VideoListener l : videoListeners) {
                l.onVideoSizeChanged(info.width, info.height, info.rotationDegrees, info.pixelWidthHeightRatio);
            }
        }
        if (info.durationMs != C.TIME_UNSET && basePositionMs > info.durationMs) {
            basePositionMs = info.durationMs;
        }
        setState(STATE_READY);
        if (surface != null && info.width > 0) {
            // As in setSurface, the first frame is reported without any rendering, unlike
            // ExoPlayer, which waits for a decoded frame to reach the surface.
            for (VideoListener l : videoListeners) {
                l.onRenderedFirstFrame();
            }
        }
    }

    private void onLoadError(IOException error) {
        playbackError = ExoPlaybackException.createForSource(error);
        for (Player.EventListener l : listeners) {
            l.onPlayerError(playbackError);
        }
        setState(STATE_IDLE);
    }

    /** Re-prepares the last source at the current position after an error or stop. */
    public void retry() {
        if (mediaSource != null && state == STATE_IDLE) {
            prepare(mediaSource, false);
        }
    }

    public void stop(boolean reset) {
        if (released) {
            return;
        }
        basePositionMs = getCurrentPosition();
        cancelLoading();
        playbackError = null;
        if (reset) {
            mediaSource = null;
            media = null;
            basePositionMs = 0;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        cancelLoading();
        released = true;
        listeners.clear();
        videoListeners.clear();
        state = STATE_IDLE;
    }

    private void cancelLoading() {
        generation++;
        handler.removeCallbacks(endOfRound);
        clockStartMs = -1;
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePositionMs = getCurrentPosition();
        clockStartMs = -1;
        this.playWhenReady = playWhenReady;
        updateClock();
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public ExoPlaybackException getPlaybackError() {
        return playbackError;
    }

    public void seekTo(long positionMs) {
        long duration = getDuration();
        basePositionMs = Math.max(0, duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration));
        clockStartMs = -1;
        if (state == STATE_ENDED) {
            roundsLeft = Math.max(roundsLeft, 1);
            setState(STATE_READY);
        } else {
            updateClock();
        }
        // Both seek events fire synchronously inside seekTo, while ExoPlayer delivers them later,
        // once its playback thread has handled the seek.
        for (Player.EventListener l : listeners) {
            l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        for (Player.EventListener l : listeners) {
            l.onSeekProcessed();
        }
    }

    public long getDuration() {
        return media == null ? C.TIME_UNSET : media.durationMs;
    }

    public long getCurrentPosition() {
        long position = basePositionMs;
        if (clockStartMs >= 0) {
            // The position comes only from the uptime clock since play started, while ExoPlayer
            // takes it from the media clock of its renderers.
            position += SystemClock.uptimeMillis() - clockStartMs;
        }
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    public long getContentBufferedPosition() {
        if (media == null) {
            return 0;
        }
        // Once loaded, the whole duration counts as buffered, while ExoPlayer reports how far it
        // has actually loaded.
        return media.durationMs == C.TIME_UNSET ? getCurrentPosition() : media.durationMs;
    }

    public int getBufferedPercentage() {
        // A fixed 100 once media is loaded, unlike ExoPlayer, which derives the percentage from
        // the buffered position and the duration.
        return media == null ? 0 : 100;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        // Only stores the value, since nothing plays sound here; ExoPlayer passes it on to its
        // audio renderers.
        this.volume = volume;
    }

    private void setState(int newState) {
        state = newState;
        updateClock();
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    /** Runs the clock while READY and playing; schedules the end of the round. */
    private void updateClock() {
        handler.removeCallbacks(endOfRound);
        boolean running = state == STATE_READY && playWhenReady;
        if (!running) {
            if (clockStartMs >= 0) {
                basePositionMs += SystemClock.uptimeMillis() - clockStartMs;
                clockStartMs = -1;
            }
            return;
        }
        if (clockStartMs < 0) {
            clockStartMs = SystemClock.uptimeMillis();
        }
        long duration = getDuration();
        if (duration != C.TIME_UNSET) {
            handler.postDelayed(endOfRound, Math.max(0, duration - getCurrentPosition()));
        }
    }

    private void onEndOfRound() {
        if (state != STATE_READY || !playWhenReady) {
            return;
        }
        if (roundsLeft == Integer.MAX_VALUE || --roundsLeft > 0) {
            basePositionMs = 0;
            clockStartMs = -1;
            updateClock();
            for (Player.EventListener l : listeners) {
                l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            }
            return;
        }
        basePositionMs = getDuration();
        clockStartMs = -1;
        setState(STATE_ENDED);
    }
}
