/*
 * Plain JUnit checks, with no Robolectric runner, of the static helpers in TimeUtils, PinyinUtils,
 * HexUtil and DataUtil. Every test is pure input against expected output, sharing no state, so
 * they may run in any order.
 */
package com.evtator.inforelease.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtator.inforelease.ble.DataUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rules of the shared helpers that screens rest on: server time texts, surname pinyin for
 * letter indexes, and the hex of Bluetooth messages.
 */
public class UtilRulesTest {

    @Test
    public void serverTimesAreConvertedAndBadOnesKept() {
        // The text is parsed with the first pattern and printed with the second.
        assertEquals("03-05", TimeUtils.convertDate("2021-03-05", "yyyy-MM-dd", "MM-dd"));
        assertEquals("08:09", TimeUtils.getDate("2021-03-05 08:09:10", TimeUtils.FORMAT_HH_mm));
        // Text that is not a time is shown as it is, and a missing one gives no calendar.
        assertEquals("soon", TimeUtils.convertDate("soon", "yyyy-MM-dd", "MM-dd"));
        // A null time gives an empty string rather than an exception.
        assertEquals("", TimeUtils.getDate(null, TimeUtils.FORMAT_yyyy_MM_dd));
        assertNull(TimeUtils.getFormatCalendar("请选择", TimeUtils.FORMAT_yyyy_MM_dd));
        // A null time gives -1 rather than a time.
        assertEquals(-1, TimeUtils.string2Millis(null, TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss));
        long millis = TimeUtils.string2Millis("2021-03-05 08:09:10", TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
        assertEquals("20210305080910", TimeUtils.getDateStr(new java.util.Date(millis), TimeUtils.FORMAT_yyyyMMddHHmmss));
        // Both directions use the same default time zone, so the round trip gives back the same
        // digits whatever the zone.
        assertEquals("20210305080910", TimeUtils.getTime("2021-03-05 08:09:10", TimeUtils.FORMAT_yyyyMMddHHmmss));
    }

    @Test
    public void dayComparisonIgnoresTheTimeOfDayAndOpenBounds() {
        Calendar morning = TimeUtils.getFormatCalendar("2021-03-05 08:00:00", TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
        Calendar evening = TimeUtils.getFormatCalendar("2021-03-05 20:00:00", TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
        Calendar newYearsEve = TimeUtils.getFormatCalendar("2020-12-31 23:00:00", TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss);
        // Only the day counts, so two times on the same day are not before each other.
        assertFalse(TimeUtils.isDateBefore(morning, evening));
        assertTrue(TimeUtils.isDateBefore(newYearsEve, morning));
        assertFalse(TimeUtils.isDateBefore(morning, newYearsEve));
        // A missing calendar on either side gives false.
        assertFalse(TimeUtils.isDateBefore(null, morning));
        assertFalse(TimeUtils.isDateBefore(morning, null));
    }

    @Test
    public void namesAreIndexedAndSortedBySurnameReading() {
        assertEquals("zhang", PinyinUtils.getSurnamePinyin("张三"));
        // Surnames read otherwise than their common reading, and two-character surnames.
        assertEquals("zeng", PinyinUtils.getSurnamePinyin("曾国藩"));
        assertEquals("shan", PinyinUtils.getSurnamePinyin("单田芳"));
        assertEquals("ouyang", PinyinUtils.getSurnamePinyin("欧阳修"));
        // A name with no Chinese surname gives its own first letter.
        assertEquals("T", PinyinUtils.getSurnameFirstLetter("Tom"));
        assertEquals("", PinyinUtils.getSurnameFirstLetter(""));
        assertTrue(PinyinUtils.letterList1.contains("Z"));
        // Neither letter list holds "#", so every name indexes under a letter.
        assertFalse(PinyinUtils.letterList1.contains("#") || PinyinUtils.letterList2.contains("#"));

        // The way the invite screen sorts: the surname's letter before the name, case ignored.
        List<String> sorted = new ArrayList<>();
        // Each name is prefixed with its surname letter, so the sort groups by surname reading
        // first. Two names with the same letter are ordered by the character code of the name that
        // follows.
        for (String name : Arrays.asList("张三", "曾国藩", "单田芳", "安琪")) {
            sorted.add(PinyinUtils.getSurnameFirstLetter(name) + name);
        }
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(Arrays.asList("A安琪", "S单田芳", "Z张三", "Z曾国藩"), sorted);
    }

    @Test
    public void bluetoothBytesAndHexTextConvert() {
        byte[] record = {0x02, (byte) 0xff, 0x01, (byte) 0xa9, 83};
        assertEquals("02ff01a953", HexUtil.formatHexString(record));
        // The gate scan reads bytes 1 to 3 (the end is left out).
        assertEquals("ff01a9", HexUtil.formatHexString(record, 1, 4, false));
        // With the flag set the bytes are joined by spaces; the end index is still left out, so 1
        // to 3 gives two bytes.
        assertEquals("ff 01", HexUtil.formatHexString(record, 1, 3, true));
        // Upper-case hex is accepted, two digits to a byte; an empty string gives null, not an
        // empty array.
        assertArrayEquals(new byte[]{0x0f, (byte) 0xa0}, HexUtil.hexStringToBytes("0FA0"));
        assertNull(HexUtil.hexStringToBytes(""));
        // A phone number, with a 0 put before its 11 digits, packs two digits a byte.
        assertEquals("013812345678", HexUtil.formatHexString(HexUtil.DigitStringToBytes("013812345678")));
        // Four random lower-case hex digits.
        assertTrue(HexUtil.getRandomValue(4).matches("[0-9a-f]{4}"));
    }

    @Test
    public void bluetoothFramesCarryTheirCrcAndOrder() {
        // The standard check value of this CRC-8 over "123456789".
        assertEquals((byte) 0xa1, DataUtil.CRC_Table("123456789".getBytes()));
        // With no bytes the result is the starting value, 0.
        assertEquals(0, DataUtil.CRC_Table(new byte[0]));
        // The frame is the three header bytes in the order given, then the payload: 5 bytes in
        // all.
        byte[] frame = DataUtil.setSendData((byte) 0x7f, (byte) 2, (byte) 1, new byte[]{9, 8});
        assertArrayEquals(new byte[]{0x7f, 2, 1, 9, 8}, frame);
        // The receiver takes the part back out after the 3-byte header.
        assertArrayEquals(new byte[]{9, 8}, DataUtil.getInfo(frame, frame.length - 3, 3));
        Map<String, String> info = DataUtil.parseData2Map("ap_name=gate&ap_key=&port=8081", "&", "=");
        assertEquals("gate", info.get("ap_name"));
        // A key with nothing after "=" is kept with an empty value, not dropped.
        assertEquals("", info.get("ap_key"));
        assertEquals("8081", info.get("port"));
        // Null text gives an empty map rather than null.
        assertTrue(DataUtil.parseData2Map(null, "&", "=").isEmpty());
    }
}
