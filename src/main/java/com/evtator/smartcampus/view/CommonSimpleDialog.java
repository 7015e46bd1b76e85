/*
 * Multi-purpose dialog built on one layout. Constructors store a title, button labels, listeners
 * and an integer `mType` (plus `cType`), and `onCreate` applies them in order: label-based button
 * colours, then type-based restyling, then the header text. Types 7–10 hide the two-button row and
 * show a single `tv_btn`, with `mTitle` used as body text rather than as a title. `tv_btn` and the
 * left button share the left listener, and the right button uses `mOnListener`; every button
 * dismisses the dialog after its listener runs.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartcampus.utils.TextViewUtil;

public class CommonSimpleDialog extends Dialog {
    private TextView leftBtn;
    private TextView rightBtn;
    private TextView title;
    private TextView dialogContent;
    private TextView dialogContent2;
    private TextView dialogContent3;
    private TextView dialog_title;
    /**
     * In types 7–10 this is body text; type 8 with `cType` 1–3 reads it as semicolon-separated
     * segments.
     */
    private String mTitle = "";
    /**
     * Set only by the medal constructor; type 10 uses the lengths of these two values.
     */
    private String mMedalName;
    private String mMedalDay;
    private String mLeftText = "";
    private String mRightText = "";
    private View.OnClickListener mOnListener = null;
    private View.OnClickListener mLeftListener = null;
    /**
     * Text for the `title` header view; `onCreate` makes the header visible only when this is
     * non-null, and types 7–10 overwrite it with a fixed heading.
     */
    private String contentStr;
    /**
     * 3–6 recolour or hide buttons, and 7–10 switch to the single-button info layout; any other
     * value leaves the layout's styling.
     */
    private int mType=0;
    private LinearLayout btn_ll;
    private TextView tv_btn;
    private View view_line_2;
    /**
     * Picks the text variant within types 7 and 8.
     */
    private int cType=0;

    public CommonSimpleDialog(@NonNull Context context) {
        super(context,R.style.CustomDialog );
    }

    /**
     * Only a right listener is given, so the left button just closes the dialog; touching outside
     * also closes it.
     */
    public CommonSimpleDialog(@NonNull Context context, String title, String leftText, String rightText, View.OnClickListener onClickListener) {
        super(context,R.style.CustomDialog);
        this.mTitle = title;
        this.mLeftText = leftText;
        this.mRightText = rightText;
        this.mOnListener = onClickListener;
        setCanceledOnTouchOutside(true);
    }

    public CommonSimpleDialog(@NonNull Context context, String title, String leftText, String rightText, View.OnClickListener rightListener,
                              View.OnClickListener leftListener) {
        super(context,R.style.CustomDialog);
        this.mTitle = title;
        this.mLeftText = leftText;
        this.mRightText = rightText;
        this.mOnListener = rightListener;
        this.mLeftListener=leftListener;
        setCanceledOnTouchOutside(true);
    }

    public CommonSimpleDialog(@NonNull Context context, String title, String leftText, String rightText, View.OnClickListener rightListener,
                              View.OnClickListener leftListener,int type) {
        super(context,R.style.CustomDialog);
        this.mTitle = title;
        this.mLeftText = leftText;
        this.mRightText = rightText;
        this.mOnListener = rightListener;
        this.mLeftListener=leftListener;
        this.mType=type;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Listener order differs from the constructors above: left comes before right. Touching
     * outside does not close this dialog.
     */
    public CommonSimpleDialog(@NonNull Context context, String title, String leftText, String rightText, View.OnClickListener leftListener,
                              View.OnClickListener rightListener,int type,int type2) {
        super(context,R.style.CustomDialog);
        this.mTitle = title;
        this.mLeftText = leftText;
        this.mRightText = rightText;
        this.mOnListener = rightListener;
        this.mLeftListener=leftListener;
        this.mType=type;
        this.cType=type2;
        setCanceledOnTouchOutside(false);
    }

    /**
     * The content becomes the header text; this constructor leaves outside-touch behaviour at the
     * Dialog default.
     */
    public CommonSimpleDialog(@NonNull Context context, String content, String title, String leftText, String rightText, View.OnClickListener rightListener) {
        super(context,R.style.CustomDialog);
        this.mTitle = title;
        this.contentStr=content;
        this.mLeftText = leftText;
        this.mRightText = rightText;
        this.mOnListener = rightListener;
    }

    /**
     * Fixed left label and empty right label, for use with type 10, which needs `medalName` and
     * `medalDay` non-null for their lengths.
     */
    public CommonSimpleDialog(@NonNull Context context ,String day,String medalDay,String content , String title,String medalName, View.OnClickListener leftListener, View.OnClickListener rightListener, int type) {
        super(context,R.style.CustomDialog);
        this.mTitle = title;
        this.mMedalName=medalName;
        this.mMedalDay=medalDay;
        this.mLeftText = "我知道了";
        this.mRightText = "";
        this.mOnListener = rightListener;
        this.mLeftListener=leftListener;
        this.mType=type;
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_inquiry_layout);
        leftBtn = (TextView) findViewById(R.id.left_btn);
        rightBtn = (TextView) findViewById(R.id.right_btn);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        title = (TextView) findViewById(R.id.title);
        dialogContent = (TextView) findViewById(R.id.dialog_content);
        dialogContent2 = (TextView) findViewById(R.id.dialog_content2);
        dialogContent3 = (TextView) findViewById(R.id.dialog_content3);
        btn_ll = (LinearLayout) findViewById(R.id.btn_rl);
        view_line_2 = findViewById(R.id.view_line_2);
        tv_btn = (TextView) findViewById(R.id.tv_btn) ;

        leftBtn.setText(mLeftText);
        rightBtn.setText(mRightText);
        dialog_title.setText(mTitle);
        // Colours follow an exact text match on the right label; the `mType` block below runs
        // afterwards and overrides them for types 3, 4 and 5.
        if (mRightText.equals("删除")){
            rightBtn.setTextColor(getContext().getResources().getColor(R.color.text_red));
        }

        if (mRightText.equals("撤销")){
            rightBtn.setTextColor(getContext().getResources().getColor(R.color.text_red));
        } else if (mRightText.equals("确定")){
            rightBtn.setTextColor(getContext().getResources().getColor(R.color.blue));
        }

        if (mType==3){
            leftBtn.setTextColor(getContext().getResources().getColor(R.color.text_red));
            rightBtn.setTextColor(getContext().getResources().getColor(R.color.blue));
        }else if (mType==4){
            leftBtn.setTextColor(getContext().getResources().getColor(R.color.blue));
            rightBtn.setTextColor(getContext().getResources().getColor(R.color.blue));
        }else if(mType==5){
            leftBtn.setTextColor(getContext().getResources().getColor(R.color.text2));
            rightBtn.setTextColor(getContext().getResources().getColor(R.color.text2));
        }else if (mType==6){
            // Type 6 leaves only the left button visible.
            leftBtn.setTextColor(getContext().getResources().getColor(R.color.blue));
            rightBtn.setVisibility(View.GONE);
        }else if (mType==7){
            // Type 7: the row, divider and title give way to `tv_btn`, and `cType` 0 or any other
            // value picks the second highlighted keyword passed with `mTitle`.
            btn_ll.setVisibility(View.GONE);
            view_line_2.setVisibility(View.GONE);
            dialog_title.setVisibility(View.GONE);
            tv_btn.setVisibility(View.VISIBLE);
            dialogContent.setVisibility(View.VISIBLE);
            contentStr = "排名规则";
            if (cType==0){
                TextViewUtil.setMedalDialogTextViewColor(Color.parseColor("#FF7430"),dialogContent,mTitle,"得分","完成时间");
            }else {
                TextViewUtil.setMedalDialogTextViewColor(Color.parseColor("#FF7430"),dialogContent,mTitle,"得分","徽章数量");
            }
        }else if (mType==8){
            btn_ll.setVisibility(View.GONE);
            view_line_2.setVisibility(View.GONE);
            dialog_title.setVisibility(View.GONE);
            tv_btn.setVisibility(View.VISIBLE);
            tv_btn.setText("关闭");
            dialogContent.setVisibility(View.VISIBLE);
            contentStr = "请查看自动颁章条件";
            if (cType==1){
                // Expects three segments: for "a;b;c", "a" and "b" are styled into the first two
                // views and "c" goes plain into the third.
                String[] contents = mTitle.split(";");

                dialogContent.setVisibility(View.VISIBLE);
                dialogContent2.setVisibility(View.VISIBLE);
                TextViewUtil.setMedalDialogTextViewColor2(Color.parseColor("#FF7430"),dialogContent,dialogContent2,contents[0],contents[1]);
                dialogContent3.setVisibility(View.VISIBLE);
                dialogContent3.setText(contents[2]);

            }else if (cType==2){
                String[] contents = mTitle.split(";");
                dialogContent.setVisibility(View.VISIBLE);
                // Two segments are expected; the presence of the literal 以上 in `mTitle` picks the
                // formatter used for the first one.
                if (mTitle.indexOf("以上")> -1){
                    TextViewUtil.setMedalDialogTextViewColor6(Color.parseColor("#FF7430"),dialogContent,contents[0]);
                }else {
                    TextViewUtil.setMedalDialogTextViewColor3(Color.parseColor("#FF7430"),dialogContent,contents[0]);
                }

                dialogContent2.setVisibility(View.VISIBLE);
                dialogContent2.setText(contents[1]);
            }else if (cType==3){
                String[] contents = mTitle.split(";");
                dialogContent.setVisibility(View.VISIBLE);
                TextViewUtil.setMedalDialogTextViewColor4(Color.parseColor("#FF7430"),dialogContent,contents[0]);
                dialogContent2.setVisibility(View.VISIBLE);
                dialogContent2.setText(contents[1]);
            }
        }else if (mType==9){

            // Type 9 shows `mTitle` as plain body text under a fixed heading.
            btn_ll.setVisibility(View.GONE);
            view_line_2.setVisibility(View.GONE);
            dialog_title.setVisibility(View.GONE);
            tv_btn.setVisibility(View.VISIBLE);
            dialogContent.setVisibility(View.VISIBLE);
            dialogContent.setText(mTitle);

            contentStr = "来源分说明";
        }else if (mType==10){
            btn_ll.setVisibility(View.GONE);
            view_line_2.setVisibility(View.GONE);
            dialog_title.setVisibility(View.GONE);
            tv_btn.setVisibility(View.VISIBLE);
            dialogContent.setVisibility(View.VISIBLE);
            contentStr = "任务说明";
            // Type 10 styles `mTitle` using the character counts of the medal name and medal day.
            TextViewUtil.setMedalDialogTextViewColor5(Color.parseColor("#FF7430"),dialogContent,mTitle,mMedalName.length(),mMedalDay.length());
        }

        if (contentStr!=null){
            title.setText(contentStr);
            title.setVisibility(View.VISIBLE);
        }


        // In types 7–10, `tv_btn` is the only visible button and acts like the left button.
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftListener != null) {
                    mLeftListener.onClick(v);
                }
                dismiss();
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftListener != null) {
                    mLeftListener.onClick(v);
                }
                dismiss();
            }
        });
        // A right button hidden by type 6 or by the row in types 7–10 never fires this listener.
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
