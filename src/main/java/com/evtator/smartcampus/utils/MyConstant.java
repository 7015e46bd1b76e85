/*
 * Holds the longest and shortest allowed homework recording lengths.
 */
package com.evtator.smartcampus.utils;

public class MyConstant {
    public static  int HOMEWORK_RECORD_MAX_LENGTH = 120;//最长录制时间

    public static  int HOMEWORK_RECORD_MIN_LENGTH = 3;//最短录制时间

}
