/*
 * Declares integer menu codes as public static final constants, grouped by their comments into
 * teaching management, school management and, under 家长系统 (parent system), parent-side entries.
 * Every constant has a distinct value. The class has no state or methods. Being compile-time
 * constants, the values can be used as switch case labels and are copied into calling classes at
 * compile time, so changing one requires recompiling its users.
 */
package com.evtator.smartcampus.mainui;

public class MenuCode {

    //教学管理
    public static final int MENU_SCHOOL_DYNAMIC = 1;            //学校动态
    /**
     * Teaching management codes run from 2 to 6 here, each with a parent counterpart 100 higher,
     * e.g. MENU_FLOWER 2 and MENU_FLOWER_F 102.
     */
    public static final int MENU_FLOWER = 2;                    //小红花
    public static final int MENU_HOMEWORK = 3;                  //作业
    public static final int MENU_GRADETRACK = 4;                //成绩追踪
    public static final int MENU_COURSE = 5;                    //课程
    public static final int MENU_COLLIGATE_OPINION = 6;         //综合评价

    //学校管理
    public static final int MENU_SCHOOL_COMPARE = 7;            //学校对比
    /**
     * Value 10 is not assigned in this class.
     */
    public static final int MENU_ATTENDANCE = 8;                //考勤
    public static final int MENU_ANSWER = 9;                    //答题
    public static final int MENU_LEAVE = 11;                    //请假
    /**
     * Value 12 is not assigned in this class.
     */
    public static final int MENU_NOTIFY = 13;                   //通知
    public static final int MENU_SWITCH_CTRL = 14;             //带宽控制
    /**
     * Carries the same label as MENU_CARDMANAGER_F (111), but its value is not 100 lower.
     */
    public static final int MENU_CARDMANAGER = 15;            //智慧电话
    public static final int MENU_AUDIT = 16;                    //任务
    public static final int MENU_INTERACTIVE_CLASS = 17;        //互动课堂
    public static final int MENU_MEETING = 18;                  //会议
    public static final int MENU_CONTENTION = 19;               //竞答
    public static final int MENU_CLASSROOM_ATTENDANCE = 20;     //课堂考勤
    public static final int MENU_INVITE_VISITOR = 21;           //邀请函
    public static final int MENU_ROLLCALL = 22;                 //签到
    public static final int MENU_FAMILY_APP = 23;               //家庭教育
    public static final int MENU_STUDENT_LEAVE = 24;            //学生请假
    public static final int MENU_ROUTINE_CHECK = 25;            //校园巡检
    public static final int MENU_JIA_XIAO_TONG = 26;            //家校通
    public static final int MENU_SCHOOL_RELEASE = 27;           //校友邦
    public static final int MENU_DEVICE_REPAIR = 28;            //设备保修
    public static final int MENU_HEADMASTER_MAILBOX = 29;       //校长信箱
    public static final int MENU_BAMBOO_GARDEN = 30;            //竹溪园
    public static final int MENU_HEALTH_CHECK = 31;             //健康检测
    public static final int MENU_CAMPUS_CONTACTS = 32;          //校讯录
    public static final int MENU_TEACHER_ATTENDANCE = 33;       //教职员工考勤
    public static final int MENU_CABINET_MANAGEMENT = 34;       //智能储物柜
    public static final int MENU_GRASS_GARDEN = 35;             //草萃园
    public static final int MENU_GOLDEN_APPLE = 36;             //金苹果
    public static final int MENU_STUDENT_MANAGEMENT = 37;       //智能学生考勤管理
    public static final int MENU_TOUR_FUNCTION = 38;            //巡课功能
    public static final int MENU_SPORTS_STATISTICS = 39;        //运动统计

    /**
     * Codes 40 to 42 pair with parent codes 130 to 132, an offset of 90 rather than 100.
     */
    public static final int MENU_VIRTUAL_FAIRYLAND = 40;        //虚拟乐园
    public static final int MENU_VIRTUAL_LABOUR = 41;           //虚拟劳动
    public static final int MENU_AI_SPORT = 42;                 //AI体育课堂
    public static final int MENU_AFTER_SCHOOL = 43;             //校内托管

    /**
     * Test codes sit apart from the main ranges: 99 here and 199 for the parent test code.
     */
    public static final int MENU_TEST_ONLY = 99;                //测试
    /**
     * 209 lies outside both the staff and the parent ranges.
     */
    public static final int MENU_TEACHER_RECORD = 209;                //师生教育笔记

    public static final int MENU_TEST_ONLY_F = 199;               //测试

    //家长系统
    public static final int MENU_SCHOOL_DYNAMIC_F = 101;            //学校动态
    /**
     * Parent codes run from 102 to 132 here, with 129 not assigned.
     */
    public static final int MENU_FLOWER_F = 102;                    //小红花
    public static final int MENU_HOMEWORK_F = 103;                  //作业
    public static final int MENU_GRADETRACK_F = 104;                //成绩追踪
    public static final int MENU_COURSE_F = 105;                    //课程
    public static final int MENU_COLLIGATE_OPINION_F = 106;         //综合评价
    /**
     * The parent attendance code is 107, not 8 plus 100.
     */
    public static final int MENU_ATTENDANCE_F = 107;
    public static final int MENU_STUDENT_ADD_LEAVE = 108;   //家长请假
    public static final int MENU_NOTIFY_F = 109;   //通知
    public static final int MENU_GUESTBOOK_F = 110;   //留言板
    public static final int MENU_CARDMANAGER_F = 111;   //智慧电话
    public static final int MENU_CONTENTION_F = 112;   //竞答
    public static final int MENU_CLASS_EXAM_F = 113;   //班级考试
    public static final int MENU_CLASSROOM_ATTENDANCE_F = 114;   //微领课堂
    public static final int MENU_STUDENT_LOCATION = 115;        //学生定位
    public static final int MENU_MESSAGE = 116;                 //消息中心
    public static final int MENU_JIA_XIAO_TONG_F = 117;                 //家校通
    public static final int MENU_AIRMEETING_F = 118;                 //在线会客
    public static final int MENU_SCHOOL_RELEASE_F = 119;                //校友邦
    public static final int MENU_HEADMASTER_MAILBOX_F = 120;                //校长信箱
    public static final int MENU_INVITE_VISITOR_F = 121;            //招募志愿
    public static final int MENU_BAMBOO_GARDEN_F = 123;
    /**
     * Declared after 123 but holds 122, so declaration order does not follow numeric order here.
     */
    public static final int MENU_TEMPERATURE_REPORT_F = 122;                //每日报平安
    public static final int MENU_INTEREST_CLASS_F = 124;
    public static final int MENU_SMART_RING_F = 125;
    public static final int MENU_GRASS_GARDEN_F = 126;
    public static final int MENU_GOLDEN_APPLE_F = 127;
    public static final int MENU_SMARTPHONE_APPLET_F = 128;
    public static final int MENU_VIRTUAL_FAIRYLAND_F = 130;
    public static final int MENU_VIRTUAL_LABOUR_F = 131;
    public static final int MENU_AI_SPORT_F = 132;


}
