package com.dw.loghub.builder;

/**
 * A custom event: page, label and properties set by the caller.
 */
public class QbbCustomHitBuilder extends QbbBaseHitBuilder {

    public QbbCustomHitBuilder() {
        eventId(EVENT_ID_CUSTOM);
    }
}
