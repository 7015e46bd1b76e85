/*
 * Routes a tapped notification or message to the screen that handles it. A static table, dataMap,
 * maps a numeric function code to an Activity class. setDefaultData fills that table for either
 * the family or the staff build. The two dispatchers, toPushActivity for a MobPushDataBean and
 * toActivity for a MessageData with optional extendInfo, look up the code, may rewrite the table
 * entry for the current message, add extras and start the Activity. The isMulti flag chooses
 * between a branch driven by the student set through setSelStudent and a branch driven by the
 * logged-in account in InfoReleaseApplication.authenobjData. setDefaultData must run before either
 * dispatcher, because an empty table sends every code to the early return or the false result.
 */
package com.evtator.smartcampus.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.classinfo.ClassInfoListActivity;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.CommonBundleName;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartband.BandMainActivity;
import com.evtator.smartband.beens.BandStudentBean;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.attendance.AttenceActivity;
import com.evtator.smartcampus.attendance.SearchClassAttenceActivity;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.campusrelease.CampusReleaseActivity;
import com.evtator.smartcampus.classInspection.InspectClassEvaluateActivity;
import com.evtator.smartcampus.communicine.CommunicineActivity;
import com.evtator.smartcampus.communicine.FriendChatActivity;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.MessageBundleKeyName;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.diseaseReport.TeacherHealthActivity;
import com.evtator.smartcampus.evaluation.HonorAuditActivity;
import com.evtator.smartcampus.evaluation.StudentHonorActivity;
import com.evtator.smartcampus.family.ColligateOpinionActivity;
import com.evtator.smartcampus.flower.NewStudentBadgeActivity;
import com.evtator.smartcampus.homework.FamilyHomeworkActivity;
import com.evtator.smartcampus.homework.HomeworkActivity;
import com.evtator.smartcampus.leave.FamilyLeaveActivity;
import com.evtator.smartcampus.leave.StudentLeaveActivity;
import com.evtator.smartcampus.medalcontention.ContentionClassListActivity;
import com.evtator.smartcampus.medalcontention.ContentionTaskListActivity;
import com.evtator.smartcampus.meeting.MeetingActivity;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.newAttendance.StudentAttendanceRecordActivity;
import com.evtator.smartcampus.newAttendance.TeacherAttendanceActivity;
import com.evtator.smartcampus.notify.FamilyNotifyListActivity;
import com.evtator.smartcampus.notify.NotifyDetailActivity;
import com.evtator.smartcampus.notify.TeacherNotifyDetailActivity;
import com.evtator.smartcampus.notify.TeacherNotifyListActivity;
import com.evtator.smartcampus.parentsMeeting.ParentsMeetingListActivity;
import com.evtator.smartcampus.principalLetterbox.PrincipalLetterboxListActivity;
import com.evtator.smartcampus.schoolcompare.SchoolCompareActivity;
import com.evtator.smartcampus.student.StudentListActivity;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.GlobalUserInfo;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.visitor.InviteParentsActivity;
import com.evtator.smartcampus.webViewWrapper.AESUtils;
import com.evtator.smartcampus.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartcampus.webViewWrapper.WebBusinessType;
import com.evtator.utils.BaiscUrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUtil {
	/**
	 * Shared routing table from function code to target Activity class. It is static and mutable.
	 * Both dispatchers overwrite entries such as NOTICE_CODE, VISITOR_CODE, FLOWER_CODE and
	 * MESSAGE_CODE for the message being handled, and those rewrites remain for later calls until
	 * setDefaultData runs again. A key can map to null, which is different from an absent key; see
	 * CONTENT_APPROVAL_CODE.
	 */
	private static Map<Integer, Class<?>> dataMap = new HashMap<>();
	/**
	 * Student chosen through setSelStudent. The isMulti branches of both dispatchers read its sid,
	 * empName, groupId, groupIds, gradeLevel and imgUrl, and attach it to every intent they start,
	 * so it is expected to be set before those branches run.
	 */
	private static StudentBean studentBean;
	/**
	 * Names ending in _CODE are the keys of dataMap and are compared with functionId or code. The
	 * _ID values used here (SCHOOL_COMPARE_ID, VISITOR_ID_1/2/3/7, CLASS_SWITCH_ID_1/2/3) are
	 * compared with buzId to pick a variant within one code. Some codes share a numeric value with
	 * an ID of another group, so a code must only be compared with a code field.
	 */
	private static int CLASS_DYNAMIC_ID_1 = 1;
	private static int CLASS_DYNAMIC_ID_2 = 3;
	private static int CLASS_DYNAMIC_ID_3 = 8;
	private static int CLASS_DYNAMIC_ID_4 = 10;
	private static int CLASS_DYNAMIC_CODE = 1;
	private static int FLOWER_ID = 2;
	private static int FLOWER_CODE = 2;
	private static int HOMEWORK_ID_1 = 5;
	private static int HOMEWORK_ID_2 = 15;
	private static int HOMEWORK_CODE = 3;
	private static int HOMEWORK_CODE2 = 10;
	private static int SCHOOL_COMPARE_ID = 6;
	private static int SCHOOL_COMPARE_ID2 = 100;
	private static int SCHOOL_COMPARE_CODE = 4;
	private static int NOTICE_ID_1 = 7;
	private static int NOTICE_ID_2 = 11;
	private static int NOTICE_ID_3 = 37;
	private static int NOTICE_CODE = 5;
	private static int NOTICE_CODE2 = 7;
	private static int GRADETRACK_ID = 9;
	private static int GRADETRACK_CODE = 6;
	private static int OPINION_ID = 12;
	private static int OPINION_CODE = 8;
	private static int COURSE_ID_1 = 13;
	private static int COURSE_ID_2 = 14;
	private static int COURSE_ID_3 = 18;
	private static int COURSE_CODE = 9;
	private static int GUESTBOOK_ID = 16;
	private static int GUESTBOOK_CODE = 11;
	private static int STUDENT_LEAVE_ID_1 = 17;
	private static int STUDENT_LEAVE_ID_2 = 20;
	private static int STUDENT_LEAVE_CODE = 12;
	private static int ATTENDANCE_ID = 19;
	private static int ATTENDANCE_CODE = 13;
	private static int TEACHER_LEAVE_ID = 21;
	private static int TEACHER_LEAVE_CODE = 14;
	private static int MEETING_ID_1 = 23;
	private static int MEETING_ID_2 = 24;
	private static int MEETING_ID_3 = 25;
	private static int MEETING_ID_4 = 26;
	private static int MEETING_ID_5 = 27;
	private static int MEETING_ID_6 = 28;
	private static int MEETING_CODE = 15;
	private static int SCHOOL_ATTENDANCE_ID_1 = 29;
	private static int SCHOOL_ATTENDANCE_ID_2 = 32;
	private static int SCHOOL_ATTENDANCE_CODE = 16;
	private static int TACK_BADGE_ID_1 = 30;
	private static int TACK_BADGE_ID_2 = 31;
	private static int TACK_BADGE_ID_3 = 33;
	private static int TACK_BADGE_ID_4 = 34;
	private static int TACK_BADGE_ID_5 = 27;
	private static int TACK_BADGE_ID_6 = 28;
	private static int TACK_BADGE_CODE = 17;
	private static int ATTENDANCE_COLLECT_CODE = 18;
	private static int PARENTS_MEETING_ID_1 = 39;
	private static int PARENTS_MEETING_ID_2 = 40;
	private static int PARENTS_MEETING_ID_3 = 41;
	private static int PARENTS_MEETING_CODE = 19;
	private static int CAMPUS_RELEASE_ID_1 = 42;
	private static int CAMPUS_RELEASE_ID_2 = 43;
	private static int CAMPUS_RELEASE_CODE = 20;
	private static int DEVICE_REPAIR_ID_1 = 44;
	private static int DEVICE_REPAIR_ID_2 = 45;
	private static int DEVICE_REPAIR_ID_3 = 46;
	private static int DEVICE_REPAIR_CODE = 21;
	private static int LETTER_BOX_CODE = 22;//信箱

	private static int LEAVE_CODE = 25; //请假生效
	private static int LEAVE_CODE2 = 32; //请假生效
	private static int HEALTH_REPORT_CODE = 26;//健康上报

	private static int INTEREST_CLASS_CODE = 27;//兴趣班

	private static int CONTENT_APPROVAL_CODE = 28;  //内容审核
	private static int PARENTS_INVITE_CODE = 30;  //家长邀约
	private static int VISITOR_ID_5 = 35;
	private static int VISITOR_ID_6 = 86;
	private static int ABSENCE_CODE = 31;  //迟到早退
	private static int CLASS_INSPECTION_CODE = 33;  //班级巡查
	private static int STUDENT_HONOR_CODE = 34;
	private static int STUDENT_HONOR_CODE_2 = 35;

	/**
	 * Key for chat messages. Its mapped class is rewritten per message to FriendChatActivity or
	 * CommunicineActivity, depending on whether a sender name or photo came with it.
	 */
	private static int MESSAGE_CODE = 36;
	private static int VISITOR_CODE = 37;  //访客
	private static int VISITOR_ID_1 = 85;  //访客--老师审核
	private static int VISITOR_ID_2 = 87;  //访客--三级审核
	private static int VISITOR_ID_3 = 89;  //访客--副园长审核
	private static int VISITOR_ID_4 = 90;  //访客--家长邀约
	private static int VISITOR_ID_7 = 96;

	private static int TEACHER_HEALTH_REPORT_CODE = 38;//老师健康上报
	/**
	 * Registered only in the family table, where it opens BandMainActivity with a student list
	 * built by changeBenns.
	 */
	private static int SMART_RING_CODE = 39;
	private static int CLASS_SWITCH_CODE = 40;//课表调整
	private static int CLASS_SWITCH_ID_1 = 93;//课表调课
	private static int CLASS_SWITCH_ID_2 = 94;//课表调班
	private static int CLASS_SWITCH_ID_3 = 95;//课表补课

	private static boolean leaveIsTag;

	/**
	 * Public extra keys shared with the target Activities. Both dispatchers pass ids, dates and
	 * group ids under these names, so changing a value here changes what the receiving screens
	 * must read.
	 */
	public static String HOMEWORK_ID = "homework_id";
	public static String NOTICE_ID = "notice_id";
	public static String INFORM_ID = "inform_id";
	public static String EXAM_ID = "exam_id";
	public static String REMARK_URL = "remark_url";
	public static String RATING_ID = "rating_id";
	public static String DATE_STR = "date_str";
	public static String GROUP_ID = "group_id";
	/**
	 * Keeps the reference that was passed, not a copy, so later changes to the bean are seen by
	 * the dispatchers. Passing null clears the selection.
	 */
	public static void setSelStudent(StudentBean bean) {
		studentBean = bean;
	}

	/**
	 * Returns the bean last given to setSelStudent, or null if none has been set.
	 */
	public static StudentBean getSelStudent() {
		return studentBean;
	}

	/**
	 * 设置默认参数
	 */
	public static void setDefaultData() {
		// Chooses one of two tables by SmartCampusApplication.mFamilyVersion: false fills the
		// staff table and returns early, true fills the family table. The tables register
		// different codes, for example DEVICE_REPAIR_CODE only in the first and GUESTBOOK_CODE or
		// SMART_RING_CODE only in the second. Entries are only put, never removed, so keys from an
		// earlier call with the other flag remain.
		if(!SmartCampusApplication.mFamilyVersion) {
			dataMap.put(CLASS_DYNAMIC_CODE, ClassInfoListActivity.class);
			dataMap.put(FLOWER_CODE, StudentListActivity.class);
			// GRADETRACK, COURSE, LEAVE, DEVICE_REPAIR, VISITOR and CLASS_SWITCH all go to
			// CommonWebViewActivity. The dispatchers tell them apart only through the URL and TYPE
			// extras they attach.
			dataMap.put(GRADETRACK_CODE, CommonWebViewActivity.class);
			dataMap.put(TACK_BADGE_CODE, ContentionClassListActivity.class);
			dataMap.put(HOMEWORK_CODE, HomeworkActivity.class);
			dataMap.put(HOMEWORK_CODE2, HomeworkActivity.class);
			dataMap.put(SCHOOL_COMPARE_CODE, SchoolCompareActivity.class);
			dataMap.put(NOTICE_CODE, TeacherNotifyListActivity.class);
			dataMap.put(NOTICE_CODE2, TeacherNotifyListActivity.class);
			dataMap.put(OPINION_CODE, StudentListActivity.class);
			dataMap.put(COURSE_CODE, CommonWebViewActivity.class);
			dataMap.put(STUDENT_LEAVE_CODE, StudentLeaveActivity.class);
			dataMap.put(ATTENDANCE_CODE, SearchClassAttenceActivity.class);
			dataMap.put(SCHOOL_ATTENDANCE_CODE, TeacherAttendanceActivity.class);
			dataMap.put(CAMPUS_RELEASE_CODE, CampusReleaseActivity.class);
			dataMap.put(LEAVE_CODE, CommonWebViewActivity.class);
			dataMap.put(LEAVE_CODE2, CommonWebViewActivity.class);
			dataMap.put(MEETING_CODE, MeetingActivity.class);
			dataMap.put(DEVICE_REPAIR_CODE, CommonWebViewActivity.class);
			dataMap.put(LETTER_BOX_CODE, PrincipalLetterboxListActivity.class);
			// The key exists but maps to null. toActivity's containsKey check accepts it.
			// toPushActivity treats a null value like an absent key, but its else case lets this
			// one code through. Both dispatchers then start MainActivity by component name instead
			// of a mapped class.
			dataMap.put(CONTENT_APPROVAL_CODE, null);
			// Attendance collection reuses TeacherAttendanceActivity. The staff branches tell it
			// apart from school attendance only by the code-specific extras.
			dataMap.put(ATTENDANCE_COLLECT_CODE, TeacherAttendanceActivity.class);
			dataMap.put(CLASS_INSPECTION_CODE, InspectClassEvaluateActivity.class);
			dataMap.put(STUDENT_HONOR_CODE, HonorAuditActivity.class);
			dataMap.put(MESSAGE_CODE, FriendChatActivity.class);
			dataMap.put(VISITOR_CODE, CommonWebViewActivity.class);
			dataMap.put(TEACHER_HEALTH_REPORT_CODE, TeacherHealthActivity.class);
			dataMap.put(CLASS_SWITCH_CODE, CommonWebViewActivity.class);
			return;
		}
		// Family table. It maps the shared keys to family-side Activities and adds codes only this
		// table holds, such as GUESTBOOK_CODE, PARENTS_MEETING_CODE and SMART_RING_CODE.
		// CONTENT_APPROVAL_CODE is absent, so toActivity returns false for it, while
		// toPushActivity, which only tests for a null class, still lets it through.
		dataMap.put(CLASS_DYNAMIC_CODE, ClassInfoListActivity.class);
		dataMap.put(FLOWER_CODE, NewStudentBadgeActivity.class);
		dataMap.put(GRADETRACK_CODE, CommonWebViewActivity.class);
		dataMap.put(TACK_BADGE_CODE, ContentionTaskListActivity.class);
		dataMap.put(HOMEWORK_CODE, FamilyHomeworkActivity.class);
		dataMap.put(HOMEWORK_CODE2, FamilyHomeworkActivity.class);
		dataMap.put(SCHOOL_COMPARE_CODE, SchoolCompareActivity.class);
		dataMap.put(NOTICE_CODE, FamilyNotifyListActivity.class);
		dataMap.put(NOTICE_CODE2, FamilyNotifyListActivity.class);
		dataMap.put(OPINION_CODE, ColligateOpinionActivity.class);
		dataMap.put(COURSE_CODE, CommonWebViewActivity.class);
		dataMap.put(GUESTBOOK_CODE, FriendChatActivity.class);
		dataMap.put(STUDENT_LEAVE_CODE, FamilyLeaveActivity.class);
		dataMap.put(ATTENDANCE_CODE, StudentAttendanceRecordActivity.class);
		dataMap.put(SCHOOL_ATTENDANCE_CODE, StudentAttendanceRecordActivity.class);
		dataMap.put(PARENTS_MEETING_CODE, ParentsMeetingListActivity.class);
		dataMap.put(CAMPUS_RELEASE_CODE, CampusReleaseActivity.class);
		dataMap.put(LETTER_BOX_CODE, PrincipalLetterboxListActivity.class);
		dataMap.put(HEALTH_REPORT_CODE, TeacherHealthActivity.class);
		dataMap.put(INTEREST_CLASS_CODE, CommonWebViewActivity.class);
		dataMap.put(PARENTS_INVITE_CODE, CommonWebViewActivity.class);
		dataMap.put(ABSENCE_CODE, StudentAttendanceRecordActivity.class);
		dataMap.put(STUDENT_HONOR_CODE, StudentHonorActivity.class);
		dataMap.put(STUDENT_HONOR_CODE_2, StudentHonorActivity.class);
		dataMap.put(MESSAGE_CODE, FriendChatActivity.class);
		dataMap.put(SMART_RING_CODE, BandMainActivity.class);
		dataMap.put(CLASS_SWITCH_CODE, CommonWebViewActivity.class);
	}

	public static void setLeaveIsTag(boolean isTag){
		leaveIsTag = isTag;
	}
	/**
	 * Opens the screen for a push payload and reports nothing back. It returns without acting when
	 * the bean is null, when functionId is 0, or when the code has no class, unless it is
	 * CONTENT_APPROVAL_CODE. Otherwise it may rewrite the table entry for this message, sets the
	 * intent class from dataMap, adds extras in the isMulti or the staff branch, and calls
	 * startActivity.
	 */
	public static void toPushActivity(Context context, MobPushDataBean dataBean, boolean isMulti) {
		// Code 0 is not a key in either table, so it is rejected before any intent is built.
		if (dataBean == null || dataBean.functionId == 0) {
			return;
		}
		Intent intent = new Intent();

		// Attached first so every launch carries the selected student. The isMulti branch attaches
		// it again just before starting, replacing anything a case put under the same key.
		intent.putExtra(MyBundleName.STUDENT_BEAN, MessageUtil.getSelStudent());
		// Only a registered, non-null class gets here. The rewrites below run before setClass, so
		// the class chosen for this message is the one used.
		if (dataMap.get(dataBean.functionId) != null) {
			// When a push is tapped, notice codes open a detail screen instead of the list
			// registered by setDefaultData: NotifyDetailActivity when isMulti, otherwise
			// TeacherNotifyDetailActivity. Both notice keys are rewritten together and keep that
			// value for later calls.
			if (dataBean.functionId == NOTICE_CODE || dataBean.functionId == NOTICE_CODE2) {
				if(isMulti) {
					dataMap.put(NOTICE_CODE, NotifyDetailActivity.class);
					dataMap.put(NOTICE_CODE2,NotifyDetailActivity.class);
				}else {
					dataMap.put(NOTICE_CODE,TeacherNotifyDetailActivity.class);
					dataMap.put(NOTICE_CODE2,TeacherNotifyDetailActivity.class);
				}
			} else if (dataBean.functionId == VISITOR_CODE) {
				if(dataBean.buzId == VISITOR_ID_2 || dataBean.buzId == VISITOR_ID_3) {
					dataMap.put(VISITOR_CODE, InviteParentsActivity.class);
				}else {
					dataMap.put(VISITOR_CODE, CommonWebViewActivity.class);
				}
			} else if (dataBean.functionId == FLOWER_CODE && isMulti) {
				if(dataBean.buzId == VISITOR_ID_7) {
					dataMap.put(FLOWER_CODE, CommonWebViewActivity.class);
				}else {
					dataMap.put(FLOWER_CODE, NewStudentBadgeActivity.class);
				}
			}
			// A sender name or photo selects FriendChatActivity, which later receives a friend
			// bean. With neither, CommunicineActivity is chosen and later receives a push flag and
			// the sender id. An empty string counts as missing.
			if(dataBean.functionId == MESSAGE_CODE) {
				if((dataBean.fromUserName != null && !dataBean.fromUserName.isEmpty()) || (dataBean.fromUserPhoto != null && !dataBean.fromUserPhoto.isEmpty()))
				{
					dataMap.put(MESSAGE_CODE, FriendChatActivity.class);
				}else {
					dataMap.put(MESSAGE_CODE, CommunicineActivity.class);
				}
			}
			// setClass fixes the target now. The staff CLASS_DYNAMIC_CODE and
			// CONTENT_APPROVAL_CODE cases later replace it by calling setComponent with
			// MainActivity.
			intent.setClass(context, dataMap.get(dataBean.functionId));
		}else {
			// CONTENT_APPROVAL_CODE is the only code allowed to continue without a class, because
			// its case names the Activity itself.
			if(dataBean.functionId != CONTENT_APPROVAL_CODE) {
				return;
			}
		}
		// The isMulti branch builds extras from the selected student and the parent phone and
		// verify number stored in UserInfoData. The else branch uses the stored teacher name and
		// password and the fields of authenobjData.
		if (isMulti) {
			if (dataBean.functionId == CLASS_DYNAMIC_CODE) {
				// Passes id as the string "-1" with the selected student's groupIds, likes shown
				// and like_type 1. The staff branch instead uses like_type 0 and MainActivity.
				intent.putExtra("id", "-1");
				intent.putExtra("groupIDs", MessageUtil.getSelStudent().groupIds);
				intent.putExtra("isShowLike", true);
				intent.putExtra("like_type", 1);
			} else if (dataBean.functionId == FLOWER_CODE) {
				if(dataBean.buzId == VISITOR_ID_7) {
					// Starts from the selected student's name and group, which are replaced only
					// when sid names a different child.
					String empName = MessageUtil.getSelStudent().empName;
					int groupId = (int)MessageUtil.getSelStudent().groupId;
					StudentBean tempStudentBean = null;
					// The lookup runs only for a positive sid when more than one child is known;
					// with a single child the selected student is used as is. If several entries
					// share the sid, the last one wins, because the loop does not stop early.
					if(dataBean.sid > 0) {
						if (SmartCampusApplication.mStudentDatas != null
								&& SmartCampusApplication.mStudentDatas.size() > 1) {
							for(int index = 0;index < SmartCampusApplication.mStudentDatas.size();index++){
								if(dataBean.sid == SmartCampusApplication.mStudentDatas.get(index).sid){
									tempStudentBean = SmartCampusApplication.mStudentDatas.get(index);
								}
							}
							if(tempStudentBean != null) {
								empName = tempStudentBean.empName;
								groupId = (int)tempStudentBean.groupId;
							}
						}
					}
					UserInfoData userInfoData = new UserInfoData(context);
    				String phone = userInfoData.getParentPhone();
					String verifyNum = userInfoData.getParentVerifyNum();
    				// timetype is passed through when it is 0 or more and replaced by 3 when
    				// negative, so -1 gives 3 and 2 stays 2. The role "parent" and
    				// MENU_FLOWER_TITLE are fixed arguments.
    				String h5Url = SmartCampusUrlUtils.getBadgeStatistics(phone, verifyNum, dataBean.sid, empName, "parent", groupId, null,MenuType.MENU_FLOWER_TITLE,dataBean.timetype > -1?dataBean.timetype:3);
    				intent.putExtra("CommonWebViewActivity.URL",h5Url);
    				intent.putExtra("CommonWebViewActivity.FULLSCREEN",true);
    				intent.putExtra("CommonWebViewActivity.TYPE", WebBusinessType.CZY);
    				intent.putExtra("CommonWebViewActivity.TYPE_TITLE","统计图");
				}else {
					Bundle bundle = new Bundle();
					bundle.putSerializable(MyBundleName.STUDENT_BEAN, MessageUtil.getSelStudent());
					intent.putExtras(bundle);
				}
			} else if (dataBean.functionId == HOMEWORK_CODE) {
				// Homework by date passes the push date under DATE_STR. HOMEWORK_CODE2 passes a
				// single homework id under HOMEWORK_ID instead.
				intent.putExtra(MessageUtil.DATE_STR, dataBean.date);
			} else if (dataBean.functionId == HOMEWORK_CODE2) {
				intent.putExtra(MessageUtil.HOMEWORK_ID, dataBean.homeworkId);
			} else if (dataBean.functionId == NOTICE_CODE) {
				intent.putExtra(MessageUtil.NOTICE_ID, dataBean.noticeId);
			} else if (dataBean.functionId == NOTICE_CODE2) {
				intent.putExtra(MessageUtil.INFORM_ID, dataBean.informId);
			} else if (dataBean.functionId == GRADETRACK_CODE) {
				// Reads the parent phone and verify number before the null check. If no student is
				// selected, the method returns here and nothing is started.
				UserInfoData userInfoData = new UserInfoData(context);
				String phone = userInfoData.getParentPhone();
				String verifyNum = userInfoData.getParentVerifyNum();
				if(MessageUtil.getSelStudent() == null)
					return;
				// Concatenating with an empty string turns the numeric sid and groupId into text
				// for the URL builder, so sid 42 becomes "42". The rank argument is the stored
				// grades rank as a string.
				String sid = ""+MessageUtil.getSelStudent().sid;
				String studentName = MessageUtil.getSelStudent().empName;
				String groupId = ""+MessageUtil.getSelStudent().groupId;
				String h5Url = SmartCampusUrlUtils.getFamilySubjectExamH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token,sid, studentName, groupId, String.valueOf(userInfoData.getGradesRank()));
				LogHelper.e(h5Url);
				intent.putExtra("CommonWebViewActivity.URL",h5Url);
				intent.putExtra("CommonWebViewActivity.UseCache",true);
				intent.putExtra("CommonWebViewActivity.TYPE", "SubjectExam");
			} else if (dataBean.functionId == OPINION_CODE) {
				// The opinion screen receives the remark URL from the push and a fixed
				// student_app_type of 3.
				intent.putExtra(MessageUtil.REMARK_URL, dataBean.remarkUrl);
				intent.putExtra("student_app_type", 3);
			} else if (dataBean.functionId == GUESTBOOK_CODE) {
				// Resolves whom the chat is with: the child whose sid matches dataBean.sid,
				// otherwise the selected student. The selected student is also used when sid is 0
				// or less. The friend id is the student's sid plus 10000000, so sid 42 becomes
				// 10000042. No friend bean is added when neither student is available.
				if(dataBean.sid > 0){
					StudentBean tempStudentBean = null;
					if(SmartCampusApplication.mStudentDatas != null){
						for(int index = 0;index < SmartCampusApplication.mStudentDatas.size();index++){
							if(dataBean.sid == SmartCampusApplication.mStudentDatas.get(index).sid){
								tempStudentBean = SmartCampusApplication.mStudentDatas.get(index);
							}
						}
					}
					if(tempStudentBean != null) {
						if(tempStudentBean != null) {
							FriendBean bean = new FriendBean(tempStudentBean.empName,tempStudentBean.imgUrl,tempStudentBean.sid+10000000);
							intent.putExtra("friend_bean", bean);
						}
					}else {
						if(MessageUtil.getSelStudent() != null) {
							FriendBean bean = new FriendBean(MessageUtil.getSelStudent().empName,MessageUtil.getSelStudent().imgUrl,MessageUtil.getSelStudent().sid+10000000);
							intent.putExtra("friend_bean", bean);
						}
					}
				}else {
					if(MessageUtil.getSelStudent() != null) {
						FriendBean bean = new FriendBean(MessageUtil.getSelStudent().empName,MessageUtil.getSelStudent().imgUrl,MessageUtil.getSelStudent().sid+10000000);
						intent.putExtra("friend_bean", bean);
					}
				}
			} else if (dataBean.functionId == ATTENDANCE_CODE) {
				intent.putExtra(MessageUtil.DATE_STR, dataBean.date);
			} else if (dataBean.functionId == SCHOOL_ATTENDANCE_CODE) {
				intent.putExtra(MessageUtil.DATE_STR, dataBean.date);
			} else if (dataBean.functionId == TACK_BADGE_CODE) {
				// Grade level, group, id and name come from the child matching sid. They fall back
				// to the selected student when sid is not positive or no child matches. The group
				// id is narrowed to int.
				intent.putExtra("contentionFromParent", true);
				if(dataBean.sid > 0){
					StudentBean tempStudentBean = null;
					if(SmartCampusApplication.mStudentDatas != null){
						for(int index = 0;index < SmartCampusApplication.mStudentDatas.size();index++){
							if(dataBean.sid == SmartCampusApplication.mStudentDatas.get(index).sid){
								tempStudentBean = SmartCampusApplication.mStudentDatas.get(index);
							}
						}
					}
					if(tempStudentBean != null) {
						intent.putExtra("gradeLevel", tempStudentBean.gradeLevel);
						intent.putExtra("groupId", (int)tempStudentBean.groupId);
						intent.putExtra("studentId", tempStudentBean.sid);
						intent.putExtra("studentName", tempStudentBean.empName);
					}else {
						intent.putExtra("gradeLevel", MessageUtil.getSelStudent().gradeLevel);
						intent.putExtra("groupId", (int)MessageUtil.getSelStudent().groupId);
						intent.putExtra("studentId", MessageUtil.getSelStudent().sid);
						intent.putExtra("studentName", MessageUtil.getSelStudent().empName);
					}
				}else {
					intent.putExtra("gradeLevel", MessageUtil.getSelStudent().gradeLevel);
					intent.putExtra("groupId", (int)MessageUtil.getSelStudent().groupId);
					intent.putExtra("studentId", MessageUtil.getSelStudent().sid);
					intent.putExtra("studentName", MessageUtil.getSelStudent().empName);
				}

			} else if (dataBean.functionId == PARENTS_INVITE_CODE) {
				//家长邀约
				String loginName = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
				String loginPwd = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());
				ArrayList<StudentBean> mStudentDatas = SmartCampusApplication.mStudentDatas;
				String sids = "";
				if(mStudentDatas != null){
					for(int index = 0;index < mStudentDatas.size();index++){
						if(index == 0) {
							sids += mStudentDatas.get(index).sid;
						}else {
							sids +=","+mStudentDatas.get(index).sid;
						}
					}
				}
				Log.e("run_sid",sids);
				String h5Url = SmartCampusUrlUtils.getParentVisitorsSigninH5Url(loginName, loginPwd, InfoReleaseApplication.authenobjData.token, sids);
				LogHelper.e(h5Url);
				intent.putExtra("CommonWebViewActivity.URL",h5Url);
				intent.putExtra("CommonWebViewActivity.UseCache",true);
				intent.putExtra("CommonWebViewActivity.TYPE", "VisitorsSignin");
			} else if (dataBean.functionId == PARENTS_MEETING_CODE) {
				// Parents meeting puts the selected student into a Bundle under the literal key
				// "STUDENT_BEAN" rather than the MyBundleName constant.
				Bundle bundle = new Bundle();
				bundle.putSerializable("STUDENT_BEAN", MessageUtil.getSelStudent());
				intent.putExtras(bundle);
			} else if (dataBean.functionId == CAMPUS_RELEASE_CODE) {
				//校园发布
				intent.putExtra("school_id", ""+MessageUtil.getSelStudent().groupId);
				// school_id is the selected student's groupId as a string. All three author flags
				// are false on this side, unlike the staff case, which reads privileges.
				intent.putExtra("s_id", ""+MessageUtil.getSelStudent().sid);
				intent.putExtra("teacher_author", false);
				intent.putExtra("check_author", false);
				intent.putExtra("release_author", false);
			} else if (dataBean.functionId == COURSE_CODE) {
				// parmStr holds the group id from the push, a comma, and the URL-encoded output of
				// AESUtils.encrypt on an empty argument. If encoding throws, parmStr stays empty
				// and the URL is built without classId.
				String parmStr = "";
				try {
					parmStr = "&classId="+dataBean.groupId +","+ URLEncoder.encode(AESUtils.encrypt(""),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				UserInfoData userInfoData = new UserInfoData(context);
				String phone = userInfoData.getParentPhone();
				String verifyNum = userInfoData.getParentVerifyNum();
				String h5Url = SmartCampusUrlUtils.getScheduleForParentH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token);
    			// The classId fragment starts with "&", so it is appended after the query the
    			// builder has already produced.
    			h5Url += parmStr;
				LogHelper.e(h5Url);
				intent.putExtra("CommonWebViewActivity.URL",h5Url);
				intent.putExtra("CommonWebViewActivity.UseCache",true);
				intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
			} else if (dataBean.functionId == STUDENT_LEAVE_CODE) {

			} else if (dataBean.functionId == LETTER_BOX_CODE) {
				// Family users always open the letterbox as "User". The staff branch decides
				// between "Principal" and "User" by privilege.
				intent.putExtra(BundleKeyName.USER_TYPE, "User");
			} else if (dataBean.functionId == HEALTH_REPORT_CODE) {
				// Adds the selected student only when GlobalMessageData reports true from
				// getUserType and a student is set.
				if(GlobalMessageData.instance().getUserType()) {
					if(MessageUtil.getSelStudent() != null) {
	        			intent.putExtra(MyBundleName.STUDENT_BEAN, MessageUtil.getSelStudent());
	        		}
				}
			} else if (dataBean.functionId == INTEREST_CLASS_CODE) {
				try {
	        		String uri = "";
    				// The page base is chosen by whether UrlUtils.server_address starts with
    				// BaiscUrlUtils.testUrl. Any exception while building the URL is caught and
    				// logged, and the intent is still started, without a URL extra.
    				if(UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)) {
						uri = "https://test.campus.example/test111/interest/index.html?";

    				}else {
						uri = "https://m.campus.example/app/h5/interesting/index.html?";
    				}
    				String sid = ""+MessageUtil.getSelStudent().sid;
    				String loginName = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
    				String loginPwd = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());
    				// The encrypted login name and password are URL-encoded as UTF-8 before being
    				// placed in n and p, so reserved characters in them survive inside the query.
    				intent.putExtra("CommonWebViewActivity.URL", uri+"sid="+sid+"&n="+ URLEncoder.encode(loginName,"UTF-8")+ "&p="+URLEncoder.encode(loginPwd,"UTF-8"));
    				intent.putExtra("CommonWebViewActivity.TYPE", "interest");
    				intent.putExtra("CommonWebViewActivity.UseCache",true);
    			}catch(Exception e) {
    				Log.d("msg_util_e",e.getMessage());
    			}
			} else if (dataBean.functionId == STUDENT_HONOR_CODE) {
				// Both honor codes pass the student id and the "family" user type.
				// STUDENT_HONOR_CODE_2 also sets family_audit and adds the school id and the group
				// id as a string.
				intent.putExtra(MyBundleName.STUDENT_ID, dataBean.sid);
				intent.putExtra("user_type", "family");
			} else if (dataBean.functionId == STUDENT_HONOR_CODE_2) {
				intent.putExtra(MyBundleName.STUDENT_ID, dataBean.sid);
				intent.putExtra("user_type", "family");
				intent.putExtra("family_audit", true);
				intent.putExtra("schoolId", dataBean.schoolId);
				intent.putExtra("groupId", ""+dataBean.groupId);
				Log.e("run", "schoolId="+dataBean.schoolId+"mGroupId="+dataBean.groupId);
			} else if(dataBean.functionId == MESSAGE_CODE) {
				if((dataBean.fromUserName != null && !dataBean.fromUserName.isEmpty()) || (dataBean.fromUserPhoto != null && !dataBean.fromUserPhoto.isEmpty())) {
					FriendBean bean = new FriendBean();
					// The friend id prefers fromUserId and falls back to sid when fromUserId is 0
					// or negative, so fromUserId 0 with sid 7 gives 7.
					bean.friendId = dataBean.fromUserId > 0 ? dataBean.fromUserId:dataBean.sid;
					bean.name = dataBean.fromUserName;
					bean.photo = dataBean.fromUserPhoto;
					intent.putExtra("friend_bean", bean);
				} else {
					// Without sender details, CommunicineActivity is told the screen came from a
					// push and which user, by sid, to open.
					intent.putExtra(MessageBundleKeyName.IS_PUSH_MSG,true);
					intent.putExtra(MessageBundleKeyName.USER_ID,dataBean.sid);
				}
			}else if(dataBean.functionId == SMART_RING_CODE){
				// The user id is added only when positive. The student list from changeBenns and
				// the selected student's sid are added only when that list is non-empty;
				// changeBenns returns null when there are no children, and this check covers that.
				// Login name and password are passed unchanged, and USER_TYPE is fixed at 1.
				int bandUserId = InfoReleaseApplication.authenobjData.userId;
				ArrayList<BandStudentBean> bandStudentList = changeBenns();
				if(bandUserId > 0) intent.putExtra("BandMainActivity.USER_ID", bandUserId);
				if(bandStudentList != null && bandStudentList.size() > 0) {
					intent.putParcelableArrayListExtra("BandMainActivity.STUDENT_LIST", bandStudentList);
					intent.putExtra("BandMainActivity.SEL_STUDENT_ID", MessageUtil.getSelStudent().sid);
				}
				intent.putExtra("BandMainActivity.USER_NAME", SmartCampusApplication.getLoginName());
				intent.putExtra("BandMainActivity.PASSWORD", SmartCampusApplication.getLoginPwd());
				intent.putExtra("MenuType.MENU_FLOWER_TITLE", MenuType.MENU_FLOWER_TITLE);
				intent.putExtra("BandMainActivity.USER_TYPE", 1);
			}
			// Overwrites the STUDENT_BEAN extra with the selected student for every isMulti case,
			// so a case must not rely on a different value under this key.
			intent.putExtra(MyBundleName.STUDENT_BEAN, MessageUtil.getSelStudent());
			context.startActivity(intent);
		} else {
			// Staff branch. Most cases read InfoReleaseApplication.authenobjData, GlobalData and
			// GlobalUtil, so they expect a logged-in session. Only the CONTENT_APPROVAL_CODE case
			// checks authenobjData for null, and it returns if so.
			if (dataBean.functionId == CLASS_DYNAMIC_CODE) {
				//班级动态、班级动态接收、班级作品审核
				InfoReleaseApplication.isEduPlatform = true;
				// InfoReleaseApplication.isEduPlatform is set just before this. setComponent below
				// then replaces the ClassInfoListActivity class set from the table with
				// MainActivity, named by string within the app's own package.
				intent.putExtra("show_setting_fragment", false);
				intent.putExtra("show_ext_fragment", true);
				intent.putExtra("isShowLike", true);
				intent.putExtra("like_type", 0);
				intent.setComponent(new ComponentName(context.getPackageName(), "com.evtator.inforelease.MainActivity"));
			} else if (dataBean.functionId == SCHOOL_COMPARE_CODE) {
				intent.putExtra(MessageUtil.RATING_ID, dataBean.ratingId);
				// The summary extras (end date and rating mode) are added only when buzId equals
				// SCHOOL_COMPARE_ID. Otherwise only the rating id is passed.
				if(dataBean.buzId == SCHOOL_COMPARE_ID) {
					intent.putExtra("is_summary_details", true);
					intent.putExtra("finishTime", dataBean.ratingenddate);
					intent.putExtra("ratingmode", dataBean.ratingmode);
				}
			} else if (dataBean.functionId == LEAVE_CODE) {//审核页面跳转
				try {
					// The query is userId, schoolId, n, p, leaveId and type, in that order. With
					// userId 12, schoolId "3" and leaveId 7 it ends
					// "userId=12&schoolId=3&n=…&p=…&leaveId=7&type=0". Any exception is logged and
					// the intent starts without a URL.
					int leaveId = dataBean.leaveId;
					String uri = "";
					if(UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)) {
						uri = "https://test.campus.example/test111/leaveAudit/index.html?";

					}else {
						uri = "https://m.campus.example/app/h5/leaveAudit/index.html?";
					}
					int userId = InfoReleaseApplication.authenobjData.userId;
					String schoolId = GlobalData.instance().getSchoolId();
					String loginName = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
					String loginPwd = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());
					intent.putExtra("CommonWebViewActivity.URL", uri+"userId="+userId+"&schoolId="+schoolId+"&n="+ URLEncoder.encode(loginName,"UTF-8")+ "&p="+URLEncoder.encode(loginPwd,"UTF-8")+"&leaveId="+leaveId+"&type=0");
					intent.putExtra("CommonWebViewActivity.TYPE", "leave_audit");
					intent.putExtra("CommonWebViewActivity.UseCache",true);
				}catch(Exception e) {
					Log.d("msg_util_e",e.getMessage());
				}
			}else if (dataBean.functionId == LEAVE_CODE2) {//审核页面跳转
				try {
					// Builds the same leave-audit query as LEAVE_CODE, except the last parameter
					// is type=1.
					int leaveId = dataBean.leaveId;
					String uri = "";
					if(UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)) {
						uri = "https://test.campus.example/test111/leaveAudit/index.html?";

					}else {
						uri = "https://m.campus.example/app/h5/leaveAudit/index.html?";
					}
					int userId = InfoReleaseApplication.authenobjData.userId;
					String schoolId = GlobalData.instance().getSchoolId();
					String loginName = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
					String loginPwd = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());
					intent.putExtra("CommonWebViewActivity.URL", uri+"userId="+userId+"&schoolId="+schoolId+"&n="+ URLEncoder.encode(loginName,"UTF-8")+ "&p="+URLEncoder.encode(loginPwd,"UTF-8")+"&leaveId="+leaveId+"&type=1");
					intent.putExtra("CommonWebViewActivity.TYPE", "leave_audit");
					intent.putExtra("CommonWebViewActivity.UseCache",true);
				}catch(Exception e) {
					Log.d("msg_util_e",e.getMessage());
				}
			}else if (dataBean.functionId == CAMPUS_RELEASE_CODE) {
				// A privilege value of exactly 1 becomes true for check_author or release_author;
				// any other value gives false. Unlike the isMulti side, school_id comes from
				// GlobalUtil, s_id from GlobalUserInfo, and user_id is added.
				intent.putExtra("school_id", GlobalUtil.instance().getSchoolId());
				intent.putExtra("teacher_author", true);
				intent.putExtra("s_id", String.valueOf(GlobalUserInfo.instance.getSid()));
				intent.putExtra("user_id", InfoReleaseApplication.authenobjData.userId);
				if(InfoReleaseApplication.authenobjData.schoolContentAudit_privilege == 1) {
					intent.putExtra("check_author", true);
				}else {
					intent.putExtra("check_author", false);
				}
				if(InfoReleaseApplication.authenobjData.schoolContentRelease_privilege == 1) {
					intent.putExtra("release_author", true);
				}else {
					intent.putExtra("release_author", false);
				}
			} else if (dataBean.functionId == DEVICE_REPAIR_CODE) {
				String uri = "";
				// This base is chosen by a literal prefix test on server_address, not by testUrl
				// as in the other cases.
				if(UrlUtils.server_address.startsWith("172")) {
					uri = "https://test.campus.example/test111/DeviceReport/h5/index.html?";

				}else {
					uri = "https://m.campus.example/app/h5/DeviceRepair/index.html?";
				}

				String phone = InfoReleaseApplication.authenobjData.phoneNum;
				String schoolId = GlobalData.instance().getSchoolId();
				// phone and schoolId are appended without URL encoding, and no TYPE or UseCache
				// extra is set for this page.
				intent.putExtra("CommonWebViewActivity.URL", uri+"phone="+phone+"&schoolId="+schoolId);
			} else if (dataBean.functionId == MEETING_CODE) {
				//会议通知
			} else if (dataBean.functionId == CONTENT_APPROVAL_CODE) {
				//内容审核
				InfoReleaseApplication.isEduPlatform = true;
				// The table holds no class for this code, so MainActivity is named by string and
				// set with setComponent. The method returns before launching when authenobjData is
				// null. Each audit extra is added only when its privilege is exactly 1.
				intent.putExtra("show_setting_fragment", false);
				intent.putExtra("show_ext_fragment", true);
				if (InfoReleaseApplication.authenobjData == null)
					return;
				if (InfoReleaseApplication.authenobjData.audit_classinfo_privilege == 1)
					intent.putExtra(CommonBundleName.AuditClassInfoAuthority, true);
				if (InfoReleaseApplication.authenobjData.audit_schoolnotice_privilege == 1)
					intent.putExtra(CommonBundleName.AuditSchoolNoticeAuthority, true);
				intent.setComponent(new ComponentName(context.getPackageName(), "com.evtator.inforelease.MainActivity"));
			} else if (dataBean.functionId == STUDENT_LEAVE_CODE) {
				//学生请假
			}
			else if (dataBean.functionId == NOTICE_CODE) {
				intent.putExtra(MessageUtil.NOTICE_ID, dataBean.noticeId);
			} else if (dataBean.functionId == NOTICE_CODE2) {
				intent.putExtra(MessageUtil.INFORM_ID, dataBean.informId);
			}else if (dataBean.functionId == LETTER_BOX_CODE) {
				// A schoolbox privilege of 1 opens the letterbox as "Principal"; anything else
				// opens it as "User".
				if(InfoReleaseApplication.authenobjData.schoolbox_privilege == 1)
					intent.putExtra(BundleKeyName.USER_TYPE, "Principal");
				else
					intent.putExtra(BundleKeyName.USER_TYPE, "User");
			} else if (dataBean.functionId == SCHOOL_ATTENDANCE_CODE) {
				intent.putExtra(MessageUtil.DATE_STR, dataBean.date);
				intent.putExtra(MessageUtil.GROUP_ID, dataBean.groupId);
			} else if (dataBean.functionId == ATTENDANCE_CODE) {
				// Builds parallel id and name lists of all groups from GlobalData. className is
				// the name of the group whose id equals the push groupId, taking the last match if
				// there are several. For groups (3,"A") and (5,"B") with groupId 5, this gives
				// [3,5], ["A","B"] and "B". With no group list, all three stay empty.
				Bundle bundle = new Bundle();
				List<GroupInfo> groupInfos = GlobalData.instance().getGroupInfos();
				ArrayList<Integer> groupIdList = new ArrayList<>();
				ArrayList<String> groupNameList = new ArrayList<>();
				String className = "";
				if(groupInfos != null){
					for(int index = 0;index < groupInfos.size();index++){
						groupIdList.add(groupInfos.get(index).getId());
						groupNameList.add(groupInfos.get(index).getName());
						if(groupInfos.get(index).getId() == dataBean.groupId){
							className = groupInfos.get(index).getName();
						}
					}
				}
				bundle.putInt("classGroupId",dataBean.groupId);
				bundle.putInt("sid", InfoReleaseApplication.authenobjData.sid);
				bundle.putString("className",className);
				bundle.putIntegerArrayList("groupIdList",groupIdList);
				bundle.putStringArrayList("groupNameList",groupNameList);
				intent.putExtras(bundle);
			}else if (dataBean.functionId == ATTENDANCE_COLLECT_CODE) {
				intent.putExtra(MessageUtil.DATE_STR, dataBean.date);
				intent.putExtra(MessageUtil.GROUP_ID, dataBean.groupId);
			}  else if (dataBean.functionId == COURSE_CODE) {
				// Teacher schedule page. The URL builder receives the real name, stored teacher
				// name and password, token, school id, user id, and "1" or "0" for
				// isScheduleManager.
				UserInfoData userInfoData = new UserInfoData(context);
				String teacherName = userInfoData.getTeacherName();
				String teacherPwd = userInfoData.getTeacherPwd();
				String h5Url = SmartCampusUrlUtils.getScheduleForTeacherH5Url(InfoReleaseApplication.authenobjData.realName, teacherName, teacherPwd, InfoReleaseApplication.authenobjData.token, GlobalUtil.instance().getSchoolId(),""+SmartCampusApplication.authenobjData.userId, SmartCampusApplication.authenobjData.isScheduleManager?"1":"0");
				LogHelper.e(h5Url);
				intent.putExtra("CommonWebViewActivity.URL",h5Url);
				intent.putExtra("CommonWebViewActivity.UseCache",true);
				intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
			} else if (dataBean.functionId == CLASS_INSPECTION_CODE) {
				// Class inspection passes a user type of 2 and the inspection record id from the
				// push.
				intent.putExtra(InspectClassEvaluateActivity.UESR_TYPE, 2);
				intent.putExtra(InspectClassEvaluateActivity.INSPECT_RECORD_ID, dataBean.inspectrecordId);
			}  else if (dataBean.functionId == STUDENT_HONOR_CODE) {
				// The staff side opens the honor screen with the "teacher" user type and no
				// student id.
				intent.putExtra("user_type", "teacher");
			} else if(dataBean.functionId == MESSAGE_CODE) {
				if((dataBean.fromUserName != null && !dataBean.fromUserName.isEmpty()) || (dataBean.fromUserPhoto != null && !dataBean.fromUserPhoto.isEmpty())) {
					FriendBean bean = new FriendBean();
					bean.friendId = dataBean.fromUserId > 0 ? dataBean.fromUserId:dataBean.sid;
					bean.name = dataBean.fromUserName;
					bean.photo = dataBean.fromUserPhoto;
					intent.putExtra("friend_bean", bean);
				} else {
					intent.putExtra(MessageBundleKeyName.IS_PUSH_MSG,true);
					intent.putExtra(MessageBundleKeyName.USER_ID,dataBean.sid);
				}
			} else if (dataBean.functionId == VISITOR_CODE) {
				// The InviteParentsActivity choice made earlier receives the invitation id and
				// function_type 9. The web choice passes the stored teacher name and password as
				// the first two URL arguments; buzId VISITOR_ID_1 picks the audit page, and any
				// other value picks the sign-in page.
				if(dataBean.buzId == VISITOR_ID_2 || dataBean.buzId == VISITOR_ID_3) {
					intent.putExtra("invite_id", dataBean.invitationId);
					intent.putExtra("function_type", 9);
				}else {
					//访客
					UserInfoData userInfoData = new UserInfoData(context);
					String phone = userInfoData.getTeacherName();
					String verifyNum = userInfoData.getTeacherPwd();
					String h5Url = "";
					if(dataBean.buzId == VISITOR_ID_1) {
						h5Url = SmartCampusUrlUtils.getTeacherAuditVisitorsSigninH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token, ""+GlobalData.instance().getAuthenUser().userId);
					}else {
						h5Url = SmartCampusUrlUtils.getTeacherVisitorsSigninH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token, ""+GlobalData.instance().getAuthenUser().userId);
					}
					LogHelper.e(h5Url);
					intent.putExtra("CommonWebViewActivity.URL",h5Url);
					intent.putExtra("CommonWebViewActivity.UseCache",true);
					intent.putExtra("CommonWebViewActivity.TYPE", "VisitorsSignin");
				}
			} else if (dataBean.functionId == CLASS_SWITCH_CODE) {
				// The three adjustment kinds open a detail page. defaultTab is "3" when adjustmode
				// is 0 and "2" otherwise, and two flags record whether buzId is CLASS_SWITCH_ID_3
				// or CLASS_SWITCH_ID_1. Any other buzId falls back to the general teacher
				// schedule.
				if(dataBean.buzId == CLASS_SWITCH_ID_1 || dataBean.buzId == CLASS_SWITCH_ID_2 || dataBean.buzId == CLASS_SWITCH_ID_3) {
					UserInfoData userInfoData = new UserInfoData(context);
					String teacherName = userInfoData.getTeacherName();
					String teacherPwd = userInfoData.getTeacherPwd();
					String empName = InfoReleaseApplication.authenobjData.realName;
					String defaultTab = dataBean.adjustmode == 0 ? "3":"2";
					String schoolId = GlobalUtil.instance().getSchoolId();
					String userId = ""+SmartCampusApplication.authenobjData.userId;
					String editRight = SmartCampusApplication.authenobjData.isScheduleManager?"1":"0";
					String h5Url = SmartCampusUrlUtils.getScheduleDetailsH5Url(teacherName, teacherPwd, InfoReleaseApplication.authenobjData.token, defaultTab, ""+dataBean.adjustId, dataBean.buzId == CLASS_SWITCH_ID_3, dataBean.buzId == CLASS_SWITCH_ID_1, true, schoolId, userId,editRight);
					LogHelper.e(h5Url);
					intent.putExtra("CommonWebViewActivity.URL",h5Url);
					intent.putExtra("CommonWebViewActivity.UseCache",true);
					intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
				}else {
					UserInfoData userInfoData = new UserInfoData(context);
					String teacherName = userInfoData.getTeacherName();
					String teacherPwd = userInfoData.getTeacherPwd();
					String h5Url = SmartCampusUrlUtils.getScheduleForTeacherH5Url(InfoReleaseApplication.authenobjData.realName, teacherName, teacherPwd, InfoReleaseApplication.authenobjData.token, GlobalUtil.instance().getSchoolId(), ""+SmartCampusApplication.authenobjData.userId, SmartCampusApplication.authenobjData.isScheduleManager?"1":"0");
    				LogHelper.e(h5Url);
    				intent.putExtra("CommonWebViewActivity.URL",h5Url);
    				intent.putExtra("CommonWebViewActivity.UseCache",true);
    				intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
				}
			}
			// Cases with no extras of their own, such as MEETING_CODE and STUDENT_LEAVE_CODE,
			// still reach here and open their mapped Activity carrying only the student bean.
			context.startActivity(intent);
		}
	}
	/**
	 * Opens the screen for a message record and reports the result. It returns false when the code
	 * is not a dataMap key, when CLASS_DYNAMIC_CODE is handled outside isMulti (after MainActivity
	 * has been started), and when CONTENT_APPROVAL_CODE meets a null authenobjData. In every other
	 * path it returns true, even when the mapped class is null and nothing is started.
	 */
	public static boolean toActivity(Context context, MessageData dataBean, boolean isMulti) {
		// containsKey accepts keys mapped to null, so CONTENT_APPROVAL_CODE passes in the staff
		// table. Unlike toPushActivity, a key holding null is not rejected here.
		if(!dataMap.containsKey(dataBean.code)) {
			return false;
		}
		Intent intent = new Intent();
		// Table rewrites happen only when extendInfo is present; without it, the current entries
		// are used. The notice test reads extendInfo.functionId, while the visitor and flower
		// tests read dataBean.code and dataBean.buzId.
		if (dataBean.extendInfo != null) {
			if (dataBean.extendInfo.functionId == NOTICE_CODE || dataBean.extendInfo.functionId == NOTICE_CODE2) {
				if(isMulti) {
					dataMap.put(NOTICE_CODE, NotifyDetailActivity.class);
					dataMap.put(NOTICE_CODE2,NotifyDetailActivity.class);
				}else {
					dataMap.put(NOTICE_CODE,TeacherNotifyDetailActivity.class);
					dataMap.put(NOTICE_CODE2,TeacherNotifyDetailActivity.class);
				}
			} else if (dataBean.code == VISITOR_CODE) {
				if(dataBean.buzId == VISITOR_ID_2 || dataBean.buzId == VISITOR_ID_3) {
					dataMap.put(VISITOR_CODE, InviteParentsActivity.class);
				}else {
					dataMap.put(VISITOR_CODE, CommonWebViewActivity.class);
				}
			} else if (dataBean.code == FLOWER_CODE && isMulti) {
				if(dataBean.buzId == VISITOR_ID_7) {
					dataMap.put(FLOWER_CODE, CommonWebViewActivity.class);
				}else {
					dataMap.put(FLOWER_CODE, NewStudentBadgeActivity.class);
				}
			}
			// This rewrite runs for every message that has extendInfo, whatever its code, so the
			// MESSAGE_CODE entry always reflects the last such message seen.
			if((dataBean.extendInfo.fromUserName != null && !dataBean.extendInfo.fromUserName.isEmpty()) || (dataBean.extendInfo.fromUserPhoto != null && !dataBean.extendInfo.fromUserPhoto.isEmpty()))
			{
				dataMap.put(MESSAGE_CODE, FriendChatActivity.class);
			}else {
				dataMap.put(MESSAGE_CODE, CommunicineActivity.class);
			}
		}
		LogHelper.d("11");
		if (isMulti) {
			if (dataBean.code == CLASS_DYNAMIC_CODE) {
				//班级动态、班级动态接收、班级作品审核
				intent.putExtra("id", "-1");
				intent.putExtra("groupIDs", MessageUtil.getSelStudent().groupIds);
				intent.putExtra("isShowLike", true);
				intent.putExtra("like_type", 1);
			} else if (dataBean.code == FLOWER_CODE) {
				// Same badge-statistics handling as in toPushActivity, but sid and timetype come
				// from extendInfo, which this case expects to be present.
				if(dataBean.buzId == VISITOR_ID_7) {
					String empName = MessageUtil.getSelStudent().empName;
					int groupId = (int)MessageUtil.getSelStudent().groupId;
					StudentBean tempStudentBean = null;
					if(dataBean.extendInfo.sid > 0) {
						if (SmartCampusApplication.mStudentDatas != null
								&& SmartCampusApplication.mStudentDatas.size() > 1) {
							for(int index = 0;index < SmartCampusApplication.mStudentDatas.size();index++){
								if(dataBean.extendInfo.sid == SmartCampusApplication.mStudentDatas.get(index).sid){
									tempStudentBean = SmartCampusApplication.mStudentDatas.get(index);
								}
							}
							if(tempStudentBean != null) {
								empName = tempStudentBean.empName;
								groupId = (int)tempStudentBean.groupId;
							}
						}
					}
					UserInfoData userInfoData = new UserInfoData(context);
					String phone = userInfoData.getParentPhone();
					String verifyNum = userInfoData.getParentVerifyNum();
					String h5Url = SmartCampusUrlUtils.getBadgeStatistics(phone, verifyNum, dataBean.extendInfo.sid, empName, "parent", groupId, null,MenuType.MENU_FLOWER_TITLE,dataBean.extendInfo.timetype > -1?dataBean.extendInfo.timetype:3);
					intent.putExtra("CommonWebViewActivity.URL",h5Url);
					intent.putExtra("CommonWebViewActivity.FULLSCREEN",true);
					intent.putExtra("CommonWebViewActivity.TYPE", WebBusinessType.CZY);
					intent.putExtra("CommonWebViewActivity.TYPE_TITLE","统计图");
				}else {
					Bundle bundle = new Bundle();
					bundle.putSerializable(MyBundleName.STUDENT_BEAN, MessageUtil.getSelStudent());
					intent.putExtras(bundle);
				}
			} else if (dataBean.code == HOMEWORK_CODE) {
				// Most isMulti cases test extendInfo first and simply leave out their extra when
				// it is missing.
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.DATE_STR, dataBean.extendInfo.date);
				}
			} else if (dataBean.code == HOMEWORK_CODE2) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.HOMEWORK_ID, dataBean.extendInfo.homeworkId);
				}
			} else if (dataBean.code == NOTICE_CODE) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.NOTICE_ID, dataBean.extendInfo.noticeId);
				}
			} else if (dataBean.code == NOTICE_CODE2) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.INFORM_ID, dataBean.extendInfo.informId);
				}
			} else if (dataBean.code == GRADETRACK_CODE) {
				//成绩追踪详情
				UserInfoData userInfoData = new UserInfoData(context);
				String phone = userInfoData.getParentPhone();
				String verifyNum = userInfoData.getParentVerifyNum();
				// sid and name default to empty strings when no student is selected. The group id
				// comes from extendInfo rather than from the selected student, so this case
				// expects extendInfo.
				String sid = "";
				String studentName = "";
				String groupId = "";
				if(MessageUtil.getSelStudent() != null) {
					sid = ""+MessageUtil.getSelStudent().sid;
					studentName = MessageUtil.getSelStudent().empName;
				}
				groupId = ""+dataBean.extendInfo.groupId;
				String h5Url = SmartCampusUrlUtils.getFamilySubjectExamH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token, sid, studentName, groupId, String.valueOf(userInfoData.getGradesRank()));
				LogHelper.e(h5Url);
				intent.putExtra("CommonWebViewActivity.URL",h5Url);
				intent.putExtra("CommonWebViewActivity.UseCache",true);
				intent.putExtra("CommonWebViewActivity.TYPE", "SubjectExam");
			} else if (dataBean.code == OPINION_CODE) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.REMARK_URL, dataBean.extendInfo.remarkUrl);
				}
				intent.putExtra("student_app_type", 3);
			} else if (dataBean.code == ATTENDANCE_CODE) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.DATE_STR, dataBean.extendInfo.date);
				}
			} else if (dataBean.code == SCHOOL_ATTENDANCE_CODE) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.DATE_STR, dataBean.extendInfo.date);
				}
			} else if (dataBean.code == TACK_BADGE_CODE) {
				// The selected student's grade, group and id are put first. When extendInfo.sid
				// matches a child, those keys are overwritten with that child's values.
				// studentName is added only by the later branches.
				intent.putExtra("contentionFromParent", true);
				intent.putExtra("gradeLevel", MessageUtil.getSelStudent().gradeLevel);
				intent.putExtra("groupId", (int)MessageUtil.getSelStudent().groupId);
				intent.putExtra("studentId", MessageUtil.getSelStudent().sid);
				intent.putExtra("contentionFromParent", true);
				if(dataBean.extendInfo.sid > 0){
					StudentBean tempStudentBean = null;
					if(SmartCampusApplication.mStudentDatas != null){
						for(int index = 0;index < SmartCampusApplication.mStudentDatas.size();index++){
							if(dataBean.extendInfo.sid == SmartCampusApplication.mStudentDatas.get(index).sid){
								tempStudentBean = SmartCampusApplication.mStudentDatas.get(index);
							}
						}
					}
					if(tempStudentBean != null) {
						intent.putExtra("gradeLevel", tempStudentBean.gradeLevel);
						intent.putExtra("groupId", (int)tempStudentBean.groupId);
						intent.putExtra("studentId", tempStudentBean.sid);
						intent.putExtra("studentName", tempStudentBean.empName);
					}else {
						intent.putExtra("gradeLevel", MessageUtil.getSelStudent().gradeLevel);
						intent.putExtra("groupId", (int)MessageUtil.getSelStudent().groupId);
						intent.putExtra("studentId", MessageUtil.getSelStudent().sid);
						intent.putExtra("studentName", MessageUtil.getSelStudent().empName);
					}
				}else {
					intent.putExtra("gradeLevel", MessageUtil.getSelStudent().gradeLevel);
					intent.putExtra("groupId", (int)MessageUtil.getSelStudent().groupId);
					intent.putExtra("studentId", MessageUtil.getSelStudent().sid);
					intent.putExtra("studentName", MessageUtil.getSelStudent().empName);
				}
			} else if (dataBean.code == GUESTBOOK_CODE) {
				// 留言板
				intent.putExtra(MyBundleName.TYPE, 1);
				if(dataBean.extendInfo.sid > 0){
					StudentBean tempStudentBean = null;
					if(SmartCampusApplication.mStudentDatas != null){
						for(int index = 0;index < SmartCampusApplication.mStudentDatas.size();index++){
							if(dataBean.extendInfo.sid == SmartCampusApplication.mStudentDatas.get(index).sid){
								tempStudentBean = SmartCampusApplication.mStudentDatas.get(index);
							}
						}
					}
					if(tempStudentBean != null) {
						if(tempStudentBean != null) {
							FriendBean bean = new FriendBean(tempStudentBean.empName,tempStudentBean.imgUrl,tempStudentBean.sid+10000000);
							intent.putExtra("friend_bean", bean);
						}
					}else {
						if(MessageUtil.getSelStudent() != null) {
							FriendBean bean = new FriendBean(MessageUtil.getSelStudent().empName,MessageUtil.getSelStudent().imgUrl,MessageUtil.getSelStudent().sid+10000000);
							intent.putExtra("friend_bean", bean);
						}
					}
				}else {
					if(MessageUtil.getSelStudent() != null) {
						FriendBean bean = new FriendBean(MessageUtil.getSelStudent().empName,MessageUtil.getSelStudent().imgUrl,MessageUtil.getSelStudent().sid+10000000);
						intent.putExtra("friend_bean", bean);
					}
				}
			} else if (dataBean.code == PARENTS_MEETING_CODE) {
				//家长会通知
				Bundle bundle = new Bundle();
				bundle.putSerializable("STUDENT_BEAN", MessageUtil.getSelStudent());
				intent.putExtras(bundle);
			}

			else if (dataBean.code == SCHOOL_COMPARE_CODE) {
				// school_id here is the selected student's groupId converted to a string, the same
				// as in the CAMPUS_RELEASE_CODE case.
				intent.putExtra("school_id", String.valueOf(MessageUtil.getSelStudent().groupId));
				intent.putExtra("s_id", String.valueOf(MessageUtil.getSelStudent().sid));
				intent.putExtra("teacher_author", false);
				intent.putExtra("check_author", false);
				intent.putExtra("release_author", false);
			} else if (dataBean.code == COURSE_CODE) {
				// The whole schedule URL is built only when extendInfo exists. Without it, the web
				// view opens with no URL extra.
				if(dataBean.extendInfo != null) {
					String parmStr = "";
    				try {
						parmStr = "&classId="+dataBean.extendInfo.groupId +","+URLEncoder.encode(AESUtils.encrypt(""),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
    				UserInfoData userInfoData = new UserInfoData(context);
					String phone = userInfoData.getParentPhone();
					String verifyNum = userInfoData.getParentVerifyNum();
    				String h5Url = SmartCampusUrlUtils.getScheduleForParentH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token);
    				h5Url += parmStr;
					LogHelper.e(h5Url);
    				intent.putExtra("CommonWebViewActivity.URL",h5Url);
    				intent.putExtra("CommonWebViewActivity.UseCache",true);
    				intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
				}
			} else if (dataBean.code == LETTER_BOX_CODE) {
				//校长信箱
				intent.putExtra(BundleKeyName.USER_TYPE, "User");
			} else if (dataBean.code == HEALTH_REPORT_CODE) {
				//健康上报
			} else if (dataBean.code == INTEREST_CLASS_CODE) {
				//兴趣班
				try {
					String uri = "";
    				if(UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)) {
						uri = "https://test.campus.example/test111/interest/index.html?";

    				}else {
						uri = "https://m.campus.example/app/h5/interesting/index.html?";
    				}
    				String sid = ""+MessageUtil.getSelStudent().sid;
    				String loginName = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
    				String loginPwd = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());
			    	intent.putExtra("CommonWebViewActivity.URL", uri+"sid="+sid+"&n="+ URLEncoder.encode(loginName,"UTF-8")+ "&p="+URLEncoder.encode(loginPwd,"UTF-8"));
			    	intent.putExtra("CommonWebViewActivity.TYPE", "interest");
			    	intent.putExtra("CommonWebViewActivity.UseCache",true);
    		    }catch(Exception e) {
    			    Log.d("msg_util_e",e.getMessage());
    		    }
			} else if (dataBean.code == PARENTS_INVITE_CODE) {
				//家长邀约
				String loginName = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
				String loginPwd = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());
				ArrayList<StudentBean> mStudentDatas = SmartCampusApplication.mStudentDatas;
				String sids = "";
				if(mStudentDatas != null){
					for(int index = 0;index < mStudentDatas.size();index++){
						if(index == 0) {
							sids += mStudentDatas.get(index).sid;
						}else {
							sids +=","+mStudentDatas.get(index).sid;
						}
					}
				}
				Log.e("run_sid",sids);
				String h5Url = SmartCampusUrlUtils.getParentVisitorsSigninH5Url(loginName, loginPwd, InfoReleaseApplication.authenobjData.token, sids);
				LogHelper.e(h5Url);
				intent.putExtra("CommonWebViewActivity.URL",h5Url);
				intent.putExtra("CommonWebViewActivity.UseCache",true);
				intent.putExtra("CommonWebViewActivity.TYPE", "VisitorsSignin");
			} else if (dataBean.code == CAMPUS_RELEASE_CODE) {
				//校园发布
				intent.putExtra("school_id", ""+MessageUtil.getSelStudent().groupId);
				intent.putExtra("s_id", ""+MessageUtil.getSelStudent().sid);
				intent.putExtra("teacher_author", false);
				intent.putExtra("check_author", false);
				intent.putExtra("release_author", false);
			} else if (dataBean.code == ATTENDANCE_COLLECT_CODE) {

			} else if (dataBean.code == STUDENT_HONOR_CODE) {
				// The code stays STUDENT_HONOR_CODE, while extendInfo.functionId shows whether
				// this is the STUDENT_HONOR_CODE_2 audit variant. That variant adds the audit
				// flag, the school id and the group id as a string.
				if(dataBean.extendInfo != null) {
					intent.putExtra(MyBundleName.STUDENT_ID, dataBean.extendInfo.sid);
					if(dataBean.extendInfo.functionId == STUDENT_HONOR_CODE_2) {
						intent.putExtra("family_audit", true);
						intent.putExtra("schoolId", dataBean.extendInfo.schoolId);
						intent.putExtra("groupId", ""+dataBean.extendInfo.groupId);
					}
				}
				intent.putExtra("user_type", "family");
			} else if(dataBean.code == MESSAGE_CODE) {
				// Sender details decide between a friend bean and a push flag. The friend id falls
				// back from fromUserId to extendInfo.sid when fromUserId is not positive; the push
				// flag path passes the sender sid instead.
				if((dataBean.extendInfo.fromUserName != null && !dataBean.extendInfo.fromUserName.isEmpty()) || (dataBean.extendInfo.fromUserPhoto != null && !dataBean.extendInfo.fromUserPhoto.isEmpty())) {
					FriendBean bean = new FriendBean();
					bean.friendId = dataBean.extendInfo.fromUserId > 0 ? dataBean.extendInfo.fromUserId:dataBean.extendInfo.sid;
					bean.name = dataBean.extendInfo.fromUserName;
					bean.photo = dataBean.extendInfo.fromUserPhoto;
					intent.putExtra("friend_bean", bean);
				} else {
					intent.putExtra(MessageBundleKeyName.IS_PUSH_MSG,true);
					intent.putExtra(MessageBundleKeyName.USER_ID,dataBean.extendInfo.sid);
				}
			} else if(dataBean.code == SMART_RING_CODE){
				int bandUserId = InfoReleaseApplication.authenobjData.userId;
				ArrayList<BandStudentBean> bandStudentList = changeBenns();
				if(bandUserId > 0) intent.putExtra("BandMainActivity.USER_ID", bandUserId);
				if(bandStudentList != null && bandStudentList.size() > 0) {
					intent.putParcelableArrayListExtra("BandMainActivity.STUDENT_LIST", bandStudentList);
					intent.putExtra("BandMainActivity.SEL_STUDENT_ID", MessageUtil.getSelStudent().sid);
				}
				intent.putExtra("BandMainActivity.USER_NAME", SmartCampusApplication.getLoginName());
				intent.putExtra("BandMainActivity.PASSWORD", SmartCampusApplication.getLoginPwd());
				intent.putExtra("MenuType.MENU_FLOWER_TITLE", MenuType.MENU_FLOWER_TITLE);
				intent.putExtra("BandMainActivity.USER_TYPE", 1);
			}
			// Overwrites STUDENT_BEAN for every isMulti case. The intent itself is started only
			// after both branches, at the end of the method.
			intent.putExtra(MyBundleName.STUDENT_BEAN, MessageUtil.getSelStudent());
		} else {
			if (dataBean.code == CLASS_DYNAMIC_CODE) {
				//班级动态、班级动态接收、班级作品审核
				InfoReleaseApplication.isEduPlatform = true;
				// A separate intent is started here and the method returns false at once. The
				// final lookup never runs for this code, so callers see false even though
				// MainActivity was opened.
				Intent mainIntent = new Intent();
				mainIntent.putExtra("show_setting_fragment", false);
				mainIntent.putExtra("show_ext_fragment", true);
				mainIntent.putExtra("isShowLike", true);
				mainIntent.putExtra("like_type", 0);
				mainIntent.setComponent(new ComponentName(context.getPackageName(), "com.evtator.inforelease.MainActivity"));
				context.startActivity(mainIntent);
				return false;
			} else if (dataBean.code == GRADETRACK_CODE) {
				//成绩追踪详情
				UserInfoData userInfoData = new UserInfoData(context);
				String phone = userInfoData.getTeacherName();
				String verifyNum = userInfoData.getTeacherPwd();
				// The staff grade page uses the authenticated user's id from GlobalData as its sid
				// argument, along with the stored teacher name and password.
				String sid = ""+GlobalData.instance().getAuthenUser().userId;
				String h5Url = SmartCampusUrlUtils.getTeacherSubjectExamH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token, sid);
				LogHelper.e(h5Url);
				intent.putExtra("CommonWebViewActivity.URL",h5Url);
				intent.putExtra("CommonWebViewActivity.UseCache",true);
				intent.putExtra("CommonWebViewActivity.TYPE", "SubjectExam");
			} else if (dataBean.code == SCHOOL_COMPARE_CODE) {
				// 评比成绩
				if(dataBean.extendInfo != null){
					intent.putExtra(MessageUtil.RATING_ID, dataBean.extendInfo.ratingId);
					if(dataBean.extendInfo.buzId == SCHOOL_COMPARE_ID) {// 评比项目总汇总详情
						intent.putExtra("is_summary_details", true);
						intent.putExtra("finishTime", dataBean.extendInfo.ratingenddate);
						intent.putExtra("ratingmode", dataBean.extendInfo.ratingmode);
					}
				}

			} else if (dataBean.code == OPINION_CODE) {
				//综合评议页面跳转
				intent.putExtra("student_app_type", 3);
			} else if (dataBean.code == COURSE_CODE) {
				//课程表
				UserInfoData userInfoData = new UserInfoData(context);
				String teacherName = userInfoData.getTeacherName();
				String teacherPwd = userInfoData.getTeacherPwd();
				String h5Url = SmartCampusUrlUtils.getScheduleForTeacherH5Url(InfoReleaseApplication.authenobjData.realName, teacherName, teacherPwd, InfoReleaseApplication.authenobjData.token, GlobalUtil.instance().getSchoolId(), ""+SmartCampusApplication.authenobjData.userId, SmartCampusApplication.authenobjData.isScheduleManager?"1":"0");
				LogHelper.e(h5Url);
				intent.putExtra("CommonWebViewActivity.URL",h5Url);
				intent.putExtra("CommonWebViewActivity.UseCache",true);
				intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
			} else if (dataBean.code == CAMPUS_RELEASE_CODE) {
				intent.putExtra("school_id", GlobalUtil.instance().getSchoolId());
				intent.putExtra("teacher_author", true);
				intent.putExtra("s_id", ""+GlobalUserInfo.instance.getSid());
				// Each read of authenobjData is null-tested here. When it is null, user_id is left
				// out and both author flags become false.
				if(InfoReleaseApplication.authenobjData != null) {
					intent.putExtra("user_id", InfoReleaseApplication.authenobjData.userId);
				}
				if(InfoReleaseApplication.authenobjData != null && InfoReleaseApplication.authenobjData.schoolContentAudit_privilege == 1) {
					intent.putExtra("check_author", true);
				}else {
					intent.putExtra("check_author", false);
				}
				if(InfoReleaseApplication.authenobjData != null && InfoReleaseApplication.authenobjData.schoolContentRelease_privilege == 1) {
					intent.putExtra("release_author", true);
				}else {
					intent.putExtra("release_author", false);
				}
			} else if (dataBean.code == DEVICE_REPAIR_CODE) {
				String uri = "";
				if(UrlUtils.server_address.startsWith("172")) {
					uri = "https://test.campus.example/test111/DeviceReport/h5/index.html?";

				}else {
					uri = "https://m.campus.example/app/h5/DeviceRepair/index.html?";
				}

				String schoolId = GlobalData.instance().getSchoolId();
				// phone becomes an empty string when authenobjData is null. Neither value is
				// URL-encoded.
				intent.putExtra("CommonWebViewActivity.URL", uri+"phone="+(InfoReleaseApplication.authenobjData!=null? InfoReleaseApplication.authenobjData.phoneNum:"")+"&schoolId="+schoolId);
			} else if (dataBean.code == LEAVE_CODE) {//审核页面跳转
				try {
					int leaveId = dataBean.extendInfo.leaveId;
					Log.e("run","leaveId=="+leaveId);
					String uri = "";
					if(UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)) {
						uri = "https://test.campus.example/test111/leaveAudit/index.html?";

					}else {
						uri = "https://m.campus.example/app/h5/leaveAudit/index.html?";
					}
					// userId stays 0 when authenobjData is null, so the page still receives a
					// userId parameter. leaveId is read from extendInfo, and any exception is
					// logged with the intent opening without a URL.
					int userId = 0;
					if(InfoReleaseApplication.authenobjData != null){
						userId =  InfoReleaseApplication.authenobjData.userId;
					}
					String schoolId = GlobalData.instance().getSchoolId();
					String loginName = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
					String loginPwd = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());

					intent.putExtra("CommonWebViewActivity.URL", uri+"userId="+userId+"&schoolId="+schoolId+"&n="+ URLEncoder.encode(loginName,"UTF-8")+ "&p="+URLEncoder.encode(loginPwd,"UTF-8")+"&leaveId="+leaveId+"&type=0");
					intent.putExtra("CommonWebViewActivity.TYPE", "leave_audit");
					intent.putExtra("CommonWebViewActivity.UseCache",true);
				}catch(Exception e) {
					Log.d("msg_util_e",e.getMessage());
				}
			}else if (dataBean.code == LEAVE_CODE2) {//审核页面跳转
				try {
					// Same leave-audit query as LEAVE_CODE, with type=1. leaveId comes from
					// extendInfo.
					int leaveId = dataBean.extendInfo.leaveId;
					Log.e("run","leaveId=="+leaveId);
					String uri = "";
					if(UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)) {
						uri = "https://test.campus.example/test111/leaveAudit/index.html?";

					}else {
						uri = "https://m.campus.example/app/h5/leaveAudit/index.html?";
					}
					int userId = InfoReleaseApplication.authenobjData.userId;
					String schoolId = GlobalData.instance().getSchoolId();
					String loginName = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
					String loginPwd = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());

					intent.putExtra("CommonWebViewActivity.URL", uri+"userId="+userId+"&schoolId="+schoolId+"&n="+ URLEncoder.encode(loginName,"UTF-8")+ "&p="+URLEncoder.encode(loginPwd,"UTF-8")+"&leaveId="+leaveId+"&type=1");
					intent.putExtra("CommonWebViewActivity.TYPE", "leave_audit");
					intent.putExtra("CommonWebViewActivity.UseCache",true);
				}catch(Exception e) {
					Log.d("msg_util_e",e.getMessage());
				}
			} else if (dataBean.code == NOTICE_CODE) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.NOTICE_ID, dataBean.extendInfo.noticeId);
				}
			} else if (dataBean.code == NOTICE_CODE2) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.INFORM_ID, dataBean.extendInfo.informId);
				}
			} else if (dataBean.code == LETTER_BOX_CODE) {
				// Same "Principal" or "User" choice as in toPushActivity, read from
				// authenobjData.schoolbox_privilege.
				if(InfoReleaseApplication.authenobjData.schoolbox_privilege == 1)
					intent.putExtra(BundleKeyName.USER_TYPE, "Principal");
				else
					intent.putExtra(BundleKeyName.USER_TYPE, "User");
			} else if (dataBean.code == SCHOOL_ATTENDANCE_CODE) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.DATE_STR, dataBean.extendInfo.date);
					intent.putExtra(MessageUtil.GROUP_ID, dataBean.extendInfo.groupId);

				}
			} else if (dataBean.code == ATTENDANCE_CODE) {
				if (dataBean.extendInfo != null) {
					// For ATTENDANCE_CODE on this side, only the group id is passed; the date is
					// not forwarded.
					intent.putExtra(MessageUtil.GROUP_ID, dataBean.extendInfo.groupId);
				}
			}  else if (dataBean.code == ATTENDANCE_COLLECT_CODE) {
				if (dataBean.extendInfo != null) {
					intent.putExtra(MessageUtil.DATE_STR, dataBean.extendInfo.date);
					intent.putExtra(MessageUtil.GROUP_ID, dataBean.extendInfo.groupId);
				}
			}  else if (dataBean.code == ATTENDANCE_CODE) {
				if(dataBean.extendInfo != null){
					Bundle bundle = new Bundle();
					bundle.putInt("classGroupId",dataBean.extendInfo.groupId);
					bundle.putInt("sid", InfoReleaseApplication.authenobjData.sid);
					bundle.putString("className","");
					ArrayList<Integer> groupIdList = new ArrayList<>();
					ArrayList<String> groupNameList = new ArrayList<>();
					groupIdList.add(dataBean.extendInfo.groupId);
					groupNameList.add("");
					bundle.putIntegerArrayList("groupIdList",groupIdList);
					bundle.putStringArrayList("groupNameList",groupNameList);
					intent.putExtras(bundle);
				}else {
					dataMap.put(ATTENDANCE_CODE,AttenceActivity.class);
				}
			} else if (dataBean.code == CLASS_INSPECTION_CODE) {
				if (dataBean.extendInfo != null) {
					// Class inspection passes user type 2 and the record id only when extendInfo
					// exists. Otherwise the screen opens with the student-free default extras.
					intent.putExtra(InspectClassEvaluateActivity.UESR_TYPE, 2);
					intent.putExtra(InspectClassEvaluateActivity.INSPECT_RECORD_ID, dataBean.extendInfo.inspectrecordId);
				}
			} else if (dataBean.code == CONTENT_APPROVAL_CODE) {
				//内容审核
				InfoReleaseApplication.isEduPlatform = true;
				intent.putExtra("show_setting_fragment", false);
				intent.putExtra("show_ext_fragment", true);
				if (InfoReleaseApplication.authenobjData == null)
					return false;
				if (InfoReleaseApplication.authenobjData.audit_classinfo_privilege == 1)
					intent.putExtra(CommonBundleName.AuditClassInfoAuthority, true);
				if (InfoReleaseApplication.authenobjData.audit_schoolnotice_privilege == 1)
					intent.putExtra(CommonBundleName.AuditSchoolNoticeAuthority, true);

				intent.setComponent(new ComponentName(context.getPackageName(), "com.evtator.inforelease.MainActivity"));
				context.startActivity(intent);
				return true;
			}  else if (dataBean.code == STUDENT_HONOR_CODE) {
				//学生光荣墙 老师端
				intent.putExtra("user_type", "teacher");
			}  else if(dataBean.code == MESSAGE_CODE) {
				if((dataBean.extendInfo.fromUserName != null && !dataBean.extendInfo.fromUserName.isEmpty()) || (dataBean.extendInfo.fromUserPhoto != null && !dataBean.extendInfo.fromUserPhoto.isEmpty())) {
					FriendBean bean = new FriendBean();
					bean.friendId = dataBean.extendInfo.fromUserId > 0 ? dataBean.extendInfo.fromUserId:dataBean.extendInfo.sid;
					bean.name = dataBean.extendInfo.fromUserName;
					bean.photo = dataBean.extendInfo.fromUserPhoto;
					intent.putExtra("friend_bean", bean);
				} else {
					intent.putExtra(MessageBundleKeyName.IS_PUSH_MSG,true);
					intent.putExtra(MessageBundleKeyName.USER_ID,dataBean.extendInfo.sid);
				}
			} else if (dataBean.code == VISITOR_CODE) {
				// The variant is chosen from dataBean.buzId, while the invitation id is read from
				// extendInfo. The web variant picks the audit page for VISITOR_ID_1.
				if(dataBean.buzId == VISITOR_ID_2 || dataBean.buzId == VISITOR_ID_3) {
					intent.putExtra("invite_id", dataBean.extendInfo.invitationId);
					intent.putExtra("function_type", 9);
				}else {
					//访客
					UserInfoData userInfoData = new UserInfoData(context);
					String phone = userInfoData.getTeacherName();
					String verifyNum = userInfoData.getTeacherPwd();
					String h5Url = null;
					if(dataBean.buzId == VISITOR_ID_1) {
						h5Url = SmartCampusUrlUtils.getTeacherAuditVisitorsSigninH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token, ""+GlobalData.instance().getAuthenUser().userId);
					}else {
						h5Url = SmartCampusUrlUtils.getTeacherVisitorsSigninH5Url(phone, verifyNum, InfoReleaseApplication.authenobjData.token, ""+GlobalData.instance().getAuthenUser().userId);
					}
					LogHelper.e(h5Url);
					intent.putExtra("CommonWebViewActivity.URL",h5Url);
					intent.putExtra("CommonWebViewActivity.UseCache",true);
					intent.putExtra("CommonWebViewActivity.TYPE", "VisitorsSignin");
				}
			} else if (dataBean.code == TEACHER_HEALTH_REPORT_CODE) {
			} else if (dataBean.code == CLASS_SWITCH_CODE) {
				// Same adjustment-detail logic as in toPushActivity, but buzId, adjustmode and
				// adjustId come from extendInfo.
				if(dataBean.extendInfo.buzId == CLASS_SWITCH_ID_1 || dataBean.extendInfo.buzId == CLASS_SWITCH_ID_2 || dataBean.extendInfo.buzId == CLASS_SWITCH_ID_3) {
					UserInfoData userInfoData = new UserInfoData(context);
					String teacherName = userInfoData.getTeacherName();
					String teacherPwd = userInfoData.getTeacherPwd();
    				String empName = InfoReleaseApplication.authenobjData.realName;
    				String defaultTab = dataBean.extendInfo.adjustmode == 0 ? "3":"2";
    				String schoolId = GlobalUtil.instance().getSchoolId();
    				String userId = ""+SmartCampusApplication.authenobjData.userId;
    				String editRight = SmartCampusApplication.authenobjData.isScheduleManager?"1":"0";
    				String h5Url = SmartCampusUrlUtils.getScheduleDetailsH5Url(teacherName, teacherPwd, InfoReleaseApplication.authenobjData.token, defaultTab, ""+dataBean.extendInfo.adjustId, dataBean.extendInfo.buzId == CLASS_SWITCH_ID_3, dataBean.extendInfo.buzId == CLASS_SWITCH_ID_1, true, schoolId, userId,editRight);
    				LogHelper.e(h5Url);
    				intent.putExtra("CommonWebViewActivity.URL",h5Url);
    				intent.putExtra("CommonWebViewActivity.UseCache",true);
    				intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
				}else {
					UserInfoData userInfoData = new UserInfoData(context);
					String teacherName = userInfoData.getTeacherName();
					String teacherPwd = userInfoData.getTeacherPwd();
					String h5Url = SmartCampusUrlUtils.getScheduleForTeacherH5Url(InfoReleaseApplication.authenobjData.realName, teacherName, teacherPwd, InfoReleaseApplication.authenobjData.token, GlobalUtil.instance().getSchoolId(), ""+SmartCampusApplication.authenobjData.userId, SmartCampusApplication.authenobjData.isScheduleManager?"1":"0");
					LogHelper.e(h5Url);
					intent.putExtra("CommonWebViewActivity.URL",h5Url);
					intent.putExtra("CommonWebViewActivity.UseCache",true);
					intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
				}
			}
		}
		// The class is looked up after all cases, so rewrites made above, such as the notice or
		// visitor entries, take effect. A null class skips the launch, but the method still
		// returns true.
		if(dataMap.get(dataBean.code) != null) {
			intent.setClass(context,dataMap.get(dataBean.code));
			context.startActivity(intent);
		}

		return true;
	}
	/**
	 * Converts every known child in SmartCampusApplication.mStudentDatas into a BandStudentBean,
	 * keeping the same order. sid and groupId become strings, so sid 42 becomes "42". Returns
	 * null, not an empty list, when the source list is null or empty, so callers must test for
	 * both.
	 */
	private static ArrayList<BandStudentBean> changeBenns(){
		ArrayList<BandStudentBean> bandStudentList = null;
		if(SmartCampusApplication.mStudentDatas != null && SmartCampusApplication.mStudentDatas.size() > 0) {
			bandStudentList = new ArrayList<BandStudentBean>();
			for(int index = 0;index < SmartCampusApplication.mStudentDatas.size();index++){
				StudentBean item = SmartCampusApplication.mStudentDatas.get(index);
				BandStudentBean studentBean = new BandStudentBean();
				studentBean.setName(item.empName);
				studentBean.setSid(""+item.sid);
				studentBean.setPic(item.imgUrl);
				studentBean.setSchoolId(item.schoolId);
				studentBean.setSchoolName(item.school);
				// Class name and birthday come from the StudentBean getters; the other fields are
				// copied directly.
				studentBean.setClassName(item.getGroupClassName());
				studentBean.setClassid(""+item.groupId);
				studentBean.setSex(item.sex);
				studentBean.setBirthday(item.getDayBirthday());
				bandStudentList.add(studentBean);
			}
		}
		return bandStudentList;
	}
}
