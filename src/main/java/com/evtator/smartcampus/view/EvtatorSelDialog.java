/*
 * Shows a dialog listing grade and class rows, whose checked flags live in a Boolean list that the
 * caller passes in, in the same order as the display strings and NotifyClassBean entries. Tapping
 * a row flips its flag in that list, then uses CheckItemAdapter to keep grade rows in step with
 * their classes. A "select all" text tracks whether every flag is set. Confirm leaves the dialog
 * open; only the negative button calls dismiss.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.inforelease.util.DensityUtil;
import com.evtator.smartband.R;
import com.evtator.smartcampus.notify.NotifyClassBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义对话框
 */
public class EvtatorSelDialog extends Dialog {
    private List<String> mDatas = null;
    /**
     * One flag per row, in the same order as mDatas and mClassBeans. Row taps write into this list
     * in place, so the caller's own list reflects each tap.
     */
    private List<Boolean> mCheckStates = null;
    private String mTitle = "";
    private String mConfirmText = "";
    /**
     * A bean with isGrade set is a grade row. A class row names its grade through gradeId, which
     * matches that grade row's classId.
     */
    private List<NotifyClassBean> mClassBeans = new ArrayList<NotifyClassBean>();
    private ClickListener mListener = null;
    CheckItemAdapter mClassAdapter = null;
    TextView mSelallTv = null;

    public EvtatorSelDialog(Context context, List<String> datas, List<Boolean> states,
                           List<NotifyClassBean> classBeans, String title, String confireText) {
        super(context, R.style.modify_pwd_dialog);
        mDatas = datas;
        mCheckStates = states;
        mTitle = title;
        mConfirmText = confireText;
        mClassBeans = classBeans;
    }

    /**
     * Counts the true flags with a linear scan, so an empty list gives 0.
     */
    public int getSelecteddNum() {
        int num = 0;
        for (int i = 0; i < mCheckStates.size(); ++i) {
            if (mCheckStates.get(i)) {
                num++;
            }
        }
        return num;
    }

    public void setClickListener(ClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evtator.edurelease.R.layout.dialog_routonsel);
        // The back key does not close the dialog, so the negative button is the exit this class
        // provides.
        this.setCancelable(false);
        initView();
    }

    /**
     * The text only mirrors the current selected state, so set the state before calling this.
     */
    private void updateSelText() {
        if (mSelallTv.isSelected()) {
            mSelallTv.setText("取消全选");
        } else {
            mSelallTv.setText("全选");
        }
    }

    /**
     * Marks select-all selected only when every flag is true. With an empty list, 0 equals 0, so
     * it shows as selected.
     */
    private void updateSelState() {
        if (getSelecteddNum() != mCheckStates.size()) {
            mSelallTv.setSelected(false);
        } else {
            mSelallTv.setSelected(true);
        }
        updateSelText();
    }

    private void initView() {
        TextView negativeBut = (TextView) findViewById(com.evtator.edurelease.R.id.negative_but);
        TextView positiveBut = (TextView) findViewById(com.evtator.edurelease.R.id.positive_but);
        ListView listView = (ListView) findViewById(com.evtator.edurelease.R.id.listview);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(mTitle);
        positiveBut.setText(mConfirmText);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the flag first, so the loops below already see this row's new value.
                boolean isCheck = !(boolean) mCheckStates.get(position);
                mCheckStates.set(position, isCheck);
                NotifyClassBean dataBean = mClassBeans.get(position);
                // Example: a grade row at 0 has classId "G1", and classes at 1 and 2 have gradeId
                // "G1". Tapping row 0 builds [0, 1, 2] and gives all three the grade's new state.
                if (dataBean.isGrade) {
                    List<Integer> indexList = new ArrayList<>();
                    indexList.add(position);
                    for (int i = 0; i < mClassBeans.size(); i++) {
                        if (mClassBeans.get(position).classId.equals(mClassBeans.get(i).gradeId)) {
                            indexList.add(i);
                        }
                    }
                    mClassAdapter.setItemListSelected(indexList, isCheck);
                } else {
                    // Checking a class selects its grade row only when every class with the same
                    // gradeId is now checked. The tapped row already counts because its flag was
                    // flipped above. Example: with class 2 already checked, checking class 1
                    // selects row 0.
                    if (isCheck) {
                        String gradeId = mClassBeans.get(position).gradeId;
                        boolean isAllTrue = true;
                        int gradePosition = -1;
                        for (int i = 0; i < mClassBeans.size(); i++) {
                            if (gradeId != null) {
                                if (mClassBeans.get(i).gradeId != null && mClassBeans.get(i).gradeId.equals(gradeId)) {
                                    if (!mCheckStates.get(i)) {
                                        //班级是否全选
                                        isAllTrue = false;
                                    }
                                }
                                // The grade row is the one whose classId equals this class's
                                // gradeId.
                                if (mClassBeans.get(i).classId.equals(gradeId)) {
                                    gradePosition = i;
                                }
                            }
                        }
                        if (isAllTrue) {
                            mClassAdapter.setItemSelected(gradePosition, isCheck);
                        }
                    } else {
                        // Unchecking any class clears its grade row, because the grade is no
                        // longer fully checked.
                        for (int i = 0; i < mClassBeans.size(); i++) {
                            if (mClassBeans.get(position).gradeId != null && mClassBeans.get(i).classId.
                                    equals(mClassBeans.get(position).gradeId)) {
                                mClassAdapter.setItemSelected(i, isCheck);
                            }
                        }
                    }
                    mClassAdapter.setItemSelected(position, isCheck);
                }
                mClassAdapter.notifyDataSetChanged();
                // Recomputes select-all after every tap.
                updateSelState();
            }
        });
        // Must be assigned before the updateSelState call below, which dereferences it.
        mSelallTv = (TextView) findViewById(com.evtator.edurelease.R.id.select_all_tv);
        mSelallTv.setClickable(true);
        mSelallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles its own state and pushes it to all rows through the adapter. The flags
                // are not recounted here.
                mSelallTv.setSelected(!mSelallTv.isSelected());
                updateSelText();
                mClassAdapter.setAllSelected(mSelallTv.isSelected());
            }
        });
        // Runs before the adapter exists; it only reads mCheckStates and mSelallTv. The listeners
        // above use mClassAdapter only when they fire, after the assignment below.
        updateSelState();

        mClassAdapter = new CheckItemAdapter(this.getContext(), mDatas, mCheckStates, mClassBeans);
        listView.setAdapter(mClassAdapter);

        negativeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open; the listener decides whether to dismiss it.
                if (mListener != null) {
                    mListener.confirm();
                }
            }
        });

        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;//设置高度
        w.setAttributes(lp);

        // setLayout replaces the MATCH_PARENT values set above. Width becomes the screen width
        // minus twice dip2px(20), and height wraps the content. Example: on a 1080-pixel screen
        // where dip2px returns 60, the width is 960.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getContext(), 20) * 2;
        w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Fired by the positive button with no arguments, so the listener reads the result from the
     * flag list it handed in.
     */
    public interface ClickListener {
        public void confirm();
    }

}
