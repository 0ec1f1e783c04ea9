/*
 * Collects one event as string fields, stamped with its creation time and the custom event id
 * unless a subclass or caller sets another. build() returns a copy of these fields, with the free
 * properties added as one JSON text under customData.
 */
package com.dw.loghub.builder;

import android.text.TextUtils;

import com.dw.loghub.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one event map for the log hub. Fixed fields go into map; free properties are sent
 * together as one JSON text under "customData".
 */
public class QbbBaseHitBuilder {
    public static final String EVENT_ID_PAGE = "2001";
    public static final String EVENT_ID_NET = "6001";
    public static final String EVENT_ID_CUSTOM = "19999";

    protected HashMap<String, String> map;
    protected HashMap<String, String> properties = new HashMap<>();

    public QbbBaseHitBuilder() {
        map = new HashMap<>();
        // The timestamp is taken when the builder is made, not when build() runs.
        map.put("local_timestamp", String.valueOf(System.currentTimeMillis()));
        eventId(EVENT_ID_CUSTOM);
    }

    public QbbBaseHitBuilder eventId(String id) {
        // Null or empty ids are ignored, so the id already set stays.
        if (map != null && !TextUtils.isEmpty(id)) {
            map.put("event_id", id);
        }
        return this;
    }

    public QbbBaseHitBuilder eventPage(String page) {
        map.put("page", page);
        return this;
    }

    public QbbBaseHitBuilder customLabel(String label) {
        map.put("label", label);
        return this;
    }

    public QbbBaseHitBuilder properties(Map<String, String> params) {
        if (params != null) {
            properties.putAll(params);
        }
        return this;
    }

    public QbbBaseHitBuilder property(String key, String value) {
        if (key != null) {
            properties.put(key, value);
        }
        return this;
    }

    public HashMap<String, String> build() {
        // A copy, so later changes to the builder don't reach a hit that was already built.
        HashMap<String, String> hit = new HashMap<>(map);
        if (!properties.isEmpty()) {
            // Written last, so it replaces any customData key put into map directly.
            hit.put("customData", GsonUtil.createGson().toJson(properties));
        }
        return hit;
    }
}
