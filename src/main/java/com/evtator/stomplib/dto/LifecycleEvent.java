/*
 * Immutable pair of a connection-change kind and an optional exception. The one-argument
 * constructor leaves the exception null, so getException returns non-null only when a caller
 * passed one.
 */
package com.evtator.stomplib.dto;

/**
 * A change of the STOMP connection: opened (the server answered CONNECTED), closed, failed, or
 * the server's heart-beats stopped.
 */
public class LifecycleEvent {
    public enum Type {
        OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT
    }

    private final Type mType;
    private final Exception mException;

    public LifecycleEvent(Type type) {
        this(type, null);
    }

    public LifecycleEvent(Type type, Exception exception) {
        mType = type;
        mException = exception;
    }

    public Type getType() {
        return mType;
    }

    public Exception getException() {
        return mException;
    }
}
