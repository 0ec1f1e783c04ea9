/*
 * Writes a minimal MP4 of four top-level boxes: ftyp, a moov with mvhd and one trak holding only a
 * tkhd, and a 256-byte zeroed mdat with no samples.
 */
package com.dw.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A short MP4 file for the player tests: the boxes a player reads first (ftyp, and a moov with the
 * movie header and one video track header) for the given length and size.
 */
public final class Mp4Files {
    private Mp4Files() {
    }

    public static File write(File file, long durationMs, int width, int height) throws IOException {
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        // Version and flags, creation and modification times are all 0, then a timescale of 1000
        // so the duration counts milliseconds; the rest of the 100-byte body stays zero.
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs);
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        // Track id 1 and the duration, then layer, group and volume at 0, the identity matrix in
        // fixed point (0x10000 is 1.0 in 16.16, 0x40000000 is 1.0 in 2.30), and width and height
        // as 16.16 values, hence the shift: 640 becomes 0x02800000.
        tkhd.putInt(0).putInt(0).putInt(0).putInt(1).putInt(0).putInt((int) durationMs).putLong(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000)
                .putInt(width << 16).putInt(height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.array()));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.array()), trak));
        byte[] ftyp = box("ftyp", "isom\0\0\0\0isommp41".getBytes(StandardCharsets.ISO_8859_1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
            out.write(moov);
            out.write(box("mdat", new byte[256]));
        }
        return file;
    }

    private static byte[] box(String type, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(8 + body.length);
        // Size comes first, big-endian and counting the 8-byte header: an 84-byte tkhd body gives
        // a box of 92.
        b.putInt(8 + body.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(body);
        return b.array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }
}
