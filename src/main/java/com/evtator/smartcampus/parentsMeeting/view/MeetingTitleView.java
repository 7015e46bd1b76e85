/*
 * Displays the title bar of a network meeting: a name, two text lines, a hidden-by-default left
 * check button and a right text button. Setters fill the texts, and the host reveals the left
 * button with setShowLeftBtn. Taps go to an OnBtnClickListener. The left button toggles a checked
 * state, 0 or 1, and swaps its icon.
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
 * 网络会议标题布局.
 */
public class MeetingTitleView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "MeetingTitleView";
    private Context mContext;
    private ImageView leftBtn;
    private TextView rightBtn;
    private TextView meetingName;
    private TextView meetingText1;
    private TextView meetingText2;

    /**
     * The state is flipped only in onClick and only while a listener is set.
     */
    private int leftBtnType = 0; //0:不勾选 1：勾选
    private OnBtnClickListener mOnBtnClickListener = null;
    public interface OnBtnClickListener{
        void onLeftBtnClickListener(int type);
        void onRightBtnClickListener();
    }

    public MeetingTitleView(Context context) {
        super(context);
        init(context);
    }

    public MeetingTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MeetingTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All constructors route here. The layout is attached to this view, so the children are looked
     * up inside it.
     */
    private void init(Context context){
        mContext = context;
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.meeting_title_view,this,true);
        leftBtn = rootView.findViewById(R.id.left_btn);
        rightBtn = rootView.findViewById(R.id.right_btn);
        meetingName = rootView.findViewById(R.id.meeting_name);
        meetingText1 = rootView.findViewById(R.id.meeting_text1);
        meetingText2 = rootView.findViewById(R.id.meeting_text2);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public void setMeetingName(String name){
        meetingName.setText(name);
    }

    /**
     * Writes to meetingText1. setTime writes to meetingText2, so the two lines are independent
     * slots.
     */
    public void setCount(String text){
        meetingText1.setText(text);
    }

    public void setTime(String text){
        meetingText2.setText(text);
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.mOnBtnClickListener = onBtnClickListener;
    }

    /**
     * Only ever reveals the left button. No method here hides it again.
     */
    public void setShowLeftBtn(){
        leftBtn.setVisibility(VISIBLE);
    }

    public void setRightBtnText(String text){
        rightBtn.setText(text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_btn:
                // The toggle sits inside the listener check. Without a listener, left taps change
                // neither the icon nor leftBtnType. For example, the first tap with a listener
                // sets the state to 1, shows confirm_icon and reports 1.
                if (mOnBtnClickListener != null) {
                    if(leftBtnType == 0){
                        leftBtnType = 1;
                        leftBtn.setImageResource(R.drawable.confirm_icon);
                    }else {
                        leftBtnType = 0;
                        leftBtn.setImageResource(R.drawable.confirm_icon2);
                    }
                    mOnBtnClickListener.onLeftBtnClickListener(leftBtnType);
                }
                break;
            case R.id.right_btn:
                // The right button has no state and just forwards the tap.
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onRightBtnClickListener();
                }
                break;

        }
    }
}
