/*
 * Converts between numbers and byte arrays, and between date-time strings and the compact byte
 * layouts used in the band's data. In those layouts each calendar field takes one byte holding its
 * decimal value, and the year is held either as century plus two-digit year or as a big-endian
 * 16-bit value. int2Byte and byte2Int use big-endian order, while getBytes and getInt, which back
 * the float converters, use little-endian order. The date encoders split a formatted string into
 * fields and narrow each field to one byte, and the decoders rebuild zero-padded strings from the
 * same layouts. All methods keep no state between calls.
 */
package com.evtator.smartband.BleDataBuild;

import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ByteUtil {

	/**
	 * Writes the int big-endian, so targets[0] holds bits 31..24. Example: 2018 (0x7E2) becomes
	 * {0x00,0x00,0x07,0xE2}. That is why callers take index 3 for the low byte and index 2 for the
	 * next one.
	 */
	public static byte[] int2Byte(int res) {
		byte[] targets = new byte[4];

		for (int i = 0; i < 4; i++) {
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((res >> offset) & 0xff);
		}

		return targets;
	}

	/**
	 * Reads bytes big-endian, and masking with 0xff stops a negative byte from sign-extending. A
	 * shorter array fills the high-order end, so {0x01} gives 0x01000000. A null array gives 0.
	 * The bit ranges never overlap, so += acts like OR.
	 */
	public static int byte2Int(byte[] res) {
		int targets = 0;
		if (res != null) {
			for (int i = 0; i < res.length; i++) {
				int offset = (3 - i) * 8;
				targets += (res[i] & 0xff) << offset;
			}
		}
		return targets;
	}

	/**
	 * 将float变成 byte[] 数组
	 * @param res
	 * @return
	 */
	public static byte[] float2Byte(float res) {
		// The float bits are written little-endian through getBytes, not through the big-endian
		// int2Byte.
		return ByteUtil.getBytes(Float.floatToIntBits(res));
	}

	/**
	 * 将byte[]數組轉換成float
	 * @param res
	 * @return
	 */
	public static float byte2Float(byte[] res) {
		if (res != null) {
			// Reverses float2Byte. It needs at least four bytes in little-endian order.
			return Float.intBitsToFloat(ByteUtil.getInt(res));
		}
		return 0;
	}

	/**
	 * Puts the least significant byte first: 0x01020304 becomes {0x04,0x03,0x02,0x01}.
	 */
	public static byte[] getBytes(int data) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data & 0xff00) >> 8);
		bytes[2] = (byte) ((data & 0xff0000) >> 16);
		bytes[3] = (byte) ((data & 0xff000000) >> 24);
		return bytes;
	}

	public static int getInt(byte[] bytes) {
		// Each shifted byte is masked after the shift, because a negative byte is sign-extended to
		// an int. Without the mask, (byte)0xFF would set every higher bit.
		return (0xff & bytes[0]) | (0xff00 & (bytes[1] << 8))
				| (0xff0000 & (bytes[2] << 16)) | (0xff000000 & (bytes[3] << 24));
	}


	//日期里 byte[] 数组使用 YYMDHMS
	//年： byte[0] 高位  byte[1] 低位	年：普通的  2018  则 byte[0] 高位为20  byte[1] 低位上 18
	//月：byte[2] 表示十进制数	   (非 十六进制的  字节表示值)
	//日：byte[3] 表示十进制数	   (非 十六进制的  字节表示值)
	//时：byte[4] 表示十进制数	   (非 十六进制的  字节表示值)
	//分：byte[5] 表示十进制数	   (非 十六进制的  字节表示值)
	//秒：byte[6] 表示十进制数	   (非 十六进制的  字节表示值)
	//W ：byte[7] 星期几，由 getWeekOfDate 计算
	public static final String YYMDHMS = "YYMDHMS";
	/**
	 * Format keys are compared with TextUtils.equals, so only these exact strings choose a layout.
	 */
	public static final String YYMDHMSW = "YYMDHMSW";
	public static final String YYMD = "YYMD";

	//lateTime <= 0 时返回 null
	public static byte[] changeTimeToByteArray(String yymdhmsOrYymd, long lateTime)  {
		// A time of zero or less gives null. A positive time is formatted in the device's default
		// time zone, so the bytes hold local time.
		if(lateTime > 0) {
			Date date = new Date(lateTime);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String lateTimeDate = simpleDateFormat.format(date);

			String year1 = "";
			String year2 = "";
			String month = "";
			String day = "";
			String hour = "";
			String minute = "";
			String second = "";
			byte[] byteDateAry = null;
			// Each field stays "" unless its piece has the expected width. An empty field leaves
			// its byte at 0.
			if(!TextUtils.isEmpty(lateTimeDate))  {
				String[] arrTotal = lateTimeDate.split(" ");
				if(arrTotal != null && arrTotal.length == 2)  {

					//year
					String[] arrDateYearMonthDay = arrTotal[0].split("-");
					if(arrDateYearMonthDay != null && arrDateYearMonthDay.length == 3)  {
						if(!TextUtils.isEmpty(arrDateYearMonthDay[0]) && arrDateYearMonthDay[0].length() == 4)  {
							// A year such as 2018 is split into "20" and "18", which become bytes
							// 20 and 18.
							year1 = arrDateYearMonthDay[0].substring(0,2);
							year2 = arrDateYearMonthDay[0].substring(2,4);
						}

						if(!TextUtils.isEmpty(arrDateYearMonthDay[1]) && arrDateYearMonthDay[1].length() == 2)  {
							month = arrDateYearMonthDay[1];
						}

						if(!TextUtils.isEmpty(arrDateYearMonthDay[2]) && arrDateYearMonthDay[2].length() == 2)  {
							day = arrDateYearMonthDay[2];
						}
					}

					//hms
					String[] arrTime = arrTotal[1].split(":");
					if(arrTime != null && arrTime.length == 3)  {
						if(!TextUtils.isEmpty(arrTime[0]) && arrTime[0].length() == 2)  {
							hour = arrTime[0];
						}

						if(!TextUtils.isEmpty(arrTime[1]) && arrTime[1].length() == 2)  {
							minute = arrTime[1];
						}

						if(!TextUtils.isEmpty(arrTime[2]) && arrTime[2].length() == 2)  {
							second = arrTime[2];
						}
					}
				}
			}

			// A key matching no layout leaves byteDateAry null, and that null is returned.
			if(TextUtils.equals(yymdhmsOrYymd, YYMDHMS) || TextUtils.equals(yymdhmsOrYymd, YYMDHMSW))  {
				if(TextUtils.equals(yymdhmsOrYymd, YYMDHMS))  {
					byteDateAry = new byte[7];
				}else if(TextUtils.equals(yymdhmsOrYymd, YYMDHMSW))  {
					byteDateAry = new byte[8];
					// Byte 7 gets the weekday, from 1 for Monday to 7 for Sunday.
					byte bt = (byte)getWeekOfDate(date);
					byteDateAry[7] = bt;
				}

				// autoChangeIntToOneByte keeps the decimal value, so "08" becomes 0x08 and "18"
				// becomes 0x12, not a BCD form.
				if(!TextUtils.isEmpty(year1))
					byteDateAry[0] = ByteUtil.autoChangeIntToOneByte(year1);

				if(!TextUtils.isEmpty(year2))
					byteDateAry[1] = ByteUtil.autoChangeIntToOneByte(year2);

				if(!TextUtils.isEmpty(month))
					byteDateAry[2] = ByteUtil.autoChangeIntToOneByte(month);

				if(!TextUtils.isEmpty(day))
					byteDateAry[3] = ByteUtil.autoChangeIntToOneByte(day);

				if(!TextUtils.isEmpty(hour))
					byteDateAry[4] = ByteUtil.autoChangeIntToOneByte(hour);

				if(!TextUtils.isEmpty(minute))
					byteDateAry[5] = ByteUtil.autoChangeIntToOneByte(minute);

				if(!TextUtils.isEmpty(second))
					byteDateAry[6] = ByteUtil.autoChangeIntToOneByte(second);
			}

			// YYMD uses only year, month and day. The parsed time fields are ignored here.
			if(TextUtils.equals(yymdhmsOrYymd, YYMD))  {
				byteDateAry = new byte[4];
				if(!TextUtils.isEmpty(year1))
					byteDateAry[0] = ByteUtil.autoChangeIntToOneByte(year1);

				if(!TextUtils.isEmpty(year2))
					byteDateAry[1] = ByteUtil.autoChangeIntToOneByte(year2);

				if(!TextUtils.isEmpty(month))
					byteDateAry[2] = ByteUtil.autoChangeIntToOneByte(month);

				if(!TextUtils.isEmpty(day))
					byteDateAry[3] = ByteUtil.autoChangeIntToOneByte(day);
			}
			return byteDateAry;
		}
		return null;
	}


	/**
	 * 获取日期是星期几：周一到周六为 1-6，周日为 7
	 *
	 * @param date
	 * @return
	 */
	public static int getWeekOfDate(Date date) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 indexes this table, so
		// Sunday maps to 7 and Monday to 1.
		int[] week = {7,1,2,3,4,5,6};
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return week[w];
	}


	//把byte数组转换成 yyyy-mm-dd hh:mm:ss 的String
	public static String changeByteArrayToStringTime(String yymdhmsOrYymd, byte[] timeAry) {
		String dateTimeStr = "";

		// Returns "" when the array is null or empty, when the key is neither YYMDHMS nor YYMD, or
		// when the array is too short.
		if(timeAry != null && timeAry.length > 0) {
			if(TextUtils.equals(yymdhmsOrYymd, YYMDHMS)) {
				if(timeAry.length >= 7)  {
					StringBuilder dateTimeBuilder = new StringBuilder();
					// Rebuilds the year as century*100 + two-digit year, so {20,18} gives 2018.
					dateTimeBuilder.append("" + (timeAry[0] * 100 + timeAry[1]));
					byte month = timeAry[2];
					byte day = timeAry[3];
					byte hour = timeAry[4];
					byte minute = timeAry[5];
					byte second = timeAry[6];

					// Single digits are zero-padded, so month 3 becomes "-03". The full result
					// looks like "2018-03-05 07:08:09".
					if (month < 10) {
						dateTimeBuilder.append("-0");
						dateTimeBuilder.append(month);
					} else {
						dateTimeBuilder.append("-" + month);
					}
					if (day < 10) {
						dateTimeBuilder.append("-0");
						dateTimeBuilder.append(day);
					} else {
						dateTimeBuilder.append("-" + day);
					}
					if (hour < 10) {
						dateTimeBuilder.append(" 0");
						dateTimeBuilder.append(hour);
					} else {
						dateTimeBuilder.append(" " + hour);
					}
					if (minute < 10) {
						dateTimeBuilder.append(":0");
						dateTimeBuilder.append(minute);
					} else {
						dateTimeBuilder.append(":" + minute);
					}
					if (second < 10) {
						dateTimeBuilder.append(":0");
						dateTimeBuilder.append(second);
					} else {
						dateTimeBuilder.append(":" + second);
					}

					dateTimeStr = dateTimeBuilder.toString();
				}
			}else if(TextUtils.equals(yymdhmsOrYymd, YYMD))  {
				if(timeAry.length >= 4)  {
					StringBuilder dateBuilder = new StringBuilder();
					dateBuilder.append("" + (timeAry[0] * 100 + timeAry[1]));

					byte month = timeAry[2];
					byte day = timeAry[3];
					if (month < 10) {
						dateBuilder.append("-0");
						dateBuilder.append(month);
					} else {
						dateBuilder.append("-" + month);
					}
					if (day < 10) {
						dateBuilder.append("-0");
						dateBuilder.append(day);
					} else {
						dateBuilder.append("-" + day);
					}

					dateTimeStr = dateBuilder.toString();
				}
			}
		}
		return dateTimeStr;
	}


	/**
	 * 把不超过4个字节的数组（高位在前）轉換成int
	 * @param scBytes
	 * @return
	 */
	public static int autoChangeByteWhichLower4ToInt(byte[] scBytes)  {
		int page = 0;
		// Only arrays of 1 to 4 bytes are converted. Any other length, or null, gives 0.
		if(scBytes != null && scBytes.length <= 4 && scBytes.length > 0)  {
			byte[] providerBytes1 = new byte[4];
			int ctnLength = 0;
			// Right-aligns the input into four bytes so byte2Int reads it as a big-endian number.
			// Example: {0x01,0x02} becomes {0,0,1,2}, which gives 258.
			int destCtn = 4 - scBytes.length;

			int srcCtn = 0;
			while(ctnLength < scBytes.length)  {
				providerBytes1[destCtn] = scBytes[srcCtn];
				ctnLength++;
				srcCtn++;
				// The destination index is the start offset plus the count already copied.
				destCtn = 4 - scBytes.length + ctnLength;
			}
			page = ByteUtil.byte2Int(providerBytes1);
		}
		return page;
	}

	/**
	 * 把一个int值变成byte
	 * @param value
	 * @return
	 */
	public static byte autoChangeIntToOneByte(String value)  {
		// Returns the low byte of the decimal value: "09" gives 9, and "300" gives 300 & 0xFF =
		// 44. Only one leading zero is removed, and "0" becomes empty, which returns 0. Parse
		// failures are swallowed, and 0 is returned.
		byte oneByte = 0x00;
		if(!TextUtils.isEmpty(value))  {
			if(value.startsWith("0"))  {
				value = value.substring(1, value.length());
			}
			if(!TextUtils.isEmpty(value))  {
				try{
					int parseValue = Integer.parseInt(value);
					byte[] valueBytes = ByteUtil.int2Byte(parseValue);
					if(valueBytes != null && valueBytes.length == 4)  {
						// Index 3 is the least significant byte in int2Byte's big-endian layout.
						oneByte = valueBytes[3];
					}
				} catch (Exception e){
				}
			}
		}
		return oneByte;
	}


	/**
	 * Instance method that returns the Chinese weekday name for the current date. DAY_OF_WEEK 1
	 * (Sunday) maps to index 0.
	 */
	public String dateToWeek() {
		String[] strDates = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		int week = calendar.get(Calendar.DAY_OF_WEEK);

		return strDates[week - 1];
	}


	//没有星期几
	//年： byte[0] 高位  byte[1] 低位	年：普通的  2018  则 byte[0] 高位为20  byte[1] 低位上 18
	//月：byte[2] 表示十进制数	   (非 十六进制的  字节表示值)
	//日：byte[3] 表示十进制数	   (非 十六进制的  字节表示值)
	//很多模块都有时间 存储格式为 YYMDHMS
	//年： byte[0] 高位  byte[1] 低位	年：普通的  2018  则 byte[0] 高位为20  byte[1] 低位上 18
	//月：byte[2] 表示十进制数	   (非 十六进制的  字节表示值)
	//日：byte[3] 表示十进制数	   (非 十六进制的  字节表示值)
	//时：byte[4] 表示十进制数	   (非 十六进制的  字节表示值)
	//分：byte[5] 表示十进制数	   (非 十六进制的  字节表示值)
	//秒：byte[6] 表示十进制数	   (非 十六进制的  字节表示值)
	//W ：byte[7] 星期几
	//判断时间字节数组，转换成时间String
	/*
	 isDateOnly true ： 日期以YYMD字节数组表示 ； false ：日期以YYMDHMS字节数组表示
	 hasTime     true ： 包含时间	      ； false ：不包含时间
	 hasWeek     true ： 包含星期几		 ； false ：不包含星期几
	 isTwoByteForYear  true : 两个字节分别表示年的前两位和后两位 false : 两个字节合并为年的高位与低位
	*/
	public static String changeByteTimeToString(boolean isDateOnly, boolean hasTime, boolean hasWeek,
	                                               byte[] timeAry, boolean isTwoByteForYear) {
		// Produces digits with no separators, such as "20180305" or "20180305070809". Returns null
		// when no branch matches, for example date-only with a length other than 4, or with both
		// hasTime and hasWeek false.
		if(timeAry != null && timeAry.length > 0)  {
			if(isDateOnly) { // 需要检测timeAry长度是否正确
				if(timeAry.length == 4) {
					int year;
					if(isTwoByteForYear)  {
						year = timeAry[0] * 100 + timeAry[1];
					}else {
						// Merges the two bytes as a big-endian unsigned value: {0x07,0xE2} gives
						// 2018.
						year = ByteUtil.mergeByte2Hex(timeAry[0], timeAry[1]);
					}
					byte month = timeAry[2];
					byte day = timeAry[3];
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(year);
					if (month < 10) {
						stringBuilder.append("0");
						stringBuilder.append(month);
					}else{
						stringBuilder.append(month);
					}
					if (day < 10) {
						stringBuilder.append("0");
						stringBuilder.append(day);
					}else{
						stringBuilder.append(day);
					}
					return stringBuilder.toString();
				}
			}else if(hasTime || hasWeek){
				// Accepts 7 or 8 bytes. Byte 7, the weekday, is never read, so both lengths give
				// the same string.
				if((timeAry.length == 7) || (timeAry.length == 8)) {
					int year;
					if(isTwoByteForYear)  {
						year = timeAry[0] * 100 + timeAry[1];
					}else {
						year = ByteUtil.mergeByte2Hex(timeAry[0], timeAry[1]);
					}
					byte month = timeAry[2];
					byte day = timeAry[3];
					byte hour = timeAry[4];
					byte minute = timeAry[5];
					byte second = timeAry[6];
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(year);
					if (month < 10) {
						stringBuilder.append("0");
						stringBuilder.append(month);
					}else{
						stringBuilder.append(month);
					}
					if (day < 10) {
						stringBuilder.append("0");
						stringBuilder.append(day);
					}else{
						stringBuilder.append(day);
					}
					if (hour < 10) {
						stringBuilder.append("0");
						stringBuilder.append(hour);
					}else{
						stringBuilder.append(hour);
					}
					if (minute < 10) {
						stringBuilder.append("0");
						stringBuilder.append(minute);
					}else{
						stringBuilder.append(minute);
					}
					if (second < 10) {
						stringBuilder.append("0");
						stringBuilder.append(second);
					}else{
						stringBuilder.append(second);
					}
					return stringBuilder.toString();
				}
			}
		}
		return null;
	}


	/*
	 isDateOnly true ： 日期以YYMD字节数组表示 ； false ：日期以YYMDHMS字节数组表示
	 hasTime     true ： 包含时间	      ； false ：不包含时间
	 hasWeek     true ： 包含星期几		 ； false ：不包含星期几
	 isTwoByteForYear  true : 两个字节分别表示年的前两位和后两位 false : 两个字节合并为年的高位与低位*/
	public static byte[] changeTimeToByte(boolean isDateOnly, boolean hasTime, boolean hasWeek,
	                                      String timeStr, boolean isTwoByteForYear) {
		// Returns null for an empty string or a layout mismatch. Integer.parseInt throws
		// NumberFormatException on a non-numeric piece, and nothing here catches it.
		byte[] byteTime = null;
		boolean empty = TextUtils.isEmpty(timeStr);
		if (!empty) {
			if (isDateOnly == true) {
				// 开始检测
				String[] split = timeStr.split("-");
				if(split.length == 3) {
					byteTime = new byte[4];
					String[] info = timeStr.split("-");
					int month = Integer.parseInt(info[1]);
					int day = Integer.parseInt(info[2]);
					// If the year is not four characters long, bytes 0 and 1 stay 0.
					if(isTwoByteForYear)  {
						if(info[0].length() == 4)  {
							String year1 = info[0].substring(0,2);
							String year2 = info[0].substring(2,4);
							byteTime[0] = ByteUtil.int2Byte(Integer.parseInt(year1))[3];
							byteTime[1] = ByteUtil.int2Byte(Integer.parseInt(year2))[3];
						}
					}else {
						int year = Integer.parseInt(info[0]);
						// Stores the year as a big-endian 16-bit value: int2Byte(2018) gives
						// {0,0,0x07,0xE2}, so the bytes are 0x07 and 0xE2, which mergeByte2Hex
						// reads back.
						byteTime[0] = ByteUtil.int2Byte(year)[2];
						byteTime[1] = ByteUtil.int2Byte(year)[3];
					}
					byteTime[2] = ByteUtil.int2Byte(month)[3];
					byteTime[3] = ByteUtil.int2Byte(day)[3];
				}
			} else if (hasTime == true || hasWeek == true) {
				// 获取到日期和时间
				String[] split = timeStr.split(" ");
				if(split.length == 2) {
					String beforeInfo = split[0];
					String afterInfo = split[1];
					String[] dateInfo = beforeInfo.split("-");
					String[] timeInfo = afterInfo.split(":");
					// 开始检测
					if (dateInfo.length == 3 && timeInfo.length == 3) {
						// hasTime is checked first, so when both flags are true the array has 7
						// bytes and no weekday.
						if (hasTime == true) {
							byteTime = new byte[7];
						} else if (hasWeek == true) {
							byteTime = new byte[8];
						}
						if (beforeInfo.split("-").length == 3) {
							String[] info = beforeInfo.split("-");
							int month = Integer.parseInt(info[1]);
							int day = Integer.parseInt(info[2]);
							if(isTwoByteForYear)  {
								if(info[0].length() == 4)  {
									// split[0] is the same string as beforeInfo, so these are the
									// first four characters of the date part.
									String year1 = split[0].substring(0,2);
									String year2 = split[0].substring(2,4);
									Log.d("timedebug",year1);
									Log.d("timedebug",year2);
									byteTime[0] = ByteUtil.int2Byte(Integer.parseInt(year1))[3];
									byteTime[1] = ByteUtil.int2Byte(Integer.parseInt(year2))[3];
								}
							}else {
								int year = Integer.parseInt(info[0]);
								byteTime[0] = ByteUtil.int2Byte(year)[2];
								byteTime[1] = ByteUtil.int2Byte(year)[3];
							}
							byteTime[2] = ByteUtil.int2Byte(month)[3];
							byteTime[3] = ByteUtil.int2Byte(day)[3];
						}

						if (afterInfo.split(":").length == 3) {
							String[] info = afterInfo.split(":");
							int hour = Integer.parseInt(info[0]);
							int minute = Integer.parseInt(info[1]);
							int second = Integer.parseInt(info[2]);
							byteTime[4] = ByteUtil.int2Byte(hour)[3];
							byteTime[5] = ByteUtil.int2Byte(minute)[3];
							byteTime[6] = ByteUtil.int2Byte(second)[3];
						}

						// 星期几 的信息
						if (hasWeek == true) {
							// The weekday byte is always written as 0, not computed from the date.
							byteTime[7] = 0x00;
						}
					}
				}
			}
		}

		return byteTime;
	}




	//从 useAry 的 offference 位置开始写入 appender，剩余空间不足时不写入
	public static void appendByteArrs(byte[] useAry, int offference, byte[] appender) {
		if (useAry != null && appender != null) {
			// Counts the room left after the offset. If appender is longer than that, nothing is
			// copied and there is no signal.
			int lastLength = useAry.length - offference;

			if(lastLength >= appender.length)  {
				int usePointIndex = 0;
				for (int index = 0; index < appender.length; index++) {
					usePointIndex = index + offference;
					useAry[usePointIndex] = appender[index];
				}
			}
		}
	}

	//从一个byte数组的某个位置开始取出多长的byte数组
	public static byte[] getBytesByIndexAndLength(byte[] source, int startIndex, int needLength)  {
		byte[] resultBytes = null;
		if(source != null && source.length > 0)  {
			// Returns null when the source is null or empty, or the range runs past its end.
			// Example: with length 10, start 8 and length 2 works, but length 3 gives null.
			if(source.length >= startIndex + needLength)  {
				resultBytes = new byte[needLength];
				int providePointIndex = 0;
				for (int index = 0; index < resultBytes.length; index++) {
					providePointIndex = startIndex + index;
					resultBytes[index] = source[providePointIndex];
				}
			}
		}

		return resultBytes;
	}

	/**
	 * @param appendSeconds  增加的分钟数，大于 0 时才增加
	 * @return
	 */
	public static String getStringTime(int Month, int Day, int Hour, int minute, int appendSeconds) {
		// Infers the year: a month later than the current month is taken as last year. If it is
		// now March and Month is 11, the result is last November.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int curentMonthOfYear = calendar.get(Calendar.MONTH)+1;
		if(curentMonthOfYear < Month){    //当前月份 小于 传进来月份
			calendar.set(Calendar.YEAR, year-1); //则 需要把年份  倒推一年
		}else {
			calendar.set(Calendar.YEAR, year); //否则 保持当前年份
		}

		// Seconds and milliseconds are not set, so the formatted seconds are those of the current
		// clock.
		calendar.set(Calendar.MONTH, Month-1); //java.util.Calendar中的月份比实际的小1
		calendar.set(Calendar.DATE, Day);
		calendar.set(Calendar.HOUR_OF_DAY, Hour);
		calendar.set(Calendar.MINUTE, minute);


		Date date;
		if(appendSeconds > 0){
			// Adds minutes despite the parameter's name. Calendar rolls over hour, day, month and
			// year as needed.
			calendar.add(Calendar.MINUTE, appendSeconds);
			date = calendar.getTime();
		}else {
			date = calendar.getTime();
		}

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);

		return time;
	}

	/**
	 * 合并 两个字节 ，成为一个十六进制 表示的高位 与低位 组合   ：例 合并 0xFF 与0x11  得到 十进制数为 255 *256 + 17  除以 256 :高位为 255   余 为 低位 17    merge:合并
	 * @param heightByte        : 高位字节 表示
	 * @param lowByte		   ：低位字节 表示
	 * @return
	 */
	public static int mergeByte2Hex(byte heightByte, byte lowByte)  {
		// Masking makes 0xFF read as 255, not -1. Example: 0xFF and 0x11 give 255*256+17 = 65297.
		int heightHex = heightByte&0xFF;
		int lowHex = lowByte&0xFF;
		int mergeHex = heightHex*256+lowHex;
		return mergeHex;
	}
}
