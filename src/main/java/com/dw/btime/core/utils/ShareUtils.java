/*
 * Starts the system share chooser for plain text, a single file or URI, or several URIs. Each
 * public entry point builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent with a MIME type and
 * hands it to shareTo, which wraps it in a chooser and launches it. shareFile works out its MIME
 * type by reading the file's media metadata in getMimeType.
 */
package com.dw.btime.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareUtils {
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");

        shareTo(context, intent);
    }

    public static void shareFile(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        String shareMimeType = getMimeType(file.getAbsolutePath());
        shareUri(context, shareMimeType, uri);
    }

    /**
     * The caller supplies the MIME type, so the chooser only lists apps that accept that type for
     * the single EXTRA_STREAM item.
     */
    public static void shareUri(Context context, String mimeType, Uri uri) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(mimeType);

        shareTo(context, shareIntent);
    }

    public static void shareUris(Context context, String mimeType, Uri... uris) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        List<Uri> list = Arrays.asList(uris);
        // The extra needs an ArrayList, so the fixed-size list over the varargs array is copied
        // into one.
        ArrayList<Uri> mList = new ArrayList<>(list);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mList);
        shareIntent.setType(mimeType);

        shareTo(context, shareIntent);
    }

    public static void shareTo(Context context, Intent intent) {
        Intent chooserIntent = Intent.createChooser(intent, "Share");

        // Only Activity and Application contexts launch anything, so a Service or other context
        // returns silently without showing a chooser.
        if (context instanceof Activity) {
            context.startActivity(chooserIntent);
        } else if (context instanceof Application) {
            // Outside an activity there is no task to start into, so NEW_TASK is set before
            // launching from the application context.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(chooserIntent);
        }
    }

    public static String getMimeType(String path) {
        // Stays "text/plain" when the path is null or the retriever throws, for example on a file
        // that is not media.
        String ext = "text/plain";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (path != null) {
            try {
                retriever.setDataSource(path);
                // On success this replaces the default with whatever the retriever reports for the
                // MIME key.
                ext = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException e) {
            }
        }
        try {
            // Release runs on both paths, and any failure while releasing is ignored so the
            // computed type is still returned.
            retriever.release();
        } catch (Exception e) {
        }
        return ext;
    }
}
