/*
 * Decodes raw byte payloads from the band into model objects. These cover version and battery
 * info, a fixed 39-byte real-time snapshot, counted lists of temperature, heart-rate and
 * saved-plan records, a weekday bitmask, plan time slots, sport heart-rate segments and a
 * GBK-encoded JSON array. All methods are static and keep no state, and most return null when a
 * payload is too short or its header fails the checks. The three counted-list parsers share one
 * header: a four-byte record count, then a one-byte record stride. Each checks bounds through
 * hasRecords before reading any record, and ByteUtil does the field slicing and conversion.
 */
package com.evtator.smartband.BleDataBuild;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evtator.smartband.beens.BandHeartData;
import com.evtator.smartband.beens.BandPlanData;
import com.evtator.smartband.beens.N_BandHistoryHeartData;
import com.evtator.smartband.beens.N_BandHistoryTemptureData;
import com.evtator.smartband.beens.N_BandRealTimeData;
import com.evtator.smartband.beens.N_BandSavedPlanData;
import com.evtator.smartband.beens.N_BandVersion;

import java.util.ArrayList;

public class ByteChangeToObject {

	/**
	 * Needs at least 5 bytes or returns null; bytes 9 and 10 are optional extensions read only
	 * when present. A null array throws here, because length is read without a null check.
	 */
	public static N_BandVersion changeByteArrayToVersionModel(byte []src){
		N_BandVersion nbv = null;
		if (src.length >= 5) {
			nbv = new N_BandVersion();
			byte []ver_byte_a = new byte[4];
			byte []electo_byte_a = new byte[4];
			byte []level_byte_a = new byte[4];

			// Each two-byte field is copied into the low two slots of a zeroed four-byte buffer so
			// byte2Int sees it as a full int; the single battery byte goes into the last slot
			// only.
			ver_byte_a[2] = src[0];
			ver_byte_a[3] = src[1];

			electo_byte_a[2] = src[2];
			electo_byte_a[3] = src[3];

			level_byte_a[3] = src[4];

			int version_a = ByteUtil.byte2Int(ver_byte_a);
			int electo_a = ByteUtil.byte2Int(electo_byte_a);
			int level_a = ByteUtil.byte2Int(level_byte_a);

			// The two parts are joined with a dot, so parts decoding to 2 and 15 give the string
			// "2.15".
			nbv.setVersion("" + version_a + "." + electo_a);
			nbv.setBattery(level_a);

			// Payloads of 9 or more bytes also carry the picture map and picture resource versions
			// in bytes 5-6 and 7-8.
			if (src.length >= 9) {
				byte []pic_map_version_byte_a = new byte[4];
				byte []pic_resource_version_byte_a = new byte[4];
				
				pic_map_version_byte_a[2] = src[5];
				pic_map_version_byte_a[3] = src[6];
				pic_resource_version_byte_a[2] = src[7];
				pic_resource_version_byte_a[3] = src[8];

				int pic_map_version_a = ByteUtil.byte2Int(pic_map_version_byte_a);
				int pic_resource_version_a = ByteUtil.byte2Int(pic_resource_version_byte_a);

				nbv.setPic_map_Version(pic_map_version_a);
				nbv.setPic_resource_Version(pic_resource_version_a);
			}
			 // Byte 9, when present, is decoded the same single-byte way and stored with
			 // setLeftRight.
			 if(src.length >= 10){
				 byte []leftRight_byte = new byte[4];
				 leftRight_byte[3] = src[9];
		         int leftRight =ByteUtil.byte2Int(leftRight_byte);
		         nbv.setLeftRight(leftRight);
			 }
			 
			Log.d("wilberchen", "解析到的版本和电量 = " + nbv.getVersion() + "   " + nbv.getBattery());
		}
		return nbv;
	}

	public static N_BandRealTimeData changeByteArrayToRealTimeData(byte []src){
		N_BandRealTimeData nbrtd = null;
		// Only an exact length of 39 is accepted: 1 heart byte, then 7 time bytes, 2 temperature
		// bytes, 7 time bytes, 4 step bytes, 7 time bytes, 4 calorie bytes and 7 time bytes
		// (1+7+2+7+4+7+4+7 = 39). Any other length returns null.
		if (src.length == 39) {
			nbrtd = new N_BandRealTimeData();

			byte []heart_type_byte_a = ByteUtil.getBytesByIndexAndLength(src, 0, 1);
			byte []heart_time_byte_a = ByteUtil.getBytesByIndexAndLength(src, 1, 7);
			byte []temprure_1_byte_a = ByteUtil.getBytesByIndexAndLength(src, 8, 2);
			byte []temprure_time_byte_a = ByteUtil.getBytesByIndexAndLength(src, 10, 7);
			byte []step_byte_a = ByteUtil.getBytesByIndexAndLength(src, 17, 4);
			byte []step_time_byte_a = ByteUtil.getBytesByIndexAndLength(src, 21, 7);
			byte []cal_byte_a  = ByteUtil.getBytesByIndexAndLength(src, 28, 4);
			byte []cal_time_byte_a  = ByteUtil.getBytesByIndexAndLength(src, 32, 7);

			int heart_type_a = ByteUtil.autoChangeByteWhichLower4ToInt(heart_type_byte_a);
			String heart_time_a = ByteUtil.changeByteArrayToStringTime("YYMDHMS", heart_time_byte_a);

			int temprure_1_a = ByteUtil.autoChangeByteWhichLower4ToInt(temprure_1_byte_a);
			String temprure_time_a = ByteUtil.changeByteArrayToStringTime("YYMDHMS", temprure_time_byte_a);

			int step_a = ByteUtil.autoChangeByteWhichLower4ToInt(step_byte_a);
			String step_time_a = ByteUtil.changeByteArrayToStringTime("YYMDHMS", step_time_byte_a);

			int cal_a = ByteUtil.autoChangeByteWhichLower4ToInt(cal_byte_a);
			String cal_time_a = ByteUtil.changeByteArrayToStringTime("YYMDHMS", cal_time_byte_a);

			nbrtd.setHeart(heart_type_a);
			// Temperature arrives in tenths of a degree, so a raw 365 becomes 36.5.
			nbrtd.setTempture(Float.valueOf(temprure_1_a) / 10);
			nbrtd.setStep(step_a);
			nbrtd.setCal(cal_a);
			nbrtd.setHeartCheckTime(heart_time_a);
			nbrtd.setTemptureCheckTime(temprure_time_a);
			nbrtd.setStepCheckTime(step_time_a);
			nbrtd.setCalCheckTime(cal_time_a);
		}
		return nbrtd;
	}

	public static ArrayList<N_BandHistoryTemptureData> changeByteArrayToHistoryTemputureListData(byte []src){
		ArrayList<N_BandHistoryTemptureData> resultModel = null;
		//符合条件的总长度
		int lengthOne = 5;
		// Anything shorter than the 5-byte header (count plus stride) returns null.
		if (src == null || src.length < lengthOne) {
			return null;
		}else {
			byte []data_count_byte_a = new byte[4];
			data_count_byte_a[0] = src[0];
			data_count_byte_a[1] = src[1];
			data_count_byte_a[2] = src[2];
			data_count_byte_a[3] = src[3];
			byte data_length_byte_a = src[4];
			
			int data_count_a = ByteUtil.byte2Int(data_count_byte_a);
			// The stride is a signed byte, so header values of 0x80 and above become negative and
			// hasRecords rejects them.
			int data_length_a =(int) data_length_byte_a;
			// Each temperature record needs 9 bytes: 2 for the value and 7 for the time.
			if (!hasRecords(src, lengthOne, data_count_a, data_length_a, 9)) {
				return null;
			}else {
				resultModel = new ArrayList<>();
				for (int i = 0; i < data_count_a; i++) {
					N_BandHistoryTemptureData bhtd = new N_BandHistoryTemptureData();
					// Records are located by the stride from the header, not by the 9-byte record
					// size. A stride larger than 9 leaves the trailing bytes of each record
					// unread.
					int startIndex = lengthOne + i * data_length_a;
					byte []tempture_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex, 2);
					byte []time_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 2, 7);
					int tempture_a = ByteUtil.autoChangeByteWhichLower4ToInt(tempture_byte_a);
					String time_a = ByteUtil.changeByteArrayToStringTime("YYMDHMS", time_byte_a);
					// Like the real-time value, the stored temperature is in tenths; raw 372
					// becomes 37.2.
					bhtd.setTemputre((float)tempture_a / 10);
					bhtd.setCheckTime(time_a);
					resultModel.add(bhtd);
				}
			}
		}
		return resultModel;
	}

	public static ArrayList<N_BandHistoryHeartData> changeByteArrayToHistoryHeartListData(byte []src){
		ArrayList<N_BandHistoryHeartData> resultModel = null;
		if(src != null){
            // Every byte is logged before any check, one log line per byte.
            for(int i = 0; i < src.length; i++){
                Log.d("gege", "i =" + i + " value = " + src[i]);
            }
		}
		
		//符合条件的总长度
		int lengthOne = 5;

		if (src == null || src.length < lengthOne) {
			return null;
		}else {
			byte []data_count_byte_a = new byte[4];
			data_count_byte_a[0] = src[0];
			data_count_byte_a[1] = src[1];
			data_count_byte_a[2] = src[2];
			data_count_byte_a[3] = src[3];
			byte data_length_byte_a = src[4];
			
			int data_count_a = ByteUtil.byte2Int(data_count_byte_a);
			
			int data_length_a =(int) data_length_byte_a;
			// Heart records need 8 bytes each: 1 heart byte followed by a 7-byte time.
			if (!hasRecords(src, lengthOne, data_count_a, data_length_a, 8)) {
				return null;
			}else {
				resultModel = new ArrayList<>();
				for (int i = 0; i < data_count_a; i++) {
					N_BandHistoryHeartData bhhd = new N_BandHistoryHeartData();
					int startIndex = lengthOne + i * data_length_a;
					byte []heart_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex, 1);
					byte []time_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 1, 7);
					int heart_a = ByteUtil.autoChangeByteWhichLower4ToInt(heart_byte_a);
					String time_a = ByteUtil.changeByteArrayToStringTime("YYMDHMS", time_byte_a);
					bhhd.setHeart(heart_a);
					bhhd.setCheckTime(time_a);
					resultModel.add(bhhd);
				}
			}
		}
		return resultModel;
	}

	public static ArrayList<N_BandSavedPlanData> changeByteArrayToPlanData(byte []src){
		ArrayList<N_BandSavedPlanData> resultModel = null;
		//符合条件的总长度
		int lengthOne = 5;
		if (src == null || src.length < lengthOne) {
			return null;
		}else {
			byte []data_count_byte_a = new byte[4];
			data_count_byte_a[0] = src[0];
			data_count_byte_a[1] = src[1];
			data_count_byte_a[2] = src[2];
			data_count_byte_a[3] = src[3];
			byte data_length_byte_a = src[4];

			int data_count_a = ByteUtil.byte2Int(data_count_byte_a);
			int data_length_a = (int) data_length_byte_a;
			// Plan records need 26 bytes each. Offsets within a record run 0-3 id, 4-7 start date,
			// 8-11 calories, 12-15 steps, 16-17 and 18-19 max and min temperature, 20-23 four
			// single heart bytes, and 24-25 time.
			if (!hasRecords(src, lengthOne, data_count_a, data_length_a, 26)) {
				return null;
			}

			if (src.length < lengthOne + data_count_a * data_length_a) {
				return null;
			}else {
				resultModel = new ArrayList<>();

				for (int i = 0; i < data_count_a; i++) {
					N_BandSavedPlanData bhhd = new N_BandSavedPlanData();
					int startIndex = lengthOne + i * data_length_a;

					byte []plan_id_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex, 4);
					byte []start_date_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 4, 4);
					byte []cal_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 8, 4);
					byte []step_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 12, 4);
					byte []temp_max_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 16, 2);
					byte []temp_min_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 18, 2);
					byte []heart_max_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 20, 1);
					byte []heart_min_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 21, 1);
					byte []heart_avg_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 22, 1);
					byte []heart_silence_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 23, 1);
					byte []time_byte_a = ByteUtil.getBytesByIndexAndLength(src, startIndex + 24, 2);

					int plan_id_a = ByteUtil.byte2Int(plan_id_byte_a);
					// The start date is 4 bytes and uses the "YYMD" pattern, not the 7-byte
					// "YYMDHMS" pattern used by the other records.
					String start_date_a = ByteUtil.changeByteArrayToStringTime("YYMD", start_date_byte_a);
					// Id, calories and steps are full four-byte fields passed straight to
					// byte2Int. The shorter fields go through autoChangeByteWhichLower4ToInt.
					int cal_a = ByteUtil.byte2Int(cal_byte_a);
					int step_a = ByteUtil.byte2Int(step_byte_a);
					int temp_max_a = ByteUtil.autoChangeByteWhichLower4ToInt(temp_max_byte_a);
					int temp_min_a = ByteUtil.autoChangeByteWhichLower4ToInt(temp_min_byte_a);
					int heart_max_a = ByteUtil.autoChangeByteWhichLower4ToInt(heart_max_byte_a);
					int heart_min_a = ByteUtil.autoChangeByteWhichLower4ToInt(heart_min_byte_a);
					int heart_avg_a = ByteUtil.autoChangeByteWhichLower4ToInt(heart_avg_byte_a);
					int heart_silent_a = ByteUtil.autoChangeByteWhichLower4ToInt(heart_silence_byte_a);
					int time_a = ByteUtil.autoChangeByteWhichLower4ToInt(time_byte_a);

					bhhd.setPlanId(plan_id_a);
					bhhd.setStartData(start_date_a);
					bhhd.setStep(step_a);
					bhhd.setCalorise(cal_a);
					bhhd.setTemperatureMax((float) temp_max_a / 10);
					bhhd.setTemperatureMin((float) temp_min_a / 10);
					bhhd.setHeartMax(heart_max_a);
					bhhd.setHeartMin(heart_min_a);
					bhhd.setHeartAvg(heart_avg_a);
					bhhd.setHeartSilent(heart_silent_a);
					bhhd.setTime(time_a);

					resultModel.add(bhhd);
				}
			}
		}
		return resultModel;
	}
	
	/**
	 * Checks that count records at the given stride, each needing recordSize bytes, all lie inside
	 * src starting at offset. A zero count passes whenever the header fits, so callers return an
	 * empty list.
	 */
	private static boolean hasRecords(byte []src, int offset, int count, int length, int recordSize) {
		if (count < 0 || length < 0) {
			return false;
		}
		if (count == 0) {
			return src.length >= offset;
		}
		// A zero stride with a nonzero count is refused, because every record would start at the
		// same offset.
		if (length == 0) {
			return false;
		}
		// The last record starts at offset + (count-1)*length and needs at least recordSize bytes.
		// For example, offset 5, count 3, stride 9 and size 9 need 5 + 18 + 9 = 32 bytes; stride 4
		// with size 9 needs 5 + 8 + 9 = 22. Long arithmetic keeps a large count from overflowing
		// int.
		long end = offset + (long) (count - 1) * length + Math.max(length, recordSize);
		return end <= src.length;
	}
	
	/**
	 * The result lists days in ascending order, with one entry per set bit from bit 7 down to bit
	 * 1. For example, 0xC0 gives [1, 2].
	 */
	public static ArrayList<Integer> changeWeek(byte date)
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		// The int promotion of a negative byte sign-extends, but masking with a single bit still
		// tests exactly that bit, so bit 7 works for values such as 0x80.
		int bit0 = (date & 0x1);
		int bit1 = (date & 0x02) == 0x02 ? 1:0;
		int bit2 = (date & 0x04) == 0x04 ? 1:0;
		int bit3 = (date & 0x08) == 0x08 ? 1:0;
		int bit4 = (date & 0x10) == 0x10 ? 1:0;
		int bit5 = (date & 0x20) == 0x20 ? 1:0;
		int bit6 = (date & 0x40) == 0x40 ? 1:0;
		int bit7 = (date & 0x80) == 0x80 ? 1:0;
		//最高位对应第1天，依次向低位排列
		if(bit7 == 1)
		{
			list.add(1);
		}
		if(bit6 == 1)
		{
			list.add(2);
		}
		if(bit5 == 1)
		{
			list.add(3);
		}
		if(bit4 == 1)
		{
			list.add(4);
		}
		
		if(bit3 == 1)
		{
			list.add(5);
		}
		
		if(bit2 == 1)
		{
			list.add(6);
		}
		
		if(bit1 == 1)
		{
			list.add(7);
		}
		
		return list;
		
	}
	
	
	/*	将字节数据转换BandLocalPlanItemDuration运动计划对象数组
	 * @param src
	 * */
	public static ArrayList<BandPlanData.BandLocalPlanItemDuration> changeByteToBandLocalPlanItemDuration(byte []src)
	{
		ArrayList<BandPlanData.BandLocalPlanItemDuration>  resultList = null;
		
		// The input must be a non-empty whole number of 8-byte slots, otherwise null is returned.
		// A 16-byte array yields two slots.
		if(src != null && src.length > 0 && src.length % 8 == 0)
		{
			//所有时间段的个数，每段8个字节
			int nDuration = src.length/8 ; 
			if(nDuration > 0)
			{
				resultList = new  ArrayList<BandPlanData.BandLocalPlanItemDuration>();
				for (int i = 0; i < nDuration; i++) 
				{
					BandPlanData.BandLocalPlanItemDuration data = new BandPlanData.BandLocalPlanItemDuration();
					//计划的开始时间
					byte []start_h = new byte[4];
					byte []start_m = new byte[4];
			
					// Slot i starts at i*8. Hour and minute are each two bytes placed in the low
					// half of a zeroed four-byte buffer, start time first and then end time.
					start_h[2] = src[0+i*8];
					start_h[3] = src[1+i*8];
					start_m[2] = src[2+i*8];
					start_m[3] = src[3+i*8];
					
					int startH = ByteUtil.byte2Int(start_h);
					int startM = ByteUtil.byte2Int(start_m);
					
					// Values below 10 get a leading zero, so hour 7 and minute 5 become "07:05".
					String startHour = startH >= 10 ?  String.valueOf(startH) : "0" + String.valueOf(startH);
					String startMin = startM >= 10 ?  String.valueOf(startM) : "0" + String.valueOf(startM);

					startHour += ":" +  startMin; 
					data.setStartTime(startHour);
					
					//计划的结束时间
					byte []end_h = new byte[4];
					byte []end_m = new byte[4];
					end_h[2] = src[4+i*8];
					end_h[3] = src[5+i*8];
					end_m[2] = src[6+i*8];
					end_m[3] = src[7+i*8];
					
					int endH = ByteUtil.byte2Int(end_h);
					int endM = ByteUtil.byte2Int(end_m);
					
					String endHour = endH >= 10 ?  String.valueOf(endH) : "0" + String.valueOf(endH);
					String endMin = endM >= 10 ?  String.valueOf(endM) : "0" + String.valueOf(endM);
					
					endHour += ":" +  endMin; 
					
					data.setEndTime(endHour);
					resultList.add(data);
				}
			}
		}
		return resultList;
	}
	
	/*	获取运动心率信息，没有数据则返回null
	 * @param src
	 * */
	public static ArrayList<BandHeartData> getSportHeartDatas(byte []src)
	{
		// Byte 0 holds the number of segments. Each segment then occupies a 6-byte header at
		// startIndex+1..+6: four time bytes, a lesson byte and the count of heart values, with the
		// values themselves from startIndex+7 onward.
		if(src != null && src.length >= 7)
		{
			byte []num = new byte[1];
			num[0] = src[0];
			
			int heartNum = ByteUtil.autoChangeByteWhichLower4ToInt(num);
			// A segment count of zero returns an empty list rather than null.
			if(heartNum >= 0)
			{
				ArrayList<BandHeartData> resultList = new ArrayList<>();
				int startIndex = 0;
				for(int i =0; i < heartNum ; i++)
				{
					//每段数据：6个字节的头，后面跟着若干个心率值
					if(src.length - 1 >= startIndex + 1 + 6)
					{
						byte []countByte = ByteUtil.getBytesByIndexAndLength(src, startIndex + 6, 1);
						int time1 = ByteUtil.autoChangeByteWhichLower4ToInt(ByteUtil.getBytesByIndexAndLength(src, startIndex + 1, 1));
						int time2 = ByteUtil.autoChangeByteWhichLower4ToInt(ByteUtil.getBytesByIndexAndLength(src, startIndex + 2, 1));
						int time3 = ByteUtil.autoChangeByteWhichLower4ToInt(ByteUtil.getBytesByIndexAndLength(src, startIndex + 3, 1));
						int time4 = ByteUtil.autoChangeByteWhichLower4ToInt(ByteUtil.getBytesByIndexAndLength(src, startIndex + 4, 1));
						int lession = ByteUtil.autoChangeByteWhichLower4ToInt(ByteUtil.getBytesByIndexAndLength(src, startIndex + 5, 1));
						//心率值的个数
						int heartCount = ByteUtil.autoChangeByteWhichLower4ToInt(countByte);
						
						// Segments with no heart values add no entry but are still stepped over.
						if(heartCount > 0)
						{
							BandHeartData data = new BandHeartData();
							data.setLession(lession);
							for(int sPos = 0; sPos < heartCount; sPos++)
							{
								if(data.getInnerDataList() == null)
								{
									data.setInnerDataList(new ArrayList<BandHeartData.BandInnerData>());
								}
								
								BandHeartData.BandInnerData iData = new BandHeartData.BandInnerData();
								int heart = ByteUtil.autoChangeByteWhichLower4ToInt(ByteUtil.getBytesByIndexAndLength(src, startIndex + 7 + sPos, 1));
								iData.setHeart(heart);
								// Each sample's time is built from the four header time bytes plus
								// its position within the segment.
								iData.setTime(ByteUtil.getStringTime(time1, time2, time3, time4, sPos));
								data.getInnerDataList().add(iData);
							}
							resultList.add(data);
						}
						///求下一次循环的开始索引
						startIndex += heartCount + 6;
					}
				}
				return resultList;
			}
		}
		
		return null;
	}
	
	/***
	 * byte转JsonArray
	 * @param buffer
	 * @return
	 */
	public static JSONArray changeByteToJsonArray(byte[] buffer) {
		JSONArray array = null;
		// Null or empty input returns null without attempting to decode.
		if(buffer == null || buffer.length <=0)
			return null;
		try {
			// The bytes are decoded as GBK. An encoding or JSON parse failure is caught and
			// printed, and null is returned; blank text also leaves the result null.
			String response = new String(buffer, "GBK");
	        if (!TextUtils.isEmpty(response)) {
				array = JSON.parseArray(response);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
}
