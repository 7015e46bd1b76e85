/*
 * Holds school, group and user settings for the whole app in one object, reached through
 * instance(), which creates it on first use. Most members are plain field accessors. setGroupInfos
 * also derives a filtered group subset, and it and setSchoolId copy their values into GlobalUtil.
 * getAllSchoolNodes fills a school list from the network once and serves later calls from that
 * list.
 */
package com.evtator.smartcampus.user;

import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.smartcampus.bean.ClassExamBean;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.diseaseReport.mode.StudentDiseaseBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalData {

	
	private String schoolName;
	private String schoolId;
	private static GlobalData m_this = null;
	private List<GroupInfo> groupInfos = null;
	/**
	 * Subset of groupInfos rebuilt by setGroupInfos. It starts empty and is refilled only when a
	 * non-null list is set.
	 */
	private List<GroupInfo> groupInfos2 = new ArrayList<GroupInfo>();
	private int gradesRank = 0;
	private int badgeRank = 0;
	private int meal = 0;
	private int mReportedTyp = 0;
	
	private int   mSlarmBellType = 0; //闹铃0,关闭1,开启
	private int mParentAddStudent = 0; //0,所有家长均可扫码添加,1,仅第一个家长可扫码添加，如果第一个家长已存在，则所有家长均可扫码添加
	private int mParentIssue = 0; //0,所有家长不能发布,1,仅发布内容相关人可下载附件
	private List<GroupInfo> allGroupInfos = new ArrayList<GroupInfo>();
	
	public void setSchoolIds(List<String> schoolIds) {
		this.schoolIds = schoolIds;
	}
	
	public List<String> getSchoolIds() {
		return schoolIds;
	}
	
	/**
	 * Declared after its accessors; it is null until setSchoolIds is called.
	 */
	private List<String> schoolIds;
	
	private List<Integer> schoolCallTypes;
	public void setSchoolCallTypes(List<Integer> types) {
		this.schoolCallTypes = types;
	}
	
	public List<Integer> getSchoolCallTypes() {
		return schoolCallTypes;
	}
	
	private int mTimetableShowTeacherName;//是否显示教师0:不显示班主任;1:显示班主任
	private AuthenobjBean mAuthenDataObj = null;
	private int mStudentSelectCount = 0;
	
	private int mVideoSchoolPublish = 0; //学校审核发布
	private ArrayList<ClassExamBean> mClassExamBeans;//班级考试
	private int mIssueType = 0; //0,发布文件，1,发布问答，2，发布电话，3，发布投票
	private String[] termDate;// 学期开始日期和结束日期
	private SchoolConfigBean mSchoolConfigBean;
	
	private int addStudent = 0;//可添加学生 //1可添加
	private int badgeStatistic = 0;//获得宝娃小红花
	
	private ArrayList<StudentBean> studentDatas;
	private boolean isBlePermissio = false;
	private double[] mNormalRanges;
	/**
	 * Filled by getAllSchoolNodes and never cleared in this class; a non-empty list counts as
	 * already loaded.
	 */
	ArrayList<SchoolNode> mAllSchoolNodes = new ArrayList<SchoolNode>();
	
	public interface GetResult {
		public void successResult();
		public void failResult(String error);
	}
	
	/**
	 * The constructor is protected, so code elsewhere gets the shared object through instance().
	 */
	protected GlobalData() {
		
	}
	
	public List<GroupInfo> getGroupInfos() {
		return groupInfos;
	}
	
	public String getGroupStr() {
		StringBuilder stringBuilder = new StringBuilder();
		// Iterates groupInfos with no null check, so this throws NullPointerException until a
		// non-null list is set. Each name is followed directly by its id and a comma: name "Class"
		// with id 7 gives "Class7,", with a trailing comma.
		for (GroupInfo info : groupInfos) {
			stringBuilder.append(info.getName());
			stringBuilder.append(info.getId());
			stringBuilder.append(",");
		}
		return stringBuilder.toString();
	}
	
	public void getAllSchoolNodes(GetResult result) {
		// When nodes are already cached, success is reported at once and no request is made. If a
		// load kept no valid nodes, the list stays empty and the next call fetches again.
		if (mAllSchoolNodes.size() > 0) {
			if (result != null) {
				result.successResult();
			}
			return;
		}
		// The request is asynchronous, so result is called later from the listener, not before
		// this method returns.
		Net.instance().getJson(SmartCampusUrlUtils.getSchoolGroup(), new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONArray groupsObj = jsonObject.optJSONArray("datas");
				if(groupsObj != null){
					for (int i = 0; i < groupsObj.length(); ++i) {
						JSONObject obj = groupsObj.optJSONObject(i);
						SchoolNode node = new SchoolNode();
						node.schoolid = obj.optInt("groupId");
						node.schoolname = obj.optString("name");
						// Keeps only entries with a positive groupId and a non-empty name. optInt
						// gives 0 for a missing id, so such entries are dropped.
						if (node.schoolid > 0 && node.schoolname != null && !node.schoolname.isEmpty()) {
							mAllSchoolNodes.add(node);
						}
					}
				}
				if (result != null) {
					result.successResult();
				}
			}
			
			@Override
			public void onError(String error) {
				if (result != null) {
					result.failResult(error);
				}
			}
		});
	}
	
	public String getGroupIds() {
		StringBuilder stringBuilder = new StringBuilder();
		// A null group list gives an empty string rather than an error.
		if (groupInfos == null) {
			return stringBuilder.toString();
		}
		for (int i =0; i < groupInfos.size(); ++i) {
			GroupInfo info = groupInfos.get(i);
			// A comma is written only between ids, so ids 3, 5 and 9 give "3,5,9".
			if (i != groupInfos.size() - 1) {
				stringBuilder.append(info.getId());
				stringBuilder.append(",");
			} else {
				stringBuilder.append(info.getId());
			}
		}
		return stringBuilder.toString();
	}
	
	public List<GroupInfo> getGroupInfos2() {
		return groupInfos2;
	}
	
	public void setGroupInfos(List<GroupInfo> groupInfos) {
		this.groupInfos = groupInfos;
		// A null list leaves groupInfos2 holding its previous contents, while groupInfos and
		// GlobalUtil receive the null.
		if(groupInfos != null){
			groupInfos2.clear();
			for(int i = 0; i < groupInfos.size(); i++){
				// Keeps groups whose eduCatalog is 13, 15 or 16. Catalogs 13, 14 and 16 would keep
				// the first and third.
				if(groupInfos.get(i).getEduCatalog()==13 || groupInfos.get(i).getEduCatalog()==15 || 
						groupInfos.get(i).getEduCatalog()==16){
					groupInfos2.add(groupInfos.get(i));
				}
			}
		}
		GlobalUtil.instance().setGroupInfos(groupInfos);
	}
	
	public static GlobalData instance() {
		// The object is created lazily on the first call; every later call returns that same
		// object.
		if (m_this == null) {
			m_this = new GlobalData();
		}
		return m_this;
	}

	public int getGradesRank() {
		return gradesRank;
	}

	public void setGradesRank(int gradesRank) {
		this.gradesRank = gradesRank;
	}
	
	public int getMeal() {
		return meal;
	}

	public void setMeal(int meal) {
		this.meal = meal;
	}
	
	public int getBadgeRank() {
		return badgeRank;
	}

	public void setBadgeRank(int badgeRank) {
		this.badgeRank = badgeRank;
	}
	
	public String getSchoolId() {
		return schoolId;
	}
	
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
		// Mirrored into GlobalUtil so both holders report the same school id.
		GlobalUtil.instance().setSchoolId(schoolId);
	}
	
	public String getSchoolName() {
		return schoolName;
	}
	
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	
	
    public void setNormalRanges(double[] doubles) {
        mNormalRanges = doubles;
    }
    public double[] getNormalRanges() {
        return mNormalRanges;
    }
    
    public void setReportedType(int type) {
    	mReportedTyp = type;
    }
    
    public int getReportedType() {
    	return mReportedTyp;
    }
    
    private Map<Integer,List<StudentDiseaseBean>> mAllStudentDataList;
    
    public void setAllClassStudentDiseaseData(Map<Integer,List<StudentDiseaseBean>> data){
    	mAllStudentDataList = data;
    }
    
    public Map<Integer,List<StudentDiseaseBean>> getAllClassStudentDiseaseData(){
    	return mAllStudentDataList;
    }
    
	public int getSlarmBell() {
		return mSlarmBellType;
	}

	public void setSlarmBell(int type) {
		mSlarmBellType = type;
	}
    
	public void setParentAddStudent(int parentAddStudent) {
		mParentAddStudent = parentAddStudent;
	}

	public int getParentAddStudent() {
		return mParentAddStudent;
	}
	
	public int getParentIssue(){
		return mParentIssue;
	}
	
	public void setParentIssue(int parentIssue){
		mParentIssue = parentIssue;
	}
	
	/**
	 * Replaced as a whole by setTeachGroupInfos, so callers share whatever list they pass in.
	 */
	private List<GroupInfo> teachGroupInfos = new ArrayList<GroupInfo>();
	public void setTeachGroupInfos(List<GroupInfo> infos) {
		teachGroupInfos = infos;
	}
	
	public List<GroupInfo> getTeachGroupInfos() {
		return teachGroupInfos;
	}
	
	public void setAllGroupInfos(List<GroupInfo> infos) {
		allGroupInfos = infos;
	}
	
	public List<GroupInfo> getAllGroupInfos() {
		return allGroupInfos;
	}
	
	public void setAuthenUser(AuthenobjBean obj){
		mAuthenDataObj = obj;
	}
	
	public AuthenobjBean getAuthenUser(){
		return mAuthenDataObj;
	}
	
	public void setTimetableShowTeacherName(int show){
		mTimetableShowTeacherName = show;
	}
	
	public int getTimetableShowTeacherName(){
		return mTimetableShowTeacherName;
	}
	
	public void setStudentSelectCount(int count){
		mStudentSelectCount = count;
	}
	
	public int getStudentSelectCount(){
		return mStudentSelectCount;
	}
	
	public void setVideoSchoolPublish(int count){
		mVideoSchoolPublish = count;
	}
	
	public int getVideoSchoolPublish(){
		return mVideoSchoolPublish;
	}
	
	public void setClassExamBeans(ArrayList<ClassExamBean> classExamBeans){
		mClassExamBeans = classExamBeans;
	}

	public  ArrayList<ClassExamBean> getClassExamBeans(){
		return mClassExamBeans;
	}
	
	public void setIssueType(int type){
		mIssueType = type;
	}
	
	public int getIssueType(){
		return mIssueType;
	}
	
	public void setTermDate(String[] data){
		termDate = data;
	}
	
	public String[] getTermDate(){
		return termDate;
	}
	
	public void setSchoolConfig(SchoolConfigBean beans){
		mSchoolConfigBean = beans;
	}
	
	public SchoolConfigBean getSchoolConfig(){
		return mSchoolConfigBean;
	}
	
	
	public void setAddStudentTag(int addTag){
		addStudent = addTag;
	}
	
	public int getAddStudentTag(){
		return addStudent;
	}
	
	public void setStudentDatas(ArrayList<StudentBean> studentDatas) {
		this.studentDatas = studentDatas;
	}
	
	public ArrayList<StudentBean> getStudentDatas(){
		return studentDatas;
	}
	
	public int getBadgeStatistic(){
		return badgeStatistic;
	}
	
	public void setBadgeStatistic(int badgeStatisticTag){
		badgeStatistic = badgeStatisticTag;
	}
	
	/**
	 * Returns the isBlePermissio flag, false until setPermissionData is called.
	 */
	public boolean getPermissionData(){
		return isBlePermissio;
	}
	
	public void setPermissionData(boolean badgeStatisticTag){
		isBlePermissio = badgeStatisticTag;
	}
}
