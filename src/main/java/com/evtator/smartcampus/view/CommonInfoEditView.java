/*
 * Custom row for editing one profile field, showing a title, a value text and an arrow, inflated
 * into this layout at construction. setType picks between the select and fill placeholder texts
 * and registers the click callback. setInfoData then shows a value, or falls back to the
 * placeholder for that type. Taps on the value text and on the arrow both go to the same callback.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

/**
 * 个人信息编辑自定义view
 */

public class CommonInfoEditView extends RelativeLayout {
    private RelativeLayout infoRl;
    private TextView titleTv;
    private ImageView arrowView;
    private TextView selectView;
    private int mType = 0;//0-模式选择,1-内容填写
    private Context mContext;
    private OnViewClickListener mListener = null;

    public CommonInfoEditView(Context context) {
        super(context);
        init(context);
    }
    public CommonInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CommonInfoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        inflate(mContext, R.layout.view_info_edit_layout,this);
        infoRl = findViewById(R.id.info_rl);
        titleTv = findViewById(com.evtator.smartband.R.id.title_tv);
        arrowView = findViewById(R.id.arrow_view);
        selectView = findViewById(R.id.select_view);
        selectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onViewClickListener();
                }
            }
        });
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onViewClickListener();
                }
            }
        });
    }

    /**
     * Call this before setInfoData, since the placeholder chosen for an empty value depends on
     * mType. Any non-zero type counts as fill mode and also hides the arrow.
     */
    public void setType(int type, String title, OnViewClickListener listener){
        mType = type;
        mListener = listener;
        if(mType==0){
            selectView.setText("请选择");
        }else {
            selectView.setText("请填写");
            arrowView.setVisibility(View.INVISIBLE);
        }
        // The text starts in the same placeholder colour that setInfoData uses for an empty value.
        selectView.setTextColor(mContext.getResources().getColor(R.color.text4));
        titleTv.setText(title);
    }

    /**
     * 填入信息
     * @param value
     */
    public void setInfoData(String value){
        Log.e("run",""+value);
        // Null and empty strings both count as no value. For example, with type 0 an empty string
        // puts back the select placeholder, while any other string is shown as given in the value
        // colour.
        if (value == null || value.isEmpty()){
            if(mType==0){
                selectView.setText("请选择");
            }else {
                selectView.setText("请填写");
            }
            selectView.setTextColor(mContext.getResources().getColor(R.color.text4));
        }else {
            selectView.setText(value);
            selectView.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
        }
    }
    public interface OnViewClickListener{
        void onViewClickListener();
    }
}
