/*
 * Opens the scanner to read a meeting check-in code and checks it against the meeting passed in as
 * the meeting_bean extra. The code must have three dash-separated parts: a terminal id, the
 * meeting id and a four-digit time code. The meeting id must equal the bean's id, the decoded time
 * must be no more than 8 behind a value derived from the clock plus GlobalUtil's offset, and the
 * terminal must be in the bean's terminalIds. Success and every failure finish with RESULT_OK,
 * carrying terminal_id or a code_error message.
 */
package com.evtator.smartcampus.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.scanner.CaptureActivity;
import com.evtator.scanner.CaptureResultListener;
import com.evtator.smartcampus.utils.StringUtils;
import com.evtator.smartcampus.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MeetingScanCodeActivity extends CaptureActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取会议信息
		Intent intent = getIntent();
		final MeetingBean bean = (MeetingBean)intent.getSerializableExtra("meeting_bean");
		setCaptureTitleAndText("会议签到扫码","请扫描终端上会议签到二维码");
		this.setCaptureResultListener(new CaptureResultListener() {
			
			@Override
			public void onCapture(String resultString) {
				if(resultString==null||!resultString.contains("-")){
					scanCodeError(0);
					return;
				}else{
					// A terminal id that itself contains a dash yields more than three parts and
					// is rejected; for example, T1-42-0275 splits into T1, 42 and 0275.
					String[] str = resultString.split("-");
					if(str==null||str.length!=3){
						scanCodeError(0);
						return;
					}
					String terminalId = str[0];
					// A non-numeric meeting id is reported as an invalid code.
					int meetingId;
					try {
						meetingId = Integer.valueOf(str[1]);
					} catch (NumberFormatException e) {
						scanCodeError(0);
						return;
					}
					String timeString = str[2];
					// Checked before the time code, so a code for another meeting reports a
					// meeting mismatch even if its time part is malformed.
					if(bean.id != meetingId){
						scanCodeError(1);
						return;
					}
					if(terminalId!=null&&timeString!=null&&timeString.length()==4){
						String[] TimeArray = StringUtils.toStringArray(timeString);
						// A leading 0 digit is dropped, and when digit 0 is kept, a 0 at digit 2
						// is put back: 1306 gives timestr 106, divisor 3 and i 35, while 0275
						// gives 75, divisor 2 and i 37.
						String st = TimeArray[0].equals("0") ? "" : TimeArray[0];
						String str1 = TimeArray[1].equals("0") ? "0" : TimeArray[1];
						String min = TimeArray[2].equals("0") ? "" : TimeArray[2];
						String min2 = TimeArray[3].equals("0") ? "0" : TimeArray[3];
						// Digits 0 and 2 form a number and digit 1 divides it. Example: "3270"
						// gives timestr "37", divisor 2, and i = 18. A "0" at index 1 is
						// reported as an invalid code.
						String timestr = st + (!st.isEmpty()&&min.isEmpty()?"0":min) + min2;
						Integer int1;
						Integer int2;
						try {
							int1 = Integer.valueOf(timestr).intValue();
							int2 = Integer.valueOf(str1).intValue();
						} catch (NumberFormatException e) {
							scanCodeError(0);
							return;
						}
						if(int2 == 0){
							scanCodeError(0);
							return;
						}
		    	    	int i = int1 / int2;
						String nowTime = TimeUtils.dateTom(TimeUtils.getCurrentMillis()+GlobalUtil.instance().getMistiming());
						// When dateTom returns null, now falls back to i, which makes j 0, so the
						// time check passes.
						int now = nowTime!=null ? Integer.valueOf(nowTime).intValue() : i;
		    	    	int j= now - i;
		    	    	// Only a lag above 8 fails; a now that is behind i gives a negative j and
		    	    	// passes.
		    	    	if(j>8){//扫码时间超时则进行提示
		    	    		scanCodeError(3);
		    	    		return;
		    	    	}
		    	    	if(bean.terminalIds.contains(terminalId)){
		    	    		Intent resultIntent = new Intent();
		    	    		resultIntent.putExtra("terminal_id", terminalId);
		    	    		setResult(RESULT_OK,resultIntent);
		    	    		finish();
		    	    	}else{
		    	    		scanCodeError(2);
		    	    		return;
		    	    	}
					}else{
						scanCodeError(0);
						return;
					}
				}
			}
		});

	}
	
	/**
	 * Returns the minute of the hour from the device clock and logs the offset without adding it.
	 */
	private int getNowDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter2 = new SimpleDateFormat("mm");
		Log.e("run",GlobalUtil.instance().getMistiming()+"  "+currentTime);
		String nowTime = formatter2.format(currentTime);
		if (nowTime==null)
			return 0;
		return Integer.valueOf(nowTime).intValue();
	}
	/**
	 * Any type other than 1 to 3 shows the invalid-code message; the result code stays RESULT_OK,
	 * so the caller tells failure from success by the code_error extra.
	 */
	private void scanCodeError(int type){
		String errorString = "无效会议二维码！";
		if(type == 0){
			errorString = "无效会议二维码！";
		}else if(type == 1){
			errorString = "会议不匹配！";
		}else if(type == 2){
			errorString = "终端不匹配！";
		}else if(type == 3){
			errorString = "不在会议时间范围！";
		}
		Intent resultIntent = new Intent();
		resultIntent.putExtra("code_error", errorString);
		setResult(RESULT_OK,resultIntent);
		finish();
	}
}
