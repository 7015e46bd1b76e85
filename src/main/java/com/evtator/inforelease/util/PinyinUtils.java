/*
 * Turns a person's name into the lower-case pinyin of its surname and that pinyin's capital first
 * letter. getSurnamePinyin trims the name and takes the first character as the surname. It takes
 * the first two characters instead when they are one of COMPOUND_SURNAMES and the name is longer
 * than two characters. It returns the fixed reading from SURNAME_READINGS when there is one;
 * otherwise it joins getCharPinyin of each surname character. getCharPinyin asks pinyin4j, with
 * the shared FORMAT, for the character's readings and keeps the first one. getSurnameFirstLetter
 * is built on getSurnamePinyin.
 */
package com.evtator.inforelease.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pinyin of the surname of a name, read as a surname (单 is "shan", 曾 is "zeng"), for sorting
 * and indexing names by letter.
 */
public class PinyinUtils {

    /** The letters a sorted list is indexed by, upper case. */
    public static final List<String> letterList1 = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
    /** The same letters in lower case. */
    public static final List<String> letterList2 = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h",
            "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z");

    /** Two-character surnames. */
    private static final List<String> COMPOUND_SURNAMES = Arrays.asList("欧阳", "司马", "上官", "诸葛",
            "东方", "皇甫", "公孙", "慕容", "令狐", "夏侯", "宇文", "司徒", "轩辕", "端木", "独孤", "南宫",
            "长孙", "尉迟", "万俟", "单于", "闻人", "钟离", "呼延", "澹台", "申屠", "赫连", "濮阳", "淳于",
            "西门", "拓跋", "公羊", "太史");

    /** Surnames read otherwise than the first reading of their character. */
    private static final Map<String, String> SURNAME_READINGS = new HashMap<>();

    static {
        // Each pair is a surname and its reading. getSurnamePinyin matches the four two-character
        // keys as a whole. getCharPinyin also looks up the one-character keys for each character
        // it reads.
        String[][] readings = {{"单", "shan"}, {"曾", "zeng"}, {"解", "xie"}, {"查", "zha"}, {"区", "ou"},
                {"仇", "qiu"}, {"朴", "piao"}, {"缪", "miao"}, {"乐", "yue"}, {"秘", "bi"}, {"祭", "zhai"},
                {"句", "gou"}, {"种", "chong"}, {"召", "shao"}, {"繁", "po"}, {"员", "yun"}, {"覃", "qin"},
                {"能", "nai"}, {"折", "she"}, {"洗", "xian"}, {"黑", "he"}, {"柏", "bai"}, {"都", "du"},
                {"盖", "ge"}, {"尉迟", "yuchi"}, {"万俟", "moqi"}, {"单于", "chanyu"}, {"长孙", "zhangsun"}};
        for (String[] reading : readings) {
            SURNAME_READINGS.put(reading[0], reading[1]);
        }
    }

    /**
     * The static block below configures this field, and it must stay after this declaration,
     * because static initialisers run in text order.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITHOUT_TONE drops tone marks and WITH_V writes ü as v, so readings are plain letters,
        // such as lv for 吕.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin of the surname, in lower case ("zhang" for 张三, "ouyang" for 欧阳修); a name that
     * does not begin with a Chinese character gives its first character as it is; "" for none.
     */
    public static String getSurnamePinyin(String name) {
        if (name == null) {
            return "";
        }
        // Surrounding spaces are removed first, so "  张三" reads as 张三 and a blank name gives "".
        name = name.trim();
        if (name.isEmpty()) {
            return "";
        }
        String surname = name.substring(0, 1);
        // A compound surname is looked for only in a name longer than two characters. 欧阳 followed
        // by a given name gives 欧阳, while a bare 欧阳 is read from 欧 alone.
        if (name.length() > 2 && COMPOUND_SURNAMES.contains(name.substring(0, 2))) {
            surname = name.substring(0, 2);
        }
        // A fixed reading wins before pinyin4j is asked; for example, any name starting with 曾
        // gives zeng from the map.
        String reading = SURNAME_READINGS.get(surname);
        if (reading != null) {
            return reading;
        }
        // A compound surname without a fixed reading, such as 司马, is read one character at a time
        // and joined. Each of those characters can still use a one-character fixed reading.
        StringBuilder pinyin = new StringBuilder();
        for (char c : surname.toCharArray()) {
            pinyin.append(getCharPinyin(c));
        }
        return pinyin.toString();
    }

    /**
     * The first letter of the surname's pinyin in upper case ("Z" for 张三); "" for no name.
     */
    public static String getSurnameFirstLetter(String name) {
        // A null or blank name gives an empty pinyin and so "". A name starting with a digit such
        // as 3 gives "3", because upper-casing leaves it unchanged.
        String pinyin = getSurnamePinyin(name);
        if (pinyin.isEmpty()) {
            return "";
        }
        return pinyin.substring(0, 1).toUpperCase();
    }

    /**
     * Checks the character's fixed reading first, then the first reading pinyin4j lists for it. A
     * character pinyin4j has no reading for, such as a Latin letter, comes back unchanged, so "Li"
     * gives "L" for both methods.
     */
    private static String getCharPinyin(char c) {
        String single = SURNAME_READINGS.get(String.valueOf(c));
        if (single != null) {
            return single;
        }
        try {
            // Only the first entry of the array is kept and any other readings are ignored. A
            // surname read otherwise therefore needs an entry in SURNAME_READINGS.
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Reached when pinyin4j gives no reading or rejects the format; the character itself is
        // returned.
        return String.valueOf(c);
    }
}
