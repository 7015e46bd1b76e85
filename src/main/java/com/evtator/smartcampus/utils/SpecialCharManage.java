/*
 * Maps one UTF-16 code to a fixed initial letter and returns a shared default character for every
 * other code passed to getSpecialInitial.
 */
package com.evtator.smartcampus.utils;

public class SpecialCharManage {
    public static char  getSpecialInitial(int utf16){
        switch (utf16){
            case SPECIAL_CHAR_CODE:
                return SPECIAL_INITIAL;
            default:
                return DEFAULT_INITIAL;
        }
    }

    private static final int SPECIAL_CHAR_CODE = 7990;

    private static final char SPECIAL_INITIAL = 'j';

    private static final char DEFAULT_INITIAL = (char) 45;

}
