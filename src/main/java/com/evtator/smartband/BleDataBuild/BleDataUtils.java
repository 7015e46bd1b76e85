/*
 * Frames a command and payload into one packet cut to the write size, and rebuilds packets from
 * notification chunks. Building keeps no state. Receiving appends to mReceived in the single
 * shared instance, so all of one stream's notifications must go through getInstance() in arrival
 * order. Each whole packet goes to the callback, and getOriginDataFromWrapperData then strips its
 * command and result bytes.
 */
package com.evtator.smartband.BleDataBuild;

import com.evtator.inforelease.ble.DataUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Builds the packets sent to the band and puts its answers back together.
 *
 * A packet is 5A A5, a 2-byte big-endian length of the payload, the command byte, an ack byte, the
 * payload and a CRC over everything after 5A A5. Sent to the band, the ack byte is 1 when an answer
 * is wanted; in the band's answer the command has its top bit set (0x01 is answered by 0x81) and
 * the ack byte is the result, 0 when done. A packet longer than one write is cut into pieces of
 * the write size, which the receiver joins again by the length.
 */
public class BleDataUtils {
    private static final int HEAD_LENGTH = 6; // 5A A5, length, command, ack
    private static BleDataUtils instance = null;

    /**
     * Bytes of the packet still arriving; emptied when a packet completes or when the buffer does
     * not start with 5A A5.
     */
    private ByteArrayOutputStream mReceived = new ByteArrayOutputStream();

    public static synchronized BleDataUtils getInstance() {
        if (instance == null) {
            instance = new BleDataUtils();
        }
        return instance;
    }

    /**
     * The packet for cmd and data, cut into pieces of at most maxLength bytes; empty when
     * maxLength is not positive or data is too long for the length field.
     */
    public ArrayList<byte[]> BuildBleData(byte cmd, byte[] data, int maxLength, boolean isNeedRespone) {
        ArrayList<byte[]> pieces = new ArrayList<>();
        if (data == null) {
            data = new byte[0];
        }
        if (maxLength <= 0 || data.length > 0xFFFF) {
            return pieces;
        }
        // Example: cmd 0x01 with an answer wanted, two payload bytes and maxLength 4 give the
        // 9-byte packet 5A A5 00 02 01 01 p0 p1 crc, sent as pieces of 4, 4 and 1 bytes.
        byte[] packet = new byte[HEAD_LENGTH + data.length + 1];
        packet[0] = 0x5A;
        packet[1] = (byte) 0xA5;
        packet[2] = (byte) ((data.length >> 8) & 0xFF);
        packet[3] = (byte) (data.length & 0xFF);
        packet[4] = cmd;
        packet[5] = (byte) (isNeedRespone ? 1 : 0);
        System.arraycopy(data, 0, packet, HEAD_LENGTH, data.length);
        // crc(packet, length - 3) covers from index 2 up to the byte before the CRC; for 9 bytes
        // that is indexes 2 to 7.
        packet[packet.length - 1] = crc(packet, packet.length - 3);
        for (int start = 0; start < packet.length; start += maxLength) {
            int length = Math.min(maxLength, packet.length - start);
            byte[] piece = new byte[length];
            System.arraycopy(packet, start, piece, 0, length);
            pieces.add(piece);
        }
        return pieces;
    }

    /**
     * Adds one notification of the band. When a whole packet has come, callBack gets its command,
     * ack byte and payload; with checkCrc a packet whose CRC does not match is refused. Bytes
     * that do not start with 5A A5 while no packet is open are dropped.
     */
    public synchronized void unPackData(byte[] data, boolean checkCrc, BleUnPackCallBack callBack) {
        if (data == null) {
            return;
        }
        mReceived.write(data, 0, data.length);
        byte[] received = mReceived.toByteArray();
        if (received.length < 2 || received[0] != 0x5A || received[1] != (byte) 0xA5) {
            mReceived.reset();
            return;
        }
        if (received.length < HEAD_LENGTH) {
            return;
        }
        // Example: 5A A5 00 03 81 00 aa bb cc crc has length 3, so total is 6 + 3 + 1 = 10 and
        // unpacked is the 5 bytes 81 00 aa bb cc.
        int length = ((received[2] & 0xFF) << 8) | (received[3] & 0xFF);
        int total = HEAD_LENGTH + length + 1;
        if (received.length < total) {
            return;
        }
        // Reset before the callback, so the buffer is empty when the remaining bytes are fed back
        // in below.
        mReceived.reset();
        byte[] unpacked = new byte[length + 2];
        System.arraycopy(received, 4, unpacked, 0, unpacked.length);
        byte[] result = new byte[]{received[5]};
        // Without checkCrc every whole packet is reported as success.
        if (checkCrc && crc(received, total - 3) != received[total - 1]) {
            callBack.unpackFinish(false, unpacked, result, "手环数据校验失败");
        } else {
            callBack.unpackFinish(true, unpacked, result, null);
        }
        // Extra bytes start the next packet. The recursive call re-enters this synchronized method
        // on the same thread, which Java permits, and repeats until no whole packet remains.
        if (received.length > total) {
            byte[] rest = new byte[received.length - total];
            System.arraycopy(received, total, rest, 0, rest.length);
            unPackData(rest, checkCrc, callBack);
        }
    }

    /**
     * The payload of an answer that unPackData gave: what follows the command and ack bytes.
     */
    public byte[] getOriginDataFromWrapperData(byte[] unpackedData) {
        // Fewer than two bytes give an empty array, never null.
        if (unpackedData == null || unpackedData.length < 2) {
            return new byte[0];
        }
        byte[] origin = new byte[unpackedData.length - 2];
        System.arraycopy(unpackedData, 2, origin, 0, origin.length);
        return origin;
    }

    private static byte crc(byte[] packet, int length) {
        byte[] covered = new byte[length];
        System.arraycopy(packet, 2, covered, 0, length);
        return DataUtil.CRC_Table(covered);
    }
}
