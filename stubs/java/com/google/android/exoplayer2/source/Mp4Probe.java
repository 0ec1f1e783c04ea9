/*
 * Part of the ExoPlayer 2.9 stand-in (not served): reads an MP4 (ISO BMFF) stream as it passes,
 * keeping only the movie box, from which it takes the duration (mvhd) and the video track's size
 * and rotation (tkhd). A stream whose first box is not ftyp or moov is not MP4.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

final class Mp4Probe {
    private static final int MAX_MOOV = 16 * 1024 * 1024;

    private final byte[] header = new byte[16];
    private int headerFill;
    private long boxRemaining;
    private boolean inMoov;
    private final ByteArrayOutputStream moov = new ByteArrayOutputStream();
    private boolean first = true;
    private boolean notMp4;
    private boolean sawMoov;

    long durationMs = C.TIME_UNSET;
    int width;
    int height;
    int rotation;

    void feed(byte[] data, int offset, int length) {
        int i = offset;
        int end = offset + length;
        while (i < end && !notMp4) {
            if (boxRemaining > 0) {
                int n = (int) Math.min(boxRemaining, end - i);
                if (inMoov) {
                    moov.write(data, i, n);
                }
                boxRemaining -= n;
                i += n;
                if (boxRemaining == 0 && inMoov) {
                    parseMoov(moov.toByteArray());
                    inMoov = false;
                }
                continue;
            }
            header[headerFill++] = data[i++];
            if (headerFill == 8) {
                long size = ByteBuffer.wrap(header, 0, 4).getInt() & 0xffffffffL;
                String type = new String(header, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                if (first) {
                    first = false;
                    if (!"ftyp".equals(type) && !"moov".equals(type)) {
                        notMp4 = true;
                        return;
                    }
                }
                if (size == 1) {
                    continue;
                }
                startBox(type, size == 0 ? Long.MAX_VALUE : size - 8);
            } else if (headerFill == 16) {
                long size = ByteBuffer.wrap(header, 8, 8).getLong();
                String type = new String(header, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                startBox(type, size - 16);
            }
        }
    }

    private void startBox(String type, long bodySize) {
        headerFill = 0;
        boxRemaining = Math.max(0, bodySize);
        inMoov = "moov".equals(type) && bodySize <= MAX_MOOV;
        if (inMoov) {
            sawMoov = true;
            moov.reset();
            if (bodySize == 0) {
                inMoov = false;
            }
        }
    }

    boolean isMp4() {
        return !notMp4 && !first;
    }

    boolean hasMovie() {
        return sawMoov;
    }

    private void parseMoov(byte[] body) {
        ByteBuffer b = ByteBuffer.wrap(body);
        while (b.remaining() >= 8) {
            int start = b.position();
            long size = b.getInt() & 0xffffffffL;
            String type = fourcc(b);
            if (size < 8 || start + size > body.length) {
                return;
            }
            if ("mvhd".equals(type)) {
                int version = b.get() & 0xff;
                b.position(b.position() + 3);
                long timescale;
                long duration;
                if (version == 1) {
                    b.position(b.position() + 16);
                    timescale = b.getInt() & 0xffffffffL;
                    duration = b.getLong();
                } else {
                    b.position(b.position() + 8);
                    timescale = b.getInt() & 0xffffffffL;
                    duration = b.getInt() & 0xffffffffL;
                }
                if (timescale > 0) {
                    durationMs = duration * 1000 / timescale;
                }
            } else if ("trak".equals(type)) {
                parseTrak(body, start + 8, (int) (start + size));
            }
            b.position((int) (start + size));
        }
    }

    private void parseTrak(byte[] body, int from, int to) {
        ByteBuffer b = ByteBuffer.wrap(body, from, to - from);
        while (b.position() + 8 <= to) {
            int start = b.position();
            long size = b.getInt() & 0xffffffffL;
            String type = fourcc(b);
            if (size < 8 || start + size > to) {
                return;
            }
            if ("tkhd".equals(type)) {
                int version = b.get() & 0xff;
                b.position(b.position() + 3 + (version == 1 ? 32 : 20) + 16);
                int a = b.getInt();
                int bb = b.getInt();
                b.position(b.position() + 4 + 24);
                int w = b.getInt() >>> 16;
                int h = b.getInt() >>> 16;
                if (w > 0 && h > 0 && width == 0) {
                    width = w;
                    height = h;
                    if (a == 0 && bb == 0x10000) {
                        rotation = 90;
                    } else if (a == 0 && bb == -0x10000) {
                        rotation = 270;
                    } else if (a == -0x10000) {
                        rotation = 180;
                    }
                }
            }
            b.position((int) (start + size));
        }
    }

    private static String fourcc(ByteBuffer b) {
        byte[] t = new byte[4];
        b.get(t);
        return new String(t, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
