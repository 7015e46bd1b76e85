/*
 * Shows attendance statistics as six clickable progress rings and, when a ring is tapped, lists
 * the names in that ring's category in a grid where entries can be picked one by one or all at
 * once. A caller fills the rings through one of the two initData overloads, which size each ring
 * against a shared total and empty any open list. clickView then toggles between showDetailData
 * and hideDetailData, which share the studentData list behind the grid adapter. Tapping the action
 * row hands the picked names and types to OnViewClickListener, together with the index of the ring
 * whose list is open. init runs from both constructors, and every other method uses the views it
 * looks up.
 */
package com.evtator.smartcampus.newAttendance;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.view.CircleProgressView;
import com.evtator.smartcampus.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * UI组件panel使用
 */
public class AttendanceRecordPanel extends RelativeLayout {
    private Context mcontext;
    private TextView mTextView = null;
    /**
     * Slot i of the rings, labels and arrows belongs to the same category as list i of mDatas and
     * mBeanDatas, so all of them must hold six entries.
     */
    private CircleProgressView[] mCircleProgressViews = new CircleProgressView[6];
    private TextView[] mCvTexts = new TextView[6];
    private View[] mArrowViews = new View[6];
    private View mSeparatorView = null;
    /**
     * Ring index whose list was opened last. It is passed to the listener and is not cleared when
     * the list is hidden.
     */
    private int mIndex;
    private ArrayList<ArrayList<String>> mDatas;
    /**
     * Parallel to mDatas, entry for entry by position; it supplies name, time and type for the
     * grid items when present.
     */
    private ArrayList<ArrayList<TInfo>> mBeanDatas;
    private String mViewType;
    private NoScrollGridView mStudentGv;
    private OnViewClickListener mViewClickListener;
    private CheckBox check_box;
    private StudentNameAdapter nameAdapter;

    /**
     * The same list instance backs every StudentNameAdapter created here, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<SimpleStudentBean> studentData = new ArrayList<>();
    /**
     * Only the two-argument initData sets this to true, and nothing in this class sets it back. It
     * turns off the leave filter in showDetailData and changes the empty-selection message.
     */
    private boolean isTeacher = false;

    private RelativeLayout attendance_rl;

    public AttendanceRecordPanel(Context context) {
        super(context);
        mcontext = context;
        init();
    }

    public AttendanceRecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        init();
    }

    /**
     * The total is the sum of the first four lists only, so rings 4 and 5 are drawn against it as
     * well. For example, sizes 5,2,1,2,3,0 give a total of 10, and ring 4 shows 3 of 10. If the
     * first four lists are all empty, the total falls back to 40. A null mDatas or one with fewer
     * than six lists sets every ring to 0 of 1.
     */
    public void initData(ArrayList<ArrayList<String>> data, ArrayList<ArrayList<TInfo>> beanDatas) {
        isTeacher = true;
        mDatas = data;
        mBeanDatas = beanDatas;
        if (mDatas != null && mDatas.size() >= 6) {
            int total = mDatas.get(0).size() + mDatas.get(1).size() + mDatas.get(2).size()
                    + mDatas.get(3).size();
            if (total <= 0) {
                total = 40;
            }
            mCircleProgressViews[0].setStep(mDatas.get(0).size(), total);
            mCircleProgressViews[1].setStep(mDatas.get(1).size(), total);
            mCircleProgressViews[2].setStep(mDatas.get(2).size(), total);
            mCircleProgressViews[3].setStep(mDatas.get(3).size(), total);
            mCircleProgressViews[4].setStep(mDatas.get(4).size(), total);

            mCircleProgressViews[5].setStep(mDatas.get(5).size(), total);

            mArrowViews[0].setVisibility(View.INVISIBLE);
            mArrowViews[1].setVisibility(View.INVISIBLE);
            mArrowViews[2].setVisibility(View.INVISIBLE);
            mArrowViews[3].setVisibility(View.INVISIBLE);
            mArrowViews[4].setVisibility(View.INVISIBLE);
            mArrowViews[5].setVisibility(View.INVISIBLE);

        } else {
            mCircleProgressViews[0].setStep(0, 1);
            mCircleProgressViews[1].setStep(0, 1);
            mCircleProgressViews[2].setStep(0, 1);
            mCircleProgressViews[3].setStep(0, 1);
            mCircleProgressViews[4].setStep(0, 1);
            mCircleProgressViews[5].setStep(0, 1);

            mArrowViews[0].setVisibility(View.INVISIBLE);
            mArrowViews[1].setVisibility(View.INVISIBLE);
            mArrowViews[2].setVisibility(View.INVISIBLE);
            mArrowViews[3].setVisibility(View.INVISIBLE);
            mArrowViews[4].setVisibility(View.INVISIBLE);
            mArrowViews[5].setVisibility(View.INVISIBLE);

        }
        // Drops any names still listed from the earlier data. The adapter only exists once a list
        // has been opened, so it may be null here.
        studentData.clear();
        if (nameAdapter != null) {
            nameAdapter.notifyDataSetChanged();
        }
    }


    /**
     * This overload includes list 4 in the total and then strips each name on list 4 out of lists
     * 0 to 3, lowering the total once per removal. The caller's lists are changed in place. For
     * example, sizes 3,1,0,0,1 with the leave name also in list 0 give a total of 5, then 4, and
     * ring 0 shows 2 of 4. remove(Object) takes out one occurrence per list for each leave entry.
     */
    public void initData(ArrayList<ArrayList<String>> data) {
        mDatas = data;
        if (mDatas != null && mDatas.size() >= 6) {
            int total = mDatas.get(0).size() + mDatas.get(1).size() + mDatas.get(2).size()
                    + mDatas.get(3).size()+mDatas.get(4).size();
            if (total <= 0) {
                total = 40;
            }
            for (int i = 0; i < mDatas.get(4).size(); i++) {
                if (mDatas.get(0).contains(mDatas.get(4).get(i))) {
                    mDatas.get(0).remove(mDatas.get(4).get(i));
                    total--;
                }

                if (mDatas.get(1).contains(mDatas.get(4).get(i))) {
                    mDatas.get(1).remove(mDatas.get(4).get(i));
                    total--;
                }

                if (mDatas.get(2).contains(mDatas.get(4).get(i))) {
                    mDatas.get(2).remove(mDatas.get(4).get(i));
                    total--;
                }

                if (mDatas.get(3).contains(mDatas.get(4).get(i))) {
                    mDatas.get(3).remove(mDatas.get(4).get(i));
                    total--;
                }

            }

            mCircleProgressViews[0].setStep(mDatas.get(0).size(), total);
            mCircleProgressViews[1].setStep(mDatas.get(1).size(), total);
            mCircleProgressViews[2].setStep(mDatas.get(2).size(), total);
            mCircleProgressViews[3].setStep(mDatas.get(3).size(), total);
            mCircleProgressViews[4].setStep(mDatas.get(4).size(), total);

            mCircleProgressViews[5].setStep(mDatas.get(5).size(), total);

            mArrowViews[0].setVisibility(View.INVISIBLE);
            mArrowViews[1].setVisibility(View.INVISIBLE);
            mArrowViews[2].setVisibility(View.INVISIBLE);
            mArrowViews[3].setVisibility(View.INVISIBLE);
            mArrowViews[4].setVisibility(View.INVISIBLE);
            mArrowViews[5].setVisibility(View.INVISIBLE);

        } else {
            mCircleProgressViews[0].setStep(0, 1);
            mCircleProgressViews[1].setStep(0, 1);
            mCircleProgressViews[2].setStep(0, 1);
            mCircleProgressViews[3].setStep(0, 1);
            mCircleProgressViews[4].setStep(0, 1);
            mCircleProgressViews[5].setStep(0, 1);

            mArrowViews[0].setVisibility(View.INVISIBLE);
            mArrowViews[1].setVisibility(View.INVISIBLE);
            mArrowViews[2].setVisibility(View.INVISIBLE);
            mArrowViews[3].setVisibility(View.INVISIBLE);
            mArrowViews[4].setVisibility(View.INVISIBLE);
            mArrowViews[5].setVisibility(View.INVISIBLE);

        }
        studentData.clear();
        if (nameAdapter != null) {
            nameAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Calling hideDetailData first clears the previous ring's arrow and names, so only one list is
     * open at a time. The arrow and controls are enabled before the size check. An index past the
     * end of mDatas therefore leaves an open but empty grid.
     */
    private void showDetailData(int index) {
        mIndex = index;

        hideDetailData();

        if (mDatas == null) {
            return;
        }
        mArrowViews[index].setVisibility(View.VISIBLE);
        mSeparatorView.setVisibility(View.VISIBLE);
        check_box.setClickable(true);
        attendance_rl.setClickable(true);

        if (index >= mDatas.size()) {
            return;
        }
        ArrayList<String> data = mDatas.get(index);

        ArrayList<TInfo> bdata = null;
        if (mBeanDatas != null && mBeanDatas.size() > index) {
            bdata = mBeanDatas.get(index);
        }
        // The leave list is index 4. When mDatas holds fewer than five lists, an empty leave list
        // is used.
        ArrayList<String> leaveData = mDatas.size() > 4 ? mDatas.get(4) : new ArrayList<String>();
        // bdata is read by the same position i as data, so it must hold at least data.size()
        // entries. For index 4 the name comes from the bean rather than from data.
        for (int i = 0; i < data.size(); i++) {
            if (bdata == null) {
                if (index == 4) {
                    studentData.add(new SimpleStudentBean(data.get(i), false));
                } else {
                    if (isTeacher) {
                        studentData.add(new SimpleStudentBean(data.get(i), false));
                    } else {
                        //如果不是老师并且学生处于请假状态则不能修改
                        if (!leaveData.contains(data.get(i))) {
                            studentData.add(new SimpleStudentBean(data.get(i), false));
                        }
                    }
                }
            } else {
                if (index == 4) {
                    studentData.add(new SimpleStudentBean(bdata.get(i).name, false, bdata.get(i).time, bdata.get(i).type));
                } else {
                    if (isTeacher) {
                        studentData.add(new SimpleStudentBean(data.get(i), false, bdata.get(i).time, bdata.get(i).type));
                    } else {
                        if (!leaveData.contains(data.get(i))) {
                            studentData.add(new SimpleStudentBean(data.get(i), false, bdata.get(i).time, bdata.get(i).type));
                        }
                    }
                }
            }
        }
        // A new adapter is built on each open, so it picks up the latest mViewType.
        nameAdapter = new StudentNameAdapter(mcontext, studentData, mViewType);
        mStudentGv.setAdapter(nameAdapter);
    }

    /**
     * 隐藏掉详细数据
     */
    public void hideDetailData() {
        mArrowViews[0].setVisibility(View.INVISIBLE);
        mArrowViews[1].setVisibility(View.INVISIBLE);
        mArrowViews[2].setVisibility(View.INVISIBLE);
        mArrowViews[3].setVisibility(View.INVISIBLE);
        mArrowViews[4].setVisibility(View.INVISIBLE);
        mArrowViews[5].setVisibility(View.INVISIBLE);
        mSeparatorView.setVisibility(View.GONE);
        check_box.setChecked(false);
        check_box.setClickable(false);
        attendance_rl.setClickable(false);

        studentData.clear();
        if (nameAdapter != null) {
            nameAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        // The layout is attached to this panel, which is what lets the findViewById calls below
        // find its children.
        LayoutInflater.from(mcontext).inflate(R.layout.attendance_record_panel, this, true);

        mTextView = (TextView) findViewById(com.example.tpns.R.id.text);
        mSeparatorView = findViewById(R.id.separatorView);

        mCircleProgressViews[0] = (CircleProgressView) findViewById(R.id.circleProgressView1);
        mCircleProgressViews[1] = (CircleProgressView) findViewById(R.id.circleProgressView2);
        mCircleProgressViews[2] = (CircleProgressView) findViewById(R.id.circleProgressView3);
        mCircleProgressViews[3] = (CircleProgressView) findViewById(R.id.circleProgressView4);
        mCircleProgressViews[4] = (CircleProgressView) findViewById(R.id.circleProgressView5);
        mCircleProgressViews[5] = (CircleProgressView) findViewById(R.id.circleProgressView6);

        mCvTexts[0] = (TextView) findViewById(R.id.cvText1);
        mCvTexts[1] = (TextView) findViewById(R.id.cvText2);
        mCvTexts[2] = (TextView) findViewById(R.id.cvText3);
        mCvTexts[3] = (TextView) findViewById(R.id.cvText4);
        mCvTexts[4] = (TextView) findViewById(R.id.cvText5);
        mCvTexts[5] = (TextView) findViewById(R.id.cvText6);

        mArrowViews[0] = findViewById(R.id.arrowIv1);
        mArrowViews[1] = findViewById(R.id.arrowIv2);
        mArrowViews[2] = findViewById(R.id.arrowIv3);
        mArrowViews[3] = findViewById(R.id.arrowIv4);
        mArrowViews[4] = findViewById(R.id.arrowIv5);
        mArrowViews[5] = findViewById(R.id.arrowIv6);

        mStudentGv = (NoScrollGridView) findViewById(R.id.student_gv);
        mStudentGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles one entry and redraws only the tapped cell instead of refreshing the
                // whole grid.
                studentData.get(position).isSelect = !studentData.get(position).isSelect;
                if (nameAdapter != null) {
                    nameAdapter.updateItemView(view,position,studentData.get(position));
                }
            }
        });


        check_box = (CheckBox) findViewById(R.id.check_box);
        check_box.setChecked(false);
        check_box.setClickable(false);


        final TextView all_select_tv = (TextView) findViewById(R.id.all_select_tv);

        attendance_rl = (RelativeLayout) findViewById(R.id.manual_attendance_rl);
        attendance_rl.setClickable(false);

        attendance_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Names and types are added together, so the two lists stay paired by position
                // when handed to the listener.
                List<String> list = new ArrayList<>();
                List<Integer> list2 = new ArrayList<>();
                if (studentData != null) {
                    for (int i = 0; i < studentData.size(); i++) {
                        if (studentData.get(i).isSelect) {
                            list.add(studentData.get(i).name);
                            list2.add(studentData.get(i).type);
                        }
                    }
                }
                // Nothing is sent when nothing is picked. The toast text depends on isTeacher.
                if (list.size() == 0) {
                    if(isTeacher) {
                    ToastUtils.showShortToast("请先选中老师");
                    }
                    else{
                        ToastUtils.showShortToast("请先选中学生");
                    }
                    return;
                }
                if (mViewClickListener != null) {
                    mViewClickListener.onClick(mIndex, list, list2);
                }
            }
        });

        check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Marks or unmarks every listed entry and tints the label to match, then refreshes
                // the grid.
                if (b) {
                    all_select_tv.setTextColor(mcontext.getResources().getColor(R.color.blue3));
                    if (studentData != null) {
                        for (int i = 0; i < studentData.size(); i++) {
                            studentData.get(i).isSelect = true;
                        }
                    }
                } else {
                    all_select_tv.setTextColor(mcontext.getResources().getColor(com.evtator.smartband.R.color.text2));
                    if (studentData != null) {
                        for (int i = 0; i < studentData.size(); i++) {
                            studentData.get(i).isSelect = false;
                        }
                    }
                }
                if (nameAdapter != null) {
                    nameAdapter.notifyDataSetChanged();
                }
            }
        });

        // Each ring gets its own colors and a placeholder of 0 of 50 until initData runs. A tap
        // passes the ring's own index to clickView.
        mCircleProgressViews[0].setBackgroundColor(Color.parseColor("#d9e4fe"));
        mCircleProgressViews[0].setForegroundColor(Color.parseColor("#3f77fb"));
        mCircleProgressViews[0].setStep(0, 50);
        mCircleProgressViews[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickView(0);
            }
        });
        mCvTexts[0].setText("正常");


        mCircleProgressViews[1].setBackgroundColor(Color.parseColor("#fedbe0"));
        mCircleProgressViews[1].setForegroundColor(Color.parseColor("#fb4c65"));
        mCircleProgressViews[1].setStep(0, 50);
        mCircleProgressViews[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickView(1);
            }
        });
        mCvTexts[1].setText("迟到");

        mCircleProgressViews[2].setBackgroundColor(Color.parseColor("#fff5d9"));
        mCircleProgressViews[2].setForegroundColor(Color.parseColor("#ffcc41"));
        mCircleProgressViews[2].setStep(0, 50);
        mCircleProgressViews[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickView(2);
            }
        });
        mCvTexts[2].setText("早退");


        mCircleProgressViews[3].setBackgroundColor(Color.parseColor("#f8e8fe"));
        mCircleProgressViews[3].setForegroundColor(Color.parseColor("#de8ef8"));
        mCircleProgressViews[3].setStep(0, 50);
        mCircleProgressViews[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickView(3);
            }
        });
        mCvTexts[3].setText("无记录");

        mCircleProgressViews[4].setBackgroundColor(Color.parseColor("#FFE5CD"));
        mCircleProgressViews[4].setForegroundColor(Color.parseColor("#FF7800"));
        mCircleProgressViews[4].setStep(0, 50);
        mCircleProgressViews[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickView(4);
            }
        });
        mCvTexts[4].setText("请假");


        mCircleProgressViews[5].setBackgroundColor(Color.parseColor("#eeeeee"));
        mCircleProgressViews[5].setForegroundColor(Color.parseColor("#aaaaaa"));
        mCircleProgressViews[5].setStep(0, 50);
        mCircleProgressViews[5].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickView(5);
            }
        });
        mCvTexts[5].setText("记录不全");


        // The panel starts collapsed, with no arrow and no separator shown.
        mArrowViews[0].setVisibility(View.INVISIBLE);
        mArrowViews[1].setVisibility(View.INVISIBLE);
        mArrowViews[2].setVisibility(View.INVISIBLE);
        mArrowViews[3].setVisibility(View.INVISIBLE);
        mArrowViews[4].setVisibility(View.INVISIBLE);
        mArrowViews[5].setVisibility(View.INVISIBLE);


        mSeparatorView.setVisibility(View.GONE);
    }

    /**
     * A visible arrow means this ring's list is open, so a second tap closes it. A tap on another
     * ring switches lists, because showDetailData hides the old one first.
     */
    public void clickView(int index) {
        if (mArrowViews[index].getVisibility() == View.VISIBLE) {
            hideDetailData();
        } else {
            showDetailData(index);
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * This takes effect the next time a list is opened, because the adapter reads the type only
     * when it is created.
     */
    public void setType(String type) {
        mViewType = type;
    }

    /**
     * Only one listener is kept. A null one makes the action row do nothing after its empty check.
     */
    public void setOnViewClickListener(OnViewClickListener listener) {
        mViewClickListener = listener;
    }

    public interface OnViewClickListener {
        void onClick(int index, List<String> studentNames, List<Integer> types);
    }
}
