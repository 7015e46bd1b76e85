/*
 * Static helpers whose only shared state is the CRC-8 table, built once when the class loads.
 * setSendData lays out a 3-byte header (check byte, frame count, frame order) in front of a part.
 * getInfo cuts byte ranges out of a buffer. The remaining methods read key-value text, build DOM
 * nodes and deep-copy objects.
 */
package com.evtator.inforelease.ble;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the Bluetooth frames (their CRC, header and parts) and of the gate's data files.
 */
public class DataUtil {

    /** CRC-8 (polynomial x^8+x^5+x^4+1, bits taken low first, starting from 0), one entry a byte. */
    private static final byte[] CRC8_TABLE = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int bit = 0; bit < 8; bit++) {
                // The reflected polynomial with right shifts: each entry is the CRC of that single
                // byte value.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
            CRC8_TABLE[i] = (byte) crc;
        }
    }

    /**
     * The CRC-8 of all the bytes, by table.
     */
    public static byte CRC_Table(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // Masking with 0xff removes the byte's sign extension before the table lookup. An
            // empty array gives 0.
            crc = CRC8_TABLE[(crc ^ b) & 0xff] & 0xff;
        }
        return (byte) crc;
    }

    /**
     * length bytes of data from offset on.
     */
    public static byte[] getInfo(byte[] data, int length, int offset) {
        byte[] info = new byte[length];
        // offset plus length must not exceed data.length, or arraycopy throws.
        System.arraycopy(data, offset, info, 0, length);
        return info;
    }

    /**
     * One frame of a message: its CRC, the count of frames, this frame's order, then its part.
     */
    public static byte[] setSendData(byte crc, byte total, byte order, byte[] data) {
        // Three header bytes come before the part, so a 17-byte part gives a 20-byte frame.
        byte[] frame = new byte[data.length + 3];
        frame[0] = crc;
        frame[1] = total;
        frame[2] = order;
        System.arraycopy(data, 0, frame, 3, data.length);
        return frame;
    }

    /**
     * Reads "a=1&b=2" (with the given separators) into a map; a pair without a value maps to "".
     */
    public static Map<String, String> parseData2Map(String data, String pairSeparator, String valueSeparator) {
        Map<String, String> map = new HashMap<>();
        if (data == null || data.isEmpty()) {
            return map;
        }
        // quote makes the separator literal, so "|" or "." split as written. split drops trailing
        // empty pieces.
        for (String pair : data.split(java.util.regex.Pattern.quote(pairSeparator))) {
            int index = pair.indexOf(valueSeparator);
            // A piece without the value separator becomes a key mapped to "". Empty pieces left by
            // doubled separators are skipped.
            if (index < 0) {
                if (!pair.isEmpty()) {
                    map.put(pair, "");
                }
            } else {
                // Only the first value separator splits, so "k=a=b" maps k to "a=b". A later
                // duplicate key overwrites an earlier one.
                map.put(pair.substring(0, index), pair.substring(index + valueSeparator.length()));
            }
        }
        return map;
    }

    public static void setAttribute(Element element, String name, String value) {
        element.setAttribute(name, value);
    }

    /**
     * Adds to parent a child element name holding the text value.
     */
    public static Element createNode(Document doc, Element parent, String name, String value) {
        Element node = doc.createElement(name);
        node.setTextContent(value);
        parent.appendChild(node);
        return node;
    }

    /**
     * A deep copy of a serializable object; null when it cannot be copied.
     */
    public static Object copy(Object src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Everything reachable from src must be serializable; otherwise the exception is
            // caught and null is returned.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(src);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
