/*
 * Models one certification record parsed from a text entry of name, date and iro fields joined
 * with "&" and "=", and builds the sorted record list the screen shows. The constructor fills what
 * it can and leaves the rest null or 0. getPersonCertDatas then drops entries without a usable
 * date and orders the rest newest first.
 */
package com.evtator.gatecontrollerlib.personcert;

import com.evtator.inforelease.ble.DataUtil;
import com.evtator.inforelease.util.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PersonCertData {
    /**
     * Direction codes read from the iro field; any other value, including the default 0, counts as
     * unknown.
     */
    public static final int STATE_IN = 1;
    public static final int STATE_OUT = 2;
    String mName;
    Date mCertDate;
    String mCertTime;
    /**
     * Display strings derived from mCertDate: mCertTime is month-day and time for the row, and
     * mMonthTime is year and month, used as the header text and grouping key.
     */
    String mMonthTime;
    int mState = 0;

    public PersonCertData(String key) {
        Map<String, String> properties = DataUtil.parseData2Map(key, "&", "=");
        mName = properties.get("name");
        String date = properties.get("date");
        if (date != null) {
            // Expects a 14-digit year-month-day-hour-minute-second string; on a ParseException all
            // three date fields stay null.
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
            try {
                mCertDate = formatter.parse(date);
                mCertTime = new SimpleDateFormat("MM-dd HH:mm").format(mCertDate);
                mMonthTime = new SimpleDateFormat("yyyy年MM月").format(mCertDate);
            } catch (ParseException e) {
            }
        }
        String iro = properties.get("iro");
        if (iro != null) {
            try {
                // A missing or non-numeric iro leaves mState at 0, which getStateStr shows as an
                // empty string.
                mState = Integer.parseInt(iro);
            } catch (NumberFormatException e) {
            }
        }
    }

    public String getStateStr() {
        if (mState == STATE_OUT) {
            return "外出";
        } else if (mState == STATE_IN) {
            return "入内";
        }
        return "";
    }

    public static List<PersonCertData> getPersonCertDatas(List<String> keys) {
        List<PersonCertData> datas = new ArrayList<>();
        if (keys == null) {
            return datas;
        }
        for(String key:keys) {
            PersonCertData certData = new PersonCertData(key);
            LogHelper.d("data.mCertTime:" + certData.mCertTime);
            // mCertTime is set only when the date parsed, so this drops entries with no valid date
            // and keeps null mCertDate values out of the comparator below.
            if(certData.mCertTime == null || certData.mCertTime.isEmpty()) continue;
            datas.add(certData);
        }
        Comparator<PersonCertData> comparator = new Comparator<PersonCertData>(){
            @Override
            public int compare(PersonCertData arg0, PersonCertData arg1) {
                // Subtracts as a long and returns only the sign, so a large millisecond gap is
                // never truncated to int. Example: arg0 at 1000 ms and arg1 at 2000 ms give 1000,
                // so arg0 sorts after arg1 and newer records come first.
                long num = arg1.mCertDate.getTime() - arg0.mCertDate.getTime();
                if (num > 0) {
                    return 1;
                } else if (num < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
        datas.sort(comparator);
        return datas;
    }
}
