/*
 * Shows a full-screen popup for a shake draw. A teacher image animates, and when it ends a student
 * image animation starts, while a handler steps a dot trail across eight views. Students pushed in
 * through addStudent fill a grid, and a count label shows their number in red. Tapping a grid cell
 * marks that student as clicked and asks the StudentListFragment given to setDatas to open its
 * flower dialog; setUnClick clears the mark. The adapter's delete callback writes isSelect back
 * into mDataList, the list the adapter was built with.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.flower.BadgeInfo;
import com.evtator.smartcampus.student.ShakeGridViewAdapter;
import com.evtator.smartcampus.student.StudentListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇一摇
 */
public class ShakePopWin extends PopupWindow {

    private final Context mContext;

    /**
     * Message code that drives one step of the dot trail.
     */
    private static final int DOT_ANIM = 1;
    private View popView;
    private ImageView teacherShakeView;
    private ImageView studentShakeView;

    private GridView studentShakeGv;
    private Animation studentShakeAnim;
    private Animation teacherShakeAnim;
    /**
     * Holds shake_dot_1 to shake_dot_8 in order, so setDotColor can address them as indexes 0 to
     * 7.
     */
    private List<View> dotViewList;
    private int dotCount = 8;
    /**
     * Step counter for the dot run: -1 before the first message, then 0 to 30 while it runs.
     * Reaching 31 stops the run.
     */
    private int dotIndex = -1;
    private RelativeLayout shakeAnimRl;
    public CustomLayout customLayout;
    private FrameLayout tagView;//定制用来遮挡用的
    private StudentListFragment studentListFragment;

    /**
     * Shared with ShakeGridViewAdapter; positions from grid clicks and delete callbacks index into
     * this list.
     */
    public ArrayList<StudentBean> mDataList = new ArrayList<StudentBean>();
    private ShakeGridViewAdapter mAdapter;

    private ArrayList<BadgeInfo> customFlowers = new ArrayList<BadgeInfo>();

    private TextView shakeStudentCount;

    public ShakePopWin(Context context) {
        mContext = context;
        initWin();
    }

    private void initWin() {
        popView = LayoutInflater.from(mContext).inflate(R.layout.shake_pop_layout, null);
        setContentView(popView);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        ImageView closeBtn = (ImageView) popView.findViewById(R.id.shake_close_btn);
        shakeAnimRl = (RelativeLayout) popView.findViewById(R.id.shake_anim_rl);
        teacherShakeView = (ImageView) popView.findViewById(R.id.teacher_shake_view);
        studentShakeView = (ImageView) popView.findViewById(R.id.student_shake_view);
        View dotView1 = popView.findViewById(R.id.shake_dot_1);
        View dotView2 = popView.findViewById(R.id.shake_dot_2);
        View dotView3 = popView.findViewById(R.id.shake_dot_3);
        View dotView4 = popView.findViewById(R.id.shake_dot_4);
        View dotView5 = popView.findViewById(R.id.shake_dot_5);
        View dotView6 = popView.findViewById(R.id.shake_dot_6);
        View dotView7 = popView.findViewById(R.id.shake_dot_7);
        View dotView8 = popView.findViewById(R.id.shake_dot_8);
        dotViewList = new ArrayList<>();
        dotViewList.add(dotView1);
        dotViewList.add(dotView2);
        dotViewList.add(dotView3);
        dotViewList.add(dotView4);
        dotViewList.add(dotView5);
        dotViewList.add(dotView6);
        dotViewList.add(dotView7);
        dotViewList.add(dotView8);
        studentShakeGv = (GridView) popView.findViewById(R.id.student_shake_gv);
        customLayout = (CustomLayout) popView.findViewById(R.id.custom_layout);
        tagView = (FrameLayout) popView.findViewById(R.id.iv_scan);
        shakeStudentCount = (TextView) popView.findViewById(R.id.shake_count_text);
        // Shows an initial count of zero before any student is added.
        setCountText("0");

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        teacherShakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim);
        // Starts the teacher animation and the dot run during construction. The end listener below
        // is attached before the animation can finish, and studentShakeAnim is loaded before that
        // listener can fire.
        setStartAnim();

        studentShakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim);

        teacherShakeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the two animations: the student image starts only when the teacher image
                // finishes.
                studentShakeView.startAnimation(studentShakeAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        studentShakeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDataList.get(position).isClick = true;
                // studentListFragment is null until setDatas is called, so setDatas must come
                // before the first grid tap.
                studentListFragment.showCustomFlowerDialog(position, true, 0);
            }
        });
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customLayout.setVisibility(View.GONE);
            }
        });

        mAdapter = new ShakeGridViewAdapter(mContext, mDataList);
        mAdapter.setOnDeleteListener(new ShakeGridViewAdapter.OnDeleteClickListener() {
            @Override
            public void onDelete(int position, boolean b) {
                // Keeps the student's isSelect flag in step with the adapter's toggle for that
                // position.
                mDataList.get(position).isSelect = b;
            }
        });
        studentShakeGv.setAdapter(mAdapter);
    }

    /**
     * 显示下拉菜单
     */
    private void showMenu(View view) {
        // 获取在窗口内的坐标
        int[] location = new int[2];
        // Copies the view's window coordinates into customLayout's leftM and topM, then sizes
        // tagView to the view's width and height.
        view.getLocationInWindow(location);
        customLayout.leftM = location[0];
        customLayout.topM = location[1];
        //设置扫描条宽度适应红花
        ViewGroup.LayoutParams params = tagView.getLayoutParams();
        params.width = view.getWidth();
        params.height = view.getHeight();
        tagView.setLayoutParams(params);
    }

    public void setStartAnim() {
        teacherShakeView.startAnimation(teacherShakeAnim);
        Message msg = mHandler.obtainMessage(DOT_ANIM);
        mHandler.sendMessageDelayed(msg, 50);
        // Resetting dotIndex after posting still works, because the first message is handled no
        // sooner than 50 ms later.
        dotIndex = -1;
    }

    /**
     * Each message advances dotIndex and, while it is at most 30, posts the next one 50 ms later.
     * That gives 31 steps in about 1.5 s. Steps 0–10, 11–20 and 21–30 map to indexes 0–10, 1–10
     * and 1–10, so index 0 is drawn only on the first sweep.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DOT_ANIM) {
                dotIndex++;
                if (dotIndex <= 30) {
                    Message msg1 = mHandler.obtainMessage(DOT_ANIM);
                    mHandler.sendMessageDelayed(msg1, 50);
                    if (dotIndex <= 10) {
                        setDotColor(dotIndex);
                    } else if (dotIndex <= 20) {
                        setDotColor(dotIndex - 10);
                    } else {
                        setDotColor(dotIndex - 20);
                    }

                }
            }
        }
    };

    /**
     * Draws a tail moving right. The head dot gets white_dot2, the one behind it white_dot1, the
     * next white_dot0, and the dot three back is reset to white_dot. Example: index 4 resets dot 1
     * and paints dots 2, 3 and 4. Indexes 8 to 10 only move the tail off the last dot, so after
     * index 10 all eight dots are white_dot again.
     */
    private void setDotColor(int index) {
        if (index == 0) {
            dotViewList.get(0).setBackgroundResource(R.drawable.white_dot2);
        } else if (index == 1) {
            dotViewList.get(0).setBackgroundResource(R.drawable.white_dot1);
            dotViewList.get(1).setBackgroundResource(R.drawable.white_dot2);
        } else if (index >= 2 && index < 8) {
            if (index > 2) {
                dotViewList.get(index - 3).setBackgroundResource(R.drawable.white_dot);
            }
            dotViewList.get(index - 2).setBackgroundResource(R.drawable.white_dot0);
            dotViewList.get(index - 1).setBackgroundResource(R.drawable.white_dot1);
            dotViewList.get(index).setBackgroundResource(R.drawable.white_dot2);
        } else if (index == 8) {
            dotViewList.get(5).setBackgroundResource(R.drawable.white_dot);
            dotViewList.get(6).setBackgroundResource(R.drawable.white_dot0);
            dotViewList.get(7).setBackgroundResource(R.drawable.white_dot1);
        } else if (index == 9) {
            dotViewList.get(6).setBackgroundResource(R.drawable.white_dot);
            dotViewList.get(7).setBackgroundResource(R.drawable.white_dot0);
        } else if (index == 10) {
            dotViewList.get(7).setBackgroundResource(R.drawable.white_dot);
        }
    }

    /**
     * Marks the student selected, appends it and refreshes the count. It then scrolls toward the
     * end; the target is mDataList.size(), one past the last index.
     */
    public void addStudent(StudentBean student) {
        student.isSelect = true;
        mDataList.add(student);
        setCountText(String.valueOf(mDataList.size()));
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            studentShakeGv.smoothScrollToPositionFromTop(mDataList.size(), 0);
        }
    }

    /**
     * Fills shake_student_count with the count and colours the first occurrence of the count text
     * red. Example: if "12" is found at index k, the span covers k to k + 2.
     */
    private void setCountText(String count){
        //格式化得到人数文本
        String formatStr = mContext.getResources().getString(R.string.shake_student_count);
        String str1 = String.format(formatStr,count);
        //设置数字的颜色
        int[] startNums = new int[1];
        startNums[0] = str1.indexOf(count);
        SpannableStringBuilder redTotalCountSp = new SpannableStringBuilder(str1);
        redTotalCountSp.setSpan(new ForegroundColorSpan(Color.RED), startNums[0], startNums[0]+count.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        shakeStudentCount.setText(redTotalCountSp);
    }

    /**
     * customFlowers is only stored here; studentListFragment is required by grid taps.
     */
    public void setDatas(StudentListFragment studentListFragment, ArrayList<BadgeInfo> customFlowers) {
        this.studentListFragment = studentListFragment;
        this.customFlowers = customFlowers;
    }


    public int dp2px(float dp) {
        // The int cast truncates rather than rounds. At density 2.0, dp2px(10.75) returns 21, not
        // 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    public int sp2px(float sp) {
        // Same truncation as dp2px, but the SP unit also applies the user's font scale.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Clears the isClick mark set by a grid tap; customPos indexes mDataList.
     */
    public void setUnClick(int customPos) {
        mDataList.get(customPos).isClick = false;
    }
}
