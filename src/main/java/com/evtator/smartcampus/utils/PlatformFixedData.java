/*
 * Works out the current school term from today's month and day, and returns its start and end
 * dates as yyyy-MM-dd strings.
 */
package com.evtator.smartcampus.utils;

import com.evtator.inforelease.util.LogHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 学期开校和闭校时间
 */

public class PlatformFixedData {
    // 获取当前学期 的开校和闭校时间
    public static String[] getTermStartAndEndDate(){
        Date todayDate = new Date();
        String todayDateStr = com.evtator.inforelease.util.TimeUtils.getDateStr(todayDate,"MM-dd");
        String year =com.evtator.inforelease.util.TimeUtils.getDateStr(todayDate,"yyyy");
        String[] dateArr=new String[2];
        // Zero-padded MM-dd strings compare in calendar order, so string comparison picks the
        // term; for example, 05-20 falls between 02-11 and 08-31 of this year.
        if((todayDateStr.compareTo("02-11")>=0)&&(todayDateStr.compareTo("08-31")<=0)){//今年02-11至今年08-31
            dateArr[0]=year+"-02-11";//yyyy-MM-dd
            dateArr[1]=year+"-08-31";
        }else if(todayDateStr.compareTo("02-11")<0){//去年09-01至今年02-10
            Calendar cal=Calendar.getInstance();
            cal.add(Calendar.YEAR,-1);
            dateArr[0]=cal.get(Calendar.YEAR)+"-09-01";//yyyy-MM-dd
            dateArr[1]=year+"-02-10";
        }else {//今年09-01至明年02-10
            Calendar cal=Calendar.getInstance();
            cal.add(Calendar.YEAR,1);
            int years=cal.get(Calendar.YEAR);
            dateArr[0]=year+"-09-01";//yyyy-MM-dd
            dateArr[1]=years+"-02-10";
        }
        LogHelper.d(dateArr[0]+"--"+dateArr[1]);
        return dateArr;
    }
}
