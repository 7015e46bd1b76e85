/*
 * Static builders; a caller pairs createAdvSettings with createIBeaconAdvertiseData when it starts
 * a BLE advertisement.
 */
package com.evtator.gatecontrollerlib.ctrl;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * The settings and the iBeacon payload of the broadcasts that query and set the gates.
 */
public class BleUtil {
    /** The iBeacon frame is Apple's manufacturer data. */
    private static final int APPLE_COMPANY_ID = 0x004C;

    public static AdvertiseSettings createAdvSettings(boolean connectable, int timeoutMillis) {
        // The fastest interval and the highest power favour quick pickup. Android caps
        // timeoutMillis at 180000, and 0 means no timeout.
        return new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(connectable)
                .setTimeout(timeoutMillis)
                .build();
    }

    /**
     * iBeacon: type 0x02, length 0x15, the UUID, major, minor and the measured power at 1 m.
     */
    public static AdvertiseData createIBeaconAdvertiseData(UUID uuid, short major, short minor, byte txPower) {
        // 23 bytes: 2 header bytes + 16 UUID bytes + 2 major + 2 minor + 1 power byte.
        ByteBuffer data = ByteBuffer.allocate(23);
        data.put((byte) 0x02).put((byte) 0x15);
        // ByteBuffer is big-endian by default, so the UUID, major and minor are written most
        // significant byte first, as the iBeacon layout expects.
        data.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        data.putShort(major).putShort(minor).put(txPower);
        return new AdvertiseData.Builder()
                .addManufacturerData(APPLE_COMPANY_ID, data.array())
                .build();
    }
}
