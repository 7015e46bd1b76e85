package com.evtator.inforelease.util;

import java.util.Random;

/**
 * Bytes to and from hex text, for the Bluetooth messages.
 */
public class HexUtil {

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    private static final Random RANDOM = new Random();

    /**
     * Lower-case hex of all the bytes, two digits each, no spaces: {0x0f, 0xa0} gives "0fa0".
     */
    public static String formatHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        return formatHexString(data, 0, data.length, false);
    }

    /**
     * Lower-case hex of the bytes from start up to (not including) end, each followed by a space
     * when addSpace.
     */
    public static String formatHexString(byte[] data, int start, int end, boolean addSpace) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end && i < data.length; i++) {
            sb.append(DIGITS_LOWER[(data[i] >> 4) & 0x0f]).append(DIGITS_LOWER[data[i] & 0x0f]);
            if (addSpace) {
                sb.append(' ');
            }
        }
        return sb.toString().trim();
    }

    /**
     * The bytes written in hex text, either case: "0fA0" gives {0x0f, 0xa0}; null for no text.
     * An odd count of digits is read with a 0 before it.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hexString.charAt(2 * i), 16);
            int low = Character.digit(hexString.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Packs decimal digits two to a byte (BCD), the first in the high half: "013812" gives
     * {0x01, 0x38, 0x12}, so the hex of the bytes reads as the digits. An odd count of digits is
     * read with a 0 before it.
     */
    public static byte[] DigitStringToBytes(String digits) {
        return hexStringToBytes(digits);
    }

    /**
     * count random lower-case hex digits.
     */
    public static String getRandomValue(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(DIGITS_LOWER[RANDOM.nextInt(16)]);
        }
        return sb.toString();
    }
}
