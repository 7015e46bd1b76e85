/*
 * Immutable key/value pair. Both parts are kept exactly as given, with no escaping and no null
 * checks.
 */
package com.evtator.stomplib.dto;

/**
 * One header line of a STOMP frame, "key:value".
 */
public class StompHeader {
    private final String mKey;
    private final String mValue;

    public StompHeader(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
