/*
 * Builds the server addresses and request bodies used across the campus app. Almost every builder
 * pairs a path with a map from params and passes both to the inherited makeUrl, makeH5Url or
 * makeCmdUrl, so the builder chosen and which arguments can be null decide the address. Primitive
 * arguments are boxed and so are always sent, while a null object is dropped by params. A few
 * methods return fixed STOMP destinations, JSON message text, mini-program page paths or POST
 * fields paired with their address instead.
 */
package com.evtator.smartcampus.network;

import android.util.Pair;

import com.evtator.inforelease.net.UrlUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智慧校园各功能的服务器地址。
 */
public class SmartCampusUrlUtils extends UrlUtils {

	/**
	 * 参数表：依次为名字和值，值为null的不加；数组的值用逗号连起来。值都经过addParam编码。
	 */
	static Map<String, String> params(Object... keyValues) {
		// A HashMap keeps no insertion order, so the argument order here does not fix the order of
		// the parameters.
		Map<String, String> map = new HashMap<String, String>();
		// Walks name and value pairs; with an odd count the last name has no value and is skipped,
		// because i + 1 would run past the end.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			// An int[] of 3, 5 and 8 becomes "3,5,8"; the comma is added only once the builder
			// already holds text, so there is no leading comma.
			if (value instanceof int[]) {
				StringBuilder sb = new StringBuilder();
				for (int v : (int[]) value) {
					sb.append(sb.length() > 0 ? "," : "").append(v);
				}
				value = sb;
			} else if (value instanceof Object[]) {
				StringBuilder sb = new StringBuilder();
				for (Object v : (Object[]) value) {
					sb.append(sb.length() > 0 ? "," : "").append(v);
				}
				value = sb;
			}
			// Only a null value is left out; an empty array still gives an empty builder and so an
			// empty value. A primitive arrives boxed and is never null, so 0 is still sent as "0".
			if (value != null) {
				// The name is cast to String, so a non-String in a name slot throws
				// ClassCastException.
				addParam(map, (String) keyValues[i], String.valueOf(value));
			}
		}
		return map;
	}

	/**
	 * 消息服务（STOMP）的连接地址
	 */
	public static String getMsgStompUrl() {
		// Secure WebSocket address on the host held in server_address.
		return "wss://" + server_address + "/easyad/stomp/websocket";
	}

	/** 发送消息的目的地 */
	public static String getMsgSendUrl() {
		// A destination path without a host; it only has meaning on the connection made to
		// getMsgStompUrl.
		return "/app/msg/send";
	}

	/** 订阅自己的消息 */
	public static String getPrivateMsgUrl() {
		return "/user/queue/msg";
	}

	/**
	 * Passes null type, userPhoto and userName and msgType 0, so the JSON holds only fromUserId,
	 * toUserId, content, studentId and msgType, because org.json removes a key put with a null
	 * value.
	 */
	public static String getVideoMsgJson(int fromUserId, int toUserId, String content, String studentId) {
		return getMsgAudioContentJson(fromUserId, toUserId, content, studentId, null, 0, null, null);
	}

	/**
	 * 通过消息服务发出的一条消息
	 */
	public static String getMsgAudioContentJson(int fromUserId, int toUserId, String content, String studentId,
			String type, int msgType, String userPhoto, String userName) {
		// A null argument removes its key instead of storing JSON null; a call with no userName
		// gives text with no userName key.
		JSONObject json = new JSONObject();
		try {
			json.put("fromUserId", fromUserId);
			json.put("toUserId", toUserId);
			json.put("content", content);
			json.put("studentId", studentId);
			json.put("type", type);
			json.put("msgType", msgType);
			json.put("userPhoto", userPhoto);
			json.put("userName", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 小程序里拍证件照的页面 */
	public static String getWxIDPhotoUrl(String userType, int userId, String schoolId, String name) {
		// The values are joined into the page path as given rather than through params, so they
		// are not encoded and a null shows up as the text null.
		return "pages/idphoto/index?type=" + userType + "&userId=" + userId + "&schoolId=" + schoolId
				+ "&name=" + name;
	}

	public static String getWxIDStudentPhotoUrl(String userType, int sid, String phone, String empName) {
		// The same page as getWxIDPhotoUrl, but the user is given by sid and phone instead of
		// userId and schoolId.
		return "pages/idphoto/index?type=" + userType + "&sid=" + sid + "&phone=" + phone + "&name=" + empName;
	}

	/** 放学：classIds为逗号隔开的班级，参数用POST提交 */
	public static Pair<String, List<NameValuePair>> postSchoolClassOut(String classIds, boolean isPrepare) {
		// Returns the address with the form fields kept apart for a POST; no field is put into the
		// address here.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("classIds", classIds));
		// The boolean goes as the text true or false.
		list.add(new BasicNameValuePair("isPrepare", String.valueOf(isPrepare)));
		return new Pair<String, List<NameValuePair>>(makeUrl("/school/class/out.htm", null), list);
	}

	/**
	 * The same POST shape as postSchoolClassOut, with schoolId as its only field.
	 */
	public static Pair<String, List<NameValuePair>> postSchoolClassOutQuery(String schoolId) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("schoolId", schoolId));
		return new Pair<String, List<NameValuePair>>(makeUrl("/school/class/out/query.htm", null), list);
	}

	public static String delNewSchoolPublishContentUrl(String contentId) {
		// A null contentId drops the only parameter.
		return makeUrl("/new/school/publish/content/delete.htm", params("contentId", contentId));
	}

	public static String getAddBehaviorUrl(int type, int studentAccountId, int studentId, int teacherAccountId, int teacherId, String reason, String describle, int bonusPoint) {
		// Every int is always sent, even 0, while reason and describle are left out when null.
		return makeUrl("/add/behavior.htm", params("type", type, "studentAccountId", studentAccountId, "studentId", studentId, "teacherAccountId", teacherAccountId, "teacherId", teacherId, "reason", reason, "describle", describle, "bonusPoint", bonusPoint));
	}

	public static String getAddInspectClassUrl() {
		// Passes null as the map, so params adds nothing to this address.
		return makeUrl("/add/inspect/class.htm", null);
	}

	public static String getAddInvitationUrl(String cause, String schoolId, String date, String time) {
		// All four values are Strings, so any null one is simply absent.
		return makeUrl("/add/invitation.htm", params("cause", cause, "schoolId", schoolId, "date", date, "time", time));
	}

	public static String getAirParentMeetingListUrl(int sid) {
		// sid is an int and always present.
		return makeUrl("/air/parent/meeting/list.htm", params("sid", sid));
	}

	public static String getAllTeachersAttDaySumUrl(String schoolId, String date) {
		return makeUrl("/all/teachers/att/day/sum.htm", params("schoolId", schoolId, "date", date));
	}

	public static String getAppAuthenURl(String key, String userName) {
		// key and userName are each left out when null.
		return makeUrl("/app/authen.htm", params("key", key, "userName", userName));
	}

	public static String getAppMenuUrl(String schoolId, String appType) {
		return makeUrl("/app/menu.htm", params("schoolId", schoolId, "appType", appType));
	}

	public static String getAssignMeetingURl(int attendeeId, String id) {
		// attendeeId is always sent, while id goes only when not null.
		return makeUrl("/assign/meeting.htm", params("attendeeId", attendeeId, "id", id));
	}

	public static String getAttendInfoUrl(String classId) {
		return makeUrl("/attend/info.htm", params("classId", classId));
	}

	public static String getAuditHonourRankListUrl(int page, int pageSize, String honourStatus, int timeType, String honourName, String studentName, String groupId) {
		// page and pageSize are always present, such as page 2 with pageSize 20, while each filter
		// String drops out when null.
		return makeUrl("/audit/honour/rank/list.htm", params("page", page, "pageSize", pageSize, "honourStatus", honourStatus, "timeType", timeType, "honourName", honourName, "studentName", studentName, "groupId", groupId));
	}

	public static String getAuditHonourRankUrl(int recordId, int status, String content, int studentId) {
		// recordId, status and studentId are always sent; content only when not null.
		return makeUrl("/audit/honour/rank.htm", params("recordId", recordId, "status", status, "content", content, "studentId", studentId));
	}

	public static String getAutotaskInfoUrl(String sid, String taskId, String medalId) {
		// The three ids are Strings here, so any of them can be absent.
		return makeUrl("/autotask/info.htm", params("sid", sid, "taskId", taskId, "medalId", medalId));
	}

	public static String getAwardCellUrl(String terminalId) {
		// Built with makeCmdUrl, not makeUrl, like the other terminal and switch addresses in this
		// class.
		return makeCmdUrl("/award/cell.htm", params("terminalId", terminalId));
	}

	public static String getBadgeCustomStatistics(String phone, String verifyNum, int sid, String empName, String userType, int groupId, String badgeId, String title, int timeType, String className, String sex, String imgUrl) {
		// An H5 address; sid, groupId and timeType are ints and always sent, and className, sex
		// and imgUrl come on top of the getBadgeStatistics set.
		return makeH5Url("/badge/custom/statistics.htm", params("phone", phone, "verifyNum", verifyNum, "sid", sid, "empName", empName, "userType", userType, "groupId", groupId, "badgeId", badgeId, "title", title, "timeType", timeType, "className", className, "sex", sex, "imgUrl", imgUrl));
	}

	public static String getBadgeStatistics(String phone, String verifyNum, int sid, String empName, String userType, int groupId, String badgeId, String title, int timeType) {
		// The parameters of getBadgeCustomStatistics without className, sex and imgUrl.
		return makeH5Url("/badge/statistics.htm", params("phone", phone, "verifyNum", verifyNum, "sid", sid, "empName", empName, "userType", userType, "groupId", groupId, "badgeId", badgeId, "title", title, "timeType", timeType));
	}

	public static String getBadgeUndoUrl(String issueId, String studentId, String id, String badgeId) {
		// Each of the four ids is a String and is dropped when null.
		return makeUrl("/badge/undo.htm", params("issueId", issueId, "studentId", studentId, "id", id, "badgeId", badgeId));
	}

	public static String getBadugeIssueAuditURl() {
		return makeUrl("/baduge/issue/audit.htm", null);
	}

	public static String getBadugeIssueURl(int type) {
		// type is always sent, so 0 is passed on as "0".
		return makeUrl("/baduge/issue.htm", params("type", type));
	}

	public static String getBambooGarden(String userPhone, String userPwd, String userId, String userType) {
		// An H5 address with the same four user parameters as getGoldenApple and getGrassGarden,
		// each left out when null.
		return makeH5Url("/bamboo/garden.htm", params("userPhone", userPhone, "userPwd", userPwd, "userId", userId, "userType", userType));
	}

	public static String getBatchIssueUrl(String batchNumber) {
		return makeUrl("/batch/issue.htm", params("batchNumber", batchNumber));
	}

	public static String getBehaviorUndoUrl(String issueId, String issueIds) {
		// issueId and issueIds are sent side by side, and either one drops out when null.
		return makeUrl("/behavior/undo.htm", params("issueId", issueId, "issueIds", issueIds));
	}

	public static String getBoxCategoriesUrl() {
		return makeUrl("/box/categories.htm", null);
	}

	public static String getBoxReplyDetailUrl(int letterboxBeanId) {
		// letterboxBeanId is an int and is never left out.
		return makeUrl("/box/reply/detail.htm", params("letterboxBeanId", letterboxBeanId));
	}

	public static String getBoxReplyListQueryUrl(String schoolId, int userId, int page) {
		// page is always sent; schoolId only when not null.
		return makeUrl("/box/reply/list/query.htm", params("schoolId", schoolId, "userId", userId, "page", page));
	}

	public static String getBoxSendDetailUrl(int letterId) {
		return makeUrl("/box/send/detail.htm", params("letterId", letterId));
	}

	public static String getBoxSendListQueryUrl(String schoolId, int userId, int page) {
		// The same parameter set as getBoxReplyListQueryUrl on the send list.
		return makeUrl("/box/send/list/query.htm", params("schoolId", schoolId, "userId", userId, "page", page));
	}

	public static String getCallCouponinfoUrl(String sid) {
		return makeUrl("/call/couponinfo.htm", params("sid", sid));
	}

	public static String getCallRecordReadUrl() {
		return makeUrl("/call/record/read.htm", null);
	}

	public static String getCallRecordReportUrl(int toStudentId, int callType, String createTime, int duration, String roomId, int appStatus, String phone, int connect, int backstageAnswerWay, int lockScreenStatus, String device, int inRoom, int remoteInroom, int localAudioValid, int remoteAudioValid, String appVersion, String stompConnectTime, String videoCallTime, String answerCallTime, String localInroomTime, String bothInroomTime, String errLog, int sendAudioKBytes, int recvAudioKBytes, int sendAudioKBitrate, int recvAudioKBitrate, int mosLowCount, int mosLowPercent, int localMaxVol, int remoteMaxVol, String source, int isPhoneDisturb, String localNetworkTxQuality, String remoteNetworkTxQuality, String localNetworkRxQuality, String remoteNetworkRxQuality, int endCode, int disturb, String rejoinParam) {
		// Every int figure is sent even when 0, so the server always gets the full set of numbers;
		// only String fields such as errLog or rejoinParam can be absent, when null.
		return makeUrl("/call/record/report.htm", params("toStudentId", toStudentId, "callType", callType, "createTime", createTime, "duration", duration, "roomId", roomId, "appStatus", appStatus, "phone", phone, "connect", connect, "backstageAnswerWay", backstageAnswerWay, "lockScreenStatus", lockScreenStatus, "device", device, "inRoom", inRoom, "remoteInroom", remoteInroom, "localAudioValid", localAudioValid, "remoteAudioValid", remoteAudioValid, "appVersion", appVersion, "stompConnectTime", stompConnectTime, "videoCallTime", videoCallTime, "answerCallTime", answerCallTime, "localInroomTime", localInroomTime, "bothInroomTime", bothInroomTime, "errLog", errLog, "sendAudioKBytes", sendAudioKBytes, "recvAudioKBytes", recvAudioKBytes, "sendAudioKBitrate", sendAudioKBitrate, "recvAudioKBitrate", recvAudioKBitrate, "mosLowCount", mosLowCount, "mosLowPercent", mosLowPercent, "localMaxVol", localMaxVol, "remoteMaxVol", remoteMaxVol, "source", source, "isPhoneDisturb", isPhoneDisturb, "localNetworkTxQuality", localNetworkTxQuality, "remoteNetworkTxQuality", remoteNetworkTxQuality, "localNetworkRxQuality", localNetworkRxQuality, "remoteNetworkRxQuality", remoteNetworkRxQuality, "endCode", endCode, "disturb", disturb, "rejoinParam", rejoinParam));
	}

	public static String getCallRecordUrl(int pageNo, int pageSize) {
		// Here the page number goes under the name pageNo, not page.
		return makeUrl("/call/record.htm", params("pageNo", pageNo, "pageSize", pageSize));
	}

	public static String getCancelBoxReplyUrl(int letterboxBeanId) {
		return makeUrl("/cancel/box/reply.htm", params("letterboxBeanId", letterboxBeanId));
	}

	public static String getCancelBoxSendUrl(int letterboxId) {
		return makeUrl("/cancel/box/send.htm", params("letterboxId", letterboxId));
	}

	public static String getCancelInvitationUrl(int inviteId, String reason) {
		// inviteId is always sent; reason only when not null.
		return makeUrl("/cancel/invitation.htm", params("inviteId", inviteId, "reason", reason));
	}

	public static String getCancelRepairUrl(int id) {
		return makeUrl("/cancel/repair.htm", params("id", id));
	}

	public static String getChangeScoreUrl(int testResultId, int score) {
		// Both ints are always sent, so a score of 0 still appears as "0".
		return makeUrl("/change/score.htm", params("testResultId", testResultId, "score", score));
	}

	/** 评比项目下班级的子项目得分和备注 */
	public static String getClassMarkListUrl(int ratingId, String groupId, String date) {
		// ratingId is always present; groupId and date drop out when null.
		return makeUrl("/class/mark/list.htm", params("ratingId", ratingId, "groupId", groupId, "date", date));
	}

	/** 提交打分，得分和备注在表单的marks里 */
	public static String getClassMarkSubmitUrl(int ratingId, String date) {
		// ratingId is always present; date drops out when null.
		return makeUrl("/class/mark/submit.htm", params("ratingId", ratingId, "date", date));
	}

	public static String getCheckActualPayResultUrl(String jl_trade_no) {
		// The trade number goes under the name jl_trade_no.
		return makeUrl("/check/actual/pay/result.htm", params("jl_trade_no", jl_trade_no));
	}

	public static String getCheckCommodityUrl(String type, String sid) {
		return makeUrl("/check/commodity.htm", params("type", type, "sid", sid));
	}

	public static String getClassInspectionRecordUrl(String uid, int classId, String date, int page, int schoolId) {
		// Both overloads use /class/inspection/record.htm; the arguments chosen pick the set, and
		// here classId, page and schoolId are ints that are always sent.
		return makeUrl("/class/inspection/record.htm", params("uid", uid, "classId", classId, "date", date, "page", page, "schoolId", schoolId));
	}

	/** 巡课员某天（month不为null时为该月）的巡课记录 */
	public static String getClassInspectionRecordUrl(String date, int sid, String schoolId, String month, int type) {
		// sid and type are ints and always sent, so only date, schoolId and month can be missing.
		return makeUrl("/class/inspection/record.htm", params("date", date, "sid", sid, "schoolId", schoolId, "month", month, "type", type));
	}

	public static String getClassStayAfterQueryUrl(String classId) {
		return makeUrl("/class/stay/after/query.htm", params("classId", classId));
	}

	public static String getClassStudentListUrl(String groupId) {
		return makeUrl("/class/student/list.htm", params("groupId", groupId));
	}

	public static String getCommitBoxReplyUrl(int letterboxBeanId, String content) {
		// letterboxBeanId is always sent; content only when not null.
		return makeUrl("/commit/box/reply.htm", params("letterboxBeanId", letterboxBeanId, "content", content));
	}

	public static String getCommitBoxUrl(int letterId, String schoolId, int categoryId, String letterType, String letterTitle, String contentStr, int anonym, String empName) {
		// letterId, categoryId and anonym are ints, so even a letterId of 0 appears.
		return makeUrl("/commit/box.htm", params("letterId", letterId, "schoolId", schoolId, "categoryId", categoryId, "letterType", letterType, "letterTitle", letterTitle, "contentStr", contentStr, "anonym", anonym, "empName", empName));
	}

	public static String getCommitGroupInfoUrl(String gtid, String groupid, String groupname, int[] sidarray, int[] rolearray, int teacherId, int groupType, int classId) {
		// sidarray of 11 and 12 with rolearray of 1 and 2 gives "11,12" and "1,2"; a null array is
		// dropped and an empty one sends an empty value.
		return makeUrl("/commit/group/info.htm", params("gtid", gtid, "groupid", groupid, "groupname", groupname, "sidarray", sidarray, "rolearray", rolearray, "teacherId", teacherId, "groupType", groupType, "classId", classId));
	}

	public static String getCommitRepairUrl(int deviceId, String schoolId, int categoryId, String repairName, String siteTv, String describeTv) {
		// deviceId and categoryId are always sent; the four Strings only when not null.
		return makeUrl("/commit/repair.htm", params("deviceId", deviceId, "schoolId", schoolId, "categoryId", categoryId, "repairName", repairName, "siteTv", siteTv, "describeTv", describeTv));
	}

	public static String getCommonClassAndSocietyGroupListUrl(int sid, String schoolId) {
		// sid is always sent; schoolId only when not null.
		return makeUrl("/common/class/and/society/group/list.htm", params("sid", sid, "schoolId", schoolId));
	}

	public static String getComparisonGroupListUrl(String groupIds) {
		// groupIds is one String taken as given; nothing joins it here.
		return makeUrl("/comparison/group/list.htm", params("groupIds", groupIds));
	}

	public static String getComparisonSimplifyListUrl(String groupId) {
		return makeUrl("/comparison/simplify/list.htm", params("groupId", groupId));
	}

	public static String getDelBehaviorDetailUrl(int id) {
		return makeUrl("/del/behavior/detail.htm", params("id", id));
	}

	public static String getDelBehaviorUrl(int id) {
		// id is always sent, so there is always one parameter.
		return makeUrl("/del/behavior.htm", params("id", id));
	}

	public static String getEditBehaviorUrl() {
		// Passes null as the map, so params adds nothing to this address.
		return makeUrl("/edit/behavior.htm", null);
	}

	public static String getEditStudentInfoUrl(String sid, long groupId, String empName, int sex, String birthday) {
		// groupId is a long and goes as its decimal text; sex is an int and is always sent.
		return makeUrl("/edit/student/info.htm", params("sid", sid, "groupId", groupId, "empName", empName, "sex", sex, "birthday", birthday));
	}

	public static String getEyasBadgeListUrl(int groupId) {
		return makeUrl("/eyas/badge/list.htm", params("groupId", groupId));
	}

	public static String getFairyland(String phone, String verifyNum, String userId, String userType, String paradiseUrl, String schoolId) {
		// An H5 address in which paradiseUrl is passed as an ordinary parameter value.
		return makeH5Url("/fairyland.htm", params("phone", phone, "verifyNum", verifyNum, "userId", userId, "userType", userType, "paradiseUrl", paradiseUrl, "schoolId", schoolId));
	}

	public static String getFamilyBadgeListUrl(String groupId, int type) {
		// type is always present; groupId only when not null.
		return makeUrl("/family/badge/list.htm", params("groupId", groupId, "type", type));
	}

	/** 学生的亲情号 */
	public static String getFamilyaffectionListUrl(int sid) {
		// sid is an int and always sent.
		return makeUrl("/familyaffection/list.htm", params("sid", sid));
	}

	public static String getFamilyaffectionDelUrl(int id) {
		return makeUrl("/familyaffection/del.htm", params("id", id));
	}

	/** 亲情号对老师是否可见：ids与teacherVisibles一一对应 */
	public static String getFamilyaffectionVisibleUrl(int[] ids, int[] teacherVisibles) {
		// ids of 4 and 7 with teacherVisibles of 1 and 0 give "4,7" and "1,0"; the two lengths are
		// not compared here.
		return makeUrl("/familyaffection/visible.htm", params("ids", ids, "teacherVisibles", teacherVisibles));
	}

	public static String getFlowerTemplateDetailsUrl(int id) {
		return makeUrl("/flower/template/details.htm", params("id", id));
	}

	public static String getFlowerTemplateUrl(String schoolId) {
		return makeUrl("/flower/template.htm", params("schoolId", schoolId));
	}

	public static String getFriendListUrl(String id) {
		return makeUrl("/friend/list.htm", params("id", id));
	}

	public static String getFriendMsgListUrl(int friendId, int messageId, int pageSize) {
		// All three are ints, so every request carries friendId, messageId and pageSize.
		return makeUrl("/friend/msg/list.htm", params("friendId", friendId, "messageId", messageId, "pageSize", pageSize));
	}

	public static String getFriendUnreadMsgUrl(int friendId, int sid) {
		// Both ids are ints and always present.
		return makeUrl("/friend/unread/msg.htm", params("friendId", friendId, "sid", sid));
	}

	public static String getGoldenApple(String userPhone, String userPwd, String userId, String userType) {
		// The same parameter shape as getBambooGarden and getGrassGarden.
		return makeH5Url("/golden/apple.htm", params("userPhone", userPhone, "userPwd", userPwd, "userId", userId, "userType", userType));
	}

	public static String getGradeMedalRankUrl(String groupId, String gradeId) {
		return makeUrl("/grade/medal/rank.htm", params("groupId", groupId, "gradeId", gradeId));
	}

	public static String getGrassGarden(String userPhone, String userPwd, String userId, String userType) {
		// The same four user parameters as getBambooGarden, on another H5 path.
		return makeH5Url("/grass/garden.htm", params("userPhone", userPhone, "userPwd", userPwd, "userId", userId, "userType", userType));
	}

	public static String getGroupDelete(String deleteGroup, int groupType) {
		// groupType is always sent; deleteGroup only when not null.
		return makeUrl("/group/delete.htm", params("deleteGroup", deleteGroup, "groupType", groupType));
	}

	public static String getGroupManageInfo(String myGroupId, String groupName, int groupType, String myClassId) {
		// groupType is the only value always present.
		return makeUrl("/group/manage/info.htm", params("myGroupId", myGroupId, "groupName", groupName, "groupType", groupType, "myClassId", myClassId));
	}

	public static String getGroupPointClearUrl(int myGroupId, int groupType, int myClassId) {
		// All three are ints, so nothing is ever left out.
		return makeUrl("/group/point/clear.htm", params("myGroupId", myGroupId, "groupType", groupType, "myClassId", myClassId));
	}

	public static String getGroupStudentListUrl(int groupId, int pageIndex, int pageCount) {
		// The paging names here are pageIndex and pageCount, not page and pageSize.
		return makeUrl("/group/student/list.htm", params("groupId", groupId, "pageIndex", pageIndex, "pageCount", pageCount));
	}

	public static String getHandleRepairUrl(int id) {
		return makeUrl("/handle/repair.htm", params("id", id));
	}

	public static String getHealthUrl(int sid, int userType) {
		// Both are ints, so both always appear.
		return makeUrl("/health.htm", params("sid", sid, "userType", userType));
	}

	public static String getHealthcheckAppRemindUrl(String sids) {
		// sids is one String taken as given.
		return makeUrl("/healthcheck/app/remind.htm", params("sids", sids));
	}

	public static String getHistoryMedalList(int studentId, int gradeId) {
		return makeUrl("/history/medal/list.htm", params("studentId", studentId, "gradeId", gradeId));
	}

	public static String getHonorList(String sid, int type) {
		// type is always sent; sid only when not null.
		return makeUrl("/honor/list.htm", params("sid", sid, "type", type));
	}

	public static String getHonorSave() {
		return makeUrl("/honor/save.htm", null);
	}

	public static String getHonourAuditCountUrl(String groupId) {
		return makeUrl("/honour/audit/count.htm", params("groupId", groupId));
	}

	public static String getHonourRankDataUrl(String schoolIdStr) {
		// Two overloads share /honour/rank/data.htm; this one sends only schoolIdStr, which drops
		// out when null.
		return makeUrl("/honour/rank/data.htm", params("schoolIdStr", schoolIdStr));
	}

	public static String getHonourRankDataUrl(int page, int pageSize, int studentId, String status) {
		// The paging form: page, pageSize and studentId are always sent, status only when not
		// null.
		return makeUrl("/honour/rank/data.htm", params("page", page, "pageSize", pageSize, "studentId", studentId, "status", status));
	}

	public static String getHonourRankDeleteUrl(int id, int sid) {
		// Both ints are always present.
		return makeUrl("/honour/rank/delete.htm", params("id", id, "sid", sid));
	}

	public static String getInspectClassInfoUrl(int evaluateId) {
		return makeUrl("/inspect/class/info.htm", params("evaluateId", evaluateId));
	}

	public static String getInspectClassSchemeUrl(String schoolId) {
		return makeUrl("/inspect/class/scheme.htm", params("schoolId", schoolId));
	}

	public static String getInspectclassCheckgroupUrl(int gradeId, String time, int isInspect) {
		// gradeId and isInspect are always sent; time only when not null.
		return makeUrl("/inspectclass/checkgroup.htm", params("gradeId", gradeId, "time", time, "isInspect", isInspect));
	}

	public static String getInspectionClassRecordUrl(String dateStr, int sid, String schoolId, int lessonStr, int classIdStr, int type) {
		// lessonStr and classIdStr are ints despite their names, so they are always sent, as are
		// sid and type.
		return makeUrl("/inspection/class/record.htm", params("dateStr", dateStr, "sid", sid, "schoolId", schoolId, "lessonStr", lessonStr, "classIdStr", classIdStr, "type", type));
	}

	public static String getInvitationDetailsUrl(int inviteId) {
		return makeUrl("/invitation/details.htm", params("inviteId", inviteId));
	}

	public static String getInvitationListUrl(String schoolId) {
		return makeUrl("/invitation/list.htm", params("schoolId", schoolId));
	}

	public static String getIssueBehaviorUrl() {
		return makeUrl("/issue/behavior.htm", null);
	}

	public static String getJoinMeetingUrl(int meetingId, int sid) {
		// Both ints are always present.
		return makeUrl("/join/meeting.htm", params("meetingId", meetingId, "sid", sid));
	}

	public static String getLastestSwtchOpUrl(List<String> tIDs) {
		// A null list becomes null and is dropped; otherwise toArray gives an Object[] that params
		// joins, so two entries become one value with a comma between them.
		return makeCmdUrl("/lastest/swtch/op.htm", params("tIDs", tIDs == null ? null : tIDs.toArray()));
	}

	public static String getLeaveMeetingCheckURl(int attendeeId, int operation) {
		// Both ints are always present.
		return makeUrl("/leave/meeting/check.htm", params("attendeeId", attendeeId, "operation", operation));
	}

	public static String getLeaveMeetingURl(int id, String reason) {
		// id is always sent; reason only when not null.
		return makeUrl("/leave/meeting.htm", params("id", id, "reason", reason));
	}

	public static String getLocationStudentUrl(int sid) {
		return makeUrl("/location/student.htm", params("sid", sid));
	}

	public static String getMealConsumeList(int studentId) {
		// Calling the two-argument form with a null month yields the same parameters as this one.
		return makeUrl("/meal/consume/list.htm", params("studentId", studentId));
	}

	public static String getMealConsumeList(int studentId, String month) {
		// month is left out when null, so the list is then requested by studentId alone.
		return makeUrl("/meal/consume/list.htm", params("studentId", studentId, "month", month));
	}

	public static String getMealMonthConsume(int studentId) {
		return makeUrl("/meal/month/consume.htm", params("studentId", studentId));
	}

	public static String getMealRechargeList(int studentId) {
		return makeUrl("/meal/recharge/list.htm", params("studentId", studentId));
	}

	public static String getMedalAwardUrl() {
		return makeUrl("/medal/award.htm", null);
	}

	public static String getMedalListUrl(String groupId) {
		return makeUrl("/medal/list.htm", params("groupId", groupId));
	}

	public static String getMedalRepealUrl(String sid, String medalid) {
		// Both ids are Strings and each drops out when null.
		return makeUrl("/medal/repeal.htm", params("sid", sid, "medalid", medalid));
	}

	public static String getMeetingURl() {
		return makeUrl("/meeting.htm", null);
	}

	public static String getMewSchoolPublishMyContentListUrl(String schoolId, String type, String columnId, int page, int pageSize, int status) {
		// page, pageSize and status are ints and always sent, the rest only when not null.
		return makeUrl("/mew/school/publish/my/content/list.htm", params("schoolId", schoolId, "type", type, "columnId", columnId, "page", page, "pageSize", pageSize, "status", status));
	}

	public static String getModifyBehaviorUrl(int id, int type, int studentAccountId, int studentId, int teacherAccountId, int teacherId, String reason, String describle, int bonusPoint) {
		// The parameters of getAddBehaviorUrl with the record's id added in front.
		return makeUrl("/modify/behavior.htm", params("id", id, "type", type, "studentAccountId", studentAccountId, "studentId", studentId, "teacherAccountId", teacherAccountId, "teacherId", teacherId, "reason", reason, "describle", describle, "bonusPoint", bonusPoint));
	}

	public static String getModifyInspectClassUrl() {
		return makeUrl("/modify/inspect/class.htm", null);
	}

	public static String getNewCtrlStudentDataUrl(String mac) {
		// Built with makeCmdUrl; mac is its only value.
		return makeCmdUrl("/new/ctrl/student/data.htm", params("mac", mac));
	}

	public static String getNewPayOrderUrl(String sid, String goodsId, String count, String phone, String addr, String consignee) {
		// All six values, count included, are Strings, so any null one is absent.
		return makeUrl("/new/pay/order.htm", params("sid", sid, "goodsId", goodsId, "count", count, "phone", phone, "addr", addr, "consignee", consignee));
	}

	public static String getNewSchoolPublishColumnListUrl(String schoolId) {
		return makeUrl("/new/school/publish/column/list.htm", params("schoolId", schoolId));
	}

	public static String getNewSchoolPublishContentCheckUrl(String schoolId, String contentId, String columnId) {
		// Each of the three ids drops out when null.
		return makeUrl("/new/school/publish/content/check.htm", params("schoolId", schoolId, "contentId", contentId, "columnId", columnId));
	}

	public static String getNewSchoolPublishContentListUrl(String schoolId, String columnId, String type, int page, int pageSize, int status) {
		// page, pageSize and status are always sent; the Strings only when not null.
		return makeUrl("/new/school/publish/content/list.htm", params("schoolId", schoolId, "columnId", columnId, "type", type, "page", page, "pageSize", pageSize, "status", status));
	}

	public static String getNewSchoolPublishContentReadAndPraiseUrl(String schoolId, String contentId, int type, int page, int pageSize) {
		// type, page and pageSize are always sent.
		return makeUrl("/new/school/publish/content/read/and/praise.htm", params("schoolId", schoolId, "contentId", contentId, "type", type, "page", page, "pageSize", pageSize));
	}

	public static String getNewSchoolPublishParsePageUrl(String url) {
		// The whole url is passed as a single parameter value.
		return makeUrl("/new/school/publish/parse/page.htm", params("url", url));
	}

	/** 以"?"结尾：调用者在后面接"&groupId=…" */
	public static String getNewStudentListUrl() {
		return makeUrl("/new/student/list.htm", null) + "?";
	}

	public static String getNormalRangeUrl(String schoolId) {
		return makeUrl("/normal/range.htm", params("schoolId", schoolId));
	}

	public static String getNoticecontentListUrl(String sid) {
		return makeUrl("/noticecontent/list.htm", params("sid", sid));
	}

	public static String getParentHealthcheckUrl(int sid, String temperature, String symptom, int userType, String fids, String hids, String tids) {
		// sid and userType are always sent; temperature, symptom and the three id strings only
		// when not null.
		return makeUrl("/parent/healthcheck.htm", params("sid", sid, "temperature", temperature, "symptom", symptom, "userType", userType, "fids", fids, "hids", hids, "tids", tids));
	}

	/** 学生的监护人 */
	public static String getParentRelationListUrl(int sid) {
		// sid is an int and always present.
		return makeUrl("/parent/relation/list.htm", params("sid", sid));
	}

	/** 新增监护人：verCode为发到该手机号的验证码，portrait为上传的头像 */
	public static String getParentRelationAddUrl(int sid, String phone, String portrait, String verCode, int type, String relation) {
		// sid and type are always sent, while a null portrait or relation is simply left out.
		return makeUrl("/parent/relation/add.htm", params("sid", sid, "phone", phone, "portrait", portrait, "verCode", verCode, "type", type, "relation", relation));
	}

	public static String getParentRelationModifyUrl(int sid, String phone, String portrait, String relation) {
		// sid is always sent; the three Strings only when not null.
		return makeUrl("/parent/relation/modify.htm", params("sid", sid, "phone", phone, "portrait", portrait, "relation", relation));
	}

	public static String getParentRelationDelUrl(int sid, String phone) {
		// sid is always sent; phone only when not null.
		return makeUrl("/parent/relation/del.htm", params("sid", sid, "phone", phone));
	}

	public static String getParentQueryTemperatureUrl(int sid) {
		return makeUrl("/parent/query/temperature.htm", params("sid", sid));
	}

	public static String getParentVisitorQueryUrl(int sid, String startTime, String endTime) {
		// sid is always present; either time bound drops out when null.
		return makeUrl("/parent/visitor/query.htm", params("sid", sid, "startTime", startTime, "endTime", endTime));
	}

	public static String getParentissueAddUrl(int userId, String groupId, int type) {
		return makeUrl("/parentissue/add.htm", params("userId", userId, "groupId", groupId, "type", type));
	}

	public static String getParentissueAuditUrl(int issueId, int status, int type, String reason) {
		// issueId, status and type are always sent; reason only when not null.
		return makeUrl("/parentissue/audit.htm", params("issueId", issueId, "status", status, "type", type, "reason", reason));
	}

	public static String getParentissueCancelUrl(int userId, String groupId, int type) {
		// The parameters of getParentissueAddUrl on the cancel path.
		return makeUrl("/parentissue/cancel.htm", params("userId", userId, "groupId", groupId, "type", type));
	}

	public static String getParentissueDetailListUrl(int iPage, int badgeid, String auditGroupIds, String status, String timeType, String studentNameStr) {
		// iPage and badgeid are ints and always sent; the four filter Strings only when not null.
		return makeUrl("/parentissue/detail/list.htm", params("iPage", iPage, "badgeid", badgeid, "auditGroupIds", auditGroupIds, "status", status, "timeType", timeType, "studentNameStr", studentNameStr));
	}

	public static String getPermissionSetUrl() {
		return makeUrl("/permission/set.htm", null);
	}

	public static String getPublishColumnDisclaimerUrl() {
		// Built with makeH5Url and given no map.
		return makeH5Url("/publish/column/disclaimer.htm", null);
	}

	public static String getPublishingDetailUrl(String contentId, String columnId, int type) {
		// type is always sent; the two ids only when not null.
		return makeUrl("/publishing/detail.htm", params("contentId", contentId, "columnId", columnId, "type", type));
	}

	public static String getReadLetterUrl(int letterboxBeanId) {
		return makeUrl("/read/letter.htm", params("letterboxBeanId", letterboxBeanId));
	}

	public static String getReadMsgUrl(int messageId, String read, int friendId) {
		// read is a String here and drops out when null; both ids are always sent.
		return makeUrl("/read/msg.htm", params("messageId", messageId, "read", read, "friendId", friendId));
	}

	public static String getReadbymsgUrl(int messageId) {
		return makeUrl("/readbymsg.htm", params("messageId", messageId));
	}

	public static String getRechargeUrl(String studentId, int pay, String amount) {
		// Two overloads share /recharge.htm; this one sends pay as an int that is always present.
		return makeUrl("/recharge.htm", params("studentId", studentId, "pay", pay, "amount", amount));
	}

	public static String getRechargeUrl(String studentId, String rate, String category, String payType) {
		// The other recharge form, with rate, category and payType as Strings that drop out when
		// null.
		return makeUrl("/recharge.htm", params("studentId", studentId, "rate", rate, "category", category, "payType", payType));
	}

	public static String getRelationImageUrl(String userId, int type) {
		// type is always sent; userId only when not null.
		return makeUrl("/relation/image.htm", params("userId", userId, "type", type));
	}

	public static String getRemaincalldaysUrl(String sid) {
		return makeUrl("/remaincalldays.htm", params("sid", sid));
	}

	public static String getRemarkListUrl(String ratingId, String date) {
		// ratingId is a String here, unlike the int in getClassMarkListUrl, so it can be left out.
		return makeUrl("/remark/list.htm", params("ratingId", ratingId, "date", date));
	}

	public static String getRepairCategoriesUrl(String schoolId) {
		return makeUrl("/repair/categories.htm", params("schoolId", schoolId));
	}

	public static String getRepairListQueryUrl(String schoolId, int handler, int page) {
		// handler and page are always sent.
		return makeUrl("/repair/list/query.htm", params("schoolId", schoolId, "handler", handler, "page", page));
	}

	public static String getResourceVideoCoverUrl(String videoId) {
		return makeUrl("/resource/video/cover.htm", params("videoId", videoId));
	}

	public static String getRollcallUploadUrl(int classId, int userId) {
		// Both ids are ints and always present.
		return makeUrl("/rollcall/upload.htm", params("classId", classId, "userId", userId));
	}

	public static String getSaveHonourRankUrl(int id, int studentId, String name, int type, int level, int rank, int fileId, String honourDate) {
		// All six int values are always sent, so an id of 0 still appears; name and honourDate
		// drop out when null.
		return makeUrl("/save/honour/rank.htm", params("id", id, "studentId", studentId, "name", name, "type", type, "level", level, "rank", rank, "fileId", fileId, "honourDate", honourDate));
	}

	public static String getSchoolAttReportUrl(String curDate, String attStatus, int AmPm) {
		// AmPm is an int and always sent under that exact name.
		return makeUrl("/school/att/report.htm", params("curDate", curDate, "attStatus", attStatus, "AmPm", AmPm));
	}

	public static String getSchoolAttenceUrl(String schoolId) {
		return makeUrl("/school/attence.htm", params("schoolId", schoolId));
	}

	public static String getSchoolClassOut(String classId, boolean isPrepare) {
		// The GET form next to postSchoolClassOut: one class goes under classId, not classIds, and
		// isPrepare is always sent as true or false.
		return makeUrl("/school/class/out.htm", params("classId", classId, "isPrepare", isPrepare));
	}

	public static String getSchoolConfigUrl(String schoolId, String userId, boolean isParent) {
		// isParent is boxed and always sent as true or false.
		return makeUrl("/school/config.htm", params("schoolId", schoolId, "userId", userId, "isParent", isParent));
	}

	public static String getSchoolGroup() {
		return makeUrl("/school/group.htm", null);
	}

	public static String getSchoolLessonListUrl(String schoolId) {
		return makeUrl("/school/lesson/list.htm", params("schoolId", schoolId));
	}

	public static String getSchoolNotifyConfirm(String id, String sids, String uid) {
		// Each of the three values drops out when null.
		return makeUrl("/school/notify/confirm.htm", params("id", id, "sids", sids, "uid", uid));
	}

	public static String getSchoolNotifyParentList(String sids, int notifyId) {
		// Two overloads share this path: the int form always sends notifyId.
		return makeUrl("/school/notify/parent/list.htm", params("sids", sids, "notifyId", notifyId));
	}

	public static String getSchoolNotifyParentList(String sids, String flagId) {
		// The String form sends flagId, and leaves it out when null.
		return makeUrl("/school/notify/parent/list.htm", params("sids", sids, "flagId", flagId));
	}

	public static String getSchoolPublishContentCheckUrl(String contentId, String columnId) {
		return makeUrl("/school/publish/content/check.htm", params("contentId", contentId, "columnId", columnId));
	}

	public static String getSchoolPublishContentListUrl(String schoolId, String columnId, String type) {
		return makeUrl("/school/publish/content/list.htm", params("schoolId", schoolId, "columnId", columnId, "type", type));
	}

	public static String getSchoolPublishContentReadAndPraiseUrl(String contentId, String columnId, int type) {
		// type is always sent; the two ids only when not null.
		return makeUrl("/school/publish/content/read/and/praise.htm", params("contentId", contentId, "columnId", columnId, "type", type));
	}

	public static String getSchoolPublishMyContentListUrl(String columnId, String type, String schoolId) {
		// All three values are Strings, so any of them may be missing.
		return makeUrl("/school/publish/my/content/list.htm", params("columnId", columnId, "type", type, "schoolId", schoolId));
	}

	public static String getSchoolTeacherAttReportUrl(String curDate) {
		return makeUrl("/school/teacher/att/report.htm", params("curDate", curDate));
	}

	public static String getSchoolTeacherListUrl(String schoolId, String idsStr) {
		// idsStr is one String taken as given.
		return makeUrl("/school/teacher/list.htm", params("schoolId", schoolId, "idsStr", idsStr));
	}

	public static String getSmartphoneNomsgUrl(String studentId, int usestatus, int tryusestatus) {
		// usestatus and tryusestatus are always sent; studentId only when not null.
		return makeUrl("/smartphone/nomsg.htm", params("studentId", studentId, "usestatus", usestatus, "tryusestatus", tryusestatus));
	}

	public static String getSmartphoneRecordUrl(String sid, String[] months) {
		// months is a String[] that params joins, so two months go as one value with a comma
		// between them.
		return makeUrl("/smartphone/record.htm", params("sid", sid, "months", months));
	}

	public static String getSportsUrl(String app, String schoolId) {
		// An H5 address; app and schoolId each drop out when null.
		return makeH5Url("/sports.htm", params("app", app, "schoolId", schoolId));
	}

	public static String getStaffInfoUrl(String userId, String userType) {
		return makeUrl("/staff/info.htm", params("userId", userId, "userType", userType));
	}

	public static String getStaffconfigGetUrl(String sid) {
		return makeUrl("/staffconfig/get.htm", params("sid", sid));
	}

	public static String getStaffconfigSetUrl(String sid, int isEnableSmartPhone, int isEnableDialPhone, int isEnableVideoCall) {
		// The three int settings are always sent, so each request carries all of them.
		return makeUrl("/staffconfig/set.htm", params("sid", sid, "isEnableSmartPhone", isEnableSmartPhone, "isEnableDialPhone", isEnableDialPhone, "isEnableVideoCall", isEnableVideoCall));
	}

	/** Its caller appends each id as "&sids=…", so the address ends with its query begun. */
	public static String getStayAfterDeleteUrl() {
		return makeUrl("/stay/after/delete.htm", null) + "?";
	}

	public static String getStayAfterQueryUrl() {
		return makeUrl("/stay/after/query.htm", null);
	}

	public static String getStayAfterSubmitUrl(String remark, String classId) {
		// remark and classId each drop out when null.
		return makeUrl("/stay/after/submit.htm", params("remark", remark, "classId", classId));
	}

	public static String getStudentAttendanceRecordUrl(int sid, String date) {
		// sid is always sent; date only when not null.
		return makeUrl("/student/attendance/record.htm", params("sid", sid, "date", date));
	}

	public static String getStudentAttendanceUrl(String sid, String startTime, String endTime) {
		// sid and both time bounds are Strings, so any of them can be missing.
		return makeUrl("/student/attendance.htm", params("sid", sid, "startTime", startTime, "endTime", endTime));
	}

	public static String getStudentDiseaseSearchtUrl(String classGroupId, String disease, int unit) {
		// unit is always sent; the two Strings only when not null.
		return makeUrl("/student/disease/searcht.htm", params("classGroupId", classGroupId, "disease", disease, "unit", unit));
	}

	public static String getStudentImgUrl(int sid) {
		return makeUrl("/student/img.htm", params("sid", sid));
	}

	public static String getStudentLocationInfoUrl(int sid) {
		return makeUrl("/student/location/info.htm", params("sid", sid));
	}

	public static String getStudentOpinionWebUrl(String sid) {
		// An H5 address with sid as its only value.
		return makeH5Url("/student/opinion/web.htm", params("sid", sid));
	}

	public static String getStudentOverallMadeRemarkList(int sid) {
		return makeUrl("/student/overall/made/remark/list.htm", params("sid", sid));
	}

	public static String getStudentOverallRemarkList(int sid, int type, String term) {
		// sid and type are always sent; term only when not null.
		return makeUrl("/student/overall/remark/list.htm", params("sid", sid, "type", type, "term", term));
	}

	public static String getStudentPastGradeMedalDetailUrl(int groupId, String studentId) {
		// groupId is always sent; studentId only when not null.
		return makeUrl("/student/past/grade/medal/detail.htm", params("groupId", groupId, "studentId", studentId));
	}

	public static String getStudentPastGradeMedalRankUrl(String groupId) {
		return makeUrl("/student/past/grade/medal/rank.htm", params("groupId", groupId));
	}

	public static String getStudentTemperatureUrl(String groupId, int userType, String date, String dateStr) {
		// userType is always sent; the other three only when not null.
		return makeUrl("/student/temperature.htm", params("groupId", groupId, "userType", userType, "date", date, "dateStr", dateStr));
	}

	public static String getSubmitSubtaskResultUrl(int taskId, int studentId) {
		// Both ids are ints and always present.
		return makeUrl("/submit/subtask/result.htm", params("taskId", taskId, "studentId", studentId));
	}

	public static String getSubmitSummaryUrl(String ratingId, String date) {
		return makeUrl("/submit/summary.htm", params("ratingId", ratingId, "date", date));
	}

	public static String getSubtaskTaskListUrl(int studentId, int taskId, int medalid) {
		// All three ints are always sent.
		return makeUrl("/subtask/task/list.htm", params("studentId", studentId, "taskId", taskId, "medalid", medalid));
	}

	public static String getSummaryDetailUrl(String ratingId, String date) {
		return makeUrl("/summary/detail.htm", params("ratingId", ratingId, "date", date));
	}

	public static String getSwtchOpLogUrl(String deviceId) {
		// Built with makeCmdUrl; deviceId is its only value.
		return makeCmdUrl("/swtch/op/log.htm", params("deviceId", deviceId));
	}

	public static String getSystemPhoneStateUrl(String phoneNumber) {
		return makeUrl("/system/phone/state.htm", params("phoneNumber", phoneNumber));
	}

	public static String getTaskInfoUrl(String sclassId) {
		return makeUrl("/task/info.htm", params("sclassId", sclassId));
	}

	public static String getTaskScoreRankingUrl(int groupId, int badgeId) {
		// Both ints are always present.
		return makeUrl("/task/score/ranking.htm", params("groupId", groupId, "badgeId", badgeId));
	}

	public static String getTeacherAttResultUrl(String classId, String date) {
		return makeUrl("/teacher/att/result.htm", params("classId", classId, "date", date));
	}

	public static String getTeacherInspectionRecordUrl(String teacherId, int page, String schoolId) {
		// page is always sent; teacherId and schoolId only when not null.
		return makeUrl("/teacher/inspection/record.htm", params("teacherId", teacherId, "page", page, "schoolId", schoolId));
	}

	public static String getTeacherSelfAttResultUrl(String studId, String attDate) {
		return makeUrl("/teacher/self/att/result.htm", params("studId", studId, "attDate", attDate));
	}

	public static String getTeacherTagListUrl(String schoolId) {
		return makeUrl("/teacher/tag/list.htm", params("schoolId", schoolId));
	}

	public static String getTeachingTeacherInfoUrl(String lessonDate, int classId, int lesson) {
		// classId and lesson are always sent; lessonDate only when not null.
		return makeUrl("/teaching/teacher/info.htm", params("lessonDate", lessonDate, "classId", classId, "lesson", lesson));
	}

	public static String getTermDateUrl() {
		return makeUrl("/term/date.htm", null);
	}

	public static String getTerminalDeviceStateManageUrl(String terminalid, String userId) {
		// Built with makeCmdUrl; terminalid and userId each drop out when null.
		return makeCmdUrl("/terminal/device/state/manage.htm", params("terminalid", terminalid, "userId", userId));
	}

	public static String getTerminalListUrl(String terminalType, String terModeName) {
		return makeUrl("/terminal/list.htm", params("terminalType", terminalType, "terModeName", terModeName));
	}

	public static String getTraderateQueryUrl(String sid) {
		return makeUrl("/traderate/query.htm", params("sid", sid));
	}

	public static String getTryUseConfirmUrl(String sid) {
		return makeUrl("/try/use/confirm.htm", params("sid", sid));
	}

	public static String getUnreadRemindUrl(String schoolId) {
		return makeUrl("/unread/remind.htm", params("schoolId", schoolId));
	}

	public static String getUpdateContentUrl(int messageId, String tempContent) {
		// messageId is always sent; tempContent only when not null.
		return makeUrl("/update/content.htm", params("messageId", messageId, "tempContent", tempContent));
	}

	public static String getUserImageUrl(String friendId) {
		return makeUrl("/user/image.htm", params("friendId", friendId));
	}

	public static String getUserSelfDeleteUrl() {
		// Passes null as the map, so params adds nothing to this address.
		return makeUrl("/user/self/delete.htm", null);
	}

	public static String getUserSigUrl() {
		return makeUrl("/user/sig.htm", null);
	}

	public static String setStaffInviteEvaluate(int sid, int[] inviteSids) {
		// inviteSids is joined with commas; a null array is dropped and an empty one sends an
		// empty value.
		return makeUrl("/staff/invite/evaluate/save.htm", params("sid", sid, "inviteSids", inviteSids));
	}

	public static String setStudentOverallRemarkClassmates() {
		return makeUrl("/student/overall/remark/classmates/save.htm", null);
	}

	public static String setStudentOverallRemarkParent(int sid, String content) {
		// sid is always sent; content only when not null.
		return makeUrl("/student/overall/remark/parent/save.htm", params("sid", sid, "content", content));
	}

	public static String setStudentOverallRemarkSelf(int sid, String content) {
		// The same pair as setStudentOverallRemarkParent on the self path.
		return makeUrl("/student/overall/remark/self/save.htm", params("sid", sid, "content", content));
	}

	public static String updateParentRelation(int sid, String relation, String portrait) {
		// sid is always sent; relation and portrait only when not null.
		return makeUrl("/parent/relation/update.htm", params("sid", sid, "relation", relation, "portrait", portrait));
	}

	public static String geUser020StatusUrl(String userId) {
		return makeUrl("/user/020/status.htm", params("userId", userId));
	}

	public static String getRelationImage2Url(String userId) {
		return makeUrl("/relation/image2.htm", params("userId", userId));
	}

	public static String getInspectorLessonH5Url(String phone, String pwd, int sid, String schoolId, String token, int type) {
		// phone goes under the name n and pwd under p, the short names the H5 index pages here
		// share; sid and type are always sent.
		return makeH5Url("/inspector/lesson/index.html", params("n", phone, "p", pwd, "sid", sid, "schoolId", schoolId, "token", token, "type", type));
	}

	public static String getFamilySubjectExamH5Url(String phone, String verifyNum, String token, String sid, String studentName, String groupId, String gradesRank) {
		// Uses the same n and p names for phone and verifyNum; every value is a String and can be
		// absent.
		return makeH5Url("/family/subject/exam/index.html", params("n", phone, "p", verifyNum, "token", token, "sid", sid, "studentName", studentName, "groupId", groupId, "gradesRank", gradesRank));
	}

	public static String getTeacherSubjectExamH5Url(String phone, String verifyNum, String token, String userId) {
		return makeH5Url("/teacher/subject/exam/index.html", params("n", phone, "p", verifyNum, "token", token, "userId", userId));
	}

	public static String getParentVisitorsSigninH5Url(String phone, String verifyNum, String token, String sids) {
		// n and p carry phone and verifyNum; sids is one String taken as given.
		return makeH5Url("/parent/visitors/signin/index.html", params("n", phone, "p", verifyNum, "token", token, "sids", sids));
	}

	public static String getTeacherVisitorsSigninH5Url(String phone, String verifyNum, String token, String userId) {
		return makeH5Url("/teacher/visitors/signin/index.html", params("n", phone, "p", verifyNum, "token", token, "userId", userId));
	}

	public static String getTeacherAuditVisitorsSigninH5Url(String phone, String verifyNum, String token, String userId) {
		return makeH5Url("/teacher/audit/visitors/signin/index.html", params("n", phone, "p", verifyNum, "token", token, "userId", userId));
	}

	public static String getScheduleForParentH5Url(String phone, String verifyNum, String token) {
		// Only n, p and token are sent.
		return makeH5Url("/schedule/parent/index.html", params("n", phone, "p", verifyNum, "token", token));
	}

	public static String getScheduleForTeacherH5Url(String empName, String phone, String pwd, String token, String schoolId, String userId, String editRight) {
		// phone and pwd go under n and p, after empName.
		return makeH5Url("/schedule/teacher/index.html", params("empName", empName, "n", phone, "p", pwd, "token", token, "schoolId", schoolId, "userId", userId, "editRight", editRight));
	}

	public static String getScheduleDetailsH5Url(String phone, String pwd, String token, String defaultTab, String adjustId, boolean isSwitch, boolean isSubstitute, boolean isDetail, String schoolId, String userId, String editRight) {
		// The three booleans are always sent as true or false; the Strings drop out when null.
		return makeH5Url("/schedule/details/index.html", params("n", phone, "p", pwd, "token", token, "defaultTab", defaultTab, "adjustId", adjustId, "isSwitch", isSwitch, "isSubstitute", isSubstitute, "isDetail", isDetail, "schoolId", schoolId, "userId", userId, "editRight", editRight));
	}

	/** 消息中心：推送过的消息，按频道和类型分页 */
	public static String getPushMsgListUrl(String channel, int type, int page, int pageSize) {
		// MessageDataHelper calls this with a pageSize of 20; type, page and pageSize are always
		// present, channel only when not null.
		return makeUrl("/push/msg/list.htm", params("channel", channel, "type", type, "page", page, "pageSize", pageSize));
	}

	/** 老师发出的通知，flagId为上一页最后一条的id（同家长的通知列表） */
	public static String getSchoolNotifyTeacherList(String uid, String flagId) {
		// The String overload: a null flagId is left out, so only uid is sent.
		return makeUrl("/school/notify/teacher/list.htm", params("uid", uid, "flagId", flagId));
	}

	/** 老师发出的一条通知 */
	public static String getSchoolNotifyTeacherList(String uid, int notifyId) {
		// The int overload: notifyId is always sent in place of flagId.
		return makeUrl("/school/notify/teacher/list.htm", params("uid", uid, "notifyId", notifyId));
	}

	/** 一条通知还没确认的学生 */
	public static String getSchoolNotifyUnconfirmedUrl(int notifyId) {
		// notifyId is always present.
		return makeUrl("/school/notify/unconfirmed/list.htm", params("notifyId", notifyId));
	}

	/** 作业：老师按userId，家长按sid，取一天的或homeworkId那一条 */
	public static String getHomeworkListUrl(String userId, String sid, String date, int homeworkId) {
		// homeworkId 0 or below becomes null and is dropped, so 0 sends no homeworkId while 12
		// sends "12".
		return makeUrl("/homework/list.htm", params("userId", userId, "sid", sid, "date", date, "homeworkId", homeworkId > 0 ? homeworkId : null));
	}

	/** 家长反馈作业，文字和附件一起表单上传 */
	public static String getHomeworkFeedbackUrl() {
		// Passes null as the map, so params adds nothing to this address.
		return makeUrl("/homework/feedback.htm", null);
	}

	/** 学生请假：家长按sid，老师按班级 */
	public static String getStudentLeaveListUrl(String sid, String groupIds) {
		// Whichever of sid or groupIds is null is left out, so one call serves either side.
		return makeUrl("/student/leave/list.htm", params("sid", sid, "groupIds", groupIds));
	}

	public static String getStudentLeaveAddUrl(int sid, String startTime, String endTime, String reason) {
		// sid is always sent; the times and reason only when not null.
		return makeUrl("/student/leave/add.htm", params("sid", sid, "startTime", startTime, "endTime", endTime, "reason", reason));
	}
}
