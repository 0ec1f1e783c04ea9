/*
 * Plain stand-in for the native media engine's (ffmpeg wrapper) video joiner, which is not
 * available. concat joins the recorded segments, in order, into the output file (their bytes one
 * after the other; the engine's remuxing, creation-time tag and rotation tag are not made) and
 * reports each joined segment to {@link #sCallback}. It returns 0 on success and -1 when a segment
 * is missing or a file cannot be read or written (the partial output is then deleted).
 */
package com.dw.ffwrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class TFFWrapper {

    /** Progress of the engine: type 1 = segment joined, extra1 = segments done, extra2 = total. */
    public interface TCallback {
        int onNotifyCallback(int type, int extra1, int extra2);
    }

    public static TCallback sCallback;

    public int concat(List<String> parts, String createTime, int rotation, String outFile) {
        if (parts == null || parts.isEmpty() || outFile == null) {
            return -1;
        }
        File out = new File(outFile);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream os = new FileOutputStream(out)) {
            for (int i = 0; i < parts.size(); i++) {
                File part = new File(parts.get(i));
                if (!part.isFile()) {
                    throw new IOException("missing segment " + part);
                }
                try (InputStream is = new FileInputStream(part)) {
                    int n;
                    while ((n = is.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
                TCallback callback = sCallback;
                if (callback != null) {
                    callback.onNotifyCallback(1, i + 1, parts.size());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            out.delete();
            return -1;
        }
        return 0;
    }
}
