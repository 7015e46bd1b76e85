/*
 * Constants shared across the medal screens: packed color values, grade names with a matching
 * table of color resources, task status codes, and the string keys used for intent extras.
 */
package com.evtator.smartcampus.medalcontention;

import com.evtator.edurelease.R;

public class ContentionConst {
    /**
     * These are packed ARGB color ints; they are negative because the high alpha bits set the sign
     * bit of a signed int.
     */
    public static int myOrange = -1013449;
    public static int myRed = -1161659;
    public static int myYellow = -803280;
    public static int myGreen = -10565324;
    public static int myPurple = -8828178;
    public static int myBlue = -12473638;
    public static int myGray = -3552823;

    /**
     * Twelve grade names, from index 0 for the first grade through index 11 for the last year of
     * senior high.
     */
    public static String[] myGrade = {"一年级","二年级","三年级","四年级","五年级","六年级","七年级","八年级","九年级","高一年级","高二年级","高三年级"};

    /**
     * Parallel to myGrade with the same twelve entries; from index 5 on, every grade shares
     * medal_bg6.
     */
    public static int[] myColor = {R.color.medal_bg1,R.color.medal_bg2,R.color.medal_bg3,R.color.medal_bg4,R.color.medal_bg5,R.color.medal_bg6,R.color.medal_bg6,
    R.color.medal_bg6,R.color.medal_bg6,R.color.medal_bg6,R.color.medal_bg6,R.color.medal_bg6};

    public final static int TASK_BROWSE_STATUS = 1;
    public final static int TASK_END_STATUS = 2;
    public final static int TEACHER_CHECK_STATUS = 3;
    public final static int EXAM_STATUS = 4;
    public final static int UNEXAM_STATUS = 5;

    public static final String TASK_MODIFY_SCORE_BOOL_TAG = "taskModifyScore";
    public static final String STUDENT_ID_INT_TAG = "studentId";
    public static final String CONTENTION_ID_INT_TAG = "contentionId";
    public static final String TASK_ID_INT_TAG = "taskId";
    public static final String TASK_ANSWER_TIME_INT_TAG = "taskAnswerTime";
    public static final String TASK_NAME_STRING_TAG = "taskName";
    public static final String TASK_SHOW_ANSWER_BOOL_TAG = "taskShowAnswer";
    public static final String TASK_SHOW_GET_SCORE_BOOL_TAG = "taskShowGetScore";
    public static final String TASK_ONLY_BROWSE_BOOL_TAG = "taskOnlyBrowse";
    public static final String TASK_MODIFY_ANSWER_BOOL_TAG = "taskModifyAnswer";
    public static final String STUDENT_NAME_TAG = "student_name_tag";
    public static final String TASK_OVER_END_TAG = "taskEnd";
    public static final String CONTENTION_FROM_PARENT_BOOL_TAG = "contentionFromParent";

    /**
     * ContentionClassListActivity stores groupId and gradeLevel as int extras and className as a
     * string, which matches the INT and STRING parts of these key names.
     */
    public static final String GROUP_ID_INT_TAG = "groupId";
    public static final String CLASS_NAME_STRING_TAG = "className";
    public static final String GRADE_LEVEL_INT_TAG = "gradeLevel";
    public static final String SEL_INDEX = "sel_index";

}
