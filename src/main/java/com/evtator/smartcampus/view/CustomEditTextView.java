/*
 * Inflates a remark text field for one inspection item and reports every edit to
 * MediaItemOnClickListener.onRemark with the item's position. The field starts with the bean's
 * remark, or empty with a placeholder hint when the bean or its remark is null or empty.
 * setListener and setData let the same view be bound to another item.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.classInspection.InspectClassSchemeBean;
import com.evtator.smartcampus.classInspection.MediaItemOnClickListener;

public class CustomEditTextView extends RelativeLayout {
    private Context mContext;
    private EditText editText;
    private MediaItemOnClickListener mMediaItemOnClickListener;
    private int mPosition;
    private InspectClassSchemeBean mBean;
    public CustomEditTextView(Context context,MediaItemOnClickListener onClickListener,int position,InspectClassSchemeBean bean) {
        super(context);
        mContext = context;
        mPosition = position;
        mMediaItemOnClickListener = onClickListener;
        mBean = bean;
        init();
    }

    private void init(){
        inflate(mContext, R.layout.view_custom_edit_layout,this);
        editText = (EditText) findViewById(R.id.remark_et);

        // Text is set before the TextWatcher is attached, so building the view sends no onRemark
        // call.
        if (mBean != null && mBean.remark != null && !mBean.remark.isEmpty()){
            editText.setText(mBean.remark);
        }else{
            editText.setText("");
            editText.setHint("备注");
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener must be non-null here, since every change calls it, including text
                // set by setData.
                mMediaItemOnClickListener.onRemark(mPosition,String.valueOf(s));
            }
        });
    }

    public void setListener(MediaItemOnClickListener listener,int position){
        mMediaItemOnClickListener = listener;
        mPosition = position;
    }

    public void setData(InspectClassSchemeBean bean){
        // bean must not be null. The setText calls here fire afterTextChanged, so the new remark
        // is reported at the current mPosition; call setListener first when rebinding.
        if (bean.remark != null && !bean.remark.isEmpty()){
            editText.setText(bean.remark);
        }else{
            editText.setText("");
            editText.setHint("备注");
        }
    }
}
