/*
 * Single-method callback reporting a yes-or-no outcome as a boolean.
 */
package com.evtator.smartband.interfaces;

public interface ConfirmCallback {
    void confirm(boolean status);
}
