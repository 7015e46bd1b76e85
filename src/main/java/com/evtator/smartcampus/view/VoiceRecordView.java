/*
 * Shows a recording indicator: a pair of microphone images whose level picture, one of eight per
 * side, follows the recorder's loudness, and an m:ss label with the elapsed time. Two loops feed
 * one Handler: updateMicStatus samples the MediaRecorder every SPACE ms by re-posting a Runnable,
 * and a Timer sends a tick each second, counting up from timeType. The Handler and the Runnable
 * reach the view through a WeakReference, so messages still queued after the view is collected do
 * nothing. setData with a recorder starts both loops; setData with null calls closeTimer.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecordView extends RelativeLayout{
	private Context mContext;
	private ImageView lMicImage;
	private ImageView rMicImage;
	private TextView micTimeText;
	private Drawable[] lMicImages;
	private Drawable[] rMicImages;
	private Timer mTimer;
	private int recordTime;
	private int time;
	/**
	 * Divisor for the raw amplitude before it is turned into decibels.
	 */
	private int BASE = 600;
	private int SPACE = 400;// 间隔取样时间  
	private MediaRecorder mMediaRecorder;
	/**
	 * The counter starts here and the first tick fires at once after incrementing, so -1 makes the
	 * label show 0:00 first.
	 */
	public int timeType = -1;
	public VoiceRecordView(Context context) {  
        super(context);  
        init(context);
    }  
    public VoiceRecordView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        init(context);
    }  
    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {  
        super(context, attrs, defStyleAttr);
        init(context);
    }
	
	private void init(Context cnt){
		mContext = cnt;
		View view = LayoutInflater.from(mContext).inflate(R.layout.voice_record_view, this,true);
		lMicImage = (ImageView) view.findViewById(R.id.l_mic_image);
		rMicImage = (ImageView) view.findViewById(R.id.r_mic_image);
		micTimeText = (TextView) view.findViewById(R.id.mic_time_text);
		lMicImages =  new Drawable[]{getResources().getDrawable(R.drawable.record_l1),
				getResources().getDrawable(R.drawable.record_l2),
				getResources().getDrawable(R.drawable.record_l3),
				getResources().getDrawable(R.drawable.record_l4),
				getResources().getDrawable(R.drawable.record_l5),
				getResources().getDrawable(R.drawable.record_l6),
				getResources().getDrawable(R.drawable.record_l7),
				getResources().getDrawable(R.drawable.record_l8),}; 
		rMicImages =  new Drawable[]{getResources().getDrawable(R.drawable.record_r1),
				getResources().getDrawable(R.drawable.record_r2),
				getResources().getDrawable(R.drawable.record_r3),
				getResources().getDrawable(R.drawable.record_r4),
				getResources().getDrawable(R.drawable.record_r5),
				getResources().getDrawable(R.drawable.record_r6),
				getResources().getDrawable(R.drawable.record_r7),
				getResources().getDrawable(R.drawable.record_r8),}; 
	}
	private final Handler mHandler = new MyHandler(this);  
	static class  MyHandler extends Handler {    
        private  WeakReference<VoiceRecordView> mViewPref;    
       
        public MyHandler(VoiceRecordView view){    
            mViewPref = new WeakReference<VoiceRecordView>(view);    
        }    
       
        @Override   
        public void handleMessage(Message msg)  {   
            VoiceRecordView view = mViewPref.get();    
            if (view == null) return;  
            view.handleMsg(msg);   
        }    
    } 
	private void handleMsg(Message msg){
		switch(msg.what){
	      case 1:
	    	  int db = msg.arg1;
	  		// Clamps the level to 0..7, matching the eight images in each array.
	  		if (db >7) {    
	  			db = 7;    
	        }else if(db <0){
	        	db = 0;  
	        }
	  		lMicImage.setImageDrawable(lMicImages[db]);
	  		rMicImage.setImageDrawable(rMicImages[db]);
	    	  break;
	      case 2:
	    	recordTime = msg.arg1;
	    	// For example, 7 shows 0:07, 75 shows 1:15 (75/60 = 1, 75%60 = 15) and 65 shows 1:05.
	    	if(recordTime < 60){
	    		if(recordTime>9)
	    			micTimeText.setText("0:"+recordTime);
	    		else
	    			micTimeText.setText("0:0"+recordTime);
	    	}else{
	    		if((recordTime%60)>9){
	    			micTimeText.setText((recordTime/60)+":"+recordTime%60);
	    		}else{
	    			micTimeText.setText((recordTime/60)+":0"+recordTime%60);
	    		}
	    	}
	    	// At 120 the label already reads 2:00; the Timer is cancelled and cleared, so no
	    	// further ticks arrive.
	    	if(recordTime >= 120){
	    		//语音留言120秒后 不再计时
	    		if (mTimer != null) {  
		        	mTimer.cancel();    
			        mTimer.purge();  
			        mTimer = null;
	            }
	    		return;
	    	}
	    	break;
	    }
	}
	private Runnable mUpdateMicStatusTimer = new MyRunnable(this);
	static class  MyRunnable implements Runnable {    
        private  WeakReference<VoiceRecordView> mViewPref;    
       
        public MyRunnable(VoiceRecordView view){    
            mViewPref = new WeakReference<VoiceRecordView>(view);    
        }    
       
        @Override  
        public void run() {
        	// Once the view is collected nothing re-posts this Runnable, which ends the sampling
        	// loop.
        	if (mViewPref.get() == null) return; 
        	VoiceRecordView view = mViewPref.get(); 
        	view.updateMicStatus();
        }
    }  
	private void updateMicStatus() {    
        try{
        	if (mMediaRecorder != null) {    
		        // With a peak of 32767, ratio is 54, giving 20*log10(54) ≈ 34 dB, then 34/4 = 8,
		        // which handleMsg clamps to 7; a ratio of 1 or less stays at 0 dB.
		        int ratio = mMediaRecorder.getMaxAmplitude()/BASE;    
		        int db = 0;// 分贝    
		        if (ratio > 1)    
		            db = (int)(20 * Math.log10(ratio));    
		        // The next sample is posted before this one's message is sent; an exception thrown
		        // above skips this re-post, so sampling stops.
		        mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
				Message msg = new Message();  
				msg.what = 1;
				msg.arg1 = db/4;
				mHandler.sendMessage(msg);
			}    
        }catch(Exception e){
        	// 取样失败时忽略
        }
	}
    public void setData(MediaRecorder mr){
    	if(mr != null){
    		mMediaRecorder = mr;
    		updateMicStatus();
    		startTimer();
    	}else{
    		closeTimer();
    	}
    }
    /**
     * Takes a level from the caller with the same /4 scaling and also schedules a recorder sample
     * after SPACE ms.
     */
    public void setDb(int db){
    	mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		Message msg = new Message();  
		msg.what = 1;
		msg.arg1 = db/4;
		mHandler.sendMessage(msg);
    }
    public void start(){
    	startTimer();
    }
    public void close(){
    	closeTimer();
    }
	/**
	 * Calling this again cancels the older Timer first, so only one Timer keeps sending ticks.
	 */
	public void startTimer(){
		// Resetting time here makes every restart count up from timeType again.
		time = timeType;
		if(mTimer != null){
			mTimer.cancel();
		}
		mTimer = new Timer();// 创建定时器  
		mTimer.schedule(new TimerTask() {    
		    // This runs on the Timer's own thread and only passes the count to the handler, which
		    // updates the label on its own thread.
		    public void run() {  
			    	time++;
					Message msg = new Message();  
					msg.what = 2;
					msg.arg1 = time;
					mHandler.sendMessage(msg);
		    }
		}, 0, 1000);// 立即开始  每隔1s执行
	}
    /**
     * Cancelling stops further ticks, but ticks already queued in the handler can still update the
     * label; recordTime is reset only when a Timer exists.
     */
    public void closeTimer(){
    	if(mTimer != null){
	    		mTimer.cancel();    
		        mTimer.purge();  
		        recordTime = 0;
	     }
    }
}
