/*
 * Single-method callback that delivers an untyped result, which the receiver must cast.
 */
package com.evtator.common;

/**
 * Result of an asynchronous job: the data the job produced, or null when it failed.
 */
public interface CommonCallBack {
    void callback(Object response);
}
