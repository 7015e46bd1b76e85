/*
 * Converts between "mm:ss" text and a seconds count held as text. formatTurnS turns "01:30" into
 * "90" by computing minutes*60 plus seconds, and formatTurnM turns "75" back into "01:15", padding
 * seconds below 10 with a zero.
 */
package com.evtator.smartcampus.utils;

public class TimeConvertUtil {

    /**
     * 时间转换(00:50 ---> 50S)
     * @param time 格式为 分:秒
     * @return 总秒数
     */
    public static String formatTurnS(String time){
        String retTime = "0";
        // Input without a colon makes substring throw StringIndexOutOfBoundsException.
        String minStr = time.substring(0, time.indexOf(":"));
        String secondStr = time.substring(time.indexOf(":")+1, time.length());

        int second = Integer.parseInt(minStr)*60 + Integer.parseInt(secondStr);

            retTime = String.valueOf(second);

        return retTime;
    }

    public static String formatTurnM(String time){
        int second = Integer.valueOf(time);
        if(second>120)return "00:01";
        int minute = second / 60;
        second = second % 60;
        second = second == 0 ? 0 : second;
        String retTime = "";
        if(second >= 10){
            retTime = "0"+minute+":"+second;
        }else{
            retTime = "0"+minute+":0"+second;
        }
        return retTime;
    }
}
