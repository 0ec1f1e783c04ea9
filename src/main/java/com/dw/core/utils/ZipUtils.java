/*
 * Extracts a zip archive into a folder, entry by entry. Each entry's resolved path is checked
 * against the target folder before anything is written.
 */
package com.dw.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Extracts every entry of zipFile under outPath, creating folders as needed.
     */
    public static void unZipFolder(File zipFile, String outPath) throws IOException {
        File outDir = new File(outPath);
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // One buffer is reused to copy every entry.
            byte[] buffer = new byte[8192];
            // Canonical paths resolve ".." and symbolic links, so the comparison below is made on
            // real locations.
            String outRoot = outDir.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // An entry named "../a.txt" resolves outside outRoot and throws. Entries already
                // extracted stay on disk. Adding the separator stops a sibling folder such as
                // "/out2" from matching the root "/out".
                if (!targetPath.equals(outRoot) && !targetPath.startsWith(outRoot + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may list a file without a
                // directory entry for its folder.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Both streams are closed for each entry, even when copying fails partway.
                    CommUtils.closeSilently(out);
                    CommUtils.closeSilently(in);
                }
            }
        } finally {
            zip.close();
        }
    }
}
