/*
 * Full-screen, non-cancelable dialog with two spinners, one for courses (type 0) and one for
 * teachers (type 1), plus confirm and cancel buttons. Data can arrive through updateDatas before
 * or after the dialog is created. It is stored in fields and pushed to a spinner only once that
 * spinner exists, and initView loads the stored lists. Spinner selections and the confirm button
 * are forwarded to a single ClickListener along with the spinner type, while cancel just dismisses
 * the dialog.
 */
package com.evtator.smartcampus.exchangecourse;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.smartband.R;

import java.util.List;

public class CustomCourseDialog extends Dialog{
    /**
     * Optional, and every callback checks it for null, so events are dropped until
     * setClickListener is called.
     */
    private ClickListener mClickListener = null;

    /**
     * Hold the latest lists so that data given before onCreate can still be applied in initView.
     */
    private  List<String>     mCourseDatas = null;
    private  List<String>     mTeacherDatas = null;

    private CommonSpinnerView mCoursespinnerview = null;
    private CommonSpinnerView mTeacherspinnerview = null;
    public CustomCourseDialog(Context context){
        super(context, R.style.CustomDialog);
    }

    public void setClickListener(ClickListener clickListener){
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evtator.edurelease.R.layout.dialog_custom_course_layout);
        // With cancel disabled, a back press or an outside tap does not close the dialog. The
        // negative button dismisses it, but the positive button does not.
        setCancelable(false);
        initView();
    }

    /**
     * A null list is ignored and the previous data is kept, and a codingType other than 0 or 1 is
     * also ignored. Before onCreate the spinner is still null, so only the field is updated.
     */
    public void updateDatas(int codingType, List<String> datas ){
        if(datas == null){
            return;
        }
        LogHelper.d("datas:"+datas.size());
        if(codingType == 0){
            if(mCoursespinnerview != null){
                mCoursespinnerview.setData(datas);
            }
            mCourseDatas = datas;
        }else if(codingType == 1){
            if(mTeacherspinnerview != null){
                mTeacherspinnerview.setData(datas);
            }
            mTeacherDatas = datas;
        }
    }

    public int getSelIndex(int spinnerType){
        // Stays -1 for a spinnerType other than 0 or 1. Both spinners exist only after onCreate.
        int index = -1;
        if(spinnerType == 0){
            index = mCoursespinnerview.getSelIndex();
        }else if(spinnerType == 1){
            index = mTeacherspinnerview.getSelIndex();
        }
        return index;
    }

    public void setSelIndex(int spinnerType){
        if(spinnerType == 0){
            mCoursespinnerview.setSelIndex(spinnerType);
        }else if(spinnerType == 1){
            mTeacherspinnerview.setSelIndex(spinnerType);
        }
    }

    private void initView(){
        TextView negativeBut = (TextView) findViewById(com.evtator.edurelease.R.id.negative_but);
        TextView positiveBut = (TextView) findViewById(com.evtator.edurelease.R.id.positive_but);

        mCoursespinnerview = (CommonSpinnerView)findViewById(com.evtator.edurelease.R.id.course_spinnerview);
        mTeacherspinnerview = (CommonSpinnerView)findViewById(com.evtator.edurelease.R.id.teacher_spinnerview);

        mCoursespinnerview.init(com.evtator.edurelease.R.layout.cutom_define_course_spinner_layout, R.id.tv_value);
        mTeacherspinnerview.init(com.evtator.edurelease.R.layout.cutom_define_course_spinner_layout, R.id.tv_value);

        // Both dropdowns are capped at four times 45dp, converted to pixels for the current screen
        // density.
        mCoursespinnerview.setMaxHeight(DensityUtil.dip2px(getContext(),45) * 4);
        mTeacherspinnerview.setMaxHeight(DensityUtil.dip2px(getContext(),45) * 4);

        mCoursespinnerview.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if(mClickListener != null){
                    mClickListener.onSpinnerviewOnItemSelected(0,position);
                }
            }
        });

        // Reapplies data that updateDatas stored before the views existed.
        mCoursespinnerview.setData(mCourseDatas);
        mTeacherspinnerview.setData(mTeacherDatas);

        mTeacherspinnerview.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if(mClickListener != null){
                    mClickListener.onSpinnerviewOnItemSelected(1,position);
                }
            }
        });

        negativeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        positiveBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only notifies the listener and leaves the dialog open, so closing it is
                // up to the listener.
                if(mClickListener != null){
                    mClickListener.confirm();
                }
            }
        });

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT in both directions makes the window fill the screen, centred.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }


    @Override
    public void show() {
        super.show();
    }

    public interface ClickListener{
        void confirm();
        /**
         * codingType is 0 for the course spinner and 1 for the teacher spinner.
         */
        void onSpinnerviewOnItemSelected(int codingType,int position);
    }
}
