/*
 * Stands in for com.dw.router.obj.RouteUrl of the maker's router library (not available): a route
 * address "<scheme><host>/<path>" (e.g. qbb6url://main/mainTab) plus the extras the target reads.
 */
package com.dw.router.obj;

import android.os.Bundle;

import java.io.Serializable;

public class RouteUrl {
    private final String scheme;
    private final String host;
    private final String path;
    private final Bundle extras;

    private RouteUrl(Builder builder) {
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.path = builder.path;
        this.extras = builder.extras;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    /** The path with a single leading "/", whether or not the caller wrote one. */
    public String getPath() {
        if (path == null) {
            return "/";
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    public Bundle getExtras() {
        return extras;
    }

    /** e.g. "qbb6url://main/mainTab"; without scheme or host just the path. */
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        if (scheme != null) {
            sb.append(scheme.endsWith("://") ? scheme : scheme + "://");
        }
        if (host != null) {
            sb.append(host);
        }
        sb.append(getPath());
        return sb.toString();
    }

    public static class Builder {
        private String scheme;
        private String host;
        private String path;
        private final Bundle extras = new Bundle();

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder withString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Builder withInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public Builder withLong(String key, Long value) {
            if (value != null) {
                extras.putLong(key, value);
            }
            return this;
        }

        public Builder withBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Builder withSerializable(String key, Serializable value) {
            extras.putSerializable(key, value);
            return this;
        }

        public RouteUrl build() {
            return new RouteUrl(this);
        }
    }
}
