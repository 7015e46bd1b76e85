/*
 * Shows the three-button bottom bar of a network meeting: microphone, camera and question. It
 * keeps each button's on/off state and reports each change to an OnBtnClickListener. A tap reaches
 * setClickBtn only after offClick has enabled that button. setClickBtn flips the stored state,
 * redraws the icon and text, and then notifies the listener. setMute and setCamera skip the tap
 * gate and go through the same toggle, so they also notify the listener.
 */
package com.evtator.smartcampus.parentsMeeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

/**
 * 网络会议底部布局.
 */
public class FamilyMeetingBottomView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "FamilyMeetingBottomView";
    private Context mContext;
    private RelativeLayout muteBtn;
    private ImageView muteImg;
    private TextView muteText;
    private RelativeLayout cameraBtn;
    private ImageView cameraImg;
    private TextView cameraText;
    private RelativeLayout putQuestionBtn;
    private ImageView putQuestionImg;
    private TextView putQuestionText;

    /**
     * Gates for user taps. They start false, so all three buttons ignore taps until offClick
     * passes true.
     */
    private boolean isMuteClick;
    private boolean isCameraClick;
    private boolean isQuestionClick;

    /**
     * The state is flipped only inside setClickBtn. setMute and setCamera pre-set it to the
     * opposite of the wanted result, so the flip lands on the right value.
     */
    private int muteType = 0; //0:已禁言 1：麦克风打开
    private int cameraType = 0; //0:摄像头关闭 1：摄像头打开
    private int putQuestionType = 0;

    private OnBtnClickListener mOnBtnClickListener = null;
    /**
     * The mute and camera callbacks receive the state after the toggle, using the 0/1 codes above.
     */
    public interface OnBtnClickListener{
        void onMuteBtnClickListener(int type);
        void onCameraBtnClickListener(int type);
        void onPutQuestionBtnClickListener();
    }

    public FamilyMeetingBottomView(Context context) {
        super(context);
        init(context);
    }

    public FamilyMeetingBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FamilyMeetingBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here. Because the layout is inflated with attachToRoot true, rootView
     * is this view and the children are found inside it.
     */
    private void init(Context context){
        mContext = context;
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.family_meeting_bottom_view,this,true);
        muteBtn = rootView.findViewById(R.id.mute_btn);
        muteImg = rootView.findViewById(R.id.mute_img);
        muteText = rootView.findViewById(R.id.mute_text);
        cameraBtn = rootView.findViewById(R.id.camera_btn);
        cameraImg = rootView.findViewById(R.id.camera_img);
        cameraText = rootView.findViewById(R.id.camera_text);
        putQuestionBtn = rootView.findViewById(R.id.put_question_btn);
        putQuestionImg = rootView.findViewById(R.id.put_question_img);
        putQuestionText = rootView.findViewById(R.id.put_question_text);

        muteBtn.setOnClickListener(this);
        cameraBtn.setOnClickListener(this);
        putQuestionBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Maps each button id to a setClickBtn code: 1 for mute, 2 for camera, 3 for question.
        // Each mapping applies only when that button's gate flag is set.
        switch (view.getId()){
            case R.id.camera_btn:
                if(isCameraClick) {
                    setClickBtn(2);
                }
                break;
            case R.id.mute_btn:
                if(isMuteClick) {
                    setClickBtn(1);
                }
                break;
            case R.id.put_question_btn:
                if(isQuestionClick) {
                    setClickBtn(3);
                }
                break;
        }
    }

    /**
     * Each toggle updates the UI before calling the listener, so the callback sees the bar already
     * redrawn. Codes other than 1 to 3 do nothing.
     */
    private void setClickBtn(int btnType) {
        if(btnType == 1){
            if(muteType == 0) {
                muteType = 1;
                muteImg.setImageResource(R.drawable.meeting_on_mic);
                muteText.setText("麦克风");
                muteText.setTextColor(mContext.getResources().getColor(R.color.white));
            }else {
                muteType = 0;
                muteImg.setImageResource(R.drawable.meeting_off_mic);
                muteText.setText("已禁言");
                muteText.setTextColor(mContext.getResources().getColor(R.color.color3));
            }
            // The listener is optional. Without one the UI still toggles, but nobody is told.
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onMuteBtnClickListener(muteType);
            }
        }else if(btnType == 2){
            if(cameraType == 0) {
                cameraType = 1;
                cameraImg.setImageResource(R.drawable.meeting_on_camera);
                cameraText.setTextColor(mContext.getResources().getColor(R.color.white));
            }else {
                cameraType = 0;
                cameraImg.setImageResource(R.drawable.meeting_off_camera);
                cameraText.setTextColor(mContext.getResources().getColor(R.color.color3));
            }
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onCameraBtnClickListener(cameraType);
            }
        }else if(btnType == 3){
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onPutQuestionBtnClickListener();
            }
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.mOnBtnClickListener = onBtnClickListener;
    }

    /**
     * Replaces all three tap gates at once. Passing false for a button makes its taps no-ops,
     * though setMute and setCamera still work.
     */
    public void offClick(boolean isMuteClick,boolean isCameraClick,boolean isQuestionClick){
        this.isMuteClick = isMuteClick;
        this.isCameraClick = isCameraClick;
        this.isQuestionClick = isQuestionClick;
    }


    /**
     * For example, setMute(true) sets muteType to 0, and the toggle flips it to 1. That shows the
     * microphone-on icon with the text 麦克风 and calls onMuteBtnClickListener(1). setMute(false)
     * ends at 0, showing 已禁言.
     */
    public void setMute(boolean enable){
        if(enable){
            muteType = 0;
        }else {
            muteType = 1;
        }
        setClickBtn(1);
    }

    /**
     * setCamera(true) ends with cameraType 1 and the on icon. setCamera(false) ends with 0. Both
     * report the final value to onCameraBtnClickListener.
     */
    public void setCamera(boolean enable){
        if(enable){
            cameraType = 0;
        }else {
            cameraType = 1;
        }
        setClickBtn(2);
    }


}
