/*
 * Pops up a question dialog showing the teacher's image, loaded from the URL given to the
 * constructor, with an end-question button. The whole view is built inside the constructor. Taps
 * on the end button are forwarded to an optional listener.
 */
package com.evtator.smartcampus.parentsMeeting.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 提问弹层.
 */
public class MeetingQuestionDialog extends Dialog{

    private final Context mContext;
    private View contentView;
    private String mTeacherUrl = "";
    private OnEndBtnClickListener mOnEndBtnClickListener = null;

    public interface OnEndBtnClickListener{
        void onEndBtnClickListener();
    }

    /**
     * The URL is needed up front because initView runs here and loads the image at once. Changing
     * it later has no effect on the shown dialog.
     */
    public MeetingQuestionDialog(@NonNull Context context,@NonNull String teacherUrl) {
        super(context);
        mContext = context;
        mTeacherUrl = teacherUrl;
        initView();
    }

    private void initView(){
        contentView = getLayoutInflater().inflate(R.layout.meeting_question_dialog_layout, null);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the inflated layout's own shape show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(contentView);

        TextView hintTx = contentView.findViewById(R.id.question_hint);

        CircleImageView bg1 = contentView.findViewById(R.id.question_icon);
        TextView endBtn = contentView.findViewById(R.id.end_question_btn);

        // R.drawable.default_student is passed as the fallback drawable for the image load.
        ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), mTeacherUrl, R.drawable.default_student, bg1);


        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself. Closing it after the end tap is up to the
                // listener, and a tap before a listener is set does nothing.
                if (mOnEndBtnClickListener != null) {
                    mOnEndBtnClickListener.onEndBtnClickListener();
                }
            }
        });
    }

    public void setOnEndBtnClickListener(OnEndBtnClickListener onEndBtnClickListener) {
        this.mOnEndBtnClickListener = onEndBtnClickListener;
    }


}
