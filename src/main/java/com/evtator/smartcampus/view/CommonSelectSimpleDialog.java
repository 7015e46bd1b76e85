/*
 * Confirmation dialog with two layouts in one content view: a one-button layout (`rl_2`) or a
 * two-button layout with message and optional icon. The constructor used decides the mode, the
 * texts and the listeners. `onCreate` reads them, so they only take effect when the dialog is
 * first built. Each button runs its listener, if one is set, and then dismisses the dialog.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.smartband.R;

public class CommonSelectSimpleDialog extends Dialog {

    private Button leftBtn;
    private Button rightBtn;
    private TextView title;
    private TextView dialog_title;
    private String mTitle = "";
    private String mLeftText = "";
    private String mRightText = "";
    private String mBtnStr;
    private View.OnClickListener mOnListener = null;
    private View.OnClickListener mLeftListener = null;
    private String contentStr;
    private String mContent ="";



    /**
     * 是否显示隐藏部分
     */
    private boolean isSimple;

    /**
     * Sets only the style, so `onCreate` shows the two-button layout with the default labels, an
     * empty message and no listeners.
     */
    public CommonSelectSimpleDialog(@NonNull Context context) {
        super(context,R.style.CustomDialog );
    }

    /**
     * Two-button mode keeping the default labels and a visible icon; touching outside does not
     * dismiss the dialog.
     */
    public CommonSelectSimpleDialog(@NonNull Context context, String content, View.OnClickListener rightListener,View.OnClickListener leftListener) {
        super(context,R.style.CustomDialog);
        this.mOnListener = rightListener;
        this.mLeftListener=leftListener;
        this.mContent = content;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Defaults for the two-button labels; only the seven-argument constructor replaces them.
     */
    private String mLeftStr = "取消";
    private String mRightStr = "立即留言";
    private boolean mIsShowIcon = true;


    /**
     * Only this constructor selects the one-button layout; a null `btnStr` keeps the button text
     * from the layout.
     */
    public CommonSelectSimpleDialog(@NonNull Context context, String content,String btnStr, View.OnClickListener rightListener) {
        super(context,R.style.CustomDialog);
        isSimple = true;
        this.mOnListener = rightListener;
        this.mContent = content;
        this.mBtnStr = btnStr;
        setCanceledOnTouchOutside(false);
    }



    /**
     * The labels given here go straight to `setText`, and passing false for `isShowIcon` hides the
     * icon.
     */
    public CommonSelectSimpleDialog(@NonNull Context context, String content, String leftStr, String rightStr, boolean isShowIcon, View.OnClickListener rightListener,
                                    View.OnClickListener leftListener) {
        super(context,R.style.CustomDialog);
        this.mOnListener = rightListener;
        this.mLeftListener=leftListener;
        this.mContent = content;
        this.mLeftStr = leftStr;
        this.mRightStr = rightStr;
        this.mIsShowIcon = isShowIcon;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_simple_layout);
        RelativeLayout rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        RelativeLayout rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
        // Simple mode returns early, so `leftBtn` and `rightBtn` are never looked up and stay
        // null.
        if (isSimple){
            rl_1.setVisibility(View.GONE);
            rl_2.setVisibility(View.VISIBLE);
            TextView nameTv_2 = (TextView) findViewById(R.id.nameTv_2);
            // A null content or button text leaves the layout's own text in place.
            if (mContent != null) {
                nameTv_2.setText(mContent);
            }
            TextView confirmBtn_2 = (TextView) findViewById(R.id.confirm_btn_2);
            if (mBtnStr!=null){
                confirmBtn_2.setText(mBtnStr);
            }
            confirmBtn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before `dismiss`, so it can still act while the dialog is
                    // showing; a null listener just closes the dialog.
                    if (mOnListener != null) {
                        mOnListener.onClick(v);
                    }
                    dismiss();
                }
            });
            return;
        }
        leftBtn = (Button) findViewById(R.id.cancel_btn);
        rightBtn = (Button) findViewById(R.id.confirm_btn);
        leftBtn.setText(mLeftStr);
        rightBtn.setText(mRightStr);

        TextView nameTv = (TextView) findViewById(R.id.nameTv);
        // Unlike simple mode there is no null check here, so a null content is passed on to
        // `setText`.
        nameTv.setText(mContent);
        ImageView iconIv = (ImageView) findViewById(R.id.iconIv);
        // The icon is only ever hidden here, never made visible, so the layout decides its default
        // state.
        if (!mIsShowIcon){
            iconIv.setVisibility(View.GONE);
        }

        // Left and right each call their own listener, and both close the dialog afterwards.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftListener != null) {
                    mLeftListener.onClick(v);
                }
                dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnListener != null) {
                    mOnListener.onClick(v);
                }
                dismiss();
            }
        });



    }
}
