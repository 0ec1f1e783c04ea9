/*
 * Reads and writes the cache index file, which maps each content key to a small integer id and a
 * known total length. BTSimpleCache loads it once at start, before the span files are scanned,
 * because a span file name carries only the id. getOrAdd gives new keys ids, and fromFile looks
 * keys up again through getKeyForId. The file is rewritten whole from the key map each time it is
 * stored.
 */
package com.dw.player.cache;

import com.google.android.exoplayer2.C;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * BTSimpleCache's index ("cached_content_index.exi" in the cache folder): each key's id and
 * length, one "id&lt;TAB&gt;length&lt;TAB&gt;key" line per key.
 */
final class BTCachedContentIndex {
    private static final String FILE_NAME = "cached_content_index.exi";

    private final File file;
    /**
     * The two maps hold the same pairs from opposite sides, and every add and remove below updates
     * both, so an id never points to a dropped key.
     */
    private final Map<String, BTCachedContent> byKey = new HashMap<>();
    private final Map<Integer, String> keyById = new HashMap<>();

    BTCachedContentIndex(File dir) {
        file = new File(dir, FILE_NAME);
    }

    static boolean isIndexFile(String name) {
        return FILE_NAME.equals(name);
    }

    void load() {
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                // A limit of 3 keeps any tab inside the key as part of the key, and lines with
                // fewer than three fields are skipped.
                String[] parts = line.split("\t", 3);
                if (parts.length == 3) {
                    BTCachedContent content = new BTCachedContent(Integer.parseInt(parts[0]), parts[2]);
                    content.length = Long.parseLong(parts[1]);
                    byKey.put(content.key, content);
                    keyById.put(content.id, content.key);
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A bad number drops the whole index, not just one line. Span files whose ids then
            // have no key are deleted by the cache's scan.
            byKey.clear();
            keyById.clear();
        }
    }

    void store() throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (BTCachedContent c : byKey.values()) {
                w.write(c.id + "\t" + c.length + "\t" + c.key + "\n");
            }
        }
    }

    BTCachedContent get(String key) {
        return byKey.get(key);
    }

    BTCachedContent getOrAdd(String key) {
        BTCachedContent content = byKey.get(key);
        if (content == null) {
            // This takes the smallest free id: with 0, 1 and 3 in use the new key gets 2.
            int id = 0;
            while (keyById.containsKey(id)) {
                id++;
            }
            content = new BTCachedContent(id, key);
            byKey.put(key, content);
            keyById.put(id, key);
        }
        return content;
    }

    String getKeyForId(int id) {
        return keyById.get(id);
    }

    Iterable<BTCachedContent> getAll() {
        return byKey.values();
    }

    /** Drops keys that have neither spans nor a known length. */
    void removeEmpty() {
        // The loop runs over an array copy, so removing from byKey inside it does not break the
        // iteration.
        for (BTCachedContent c : byKey.values().toArray(new BTCachedContent[0])) {
            if (c.getSpans().isEmpty() && c.length == C.LENGTH_UNSET) {
                byKey.remove(c.key);
                keyById.remove(c.id);
            }
        }
    }
}
