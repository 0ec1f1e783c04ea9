/*
 * Static helpers that sort URIs and path strings into local and file kinds and turn absolute or
 * scheme-less paths into file URIs. Strings beginning with a slash, and strings that parse with no
 * scheme, are treated as file paths.
 */
package com.dw.core.utils;

import android.net.Uri;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

public class UriUtils {
    public static boolean isLocalUri(Uri uri) {
        // file, android.resource and content count as local. http, https and any other scheme do
        // not.
        return (uri != null &&
                ("file".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme()) || "content".equals(uri.getScheme())));
    }

    /**
     * True for an android.resource uri (an image from the app's own resources).
     */
    public static boolean isResourceUri(Uri uri) {
        return uri != null && "android.resource".equals(uri.getScheme());
    }

    public static boolean isFileUri(Uri fileUri) {
        if (fileUri == null) {
            return false;
        }
        return isFileUri(fileUri.toString());
    }

    public static boolean isFileUri(String uriOrAbsPath) {
        if (TextUtils.isEmpty(uriOrAbsPath)) {
            return false;
        }
        // A leading slash is taken as an absolute path without parsing. Otherwise a string with no
        // scheme, such as images/a.jpg, also counts as a file.
        if (uriOrAbsPath.startsWith("/")) {
            return true;
        }
        Uri uri = Uri.parse(uriOrAbsPath);
        String schema = uri.getScheme();
        return (schema == null || "file".equals(schema));
    }

    @Nullable
    public static Uri parseUri(String uriOfAbsPath) {
        if (TextUtils.isEmpty(uriOfAbsPath)) {
            return null;
        }
        Uri uri;
        if (uriOfAbsPath.startsWith("/")) {
            uri = toFileUri(uriOfAbsPath);
        } else {
            uri = Uri.parse(uriOfAbsPath);
            if (uri.getScheme() == null) {
                uri = toFileUri(uriOfAbsPath);
            }
        }

        return uri;
    }

    public static Uri toFileUri(String pathOrUri) {
        return Uri.fromFile(new File(pathOrUri));
    }
}
