/*
 * Static helpers that turn band data (time sync, exercise plans, weather, settings, student and
 * class details, timetables, flower counts, festival days and the school rest schedule) into byte
 * arrays for sending to the band. Text is encoded as GBK, mostly through
 * changeStringToGbkByteArrays. Integers go through ByteUtil.int2Byte: the code keeps element 3 of
 * its result when a field is one byte, and elements 2 and 3 when it is two. Several methods return
 * null when there is nothing to encode. buildSchoolSportTimeInfo must run before
 * getSchoolWorkAndRestByteArray, because its per-weekday map supplies the last three bytes of each
 * day block there.
 */
package com.evtator.smartband.BleDataBuild;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartband.beens.BandClassInfoData;
import com.evtator.smartband.beens.BandFestvaldayData;
import com.evtator.smartband.beens.BandPlanData;
import com.evtator.smartband.beens.BandSchoolWorkAndRestInfo;
import com.evtator.smartband.beens.BandSettingData;
import com.evtator.smartband.beens.BrandWeatherData;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Description:将对象转化为byte数组的类
 */

public class ObjectChangeToByte {

    // 精准对时指令转换成byte数组
    public static byte[] AccurateTimeCmdToByteArray(String zone, long time) {
        // Both a non-empty zone and a positive time are required; otherwise null is returned and
        // ByteUtil is not called. The same ByteUtil.changeTimeToByteArray is used below with
        // "YYMD" as its first argument to encode plan dates.
        if(!TextUtils.isEmpty(zone) && time > 0) {
            return ByteUtil.changeTimeToByteArray(zone, time);
        }
        return null;
    }

    //将服务器下发计划数据转化为byte
    public static byte[] changeServerPlanDataToByteArr(List<BandPlanData> planList){
        // After a 5-byte header (4-byte count, 1-byte slot length), each plan fills a fixed
        // 44-byte slot: id 4, start date 4, end date 4, start time 2, end time 2, type 1, origin
        // 1, sport 1, weekday mask 1, step target 4, calorie target 4, name 16. For two plans the
        // buffer is 5 + 2*44 = 93 bytes, and the second plan starts at offset 49.
        if(planList != null && planList.size() > 0){
            int planNum = planList.size();
            int singlePlanLen = 44;    //单个计划的长度
            int totalLength = 4+1+planNum*singlePlanLen;     //计算数据总长度
            byte[] totalBytes = new byte[totalLength];
            byte[] planNumBytes = ByteUtil.int2Byte(planNum);     //计划个数转换结果
            byte singlePlanLenByte = (byte) singlePlanLen;     //单个计划的长度
            int index = 0;

            ByteUtil.appendByteArrs(totalBytes,index,planNumBytes);
            index += planNumBytes.length;

            totalBytes[index] = singlePlanLenByte;     //添加计划长度
            index += 1;   //指向第一个计划Id的索引位置

            for(int i=0;i<planNum;i++){
                // The index is recomputed from the slot number rather than carried over. A null
                // plan therefore leaves its 44 bytes zero, and a skipped field cannot shift the
                // fields after it.
                index = 4 + 1 + i * singlePlanLen;     //每个计划占用固定长度的位置
                BandPlanData planData = planList.get(i);
                if(planData != null) {
                    byte[] planIdBytes = ByteUtil.int2Byte(planData.getId());
                    ByteUtil.appendByteArrs(totalBytes, index, planIdBytes);
                    index += planIdBytes.length;

                    byte[] startDateBytes = null;
                    if (!TextUtils.isEmpty(planData.getStartDate())) {
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = format.parse(planData.getStartDate());
                            startDateBytes = ByteUtil.changeTimeToByteArray("YYMD", date.getTime());
                            ByteUtil.appendByteArrs(totalBytes, index, startDateBytes);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The offset advances by 4 whether or not the date was written, so an empty or
                    // unparsable start date leaves four zero bytes. The layout assumes the "YYMD"
                    // encoding is four bytes long.
                    index += 4;

                    byte[] endDateBytes = null;
                    if (!TextUtils.isEmpty(planData.getEndDate())) {
                        try {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = format.parse(planData.getEndDate());
                            endDateBytes = ByteUtil.changeTimeToByteArray("YYMD", date.getTime());
                            ByteUtil.appendByteArrs(totalBytes, index, endDateBytes);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The end date is handled the same way and also always takes four bytes.
                    index += 4;

                    byte[] startTimeBytes = null;
                    // Only the first duration entry is used. A time such as "08:30" splits into
                    // "08" and "30"; the leading zero is stripped before parsing, giving hour 8
                    // and minute 30, and the two bytes {8, 30} are written. A time that does not
                    // split into exactly two parts leaves both bytes zero.
                    if (planData.getDuration() != null && planData.getDuration().size() > 0 && !TextUtils.isEmpty(planData.getDuration().get(0).getStartTime())) {
                        String currentTime = planData.getDuration().get(0).getStartTime();
                        String currentTimeArr[] = currentTime.split(":");
                        if(currentTimeArr != null && currentTimeArr.length ==2){
                            String hourTime = currentTimeArr[0];
                            String minuteTime = currentTimeArr[1];
                            int hour = 0;
                            int minute = 0;
                            if(!TextUtils.isEmpty(hourTime)){
                                if(hourTime.startsWith("0")){
                                    hour = Integer.parseInt(hourTime.substring(1));
                                }else{
                                    hour = Integer.parseInt(hourTime);
                                }
                            }
                            if(!TextUtils.isEmpty(minuteTime)){
                                if(minuteTime.startsWith("0")){
                                    minute = Integer.parseInt(minuteTime.substring(1));
                                }else{
                                    minute = Integer.parseInt(minuteTime);
                                }
                            }
                            byte []hourBytes = ByteUtil.int2Byte(hour);
                            byte []minuteBytes = ByteUtil.int2Byte(minute);
                            startTimeBytes = new byte[]{hourBytes[3], minuteBytes[3]};
                            ByteUtil.appendByteArrs(totalBytes, index, startTimeBytes);
                        }
                    }
                    index += 2;

                    byte[] endTimeBytes = null;
                    // The end time is parsed the same way as the start time and fills the next two
                    // bytes.
                    if (planData.getDuration() != null && planData.getDuration().size() > 0 && !TextUtils.isEmpty(planData.getDuration().get(0).getEndTime())) {
                        String currentTime = planData.getDuration().get(0).getEndTime();
                        String currentTimeArr[] = currentTime.split(":");
                        if(currentTimeArr != null && currentTimeArr.length ==2){
                            String hourTime = currentTimeArr[0];
                            String minuteTime = currentTimeArr[1];
                            int hour = 0;
                            int minute = 0;
                            if(!TextUtils.isEmpty(hourTime)){
                                if(hourTime.startsWith("0")){
                                    hour = Integer.parseInt(hourTime.substring(1));
                                }else{
                                    hour = Integer.parseInt(hourTime);
                                }
                            }
                            if(!TextUtils.isEmpty(minuteTime)){
                                if(minuteTime.startsWith("0")){
                                    minute = Integer.parseInt(minuteTime.substring(1));
                                }else{
                                    minute = Integer.parseInt(minuteTime);
                                }
                            }
                            byte []hourBytes = ByteUtil.int2Byte(hour);
                            byte []minuteBytes = ByteUtil.int2Byte(minute);
                            endTimeBytes = new byte[]{hourBytes[3], minuteBytes[3]};
                            ByteUtil.appendByteArrs(totalBytes, index, endTimeBytes);
                        }
                    }
                    index += 2;

                    byte []planTypeBytes = ByteUtil.int2Byte(planData.getPlanType());
                    // Only element 3 of int2Byte is kept, so plan type, origin and sport are each
                    // stored in a single byte.
                    byte planTypeByte = planTypeBytes[3];
                    ByteUtil.appendByteArrs(totalBytes,index,new byte[]{planTypeByte});
                    index += 1;

                    byte[] originBytes = ByteUtil.int2Byte(planData.getOrigin());
                    byte originByte = originBytes[3];
                    ByteUtil.appendByteArrs(totalBytes,index,new byte[]{originByte});
                    index += 1;

                    byte[] sportTypeBytes = ByteUtil.int2Byte(planData.getSports());
                    byte sportTypeByte = sportTypeBytes[3];
                    ByteUtil.appendByteArrs(totalBytes,index,new byte[]{sportTypeByte});
                    index += 1;

                    byte[] weekByte = new byte[1];
                    // The weekday list is packed into one bitmask byte by changeWeekToByteArr.
                    weekByte[0] = changeWeekToByteArr(planData.getWeekday());
                    ByteUtil.appendByteArrs(totalBytes,index,weekByte);
                    index += 1;

                    // Step and calorie targets are written as the full int2Byte output, which the
                    // 44-byte slot budgets as four bytes each.
                    byte[] target = ByteUtil.int2Byte(planData.getTargetStep());
                    ByteUtil.appendByteArrs(totalBytes,index,target);
                    index += target.length;

                    byte[] calorietarget = ByteUtil.int2Byte(planData.getTargetCalorie());
                    ByteUtil.appendByteArrs(totalBytes, index, calorietarget);
                    index += calorietarget.length;

                    byte[] nameBytes = changeStringToGbkByteArrays(planData.getName());

                    // The name field is exactly 16 bytes. A GBK name of up to 16 bytes (for
                    // example eight Chinese characters at two bytes each) is copied and
                    // zero-padded. An empty name, or one longer than 16 bytes, leaves the whole
                    // field zero.
                    byte[] fullnameBytes = new byte[16];
                    if(nameBytes != null && nameBytes.length <= 16) {
                        for (int m = 0; m < nameBytes.length; m++) {
                            fullnameBytes[m] = nameBytes[m];
                        }
                    }

                    ByteUtil.appendByteArrs(totalBytes, index, fullnameBytes);
                    index += fullnameBytes.length;
                    LogHelper.d("fullnameBytes:" + HexUtil.formatHexString(fullnameBytes));

                    // The whole buffer is logged after each plan, so the last log line shows the
                    // finished result.
                    LogHelper.d("result:" + HexUtil.formatHexString(totalBytes));
                }
            }
            return totalBytes;
        }else{
            // With a null or empty list a placeholder record is still produced: count 1, slot
            // length 28, plan id 0 and 24 zero bytes, 33 bytes in all.
            byte[] totalBytes = new byte[4 + 1 + 28];     //计算数据总长度
            byte[] planNumBytes = ByteUtil.int2Byte(1);     //计划个数转换结果
            byte singlePlanLenByte = (byte) 28;  //单个计划的长度
            int index = 0;

            ByteUtil.appendByteArrs(totalBytes, index, planNumBytes);
            index += planNumBytes.length;

            totalBytes[index] = singlePlanLenByte;     //添加计划长度

            index += 1;  //指向第一个计划Id的索引位置

            byte[] planIdBytes = ByteUtil.int2Byte(0);
            ByteUtil.appendByteArrs(totalBytes, index, planIdBytes);
            return totalBytes;
        }
    }

    //将天气信息转化为byte
    public static byte[] changeWeatherDataToByteArr(BrandWeatherData data){
        LogHelper.d("data："+data);
        if(data == null){
            return null;
        }
        // mCodes is read without a null check, so a data object must carry the codes array.
        LogHelper.d("data.mCodes.length："+data.mCodes.length);
        byte[] areaBytes = changeStringToGbkByteArrays(data.mArea);
        if(areaBytes == null){
            areaBytes = new byte[0];
        }
        // Room is reserved for a day-of-month byte plus seven days of (weather code, min
        // temperature, max temperature), followed by the GBK area name. With seven days and a
        // three-character Chinese area name (six bytes) the result is 1 + 21 + 6 = 28 bytes.
        byte[] totalBytes = new byte[1+(1+1+1)*7+areaBytes.length];
        Date nowTime = new Date();
        // Byte 0 is the current day of the month from the device clock (Date.getDate, local time).
        int date = nowTime.getDate();
        totalBytes[0] = (byte) (date&0xff);
        int index = 1;
        // Each day's code and temperatures are written as their low eight bits, so a temperature
        // of -5 becomes 0xFB. mMinTemps and mMaxTemps are read at the same indexes as mCodes and
        // must be at least as long.
        for(int i=0;i<data.mCodes.length;i++ ){
            totalBytes[index] = (byte) (data.mCodes[i] & 0xff);
            index ++;

             totalBytes[index] = (byte) (data.mMinTemps[i] & 0xff);
             index ++;

             totalBytes[index] = (byte) (data.mMaxTemps[i] & 0xff);
             index ++;
        }

        // The area name follows directly after the last day written. With fewer than seven days it
        // starts earlier, and the unused space ends up as trailing zeros.
        ByteUtil.appendByteArrs(totalBytes,index,areaBytes);
        LogHelper.d("result:" + HexUtil.formatHexString(totalBytes));
         return totalBytes;
    }

    //将设置信息转化为byte
    public static byte[] changeServerSettingDataToByteArr(List<BandSettingData> dataList){
        // Pairs are joined as "code:value" with ";" between them and none at the end, so items (1,
        // "on") and (2, "5") give "1:on;2:5", which is returned as GBK bytes. A null or empty
        // list, or an encoding failure, yields null.
        if(dataList != null && dataList.size() > 0){
            StringBuilder stringBuilder = new StringBuilder();
            for(int i=0;i<dataList.size();i++){
                stringBuilder.append(dataList.get(i).getParamCode());
                stringBuilder.append(":");
                stringBuilder.append(dataList.get(i).getValue());
                if(i != dataList.size()-1){
                    stringBuilder.append(";");
                }
            }

            if(!TextUtils.isEmpty(stringBuilder.toString())) {
                try {
                    Log.d("bandtrace","下发设置数据="+stringBuilder.toString());
                    return stringBuilder.toString().getBytes("GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for null or empty text and when GBK encoding fails. The plan encoder then
     * leaves its name field zero, and the weather encoder substitutes an empty array.
     */
    public static byte[] changeStringToGbkByteArrays(String text){
        if(!TextUtils.isEmpty(text)) {
            try {
                return text.getBytes("GBK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  null;
    }

    //将班级、学校、姓名以分号拼接后转化为GBK编码的byte
    public static byte[] changeStudentSchoolClassNameDataToByteArr(String className, String schoolName, String studentName){
        // All three names must be non-empty, otherwise null is returned. The result is
        // "class;school;student" encoded as GBK.
        if(!TextUtils.isEmpty(className) && !TextUtils.isEmpty(schoolName) && !TextUtils.isEmpty(studentName)){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(className);
            stringBuilder.append(";");
            stringBuilder.append(schoolName);
            stringBuilder.append(";");
            stringBuilder.append(studentName);
            Log.d("bandtrace","下发班级学校姓名 = "+stringBuilder.toString());
            if(!TextUtils.isEmpty(stringBuilder.toString())) {
                try {
                    return stringBuilder.toString().getBytes("GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Day numbers 1 to 7 map to bits 0 to 6 (1 → 0x01, 7 → 0x40). Any other number is ignored,
     * duplicates change nothing and bit 7 is never set. For example [1, 3, 7] gives 0x01 | 0x04 |
     * 0x40 = 0x45; a null or empty list gives 0.
     */
    public static byte changeWeekToByteArr(ArrayList<Integer> weekList){
            byte result = 0;
            if(weekList != null && weekList.size()> 0){
                if(weekList.contains(7)){
                    result = (byte) (result | 0x40);
                }
                if(weekList.contains(6)){
                    result = (byte) (result | 0x20);
                }
                if(weekList.contains(5)){
                    result = (byte) (result | 0x10);
                }
                if(weekList.contains(4)){
                    result = (byte) (result | 0x08);
                }
                if(weekList.contains(3)){
                    result = (byte) (result | 0x04);
                }
                if(weekList.contains(2)){
                    result = (byte) (result | 0x02);
                }
                if(weekList.contains(1)){
                    result = (byte) (result | 0x01);
                }
            }
            return result;
    }

    /**
     * The array's JSON text is encoded as GBK; null input or an encoding failure yields null.
     */
    public static byte[] changeJsonToByteArray(JSONArray jsonObject){
        if(jsonObject != null && !TextUtils.isEmpty(jsonObject.toJSONString())){
            try {
                return jsonObject.toJSONString().getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds one 25-byte block per timetable day that has courses: byte 0 the given class type,
     * byte 1 the weekday, byte 2 the course count, then eleven two-byte course-id slots. Days with
     * no courses produce no block, so a five-day timetable gives 125 bytes. Null is returned when
     * no block was made.
     */
    private static byte[] getByteArrayFromClassInfoModel(int classType,BandClassInfoData bandClassInfoData){
        List<byte[]> byteList = new ArrayList<byte[]>();
        if(bandClassInfoData != null && bandClassInfoData.getTimetables() != null && bandClassInfoData.getTimetables().size()>0){
            for(int i=0;i<bandClassInfoData.getTimetables().size();i++){
                BandClassInfoData.TimetablesBean timetablesBean = bandClassInfoData.getTimetables().get(i);
                if(timetablesBean  !=  null && timetablesBean.getCourses() != null && timetablesBean.getCourses().size() > 0){
                    byte[] courseBytes = null;
                    int courseLen = 1+1+1+11*2;    //一天中学生课程总长度
                    courseBytes = new byte[courseLen];
                    for(int m=0;m<courseBytes.length;m++){
                        courseBytes[m] = 0;
                    }
                    int weekday = timetablesBean.getWeek();
                    int courseNum = timetablesBean.getCourses().size();
                    courseBytes[0] = ByteUtil.int2Byte(classType)[3];
                    courseBytes[1] = ByteUtil.int2Byte(weekday)[3];
                    // The count byte holds the full number of courses even though only the first
                    // eleven are written below. Slots for null courses, and unused slots, stay
                    // zero.
                    courseBytes[2] = ByteUtil.int2Byte(courseNum)[3];
                    for(int j=0;j<timetablesBean.getCourses().size();j++){
                        if(j >= 11){
                            break;
                        }
                        BandClassInfoData.TimetablesBean.CoursesBean coursesBean =  timetablesBean.getCourses().get(j);
                        if(coursesBean != null){
                            // Each course id takes elements 2 and 3 of int2Byte at offsets 3 + 2j
                            // and 4 + 2j, so course j = 10 fills bytes 23 and 24, the end of the
                            // block.
                            courseBytes[3+j*2] = ByteUtil.int2Byte(coursesBean.getCourseId())[2];
                            courseBytes[4+j*2] = ByteUtil.int2Byte(coursesBean.getCourseId())[3];

                        }
                    }
                    byteList.add(courseBytes);
                }
            }
        }

        // Blocks are concatenated in timetable order into one array.
        if(byteList != null && byteList.size() > 0){
            int length = 0;
            for(int i=0;i<byteList.size();i++){
                length +=  byteList.get(i).length;
            }

            if(length > 0){
                byte[] result = new byte[length];
                int index = 0;
                for(int i=0;i<byteList.size();i++){
                    for(int j=0;j<byteList.get(i).length;j++){
                        result[index+j] = byteList.get(i)[j];
                    }
                    index = index + byteList.get(i).length;
                }
                return result;
            }

        }
        return null;
    }

    /**
     * The header byte is the classType argument, followed by the blocks of the three timetables in
     * order. Each block carries its own type byte, fixed by position (0, 1, 2) rather than taken
     * from classType. A null or empty timetable contributes nothing: with only the first timetable
     * covering five days the result is 1 + 125 = 126 bytes, and with none it is the single header
     * byte.
     */
    public static byte[] changeClassInfoToByteArray(int classType,BandClassInfoData bandClassInfoData1,BandClassInfoData bandClassInfoData2,BandClassInfoData bandClassInfoData3){

        byte[] content1 = null;
        byte[] content2 = null;
        byte[] content3 = null;
        if(bandClassInfoData1 != null){
            content1 = getByteArrayFromClassInfoModel(0,bandClassInfoData1);
        }
        if(bandClassInfoData2 != null){
            content2 = getByteArrayFromClassInfoModel(1,bandClassInfoData2);
        }
        if(bandClassInfoData3 != null){
            content3 = getByteArrayFromClassInfoModel(2,bandClassInfoData3);
        }

        int constentLen = 1;
        if(content1 != null) {
            constentLen += content1.length;
        }

        if(content2 != null) {
            constentLen += content2.length;
        }
        if(content3 != null) {
            constentLen += +content3.length;
        }

        byte[] totalBytes = new byte[constentLen];

        int index = 0;
        byte[] classTypeBytes = ByteUtil.int2Byte(classType);
        totalBytes[0] = classTypeBytes[3];
        index += 1;

        if(content1 != null){
            ByteUtil.appendByteArrs(totalBytes,index,content1);
            index += content1.length;
        }

        if(content2 != null){
            ByteUtil.appendByteArrs(totalBytes,index,content2);
            index += content2.length;
        }

        if(content3 != null){
            ByteUtil.appendByteArrs(totalBytes,index,content3);
        }

        return totalBytes;

    }

    /**
     * Each of the three counts is stored as elements 2 and 3 of int2Byte, in the order flower,
     * recFlower, classFlower, giving six bytes.
     */
    public static byte[] changeFlowerToByteArray(int flower,int recFlower,int classFlower){
        byte[] result = new byte[]{ByteUtil.int2Byte(flower)[2],ByteUtil.int2Byte(flower)[3],ByteUtil.int2Byte(recFlower)[2],ByteUtil.int2Byte(recFlower)[3],
                ByteUtil.int2Byte(classFlower)[2],ByteUtil.int2Byte(classFlower)[3]};
        return result;
    }

    /**
     * Each comma-separated list holds dates that split on "-" into exactly three parts. A valid
     * entry becomes three bytes (year minus 2000, month, day); any other entry is skipped and not
     * counted. The result is [count0, count0 triples, count1, count1 triples], 2 + 3*(count0 +
     * count1) bytes, or null when festvaldayData is null.
     */
    public static byte[]  changeFestvaldayToByteArray(BandFestvaldayData festvaldayData){
        List<byte[]> festivalday0 = new ArrayList<byte[]>();
        List<byte[]> festivalday1 = new ArrayList<byte[]>();
        if(festvaldayData != null){
            if(!TextUtils.isEmpty(festvaldayData.getFestivalDay0()) && festvaldayData.getFestivalDay0().split(",") != null && festvaldayData.getFestivalDay0().split(",").length > 0){

                String []festivaldayes0 =  festvaldayData.getFestivalDay0().split(",");
                for(int i=0;i<festivaldayes0.length;i++){
                    String content = festivaldayes0[i];
                    if(!TextUtils.isEmpty(content) && content.split("-") != null && content.split("-").length == 3){
                        String[] subContents =  content.split("-");
                        // Only the offset from 2000 is kept in one byte, so a year of 2030 is
                        // stored as 30.
                        byte []year = ByteUtil.int2Byte(Integer.parseInt(subContents[0])-2000);
                        byte month = ByteUtil.autoChangeIntToOneByte(subContents[1]);
                        byte day = ByteUtil.autoChangeIntToOneByte(subContents[2]);
                        festivalday0.add(new byte[]{year[3],month,day});
                    }
                }
            }

            if(!TextUtils.isEmpty(festvaldayData.getFestivalDay1()) && festvaldayData.getFestivalDay1().split(",") != null && festvaldayData.getFestivalDay1().split(",").length > 0){
                String []festivaldayes1 =  festvaldayData.getFestivalDay1().split(",");
                for(int i=0;i<festivaldayes1.length;i++){
                    String content = festivaldayes1[i];
                    if(!TextUtils.isEmpty(content) && content.split("-") != null && content.split("-").length == 3){
                        String[] subContents =  content.split("-");
                        byte []year = ByteUtil.int2Byte(Integer.parseInt(subContents[0])-2000);
                        byte month = ByteUtil.autoChangeIntToOneByte(subContents[1]);
                        byte day = ByteUtil.autoChangeIntToOneByte(subContents[2]);
                        festivalday1.add(new byte[]{year[3],month,day});
                    }
                }
            }
        }else{
            return null;
        }

        int length = 2;
        if(festivalday0 != null && festivalday0.size()>0){
            length += festivalday0.size()*3;
        }

        if(festivalday1 != null && festivalday1.size()>0){
            length += festivalday1.size()*3;
        }

        byte[] result = new byte[length];
        result[0] = ByteUtil.int2Byte(festivalday0.size())[3];
        if(festivalday0!=null  && festivalday0.size()>0){
            for(int i=0;i<festivalday0.size();i++){
                byte[] day = festivalday0.get(i);
                if(day!=null && day.length == 3){
                    result[1+i*3] = day[0];
                    result[2+i*3] = day[1];
                    result[3+i*3] = day[2];
                }
            }
        }
        // The second count's position depends on how many entries the first list produced. With
        // two entries in list 0 and one in list 1, the 11-byte result has count0 at 0, its triples
        // at 1–6, count1 at 7 and its triple at 8–10.
        result[1+festivalday0.size()*3] = ByteUtil.int2Byte(festivalday1.size())[3];
        if(festivalday1 !=null && festivalday1.size()>0 ){
            for(int i=0;i<festivalday1.size();i++){
                byte[] day = festivalday1.get(i);
                if(day!=null && day.length == 3){
                    result[2+festivalday0.size()*3+i*3] = day[0];
                    result[3+festivalday0.size()*3+i*3] = day[1];
                    result[4+festivalday0.size()*3+i*3] = day[2];
                }
            }
        }
        return result;
    }

    /**
     * Builds, for weekdays 1 to 5, a three-byte mask of sport lessons (courses whose getSport() is
     * 1), keyed by weekday. Timetable entries for other weekdays are ignored because the map has
     * no key for them. The first timetable fills byte 0 and the high half of byte 1; the second
     * fills byte 2 and the low half of byte 1.
     */
    public static HashMap<Integer,byte[]> buildSchoolSportTimeInfo(BandClassInfoData bandClassInfoData,BandClassInfoData bandClassInfoData2){
        HashMap<Integer,byte[]> hashMap = new HashMap<Integer,byte[]>();
        int weekday = 5;
        int sportTimeByteLen = 3;
        for(int i=1;i<=weekday;i++){
            byte []sportTimeBytes = new byte[sportTimeByteLen];
            hashMap.put(i,sportTimeBytes);
        }

        // When only one timetable is given it is used for both, so its sport lessons are marked in
        // both layouts.
        if(bandClassInfoData != null && bandClassInfoData2 == null){
            bandClassInfoData2 = bandClassInfoData;
        }

        if(bandClassInfoData == null && bandClassInfoData2 != null){
            bandClassInfoData = bandClassInfoData2;
        }

        if(bandClassInfoData != null && bandClassInfoData.getTimetables() != null && bandClassInfoData.getTimetables().size() > 0){
            for(int i=0;i<bandClassInfoData.getTimetables().size();i++){
                BandClassInfoData.TimetablesBean timetablesBean = bandClassInfoData.getTimetables().get(i);
                if(timetablesBean != null && hashMap.get(timetablesBean.getWeek()) != null){
                    byte []sportBytes = hashMap.get(timetablesBean.getWeek());
                    if(timetablesBean.getCourses() != null && timetablesBean.getCourses().size() > 0){
                        for(int j=0;j<timetablesBean.getCourses().size();j++){
                            BandClassInfoData.TimetablesBean.CoursesBean coursesBean = timetablesBean.getCourses().get(j);
                            if(coursesBean != null && coursesBean.getSport() == 1){
                                int section = coursesBean.getLesson();
                                // In the first timetable, lessons 1–4 set bits 4–7 of byte 1
                                // (lesson 1 → 0x10, lesson 4 → 0x80), and lessons 5–12 set bits
                                // 0–7 of byte 0 (lesson 5 → 0x01, lesson 12 → 0x80). Higher lesson
                                // numbers are ignored.
                                if(section <= 4){
                                    sportBytes[1] = (byte)(1<<(section+3) | sportBytes[1]);
                                }else if(section <= 12){
                                    sportBytes[0] = (byte)(1<<(section-5) | sportBytes[0]);
                                }
                            }
                        }
                    }
                }
            }
        }

        if(bandClassInfoData2 != null && bandClassInfoData2.getTimetables() != null && bandClassInfoData2.getTimetables().size() > 0){
            for(int i=0;i<bandClassInfoData2.getTimetables().size();i++){
                BandClassInfoData.TimetablesBean timetablesBean = bandClassInfoData2.getTimetables().get(i);
                if(timetablesBean != null && hashMap.get(timetablesBean.getWeek()) != null){
                    byte []sportBytes = hashMap.get(timetablesBean.getWeek());
                    if(timetablesBean.getCourses() != null && timetablesBean.getCourses().size() > 0){
                        for(int j=0;j<timetablesBean.getCourses().size();j++){
                            BandClassInfoData.TimetablesBean.CoursesBean coursesBean = timetablesBean.getCourses().get(j);
                            if(coursesBean != null && coursesBean.getSport() == 1){
                                int section = coursesBean.getLesson();
                                // In the second timetable, lessons 1–8 set bits 0–7 of byte 2
                                // (lesson 3 → 0x04), and lessons 9–12 set bits 0–3 of byte 1
                                // (lesson 9 → 0x01, lesson 12 → 0x08). Byte 1 is shared with the
                                // first timetable's high bits.
                                if(section <= 8){
                                    sportBytes[2] = (byte)(1<<(section-1) | sportBytes[2]);
                                }else if(section <= 12){
                                    sportBytes[1] = (byte)(1<<(section-9) | sportBytes[1]);
                                }
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }


    /**
     * Emits one block per weekday 1 to 5 and concatenates them. Each block holds a lesson count,
     * three bytes per lesson (start hour, start minute, length in minutes), then the three
     * sport-mask bytes for that day from hashMap. A day without lessons is four bytes (count 0
     * plus the mask), so the shortest result is 20 bytes. Null is returned when the info or its
     * data list is null or empty.
     */
    public static byte[] getSchoolWorkAndRestByteArray(BandSchoolWorkAndRestInfo schoolWorkAndRestInfo,HashMap<Integer,byte[]> hashMap){
        List<byte[]> lists = new ArrayList<byte[]>();
        if(schoolWorkAndRestInfo != null && schoolWorkAndRestInfo.getDatas() != null && schoolWorkAndRestInfo.getDatas().size() > 0) {
            for(int i=1;i<=5;i++){
                int byteLen = 4;
                List<BandSchoolWorkAndRestInfo.SchoolLessonsBean.LessonsBean> workRestLists = null;
                // When several entries share the weekday, the last one with lessons wins; entries
                // without lessons leave the earlier choice in place.
                for(int j=0;j<schoolWorkAndRestInfo.getDatas().size();j++){
                    BandSchoolWorkAndRestInfo.SchoolLessonsBean data = schoolWorkAndRestInfo.getDatas().get(j);
                    if(data.getWeek() == i){
                        if(data.getLessons() != null && data.getLessons().size() > 0){
                            // With two lessons, a day's block is 1 + 2*3 + 3 = 10 bytes.
                            byteLen = 1+data.getLessons().size()*3+3;
                            workRestLists = data.getLessons();
                        }
                    }
                }
                byte []bytes = new byte[byteLen];
                if(workRestLists != null && workRestLists.size() > 0){
                    bytes[0] = ByteUtil.int2Byte(workRestLists.size())[3];
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    for(int j=0;j<workRestLists.size();j++){
                        BandSchoolWorkAndRestInfo.SchoolLessonsBean.LessonsBean lessonsBean = workRestLists.get(j);
                        if(lessonsBean != null){
                            if(!TextUtils.isEmpty(lessonsBean.getStartTime()) && !TextUtils.isEmpty(lessonsBean.getEndTime())) {
                                String startTimeStr[] = lessonsBean.getStartTime().split(":");
                                String endTimeStr[] = lessonsBean.getEndTime().split(":");

                                // Times must have three colon-separated parts. A lesson from
                                // 08:00:00 to 08:45:00 writes its start hour and minute and a
                                // length of 45. A lesson with missing or malformed times, or whose
                                // parsing throws, leaves its three bytes zero while still being
                                // counted in byte 0.
                                if(startTimeStr != null && startTimeStr.length == 3 && endTimeStr != null && endTimeStr.length ==3) {
                                    try {
                                        byte hourBytes = ByteUtil.autoChangeIntToOneByte(startTimeStr[0]);  //时数据
                                        byte minuteBytes = ByteUtil.autoChangeIntToOneByte(startTimeStr[1]);   //分数据
                                        Date startDate = format.parse(lessonsBean.getStartTime());
                                        Date endDate = format.parse(lessonsBean.getEndTime());

                                        long millis = endDate.getTime() - startDate.getTime();
                                        // The length is the whole number of minutes between start
                                        // and end, kept as one byte (element 3 of int2Byte).
                                        int minutes = (int)(millis/(60 * 1000));
                                        byte minuteLengthBytes = ByteUtil.int2Byte(minutes)[3];
                                        bytes[1+j*3] = hourBytes;
                                        bytes[2+j*3] = minuteBytes;
                                        bytes[3+j*3] = minuteLengthBytes;
                                    }catch (Exception e){

                                    }
                                }
                            }
                        }
                    }

                }

                // The mask bytes from buildSchoolSportTimeInfo go into the last three positions of
                // the block. When the map is null or lacks that weekday, they stay zero.
                if(hashMap != null && hashMap.get(i) != null && hashMap.get(i).length == 3){
                    if(byteLen >= 3) {
                        for (int j = 0; j <= 2; j++) {
                            bytes[byteLen - (3 - j)] = hashMap.get(i)[j];
                        }
                    }
                }
                lists.add(bytes);
            }
        }

        // Blocks are copied in weekday order into one array.
        if(lists != null && lists.size()>0){
            int length = 0;
            for(int i=0;i<lists.size();i++){
                length += lists.get(i).length;
            }

            if(length > 0){
                byte[] result = new byte[length];
                int index = 0;
                for(int i=0;i<lists.size();i++) {
                    byte[] dataArrs = lists.get(i);
                    for (int j = 0; j < dataArrs.length; j++) {
                        result[index + j] = dataArrs[j];
                    }
                    index += dataArrs.length;
                }
                return result;
            }
        }
        return null;
    }

}
