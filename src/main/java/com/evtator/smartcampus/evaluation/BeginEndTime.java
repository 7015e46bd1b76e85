/*
 * Reads an editing window from two date extras of an intent and reports whether the current moment
 * lies inside it. It also supplies the deadline notice shown to the user.
 */
package com.evtator.smartcampus.evaluation;

import android.content.Intent;

import com.evtator.inforelease.util.PLog;
import com.evtator.smartcampus.utils.MyBundleName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BeginEndTime {
    String begin_time;
    String end_time;

    Date begin_date;
    Date end_date;

    BeginEndTime(Intent intent) {
        begin_time = intent.getStringExtra(MyBundleName.BEGIN_TIME);
        end_time = intent.getStringExtra(MyBundleName.END_TIME);

        // Begin is padded to the start of its day and end to its last second, so the whole end day
        // counts. A missing extra becomes the text "null ..." and fails to parse, so absent or
        // malformed input leaves that bound null.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            begin_date = sp.parse(begin_time + " 00:00:00");
        } catch (ParseException e) {
            PLog.e(e);
            begin_date = null;
        }
        try {
            end_date = sp.parse(end_time + " 23:59:59");
        } catch (ParseException e) {
            PLog.e(e);
            end_date = null;
        }

        PLog.d("begin_time=%s, end_time=%s", begin_time, end_time);
    }

    /**
     * Falls back to a generic prompt unless the end text is present and also parsed.
     */
    String getEndText() {
        if(end_date == null || end_time == null || end_time.isEmpty())
            return "请填写或修改内容。";

        return String.format(Locale.CHINA, "填写/修改内容截止日期至%s", end_time);
    }

    /**
     * A null bound is treated as open: with only begin the check is after-begin, with only end it
     * is before-end, and with neither it returns true. The comparisons are strict, so the exact
     * boundary instants fall outside the window.
     */
    boolean isValidTime() {
        Date now = new Date();
        if (begin_date != null) {
            if(end_date != null){
                PLog.d("now=%s begin=%s end=%s", now, begin_date, end_date);
                if(now.after(begin_date) && now.before(end_date))
                    return true;
                return false;
            }else{
                PLog.d("now=%s begin=%s", now, begin_date);
                return now.after(begin_date);
            }
        } else {
            if (end_date != null) {
                PLog.d("now=%s end=%s", now, end_date);
                return now.before(end_date);
            }

            PLog.d("now=%s being=end=null", now);
            return true;
        }
    }
}
