/*
 * Collects a stay-after-school remark through a text field and a set of preset remarks from a
 * string array, shown as tappable chips. Chip views and their remark models sit in two parallel
 * lists, joined by the index stored in each view's tag. Tapping a chip resets every chip's style
 * and flag, then highlights the tapped chip and puts its text in the field. The right button
 * passes non-blank text to the registered listener and closes the dialog, and the left button just
 * dismisses.
 */
package com.evtator.smartcampus.mainui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartband.R;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.view.WordWrapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 留堂弹框
 */
public class StayAfterSchoolDialog extends Dialog {

    private Context mContext;

    private List<Symptom> remarksList = new ArrayList<>();

    /**
     * Chip views in string-array order; index i matches remarksList index i and the tag on the
     * view.
     */
    private List<TextView> Tviews = new ArrayList<>();
    private EditText content_et;

    private TextView leftBtn;
    private TextView rightBtn;
    private OnBtnClickListener mOnBtnClickListener;

    public StayAfterSchoolDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.evtator.edurelease.R.layout.stay_after_school_dialog);
        // Touches outside the dialog don't dismiss it.
        setCanceledOnTouchOutside(false);

        leftBtn = (TextView)findViewById(R.id.left_btn);
        rightBtn = (TextView)findViewById(R.id.right_btn);
        content_et = (EditText)findViewById(com.evtator.edurelease.R.id.edit_text);

        WordWrapView wordWrapView = (WordWrapView) findViewById(com.evtator.edurelease.R.id.wordWrapView);

        String[] array = mContext.getResources().getStringArray(com.evtator.edurelease.R.array.school_after_school_remark);
        for (int i=0;i<array.length;i++){
            remarksList.add(new Symptom(array[i]));
            TextView tx = new TextView(mContext);
            tx.setBackgroundResource(com.evtator.edurelease.R.drawable.gray_stroke_20);
            tx.setTextSize(14);
            tx.setTextColor(mContext.getResources().getColor(com.evtator.edurelease.R.color.color4));
            tx.setText(array[i]);
            // The tag holds the index used on click to find this chip's Symptom.
            tx.setTag(i);
            Tviews.add(tx);
            wordWrapView.addView(tx);

        }

        for(int j=0;j<Tviews.size();j++){
            Tviews.get(j).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any typed text is cleared first; the tapped chip's text replaces it below.
                    content_et.setText("");
                    for(int i=0;i<Tviews.size();i++){
                        remarksList.get(i).isSel = false;
                        Tviews.get(i).setBackgroundResource(com.evtator.edurelease.R.drawable.gray_stroke_20);
                        Tviews.get(i).setTextSize(SizeUtils.sp2px(5));
                        Tviews.get(i).setTextColor(mContext.getResources().getColor(com.evtator.edurelease.R.color.color4));

                    }
                    TextView textView =(TextView) v;
                    Symptom mSymptom = remarksList.get((Integer) v.getTag());
                    // The reset loop has just set every flag to false, so the tapped chip is
                    // always selected, and tapping it again keeps it selected.
                    if(!mSymptom.isSel){
                        textView.setBackgroundResource(com.evtator.edurelease.R.drawable.blue_btn_20_bg);
                        textView.setTextSize(SizeUtils.sp2px(5));
                        textView.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
                        mSymptom.isSel = true;
                        content_et.setText(mSymptom.name);
                    }
                }
            });
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing and the dialog stays open.
                if(mOnBtnClickListener != null){
                    String content = String.valueOf(content_et.getText());
                    // Blank or whitespace-only text shows a toast and keeps the dialog open;
                    // otherwise the untrimmed text goes to the listener, and then the dialog
                    // closes.
                    if(content == null||content.trim().isEmpty()){
                        ToastUtils.showShortToast("备注内容不能为空");
                    }else {
                        mOnBtnClickListener.onBtnClick(content);
                        dismiss();
                    }
                }
            }
        });

    }

    /**
     * Without this listener the right button has no effect.
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onBtnClick(String remark);
    }

    /**
     * Model for one chip: its remark text and whether it is the selected one.
     */
    private class Symptom{
        public String name;
        public boolean isSel = false;

        public Symptom(String name){
            this.name = name;
        }
    }
}
