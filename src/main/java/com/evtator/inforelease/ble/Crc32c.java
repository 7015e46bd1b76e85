/*
 * A table-driven CRC as a java.util.zip.Checksum. The static block builds a 256-entry table once,
 * update folds in one byte at a time, and getValue finalizes the result.
 */
package com.evtator.inforelease.ble;

import java.util.zip.Checksum;

/**
 * CRC-32C (Castagnoli, reflected polynomial 0x82F63B78) of the firmware blocks sent to the card;
 * the card answers each block with the same value.
 */
public class Crc32c implements Checksum {

    private static final int[] TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0x82F63B78 : c >>> 1;
            }
            TABLE[n] = c;
        }
    }

    /**
     * Starts at all ones, and getValue inverts the result. reset restores this starting value, so
     * one instance can check block after block.
     */
    private int crc = 0xFFFFFFFF;

    @Override
    public void update(int b) {
        // Only the low 8 bits of b are used, so a sign-extended byte such as -1 acts as 0xFF.
        crc = (crc >>> 8) ^ TABLE[(crc ^ b) & 0xFF];
    }

    @Override
    public void update(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            update(b[i]);
        }
    }

    @Override
    public long getValue() {
        return (~crc) & 0xFFFFFFFFL;
    }

    @Override
    public void reset() {
        crc = 0xFFFFFFFF;
    }
}
