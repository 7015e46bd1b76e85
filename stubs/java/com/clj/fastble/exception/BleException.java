/*
 * Stand-in for FastBle's com.clj.fastble.exception.BleException (no registry serves FastBle):
 * why a Bluetooth LE operation failed.
 */
package com.clj.fastble.exception;

/**
 * This is a concrete class here, while FastBle's BleException is abstract and reaches callbacks as
 * subclasses such as TimeoutException or GattException.
 */
public class BleException {

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private final int mCode;
    private final String mDescription;

    public BleException(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "BleException{code=" + mCode + ", description='" + mDescription + "'}";
    }
}
