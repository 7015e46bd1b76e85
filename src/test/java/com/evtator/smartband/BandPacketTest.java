/*
 * Checks the band's packet codec and byte readers. BuildBleData cuts a command and its payload
 * into pieces no longer than the write size. unPackData takes bytes back one notification at a
 * time and reports each finished or refused packet to a BleUnPackCallBack. ByteChangeToObject
 * turns answer payloads into version, heart and plan beans. The callback here only records its
 * arguments, so each test reads results from answers in arrival order. The first test feeds pieces
 * in separate calls to the one getInstance object, so the unpacker keeps partial input between
 * calls.
 */
package com.evtator.smartband;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtator.smartband.BleDataBuild.BleDataUtils;
import com.evtator.smartband.BleDataBuild.BleUnPackCallBack;
import com.evtator.smartband.BleDataBuild.ByteChangeToObject;
import com.evtator.smartband.beens.N_BandSavedPlanData;
import com.evtator.smartband.beens.N_BandVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The band's packets: how they are built and cut, put back together and checked, and read. */
@RunWith(RobolectricTestRunner.class)
public class BandPacketTest {
    /**
     * One entry per unpackFinish call, holding isSuccess, cmd, data and msg at indexes 0 to 3.
     */
    private final List<Object[]> answers = new ArrayList<>();
    private final BleUnPackCallBack callBack = new BleUnPackCallBack() {
        @Override
        public void unpackFinish(boolean isSuccess, byte[] cmd, byte[] data, String msg) {
            answers.add(new Object[]{isSuccess, cmd, data, msg});
        }
    };

    /** A packet as the band sends it: its pieces joined into one notification. */
    static byte[] answer(int cmd, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every piece uses a write size of 20, and the joined pieces give the bytes that one
        // notification from the band would carry.
        for (byte[] piece : BleDataUtils.getInstance().BuildBleData((byte) cmd, payload, 20, false)) {
            out.write(piece, 0, piece.length);
        }
        return out.toByteArray();
    }

    @Test
    public void packetIsCutToTheWriteSizeAndPutBackTogether() {
        byte[] payload = new byte[45];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;
        ArrayList<byte[]> pieces = BleDataUtils.getInstance().BuildBleData((byte) 0x0C, payload, 20, true);
        // 6 bytes of head, 45 of payload and the CRC: 52 bytes in pieces of 20, 20 and 12
        assertEquals(3, pieces.size());
        // 52 bytes minus two full pieces of 20 leaves 12 for the last piece.
        assertEquals(12, pieces.get(2).length);
        // After the two fixed head bytes come 0 and 45, which match the payload length, and then
        // the command 0x0C.
        assertArrayEquals(new byte[]{0x5A, (byte) 0xA5, 0, 45, 0x0C, 1}, java.util.Arrays.copyOf(pieces.get(0), 6));
        // Three calls give a single callback, so nothing is reported until the last piece arrives.
        for (byte[] piece : pieces) BleDataUtils.getInstance().unPackData(piece, true, callBack);
        assertEquals(1, answers.size());
        assertTrue((Boolean) answers.get(0)[0]);
        byte[] unpacked = (byte[]) answers.get(0)[1];
        assertEquals(0x0C, unpacked[0]);
        assertArrayEquals(new byte[]{1}, (byte[]) answers.get(0)[2]);
        // The unpacked cmd array still wraps the payload, and getOriginDataFromWrapperData takes
        // the 45 payload bytes back out of it.
        assertArrayEquals(payload, BleDataUtils.getInstance().getOriginDataFromWrapperData(unpacked));
        // A write size of 0 gives no pieces at all rather than failing.
        assertTrue(BleDataUtils.getInstance().BuildBleData((byte) 1, payload, 0, true).isEmpty());
    }

    @Test
    public void damagedPacketIsRefusedAndStrayBytesDropped() {
        byte[] bad = answer(0x81, new byte[]{3, 4, 5});
        // Index 7 is the second payload byte after the 6-byte head. Flipping one bit there makes
        // the check fail, so the packet is reported with isSuccess false.
        bad[7] ^= 0x10;
        // Three bytes that start no packet give no callback: the only answer recorded is the
        // damaged packet.
        BleDataUtils.getInstance().unPackData(new byte[]{1, 2, 3}, true, callBack);
        BleDataUtils.getInstance().unPackData(bad, true, callBack);
        assertEquals(1, answers.size());
        assertFalse((Boolean) answers.get(0)[0]);
        // two answers in one notification are both handed on
        byte[] first = answer(0x82, new byte[0]);
        byte[] second = answer(0x87, new byte[]{9});
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        BleDataUtils.getInstance().unPackData(both, true, callBack);
        assertEquals(3, answers.size());
        assertEquals((byte) 0x87, ((byte[]) answers.get(2)[1])[0]);
    }

    @Test
    public void versionAnswerAndHistoryRecordsAreRead() {
        // version 3.7, battery 80 %, picture versions 2 and 5, worn on hand 1
        N_BandVersion version = ByteChangeToObject.changeByteArrayToVersionModel(new byte[]{0, 3, 0, 7, 80, 0, 2, 0, 5, 1});
        assertEquals("3.7", version.getVersion());
        assertEquals(80, version.getBattery());
        assertEquals(5, version.getPic_resource_Version());
        assertEquals(1, version.getLeftRight());
        // Four bytes are too short for the version fields, so the result is null rather than a
        // partial bean.
        assertNull(ByteChangeToObject.changeByteArrayToVersionModel(new byte[]{0, 3, 0, 7}));
        // two heart records of 8 bytes announced, one sent: refused
        byte[] heart = {0, 0, 0, 2, 8, 72, 20, 24, 5, 6, 7, 30, 0};
        // Byte 3 announces 2 records and byte 4 their length of 8, so 5 + 16 = 21 bytes are needed
        // but only 13 are there.
        assertNull(ByteChangeToObject.changeByteArrayToHistoryHeartListData(heart));
        heart[3] = 1;
        // With one record announced, 5 + 8 = 13 bytes fit exactly, and the first record byte reads
        // as a heart rate of 72.
        assertEquals(72, ByteChangeToObject.changeByteArrayToHistoryHeartListData(heart).get(0).getHeart());
        // one saved plan record of 26 bytes: plan 4, calories 90 then steps 1500
        byte[] plan = new byte[5 + 26];
        plan[3] = 1;
        plan[4] = 26;
        plan[8] = 4;
        plan[16] = 90;
        plan[19] = 0x05;
        plan[20] = (byte) 0xDC;
        // Steps are the big-endian pair at plan[19] and plan[20]: 0x05 * 256 + 0xDC = 1280 + 220 =
        // 1500.
        N_BandSavedPlanData saved = ByteChangeToObject.changeByteArrayToPlanData(plan).get(0);
        assertEquals(1500, saved.getStep());
        assertEquals(90, saved.getCalorise());
    }
}
