/*
 * Builds the Gson used for requests and responses, with one adapter registered for java.util.Date.
 * DateAdapter does both directions, and its deserialize tries each accepted date form in turn
 * until one parses.
 */
package com.dw.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Gson used for requests and responses. A java.util.Date (e.g. CommonRes.serverTime) is
 * written as milliseconds since 1970 and read from milliseconds (number or numeric text) or from
 * ISO-8601 text such as "2023-11-14T22:13:20.000Z".
 */
public class GsonUtil {
    private static final String[] ISO_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateAdapter())
                .create();
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsString works for a JSON number too, so 1700000000000 and "1700000000000" both
            // reach Long.parseLong as the same text.
            String text = json.getAsString();
            try {
                return new Date(Long.parseLong(text));
            } catch (NumberFormatException e) {
                // not milliseconds: ISO-8601 text
            }
            // The pattern with milliseconds is tried first. Text without fractional seconds, such
            // as "2023-11-14T22:13:20+08:00", fails it and is parsed by the second pattern.
            for (String pattern : ISO_FORMATS) {
                // A new formatter is made on every attempt because SimpleDateFormat keeps parse
                // state and must not be shared between threads.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(text);
                } catch (ParseException e) {
                    // try the next form
                }
            }
            // This is reached only when the text is not a whole long and matches neither pattern.
            throw new JsonParseException("not a date: " + text);
        }
    }
}
