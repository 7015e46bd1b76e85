/*
 * Builds a line chart screen from the student's stored grades and picks one of two layouts from
 * the intent's examType. For type 2 it takes the x-axis from the distinct exam times found in the
 * grades and plots a single series. For type 1 it takes the times from the intent and builds one
 * series per subject from BadgeInfoUtil, each array aligned index for index with the labels. In
 * badge mode it also sizes the chart's step from the largest value in the last two series before
 * passing everything to BadgeZigzagLineView.setData. Any other examType leaves the chart without
 * data.
 */
package com.evtator.smartcampus.flower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.gradetrack.StudentGrade;
import com.evtator.smartcampus.view.BadgeZigzagLineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 多节点展示折线图 Activity
 */
public class BadgeZigzagRevealActivity extends CustomTitleActivity {

    /**
     * Distinct exam times in first-seen order for type 2; for type 1 it is replaced by the
     * intent's list.
     */
    private ArrayList<String> examTimes = new ArrayList<>();
    private int examType;
    private ArrayList<StudentGrade> studentAllGrades = new ArrayList<>(); // 成绩信息
    private ArrayList<String> examAllCourses = new ArrayList<>(); // 所有的科目
    private int position;
    /**
     * One array per chart line, each with one value per label, so every array has the same length
     * as the labels.
     */
    private List<double[]> achievementList = new ArrayList<>();
    /**
     * Overwritten in onCreate, where a missing extra counts as true.
     */
    private boolean isBadge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basge_zigzag_reveal);
        // The back action finishes the screen and replaces the exit animation;
        // overridePendingTransition is called right after finish so it applies to this exit.
        mBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BadgeZigzagRevealActivity.this.finish();
                BadgeZigzagRevealActivity.this.overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left,
                        com.evtator.smartband.R.animator.slide_out_right);
            }
        };

        BadgeZigzagLineView zigzag = findViewById(R.id.zigzagline_view);
        Intent intent = getIntent();
        String picTitle = intent.getStringExtra("picTitle");
        initTitleBar(picTitle + "折线图");

        // 获取所有考试成绩
        studentAllGrades = BadgeInfoUtil.getStudentAllGrades();

        examType = intent.getIntExtra("examType", 0);
        isBadge = intent.getBooleanExtra("is_badge", true);
        if (examType == 2) {
            // 收集所有考试时间和科目
            for (int i = 0; i < studentAllGrades.size(); i++) {
                StudentGrade grade = studentAllGrades.get(i);
                // contains keeps each time and each course once, in first-seen order, so the label
                // order follows the order of the grade list.
                if (!examTimes.contains(grade.time)) {
                    examTimes.add(grade.time);
                }
                if (!examAllCourses.contains(grade.course)) {
                    examAllCourses.add(grade.course);
                }
            }

            // 考试时间作为横坐标
            String[] labels = new String[examTimes.size()];
            for (int i = 0; i < examTimes.size(); i++) {
                labels[i] = examTimes.get(i);
            }

            // 每个横坐标取对应考试的成绩
            double[] alldatas = new double[labels.length];
            // For each time the last matching grade wins, because later matches overwrite earlier
            // ones; if a time has two subjects graded 80 then 90, the point plots 90.
            for (int i = 0; i < labels.length; i++) {
                for (int j = 0; j < studentAllGrades.size(); j++) {
                    StudentGrade grade = studentAllGrades.get(j);
                    if (grade.time.equals(labels[i])) {
                        alldatas[i] = grade.grade;
                    }
                }
            }
            achievementList.add(alldatas);

            // The position argument is fixed at 0 here, while type 1 passes on the intent's value.
            zigzag.setData(achievementList, labels, examAllCourses, 0, isBadge);
        } else if (examType == 1) {
            // 从 intent 获取考试时间做横坐标
            examTimes = intent.getStringArrayListExtra("examTimes");
            position = intent.getIntExtra("position", 0);
            // Outside badge mode the intent's list is reversed in place before the labels are
            // built, so the axis runs opposite to the order received.
            if (!isBadge) {
                Collections.reverse(examTimes);
            }

            // 获得所有的考试科目
            examAllCourses = BadgeInfoUtil.getAllZigzagFlowers();

            String[] labels = new String[examTimes.size()];
            for (int i = 0; i < examTimes.size(); i++) {
                labels[i] = examTimes.get(i);
            }

            double[] alldatas = new double[labels.length]; // 横坐标上的得分总和
            // Each subject gets its own series; a time with no grade for that subject stays 0.0,
            // and when records repeat the same subject and time, the last one's grade is kept.
            for (int i = 0; i < examAllCourses.size(); i++) { // 每套数据, 一条折线
                double sDatas[] = new double[labels.length];
                for (int k = 0; k < labels.length; k++) {  // 在横坐标上面展开, 横坐标有多少点, 就会操作多少次
                    for (int n = 0; n < studentAllGrades.size(); n++) {
                        StudentGrade grade = studentAllGrades.get(n);
                        if (grade.course.equals(examAllCourses.get(i)) && grade.time.equals(labels[k])) {
                            sDatas[k] = grade.grade;
                            alldatas[k] += sDatas[k];
                        }
                    }
                }
                achievementList.add(sDatas);
            }

            if (isBadge) { // 荣誉徽章
                // These arrays are filled only when more than two series exist; with two or fewer
                // both stay empty and the maximum below comes out as 0.
                double[] humans = new double[0];
                double[] earths = new double[0];
                // 取出最后两条折线的数据
                if (achievementList.size() > 2) {
                    humans = achievementList.get(achievementList.size() - 1);
                    earths = achievementList.get(achievementList.size() - 2);
                }
                List<Integer> list_earth = new ArrayList<Integer>();// 先声明一个集合的变量
                // The seeded 0 keeps Collections.max from failing on an empty list and keeps the
                // maximum from going below 0; values are truncated to int, so 399.9 counts as 399.
                list_earth.add(0);
                List<Integer> list_human = new ArrayList<Integer>();// 先声明一个集合的变量
                list_human.add(0);
                for (int i = 0; i < earths.length; i++) {
                    int earth = (int) earths[i];
                    list_earth.add(earth);
                }
                for (int i = 0; i < humans.length; i++) {
                    int human = (int) humans[i];
                    list_human.add(human);
                }
                int max_earth = Collections.max(list_earth); // 最大值
                int max_human = Collections.max(list_human); // 最大值
                // The larger of the two maxima picks the step: a max of 950 falls in 800 to 1599
                // and sets 200, while 350 sets nothing.
                int max = max_earth;
                if (max_human > max) {
                    max = max_human;
                }
                // 最大值小于400时使用默认步长
                if (max >= 400 && max < 800) {
                    zigzag.setStepsSum(100);
                } else if (max >= 800 && max < 1600) {
                    zigzag.setStepsSum(200);
                } else if (max >= 1600 && max < 3200) {
                    zigzag.setStepsSum(400);
                } else if (max >= 3200) {
                    zigzag.setStepsSum(600);
                }
                // The intent's title is passed to the view only in badge mode.
                zigzag.setBadgeTitle(picTitle);
            }


            // Sends every subject's series along with the intent's position and the badge flag.
            zigzag.setData(achievementList, labels, examAllCourses, position, isBadge);

        }
    }
}
