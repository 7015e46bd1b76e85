/*
 * Shows a voice message bubble: setData picks a right- or left-side layout by the type string,
 * binds the play icon and duration label, and takes the icon's background as a frame animation.
 * startPlay and stopPlay never touch the animation themselves; they post messages to a Handler,
 * which starts the animation, or resets it to its first frame and stops it, when the message runs.
 * setData must be called before startPlay, since the start message does nothing while mMessageBean
 * is null.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.MessageBean;

public class VoicePlayView extends RelativeLayout{
	private Context mContext;
	private ImageView playImg;
	private ImageView unreadLImg;
	private TextView playTime;
	private String mType = "";
	private AnimationDrawable animDrawable;
	private MessageBean mMessageBean;
	
	public VoicePlayView(Context context) {  
        super(context);  
        init(context);
    }  
    public VoicePlayView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        init(context);
    }  
    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {  
        super(context, attrs, defStyleAttr);
        init(context);
    }
	
    private void init(Context cnt){
    	mContext = cnt;
    }
    /**
     * t chooses the layout: "R" inflates the right-hand layout, "L" the left-hand one, which also
     * holds an unread marker; t must not be null, as equals is called on it.
     */
    public void setData(MessageBean mb,String t){
    	mType = t;
    	mMessageBean = mb;
    	// Each call replaces the layout that an earlier call inflated, as when a list row is reused.
    	removeAllViews();
    	if(mType.equals("R")){
    		View view = LayoutInflater.from(mContext).inflate(R.layout.voice_play_r_view, this,true);
    		playImg = (ImageView) view.findViewById(R.id.play_r_img);
    		playTime = (TextView) view.findViewById(R.id.voice_play_r_time);
    	}else if(mType.equals("L")){
    		View view = LayoutInflater.from(mContext).inflate(R.layout.voice_play_l_view, this,true);
    		playImg = (ImageView) view.findViewById(R.id.play_l_img);
    		playTime =(TextView) view.findViewById(R.id.voice_play_l_time);
    		unreadLImg = (ImageView) view.findViewById(R.id.unread_l_img);
    	}
    	// The icon's background must be an AnimationDrawable or this cast throws; startPlay may
    	// later replace it with another icon's animation.
    	animDrawable = (AnimationDrawable) playImg.getBackground(); 
    	// An audioLength of 5 gives the label 5” with the closing quote as the seconds mark.
    	playTime.setText(mMessageBean.audioLength+"\u201d");
    }
    
	/**
	 * The background of img is used rather than the one setData found, so a caller can animate any
	 * icon; the animation starts only when the handler runs message 1.
	 */
	public void startPlay(ImageView img){
    	animDrawable = (AnimationDrawable) img.getBackground(); 
    	mHandler.sendEmptyMessage(1);  
	}
	public void stopPlay(){
		mHandler.sendEmptyMessage(2);  
	}
	/**
	 * A Handler built without a looper binds to the looper of the thread that creates the view, so
	 * start and stop run there in the order they were posted.
	 */
	private final Handler mHandler = new Handler() {  
		@Override  
        public void handleMessage(Message msg) {  
            switch(msg.what){   
	            case 1:   
	        		if (mMessageBean != null) {   
	        			if (animDrawable != null) {   
		        			animDrawable.start();
		        			Log.e("run", "animDrawable.start()");  
	        			}  
	        		}  
	        		break;   
	            case 2:   
	            	if (animDrawable != null) {   
    					// Selecting frame 0 before stopping leaves the icon on its resting image
    					// instead of the frame it was showing.
    					animDrawable.selectDrawable(0);
    					animDrawable.stop();
    					Log.e("run", "animDrawable.stop()");  
    				}  
        		break;   
	            default:   
	            	break;   
            }   
        }   
    }; 
	
}
