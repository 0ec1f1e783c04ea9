package com.dw.edu.maths.baselibrary.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson for the server protocol and for local caches. A java.util.Date travels as ISO-8601 UTC text,
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (e.g. "serverTime":"2024-05-01T08:30:00.000Z"); a JSON number is
 * read as milliseconds since the epoch.
 */
public class GsonUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static final TypeAdapter<Date> DATE_ADAPTER = new DateAdapter().nullSafe();

    /**
     * For requests and responses. HTML characters stay as they are, so urls keep their "&" and "=".
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, DATE_ADAPTER)
                .disableHtmlEscaping()
                .create();
    }

    /**
     * For values kept on the device (preferences, database rows).
     */
    public static Gson createSimpleGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, DATE_ADAPTER)
                .create();
    }

    private static class DateAdapter extends TypeAdapter<Date> {
        private static SimpleDateFormat format() {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(format().format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            String text = in.nextString();
            try {
                return format().parse(text);
            } catch (ParseException e) {
                throw new IOException("not a date: " + text, e);
            }
        }
    }
}
