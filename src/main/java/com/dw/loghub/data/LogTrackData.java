package com.dw.loghub.data;

/**
 * Upload request body: the gzip+Base64 text of one batch.
 */
public class LogTrackData {
    public String data;
}
