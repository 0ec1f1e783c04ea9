package com.dw.loghub.builder;

/**
 * A page view: the page, the page before it and the time spent on it.
 */
public class QbbPageHitBuilder extends QbbBaseHitBuilder {

    public QbbPageHitBuilder(String page) {
        eventId(EVENT_ID_PAGE);
        eventPage(page);
    }

    public QbbPageHitBuilder referPageName(String referPageName) {
        map.put("refer_page", referPageName);
        return this;
    }

    public QbbPageHitBuilder duration(long duration) {
        map.put("duration", String.valueOf(duration));
        return this;
    }
}
