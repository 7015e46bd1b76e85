/*
 * Shows a classroom-inspection evaluation for one class lesson and, when userType is 1, lets the
 * user fill it in and submit it. initView wires the views for the mode and calls initData, which
 * starts one of three loads: an existing record, a new record (scheduled teacher first, then the
 * scoring scheme), or a read-only view for userType 2. Each load sets mEvaluatebean and points
 * inspectClassSchemeDatas at that bean's item list, so the adapter callbacks in
 * mediaItemOnClickListener edit the same beans that submitData and modifyData later read. Photos
 * and videos picked through onActivityResult are uploaded, and their ids are added to the item at
 * mItemPosition. Submitting builds a GET query from this shared state and finishes with RESULT_OK
 * when the request succeeds.
 */
package com.evtator.smartcampus.classInspection;

import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.util.CompressVideoUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.NewMediaSelectActivity;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.campusrelease.CampusReleaseSelectTeacherActicity;
import com.evtator.smartcampus.classInspection.data.ClassInspectionRecord;
import com.evtator.smartcampus.flower.CommonFileBean;
import com.evtator.smartcampus.flower.UploadFileBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.GlobalUserInfo;
import com.evtator.smartcampus.utils.FileUtils;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.utils.VideoUploadUtil;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.smartcampus.view.VideoAndPicPreviewActivity;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectClassEvaluateActivity extends CustomTitleActivity{
    private static String TAG = "InspectClassEvaluateActivity";
    /**
     * Key of the int extra that selects the mode. onCreate uses 2, the read-only branch, when the
     * extra is missing; only 1 and 2 have branches anywhere in this class.
     */
    public static String UESR_TYPE = "uesr_type";
    /**
     * Key of the record id extra. For userType 1 a value above 0 opens that record for editing,
     * and the default 0 starts a new one.
     */
    public static String INSPECT_RECORD_ID = "inspect_record_id";
    public static String SUBJECT_NAME = "subject_name";
    public static String LESSON_DATE = "lesson_date";
    public static String LESSON_DESC = "lesson_desc";
    /**
     * Key of the weekday extra, an int that setWeek maps from 1 to 7 onto the weekday text shown
     * in the header.
     */
    public static String WEEK = "week";
    public static String CLASS_NAME = "class_name";
    public static String CLASS_ID = "class_id";
    /**
     * Key of the lesson number extra, read with a default of -1 and sent as the lesson parameter
     * when a new record is added.
     */
    public static String LESSON = "lesson";

    /**
     * Mode flag. 1 enables editing and submitting; 2 shows the saved score read-only. Any other
     * value binds the views but loads nothing and leaves the title back button unset.
     */
    private int userType;
    private TextView teacherScore;
    private TextView classDescribe;
    private RecyclerView recyclerView;
    private InspectClassEvaluateRvAdapter mAdapter;
    private RelativeLayout courseRl;
    /**
     * Replaced on every load by mEvaluatebean.inspectClassSchemeList, the same list object, so
     * score, option, remark and file edits made here are what the submit methods send.
     */
    private List<InspectClassSchemeBean> inspectClassSchemeDatas = new ArrayList<>();
    /**
     * Stays null until a load succeeds; submitData and modifyData return without sending anything
     * while it is null.
     */
    private InspectClassEvaluateBean mEvaluatebean;
    private String dateStr = "";
    private String weekStr = "";
    private String className;
    private int classIdStr;
    private String lessonName;
    private int lessonStr;
    /**
     * Id of the record to show; it also becomes inspectrecordId when modifyData is called without
     * a looked-up record.
     */
    private int inspectRecordId;
    private ImageView teacherIconImg;
    private TextView schoolingCourseName;
    private TextView schoolingTeacherName;
    /**
     * Set only on the new-record path by getTeacherInfo, from the scheduled lesson; it supplies
     * the default teaching and timetable teacher ids and the scheduled subject name.
     */
    private InspectClassTeacherBean teacherBean;
    private RelativeLayout rvRl;
    private TextView lackCourseBtn;
    /**
     * When true the scoring list is hidden, absentclass=1 is sent, and the per-item parameters and
     * their evidence checks are skipped on submit.
     */
    private boolean isLackCourseStatus;
    private CommonSimpleDialog popDialog;
    private TextView timetableTeacherTv;
    private TextView timetableCourse;
    /**
     * Stays true unless initData finds a record id, and it chooses the submit path: a lookup
     * through getClassTourInfo, or modifyData(null) for the opened record.
     */
    private boolean isAddType = true;
    /**
     * Read once when the activity object is created; getClassTourInfo sends 2 for it and 1
     * otherwise.
     */
    private boolean isManager = InfoReleaseApplication.authenobjData.isInspectorClassManager;
    private String subjectStr;
    private TextView hintTv;
    /**
     * 0 until a teacher is picked with request 4 while teacherBean exists; a value above 0
     * replaces teacherBean's id as the teaching teacher in submitData and in modifyData with a
     * record.
     */
    private int selTeachersId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
        // it when the keyboard later appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_inspect_class_evaluate_layout);
        userType = getIntent().getIntExtra(UESR_TYPE,2);
        //inspect_record_id
        inspectRecordId = getIntent().getIntExtra(INSPECT_RECORD_ID,0);
        subjectStr = getIntent().getStringExtra(SUBJECT_NAME);
        dateStr = getIntent().getStringExtra(LESSON_DATE);
        int week = getIntent().getIntExtra(WEEK,0);
        // weekStr must be filled before initView builds the header text from it.
        setWeek(week);
        className = getIntent().getStringExtra(CLASS_NAME);
        classIdStr = getIntent().getIntExtra(CLASS_ID,0);
        // -1 marks a missing lesson extra; the value is passed unchanged to the teacher, lookup
        // and add requests.
        lessonStr = getIntent().getIntExtra(LESSON,-1);
        lessonName = getIntent().getStringExtra(LESSON_DESC);
        Log.e(TAG,"\n userType=" + userType
                + "\n inspectRecordId=" + inspectRecordId
                + "\n dateStr=" + dateStr
                + "\n weekStr=" + week
                + "\n className=" + className
                + "\n classIdStr=" + classIdStr
                + "\n lessonStr=" + lessonStr);
        // initView runs only after every extra is read, because both the header text and the
        // choice of load in initData depend on these fields.
        initView();
    }

    private void initView(){
        initTitleBar(className);
        setMoveBackEnable(false);

        // Only the editing mode gets a submit button in the title. isAddType is read when the
        // button is clicked, after initData has set it, not when the listener is created.
        if(userType == 1){
            setTitleNextBtnClickListener("提交", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAddType){
                        getClassTourInfo();
                    }else{
                        modifyData(null);
                    }
                }
            });
        }
        recyclerView = (RecyclerView) findViewById(R.id.common_recycler_view);
        // Layout manager for the scoring list; the adapter is attached later, once a load returns
        // the items.
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);

        classDescribe = (TextView) findViewById(R.id.tour_class_describe);
        String dateString = "";
        // dateToMD2 is applied only to a date that contains "-". Otherwise the header starts with
        // an empty date, for example "，<weekday>，<lesson>巡堂评价".
        if(dateStr != null && dateStr.contains("-"))
            dateString = TimeUtils.dateToMD2(dateStr);
        classDescribe.setText(dateString + "，" + weekStr + "，" + lessonName + "巡堂评价");
        courseRl = (RelativeLayout) findViewById(R.id.course_rl);
        teacherIconImg = (ImageView) findViewById(R.id.icon_img);
        schoolingCourseName = (TextView) findViewById(R.id.schooling_course_name);
        schoolingTeacherName = (TextView) findViewById(R.id.schooling_teacher_name);
        ImageView arrowImg = (ImageView) findViewById(R.id.arrow_img);
        ImageView arrowImg2 = (ImageView) findViewById(R.id.arrow_img_2);
        teacherScore = (TextView) findViewById(R.id.teacher_score);
        RelativeLayout teacherRl = (RelativeLayout) findViewById(R.id.schooling_teacher_rl);
        timetableTeacherTv = (TextView) findViewById(R.id.timetable_teacher);
        timetableCourse = (TextView) findViewById(R.id.timetable_course);
        lackCourseBtn = (TextView) findViewById(R.id.lack_course);
        // Each tap flips the absence flag and redraws the button, the list and the hint through
        // setLackCourseStatus; nothing is sent until submit.
        lackCourseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLackCourseStatus = !isLackCourseStatus;
                setLackCourseStatus(isLackCourseStatus);
            }
        });
        rvRl = (RelativeLayout) findViewById(R.id.rv_rl);

        // The hint view comes from a different resource class than the rest of this layout.
        hintTv = (TextView)findViewById(com.evtator.smartband.R.id.hint_tv);

        // Editing mode: shows both arrows, opens a single-choice teacher picker (request 4,
        // is_radio true) and a subject picker (request 5) seeded with the current course text,
        // asks for confirmation on back, and shows the absence button.
        if(userType == 1){
            arrowImg.setVisibility(View.VISIBLE);
            arrowImg2.setVisibility(View.VISIBLE);
            teacherRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InspectClassEvaluateActivity.this, CampusReleaseSelectTeacherActicity.class);
                    intent.putExtra("is_radio",true);
                    startActivityForResult(intent, 4);
                }
            });
            courseRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InspectClassEvaluateActivity.this, SubjectSelectActivity.class);
                    // Appending "" turns the displayed CharSequence into a String for the extra.
                    intent.putExtra(SUBJECT_NAME,schoolingCourseName.getText()+"");
                    startActivityForResult(intent, 5);
                }
            });
            setTitleBackBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPop();
                }
            });
            lackCourseBtn.setVisibility(View.VISIBLE);
        }else if(userType == 2){
            teacherScore.setVisibility(View.VISIBLE);
            setTitleBackBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            lackCourseBtn.setVisibility(View.GONE);
        }
        // Runs last so that every view the load callbacks write to is already bound.
        initData();
    }

    private void initData(){
        // For userType 1 a record id above 0 opens that record; otherwise a new record starts from
        // the scheduled teacher.
        if(userType == 1){
            //没有id，表示新增类型
            if(inspectRecordId > 0){
                isAddType = false;
                getInspectClassInfo(inspectRecordId);
            }else{
                // A new record starts as not absent; the call syncs the button, the list and the
                // hint with that flag.
                isLackCourseStatus = false;
                setLackCourseStatus(isLackCourseStatus);
                getTeacherInfo(dateStr, classIdStr, lessonStr);
            }
        }else if(userType == 2){
            getTeacherInspectClassInfo(inspectRecordId);
        }
    }

    /**
     * Starts the new-record load. The progress dialog shown here is hidden by
     * getInspectClassScheme, which both callbacks call, so it stays up across both requests and
     * the scheme loads even when the teacher request fails or returns null.
     */
    private void getTeacherInfo(String lessonDate, int classId, int lesson){
        String url = SmartCampusUrlUtils.getTeachingTeacherInfoUrl(lessonDate,classId,lesson);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // Called before the null check so that the scoring items load even without teacher
                // data.
                getInspectClassScheme();
                if(object == null){
                    return;
                }
                // Built from the "datas" object. The name check decides whether any teacher or
                // subject is shown, so a lesson with no scheduled teacher leaves those views as
                // laid out.
                teacherBean = new InspectClassTeacherBean(object.optJSONObject("datas"));
                if(teacherBean != null && teacherBean.name != null){
                    schoolingCourseName.setText(teacherBean.subjectname);
                    schoolingTeacherName.setText(teacherBean.name);
                    Map<String, String> paramMap = new HashMap<String,String>();
                    // The avatar URL is the teacher's imgurl with UrlUtils.md5sign of a map
                    // holding only sid appended.
                    paramMap.put("sid", ""+teacherBean.teachersid);
                    Glide.with(InspectClassEvaluateActivity.this).load(teacherBean.imgurl + UrlUtils.md5sign(paramMap)).
                            placeholder(com.evtator.smartband.R.drawable.default_student).into(teacherIconImg);
                }
            }

            @Override
            public void onError(String errorMessage) {
                getInspectClassScheme();
                ToastUtils.showLongToast(errorMessage);
            }
        });
    }

    /**
     * 获取巡堂评分项
     */
    private void getInspectClassScheme(){
        // Fetches the scoring items for the current school. It shows no dialog of its own and
        // relies on the one getTeacherInfo opened; hiding it on every outcome closes that dialog.
        String url = SmartCampusUrlUtils.getInspectClassSchemeUrl(GlobalData.instance().getSchoolId());
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                if(object == null){
                    hideProgressDialog();
                    return;
                }
                // Supplies mEvaluatebean.id, which submitData sends as inspectplanId, and the item
                // list the adapter and the listener share.
                mEvaluatebean = new InspectClassEvaluateBean(object.optJSONObject("datas"));
                inspectClassSchemeDatas = mEvaluatebean.inspectClassSchemeList;
                // The adapter gets the mode and the shared listener, so editable rows report
                // changes back into inspectClassSchemeDatas.
                mAdapter = new InspectClassEvaluateRvAdapter(InspectClassEvaluateActivity.this,inspectClassSchemeDatas, userType,mediaItemOnClickListener);
                recyclerView.setAdapter(mAdapter);
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showLongToast(errorMessage);
                hideProgressDialog();
            }
        });
    }

    /**
     * 获取老师巡堂评价信息
     * @param evaluateId
     */
    private void getInspectClassInfo(int evaluateId){
        // Loads a saved record for editing. It fills the teacher, the subject, the timetable
        // hints, the absence state and the score, then rebuilds the list from the record's items.
        String url = SmartCampusUrlUtils.getInspectClassInfoUrl(evaluateId);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                if(object == null){
                    hideProgressDialog();
                    return;
                }
                mEvaluatebean = new InspectClassEvaluateBean(object.optJSONObject("datas"));
                Glide.with(InspectClassEvaluateActivity.this).load(mEvaluatebean.imgurl).
                        placeholder(com.evtator.smartband.R.drawable.default_student).into(teacherIconImg);

                inspectClassSchemeDatas = mEvaluatebean.inspectClassSchemeList;

                schoolingTeacherName.setText(mEvaluatebean.teachingteachername);
                // The course shows actualsubject when it is non-empty and subjectname otherwise.
                // The timetable subject hint appears only when both are set and differ.
                if(mEvaluatebean.actualsubject != null && !mEvaluatebean.actualsubject.isEmpty()){
                    schoolingCourseName.setText(mEvaluatebean.actualsubject);

                    if(mEvaluatebean.subjectname != null && !mEvaluatebean.actualsubject.equals(mEvaluatebean.subjectname)){
                        setTimetableData(1,mEvaluatebean.subjectname);
                    }
                }else{
                    schoolingCourseName.setText(mEvaluatebean.subjectname);
                }
                // The timetable teacher hint appears only when a timetable teacher is recorded (id
                // above 0) and it differs from the teaching teacher.
                if(mEvaluatebean.timetableteacher > 0 && mEvaluatebean.timetableteacher != mEvaluatebean.teachingteacher){
                    setTimetableData(0,mEvaluatebean.timetableteachername);
                }

                // absentclass 1 means absent; any other value counts as present.
                isLackCourseStatus = mEvaluatebean.absentclass == 1? true:false;

                setLackCourseStatus(isLackCourseStatus);

                // Score text is "level(total分)" when a level is present, for example "A(85分)", and
                // the bare total otherwise. A bare "0" is not shown, so a record with no level and
                // a 0 total leaves the score view unchanged.
                String teacherScoreStr = "";
                if(mEvaluatebean.evaluationlevel != null && !mEvaluatebean.evaluationlevel.isEmpty()){
                    teacherScoreStr = mEvaluatebean.evaluationlevel + "(" + mEvaluatebean.totalscores + "分)";
                }else{
                    teacherScoreStr = "" + mEvaluatebean.totalscores;
                }
                if(!teacherScoreStr.equals("0"))
                    teacherScore.setText(teacherScoreStr);
                mAdapter = new InspectClassEvaluateRvAdapter(InspectClassEvaluateActivity.this,inspectClassSchemeDatas, userType,mediaItemOnClickListener);
                recyclerView.setAdapter(mAdapter);
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showLongToast(errorMessage);
                hideProgressDialog();
            }
        });
    }

    /**
     * 设置缺课状态
     * @param isLackCourse
     */
    private void setLackCourseStatus(boolean isLackCourse){
        // Absent: the button switches to its cancel style, the scoring list and the score are
        // hidden and the hint is shown. Present: the reverse. Both submit methods read the same
        // flag.
        if(isLackCourse){
            lackCourseBtn.setText("取消缺课");
            lackCourseBtn.setBackgroundResource(R.drawable.red_stroke_20);
            lackCourseBtn.setTextColor(getResources().getColor(R.color.honor_status_3));
            rvRl.setVisibility(View.GONE);
            hintTv.setVisibility(View.VISIBLE);

            teacherScore.setVisibility(View.GONE);
        }else{
            lackCourseBtn.setText("缺课");
            lackCourseBtn.setBackgroundResource(R.drawable.red_20_bg);
            lackCourseBtn.setTextColor(getResources().getColor(com.evtator.scanner.R.color.white));
            rvRl.setVisibility(View.VISIBLE);
            hintTv.setVisibility(View.GONE);
            teacherScore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 老师获取巡堂评价信息
     * @param evaluateId
     */
    private void getTeacherInspectClassInfo(int evaluateId){
        // Read-only load of a saved record. Unlike the editing load, it rewrites the header from
        // the record itself and shows absence in the score view instead of through the button.
        String url = SmartCampusUrlUtils.getInspectClassInfoUrl(evaluateId);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                if(object == null){
                    hideProgressDialog();
                    return;
                }
                mEvaluatebean = new InspectClassEvaluateBean(object.optJSONObject("datas"));

                Glide.with(InspectClassEvaluateActivity.this).load(mEvaluatebean.imgurl).
                        placeholder(com.evtator.smartband.R.drawable.default_student).into(teacherIconImg);

                schoolingTeacherName.setText(mEvaluatebean.teachingteachername);
                // An empty actualsubject, a null one or the literal text "null" falls back to
                // subjectname.
                if(mEvaluatebean.actualsubject != null && !mEvaluatebean.actualsubject.isEmpty() && !mEvaluatebean.actualsubject.equals("null")){
                    schoolingCourseName.setText(mEvaluatebean.actualsubject);
                }else
                    schoolingCourseName.setText(mEvaluatebean.subjectname);
                // Both timetable hints appear together, and only when the timetable teacher
                // differs from the teaching teacher; the subject hint does not depend on the
                // subjects.
                if(mEvaluatebean.timetableteacher > 0 && mEvaluatebean.timetableteacher != mEvaluatebean.teachingteacher){
                    setTimetableData(0,mEvaluatebean.timetableteachername);
                    setTimetableData(1,mEvaluatebean.subjectname);
                }
                String teacherScoreStr = "";
                if(mEvaluatebean.evaluationlevel != null && !mEvaluatebean.evaluationlevel.isEmpty()){
                    teacherScoreStr = mEvaluatebean.evaluationlevel + "(" + mEvaluatebean.totalscores + "分)";
                }else{
                    teacherScoreStr = "" + mEvaluatebean.totalscores;
                }

                // The absence flag is set here, but setLackCourseStatus is not called. The score
                // view shows the absence text in red and the list is swapped for a fixed hint,
                // while the absence button stays as initView hid it.
                if(mEvaluatebean.absentclass == 1){
                    isLackCourseStatus = true;

                    teacherScore.setTextColor(getResources().getColor(R.color.honor_status_3));
                    teacherScore.setText("缺课");

                    rvRl.setVisibility(View.GONE);
                    hintTv.setVisibility(View.VISIBLE);
                    hintTv.setText("缺课状态无评比打分！");
                }else{
                    teacherScore.setText(teacherScoreStr);
                }
                //导航栏上的评价日期
                String evaluateDate = "";
                // The header is rebuilt from the record's lessonday, and the weekday is computed
                // by TimeUtils.getWeek with pattern yyyy-MM-dd. This replaces the text initView
                // built from the extras.
                if(mEvaluatebean.lessonday != null && mEvaluatebean.lessonday.contains("-") )
                    evaluateDate = TimeUtils.dateToMD2(mEvaluatebean.lessonday);
                classDescribe.setText(evaluateDate + "，" + TimeUtils.getWeek(mEvaluatebean.lessonday, "yyyy-MM-dd") + "，" + mEvaluatebean.lessonname + "巡堂评价");
                inspectClassSchemeDatas = mEvaluatebean.inspectClassSchemeList;
                mAdapter = new InspectClassEvaluateRvAdapter(InspectClassEvaluateActivity.this,inspectClassSchemeDatas, userType,mediaItemOnClickListener);
                recyclerView.setAdapter(mAdapter);
                hideProgressDialog();
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showLongToast(errorMessage);
                hideProgressDialog();
            }
        });
    }

    /**
     * type 0 fills the timetable teacher hint and type 1 the timetable course hint, both as "(课表:
     * name)"; other values change nothing.
     */
    private void setTimetableData(int type,String name){
        if(type == 0){
            timetableTeacherTv.setText("(课表: " + name + ")");
            timetableTeacherTv.setVisibility(View.VISIBLE);
        }else if(type == 1){
            timetableCourse.setText("(课表: " + name + ")");
            timetableCourse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before adding a record, looks for one already stored for this date, user sid, school,
     * lesson, class and role value. If any is returned, the first is modified; if none comes back
     * or the request fails, a new record is added.
     */
    private void getClassTourInfo(){
        String url = SmartCampusUrlUtils.getInspectionClassRecordUrl(dateStr, GlobalUserInfo.instance.getSid(),
                GlobalData.instance().getSchoolId(), lessonStr, classIdStr, isManager? 2 : 1);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {
                List<ClassInspectionRecord> inspectionRecords = new ArrayList<>();
                if (object != null) {
                    JSONArray objectArray = object.optJSONArray("datas");
                    // The loop condition also guards against a missing "datas" array, and null
                    // entries are skipped, so a malformed response leads to submitData.
                    for (int i = 0; objectArray != null && i < objectArray.length(); i++) {
                        JSONObject item = objectArray.optJSONObject(i);
                        if (item != null) {
                            inspectionRecords.add(new ClassInspectionRecord(item));
                        }
                    }
                }
                //如果有数据，调用修改接口
                if(inspectionRecords.size() > 0){
                    ClassInspectionRecord classInspectionRecord = inspectionRecords.get(0);
                    modifyData(classInspectionRecord);
                }else{
                    submitData();
                }
            }

            @Override
            public void onError(String errorMessage) {
                submitData();
            }
        });
    }

    private void submitData(){
        showProgressDialog();
        // The dialog is shown first and hidden again on every early return, so no path leaves it
        // open.
        if(mEvaluatebean == null){
            hideProgressDialog();
            return;
        }
        String params = "";
        // inspectplanId comes from the scheme loaded by getInspectClassScheme; the lesson keys
        // identify the new record.
        String id = "&inspectplanId=" + mEvaluatebean.id;
        String date = "&lessonday=" + dateStr;
        String classParam = "&classId=" + classIdStr;
        String lesson = "&lesson=" + lessonStr;
        if(isLackCourseStatus){
            params+= "&absentclass=1";
        }
        String teacher = "";
        String timetableTeacher = "";
        // Teacher choice order: a picked teacher, then the scheduled teacher, otherwise a toast
        // and stop. timetableteacher is always the scheduled teacher, and a picked id can be set
        // only when teacherBean exists (see request 4), so it is available in both branches.
        if(selTeachersId > 0){
            teacher = "&teachingteacher=" + selTeachersId;
            timetableTeacher = "&timetableteacher=" + teacherBean.teachersid;
        }else if(teacherBean != null && teacherBean.teachersid > 0){
            teacher = "&teachingteacher=" + teacherBean.teachersid;
            timetableTeacher = "&timetableteacher=" + teacherBean.teachersid;
        }else{
            ToastUtils.showLongToast("当前班级节次未获取到课表老师和科目信息，请选择授课老师");
            hideProgressDialog();
            return;
        }

        //手动选择和修改的科目
        mEvaluatebean.actualsubject = schoolingCourseName.getText() + "";

        //课表科目
        if(teacherBean.subjectname == null || teacherBean.subjectname.isEmpty())
            teacherBean.subjectname = mEvaluatebean.actualsubject;
        // When the schedule has no subject, the actual subject is written into teacherBean first,
        // so subjectname and actualsubject carry the same value.
        String subjectname = "&subjectname=" + teacherBean.subjectname;

        //说明科目不为空
        if(mEvaluatebean.actualsubject.isEmpty()){
            // An empty course view stops the submit with a toast; this check runs after
            // subjectname has already been built.
            ToastUtils.showLongToast("请选择科目");
            hideProgressDialog();
            return;
        }
        String actualsubject = "&actualsubject=" + mEvaluatebean.actualsubject;
        String checkperson = "&checkperson=" + GlobalUserInfo.instance.getSid();
        // The query string starts with "?app=smartcampus" and is appended to the add endpoint
        // below, so every later part must start with "&".
        String url = "";
        url+= "?app=smartcampus";
        url+= id;
        url+= date;
        url+= classParam;
        url+= lesson;
        url+= subjectname;
        url+= teacher;
        url+= timetableTeacher;
        url+= checkperson;
        url+= actualsubject;
        url+= params;

        Log.e(TAG,"提交数据：\n "+ id + "\n  " + date
                + "\n  " + classParam + "\n  " + lesson + "\n  " + subjectname + "\n  " + teacher
                + "\n  " + timetableTeacher + "\n  " + actualsubject + "\n  " + params
                + "\n  " + checkperson);
        String itemIds = "";
        String types = "";
        String chooses = "";
        String remarks = "";
        String fileIds = "";
        String filetypes = "";
        // Evidence rules per item: evidenceway 2 always needs at least one file; evidenceway 3
        // needs one only when the choice differs from the default (score against initScore for
        // type 1, detail id against defultSelId for type 2). For example, a type 1 item with
        // initScore 5 and score 3 and no files stops with a toast naming item i+1. Other
        // evidenceway values need no file.
        if(!isLackCourseStatus){
            for(int i = 0;i < mEvaluatebean.inspectClassSchemeList.size();i++) {
                if (mEvaluatebean.inspectClassSchemeList.get(i).evidenceway == 2) {
                    if (mEvaluatebean.inspectClassSchemeList.get(i).fileBeans == null || mEvaluatebean.inspectClassSchemeList.get(i).fileBeans.size() == 0) {
                        ToastUtils.showLongToastSafe("第" + (i + 1) + "项必须提交照片或视频留证");
                        hideProgressDialog();
                        return;
                    }
                } else if (mEvaluatebean.inspectClassSchemeList.get(i).evidenceway == 3) {
                    //说明打分的时候可以选择地方，通过init_score和score比较，不一样时有需要判断评价内容的类型
                    if (mEvaluatebean.inspectClassSchemeList.get(i).type == 1) {
                        if (mEvaluatebean.inspectClassSchemeList.get(i).initScore != mEvaluatebean.inspectClassSchemeList.get(i).score) {
                            if (mEvaluatebean.inspectClassSchemeList.get(i).fileBeans == null || mEvaluatebean.inspectClassSchemeList.get(i).fileBeans.size() == 0) {
                                ToastUtils.showLongToastSafe("第" + (i + 1) + "项打分非默认分，必须提交照片或视频留证");
                                hideProgressDialog();
                                return;
                            }
                        }
                    } else if (mEvaluatebean.inspectClassSchemeList.get(i).type == 2) {
                        if (mEvaluatebean.inspectClassSchemeList.get(i).inspectplanItemDetailId != mEvaluatebean.inspectClassSchemeList.get(i).defultSelId) {
                            if (mEvaluatebean.inspectClassSchemeList.get(i).fileBeans == null || mEvaluatebean.inspectClassSchemeList.get(i).fileBeans.size() == 0) {
                                ToastUtils.showLongToastSafe("第" + (i + 1) + "项选择非默认项，必须提交照片或视频留证");
                                hideProgressDialog();
                                return;
                            }
                        }
                    }
                }
                // Each item adds one itemIds, types, remarks, fileIds and filetypes entry in list
                // order, so the repeated parameters line up by position. chooses gets the score
                // for type 1 and the detail id for type 2; other types add no chooses entry.
                itemIds += "&itemIds=" + mEvaluatebean.inspectClassSchemeList.get(i).inspectplanItemId;
                types += "&types=" + mEvaluatebean.inspectClassSchemeList.get(i).type;
                if (mEvaluatebean.inspectClassSchemeList.get(i).type == 1) {
                    chooses += "&chooses=" + mEvaluatebean.inspectClassSchemeList.get(i).score;
                } else if (mEvaluatebean.inspectClassSchemeList.get(i).type == 2) {
                    chooses += "&chooses=" + mEvaluatebean.inspectClassSchemeList.get(i).inspectplanItemDetailId;
                }
                remarks += "&remarks=" + mEvaluatebean.inspectClassSchemeList.get(i).remark;
                // Files are comma-joined within an item, and an item with no files still adds an
                // empty fileIds entry and an empty filetypes entry.
                fileIds += "&fileIds=" + getFileIdParams(mEvaluatebean.inspectClassSchemeList.get(i).fileBeans);
                filetypes += "&filetypes=" + getFileTypeParams(mEvaluatebean.inspectClassSchemeList.get(i).fileBeans);
            }
            url += itemIds;
            url += types;
            url += chooses;
            url += remarks;
            url += fileIds;
            url += filetypes;
            Log.e(TAG,"评比项数据：\n" + itemIds + "\n" + types + "\n" + chooses + "\n" + remarks + "\n" + fileIds + "\n" + filetypes);
        }

        String newUrl = SmartCampusUrlUtils.getAddInspectClassUrl() + url;
        // The string from UrlUtils.getEncodeParamStr for the remarks key is appended after an "&"
        // as the final parameter.
        String encodUrl = "&"+UrlUtils.getEncodeParamStr("remarks");
        newUrl+=encodUrl;
        Net.instance().getJson(newUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {

                // The response body is not inspected: any success callback counts as saved,
                // returns RESULT_OK and closes the screen.
                ToastUtils.showShortToast("提交成功");
                hideProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showLongToast(errorMessage);
                hideProgressDialog();
            }
        });
    }

    /**
     * With a null record it updates the record opened by id, and the teacher comes from
     * mEvaluatebean.teachingteacher, which request 4 updates. With a record from getClassTourInfo
     * it uses that record's rid and the same teacher order as submitData.
     */
    private void modifyData(ClassInspectionRecord classInspectionRecord){
        showProgressDialog();
        if(mEvaluatebean == null){
            hideProgressDialog();
            return;
        }
        String params = "";
        if(isLackCourseStatus){
            // Only the absent case adds a flag; a present submit sends no absentclass parameter.
            params+= "&absentclass=1";
        }
        String teacher = "";
        String id = "";
        if(classInspectionRecord == null){
            id = "&inspectrecordId=" + inspectRecordId;
            teacher = "&teachingteacher=" + mEvaluatebean.teachingteacher;
        }else{
            id = "&inspectrecordId=" + classInspectionRecord.getRid();
            if(selTeachersId > 0){
                teacher = "&teachingteacher=" + selTeachersId;
            }else if(teacherBean != null && teacherBean.teachersid > 0){
                teacher = "&teachingteacher=" + teacherBean.teachersid;
            }else{
                ToastUtils.showLongToast("当前班级节次未获取到课表老师和科目信息，请选择授课老师");
                hideProgressDialog();
                return;
            }
        }

        //手动选择和修改的科目
        mEvaluatebean.actualsubject = schoolingCourseName.getText() + "";

        //说明科目不为空
        if(mEvaluatebean.actualsubject.isEmpty()){
            ToastUtils.showLongToast("请选择科目");
            hideProgressDialog();
            return;
        }

        // The update sends actualsubject but no subjectname, date, class or lesson; the record id
        // identifies what is changed.
        String subjectname = "&actualsubject=" + mEvaluatebean.actualsubject;
        String checkperson = "&checkperson=" + GlobalUserInfo.instance.getSid();
        String url = "";
        url+= "?app=smartcampus";
        url+= id;
        url+= teacher;
        url+= checkperson;
        url+= subjectname;
        url+= params;

        Log.e(TAG,"提交数据：\n " + id
                + "\n  " + teacher + "\n  " + subjectname + "\n  " + params
                + "\n  " + checkperson);
        String itemIds = "";
        String types = "";
        String chooses = "";
        String remarks = "";
        String fileIds = "";
        String filetypes = "";
        //如果为false的话，需要判断评价项
        if(!isLackCourseStatus){
            // Same per-item evidence checks and positional parameter lists as submitData, skipped
            // entirely when the lesson is marked absent.
            for(int i = 0;i < mEvaluatebean.inspectClassSchemeList.size();i++) {
                //一定需要图片或者视频留证的类型
                if (mEvaluatebean.inspectClassSchemeList.get(i).evidenceway == 2) {
                    // evidenceway 2 needs at least one photo or video for the item no matter what
                    // was chosen.
                    if (mEvaluatebean.inspectClassSchemeList.get(i).fileBeans == null || mEvaluatebean.inspectClassSchemeList.get(i).fileBeans.size() == 0) {
                        ToastUtils.showLongToastSafe("第" + (i + 1) + "项必须提交照片或视频留证");
                        hideProgressDialog();
                        return;
                    }
                } else if (mEvaluatebean.inspectClassSchemeList.get(i).evidenceway == 3) {
                    //说明打分的时候可以选择地方，通过init_score和score比较，不一样时有需要判断评价内容的类型
                    if (mEvaluatebean.inspectClassSchemeList.get(i).type == 1) {
                        if (mEvaluatebean.inspectClassSchemeList.get(i).initScore != mEvaluatebean.inspectClassSchemeList.get(i).score) {
                            if (mEvaluatebean.inspectClassSchemeList.get(i).fileBeans == null || mEvaluatebean.inspectClassSchemeList.get(i).fileBeans.size() == 0) {
                                ToastUtils.showLongToastSafe("第" + (i + 1) + "项打分非默认分，必须提交照片或视频留证");
                                hideProgressDialog();
                                return;
                            }
                        }
                    } else if (mEvaluatebean.inspectClassSchemeList.get(i).type == 2) {
                        //与默认选项比较
                        Log.e("run", mEvaluatebean.inspectClassSchemeList.get(i).inspectplanItemDetailId + "---" + mEvaluatebean.inspectClassSchemeList.get(i).defultSelId);
                        // A type 2 item whose picked detail id differs from defultSelId needs
                        // evidence; onSel is what changes inspectplanItemDetailId.
                        if ((mEvaluatebean.inspectClassSchemeList.get(i).inspectplanItemDetailId != mEvaluatebean.inspectClassSchemeList.get(i).defultSelId)) {
                            if (mEvaluatebean.inspectClassSchemeList.get(i).fileBeans == null || mEvaluatebean.inspectClassSchemeList.get(i).fileBeans.size() == 0) {
                                ToastUtils.showLongToastSafe("第" + (i + 1) + "项选择非默认项，必须提交照片或视频留证");
                                hideProgressDialog();
                                return;
                            }
                        }
                    }
                }
                itemIds += "&itemIds=" + mEvaluatebean.inspectClassSchemeList.get(i).inspectplanItemId;
                types += "&types=" + mEvaluatebean.inspectClassSchemeList.get(i).type;
                if (mEvaluatebean.inspectClassSchemeList.get(i).type == 1) {
                    chooses += "&chooses=" + mEvaluatebean.inspectClassSchemeList.get(i).score;
                } else if (mEvaluatebean.inspectClassSchemeList.get(i).type == 2) {
                    chooses += "&chooses=" + mEvaluatebean.inspectClassSchemeList.get(i).inspectplanItemDetailId;
                }
                remarks += "&remarks=" + mEvaluatebean.inspectClassSchemeList.get(i).remark;
                fileIds += "&fileIds=" + getFileIdParams(mEvaluatebean.inspectClassSchemeList.get(i).fileBeans);
                filetypes += "&filetypes=" + getFileTypeParams(mEvaluatebean.inspectClassSchemeList.get(i).fileBeans);
            }
            url += itemIds;
            url += types;
            url += chooses;
            url += remarks;
            url += fileIds;
            url += filetypes;
            Log.e(TAG,"评比项数据：\n" + itemIds + "\n" + types + "\n" + chooses + "\n" + remarks + "\n" + fileIds + "\n" + filetypes);
        }

        // Same success handling as submitData: toast, RESULT_OK, finish.
        String newUrl = SmartCampusUrlUtils.getModifyInspectClassUrl() + url;
        String encodUrl = "&"+UrlUtils.getEncodeParamStr("remarks");
        newUrl+=encodUrl;
        Net.instance().getJson(newUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject object) {

                ToastUtils.showShortToast("提交成功");
                hideProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                ToastUtils.showLongToast(errorMessage);
                hideProgressDialog();
            }
        });
    }

    /**
     * Comma-joins one code per file: 1 for fileType 1 and 2 for any other value, so videos stored
     * with fileType 3 are sent as 2. For example, an image then a video gives "1,2"; null or an
     * empty list gives "".
     */
    private String getFileTypeParams(ArrayList<UploadFileBean> fileBeans){
        String fileTypeStr = "";
        if(fileBeans == null){
            return fileTypeStr;
        }
        for(int j = 0;j < fileBeans.size();j++){
            if(j == 0){
                if(fileBeans.get(j).fileType == 1)
                    fileTypeStr += "1";
                else
                    fileTypeStr += "2";
            }else{
                if(fileBeans.get(j).fileType == 1)
                    fileTypeStr += ",1";
                else
                    fileTypeStr += ",2";
            }
        }
        return fileTypeStr;
    }

    /**
     * Comma-joins the file ids in list order, for example ids 11 and 12 give "11,12"; null or an
     * empty list gives "".
     */
    private String getFileIdParams(ArrayList<UploadFileBean> fileBeans){
        String fileIdStr = "";
        if(fileBeans == null){
            return fileIdStr;
        }
        for(int j = 0;j < fileBeans.size();j++){
            if(j == 0){
                fileIdStr += fileBeans.get(j).fileId;
            }else{
                fileIdStr += "," + fileBeans.get(j).fileId;
            }
        }
        return fileIdStr;
    }

    /**
     * Index of the item whose media action ran last. onActivityResult adds uploaded files to this
     * item, so it must still point to the same row when the picker returns.
     */
    private int mItemPosition;
    /**
     * Receives the row events from the adapter and writes them straight into
     * inspectClassSchemeDatas, the list the submit methods read.
     */
    private MediaItemOnClickListener mediaItemOnClickListener = new MediaItemOnClickListener() {
        @Override
        public void playImg(int index,int mPosition) {
            mItemPosition = index;
            // Returns early when the current activity's local class name is the preview activity's
            // name, so a second preview is not started on top of one already open.
            if("com.evtator.smartcampus.view.VideoAndPicPreviewActivity".equals(SmartCampusApplication.currentActivity().getLocalClassName())) {
                return;
            }
            ArrayList<CommonFileBean> commonFileBeans = new ArrayList<CommonFileBean>();
            for (int i = 0; i < inspectClassSchemeDatas.get(mItemPosition).fileBeans.size(); i++) {
                // Every file of the item is wrapped with a second argument of 0. The preview uses
                // request 3, whose result onActivityResult ignores, and mPosition selects the file
                // it shows first.
                commonFileBeans.add(new CommonFileBean(inspectClassSchemeDatas.get(mItemPosition).fileBeans.get(i), 0));
            }
            Intent intent = new Intent(InspectClassEvaluateActivity.this, VideoAndPicPreviewActivity.class);
            intent.putExtra("CommonFileBeans", commonFileBeans);
            intent.putExtra("mPosition", mPosition);
            intent.putExtra("is_edit","preview");
            InspectClassEvaluateActivity.this.startActivityForResult(intent, 3);
        }

        @Override
        public void addImg(int index, int mPosition) {
            mItemPosition = index;
            // Each item holds at most 3 files. The picker is told how many the item already has;
            // at 3 files a toast is shown instead.
            if(inspectClassSchemeDatas.get(mItemPosition).fileBeans.size() < 3){
                Intent intent = new Intent(InspectClassEvaluateActivity.this, PictureAddActivity.class);
                intent.putExtra("img_count",inspectClassSchemeDatas.get(mItemPosition).fileBeans.size());
                intent.putExtra("fileType", 19);
                InspectClassEvaluateActivity.this.startActivityForResult(intent, 1);
            }else{
                ToastUtils.showShortToast("最多只能上传3个文件");
            }
        }

        @Override
        public void addVideo(int index, int mPosition) {
            mItemPosition = index;
            if(inspectClassSchemeDatas.get(mItemPosition).fileBeans.size() < 3){
                Intent intent = new Intent(InspectClassEvaluateActivity.this,NewMediaSelectActivity.class);
                // Video selection is capped at the remaining room: an item with 1 file allows up
                // to 2 videos.
                intent.putExtra("max_count",3 - inspectClassSchemeDatas.get(mItemPosition).fileBeans.size());
                intent.putExtra("select_file_type", 2);
                InspectClassEvaluateActivity.this.startActivityForResult(intent, 2);
            }else{
                ToastUtils.showShortToast("最多只能上传3个文件");
            }
        }

        @Override
        public void playVideo(int index,int mPosition) {
            mItemPosition = index;
            if("com.evtator.smartcampus.view.VideoAndPicPreviewActivity".equals(SmartCampusApplication.currentActivity().getLocalClassName())) {
                return;
            }
            ArrayList<CommonFileBean> commonFileBeans = new ArrayList<CommonFileBean>();
            for (int i = 0; i < inspectClassSchemeDatas.get(mItemPosition).fileBeans.size(); i++) {
                commonFileBeans.add(new CommonFileBean(inspectClassSchemeDatas.get(mItemPosition).fileBeans.get(i), 0));
            }
            Intent intent = new Intent(InspectClassEvaluateActivity.this, VideoAndPicPreviewActivity.class);
            intent.putExtra("CommonFileBeans", commonFileBeans);
            intent.putExtra("mPosition", mPosition);
            intent.putExtra("is_edit","preview");
            InspectClassEvaluateActivity.this.startActivityForResult(intent, 3);
        }

        @Override
        public void delClick(int index,int mPosition) {
            mItemPosition = index;
            // Removes the file at mPosition within the item's list; this method does not refresh
            // the adapter.
            inspectClassSchemeDatas.get(mItemPosition).fileBeans.remove(mPosition);
        }

        @Override
        public void onScore(int position,int score) {
            Log.e(TAG,position + " :onScore==" + score);
            // Stores the score for the item; on submit it is sent for type 1 and compared with
            // initScore for evidence.
            inspectClassSchemeDatas.get(position).score = score;
        }

        @Override
        public void onSel(int position, int detailPosition) {
            Log.e(TAG,position + " :onSel==" + detailPosition);
            // Stores the picked option's id and marks exactly that option selected. The id is what
            // type 2 sends as chooses and compares with defultSelId.
            inspectClassSchemeDatas.get(position).inspectplanItemDetailId = inspectClassSchemeDatas.get(position).inspectClassSchemeScoreList.get(detailPosition).id;
            for(int i = 0;i<inspectClassSchemeDatas.get(position).inspectClassSchemeScoreList.size();i++){
                inspectClassSchemeDatas.get(position).inspectClassSchemeScoreList.get(i).isSel = false;
            }
            inspectClassSchemeDatas.get(position).inspectClassSchemeScoreList.get(detailPosition).isSel = true;
        }

        @Override
        public void onRemark(int position,String remarkStr) {
            Log.e("run",position + "---" + remarkStr);
            // Stores the remark text as typed; both submit methods send it as that item's remarks
            // entry.
            inspectClassSchemeDatas.get(position).remark = remarkStr;
        }
    };

    //上传错误
    public static final int UPLOAD_ERROR = 2;
    /**
     * Shows upload errors that sendHandleError posts as toasts; messages with any other what value
     * are ignored.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPLOAD_ERROR) {
                Bundle data = msg.getData();
                String errorStr = data.getString("errorStr");
                Log.e("run", errorStr + "");
                ToastUtils.showShortToast(errorStr + "");
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK results are handled, and each request code starts one branch.
        if(resultCode == RESULT_OK){
            // Request 1, images from PictureAddActivity: all paths are uploaded together, and
            // returned id i is paired with picked path i.
            if(requestCode == 1){ //获取图片返回
                final ArrayList<String> imgDatas = data.getStringArrayListExtra("img_data");
                if(imgDatas != null && imgDatas.size() > 0){
                    showProgressDialog();
                    ImgUploadUtil.uploadNotifyImgs(this,imgDatas, 322, new UploadImgListener() {

                        @Override
                        public void uploadImgSuccessListener(List<Integer> imgIdList) {
                            if(imgIdList != null){
                                for(int i = 0;i<imgIdList.size();i++){
                                    UploadFileBean fileBean = new UploadFileBean();
                                    fileBean.fileUrl = imgDatas.get(i);
                                    fileBean.fileType = 1;
                                    fileBean.type = 167;
                                    fileBean.fileId = ""+String.valueOf(imgIdList.get(i));
                                    Log.e(TAG,"imageId==" + String.valueOf(imgIdList.get(i)));
                                    inspectClassSchemeDatas.get(mItemPosition).fileBeans.add(fileBean);
                                }
                                // Only the changed row is redrawn. The dialog is closed only when
                                // the id list is not null.
                                mAdapter.notifyItemChanged(mItemPosition);
                                hideProgressDialog();
                            }
                        }

                        @Override
                        public void uploadImgErrorListener(String errorStr) {
                            sendHandleError(errorStr);
                            hideProgressDialog();
                        }
                    });
                }
            }else if(requestCode == 2){
                // Request 2, videos: they are compressed first, then uploaded on the UI thread;
                // compressed copies are deleted after the upload succeeds or fails.
                final ArrayList<String> videoDatas = data.getStringArrayListExtra("sel_video");
                if (videoDatas != null && videoDatas.size() > 0) {
                    showProgressDialog();
                    CompressVideoUtils.compressVideo(this, videoDatas, new CompressVideoUtils.CallBack() {
                        @Override
                        public void onResult(final List<String> paths) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VideoUploadUtil.uploadVideo(InspectClassEvaluateActivity.this, paths, new UploadImgListener() {
                                        @Override
                                        public void uploadImgSuccessListener(List<Integer> imgIdList) {
                                            if (imgIdList != null) {
                                                for (int i = 0; i < imgIdList.size(); i++) {
                                                    // The thumbnail is made from the original path at
                                                    // the same index, not from the compressed copy, and
                                                    // saved to a file for the row preview.
                                                    File thumb = FileUtils.saveBitmapFile(ThumbnailUtils.createVideoThumbnail(videoDatas.get(i), MediaStore.Images.Thumbnails.MINI_KIND));
                                                    UploadFileBean fileBean = new UploadFileBean();
                                                    fileBean.type = 169;
                                                    fileBean.fileType = 3;
                                                    fileBean.fileUrl = videoDatas.get(i);
                                                    fileBean.isLocal = true;
                                                    fileBean.fileId = ""+String.valueOf(imgIdList.get(i));
                                                    Log.e(TAG,"videoId==" + String.valueOf(imgIdList.get(i)));
                                                    fileBean.videoImgUrl = thumb.getPath();
                                                    inspectClassSchemeDatas.get(mItemPosition).fileBeans.add(fileBean);
                                                    // Each uploaded video id is passed to
                                                    // updateVideoCover right after its bean is added.
                                                    updateVideoCover(fileBean.fileId);
                                                }
                                                mAdapter.notifyItemChanged(mItemPosition);
                                                deleteVideoFile(paths);
                                                hideProgressDialog();
                                            }
                                        }

                                        @Override
                                        public void uploadImgErrorListener(String errorStr) {
                                            sendHandleError(errorStr);
                                            deleteVideoFile(paths);
                                            hideProgressDialog();
                                        }
                                    }, 321);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            // Compression failures arrive off the UI thread, so the dialog and the
                            // toast are handled through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    ToastUtils.showShortToast("视频文件压缩失败");
                                }
                            });
                        }
                    });
                }
            }else if(requestCode == 3){

            }else if(requestCode == 4){
                // Request 4, teacher picker: the id defaults to 0 when missing, and the name and
                // photo are applied only when present.
                int teacherId = data.getIntExtra("teacher_id", 0);
                String teacherName = data.getStringExtra("teacher_name");
                String photoUrl = data.getStringExtra("teacher_photo");
                if(teacherName != null){
                    schoolingTeacherName.setText(teacherName);
                }
                if(photoUrl != null){
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("sid", "" + teacherId);
                    Glide.with(InspectClassEvaluateActivity.this).load(photoUrl + UrlUtils.md5sign(paramMap)).
                            placeholder(com.evtator.smartband.R.drawable.default_student).into(teacherIconImg);
                }
                // The new teacher id is stored on the loaded bean, and the timetable teacher hint
                // is shown or hidden by comparing it with the recorded timetable teacher.
                if(mEvaluatebean != null) mEvaluatebean.teachingteacher = teacherId;
                if(mEvaluatebean != null && mEvaluatebean.timetableteacher > 0 && mEvaluatebean.timetableteacher != mEvaluatebean.teachingteacher){
                    setTimetableData(0,mEvaluatebean.timetableteachername);
                }else{
                    timetableTeacherTv.setVisibility(View.GONE);
                }

                // The picked id is kept for submitData and modifyData with a record only on the
                // new-record path, where teacherBean exists; an edited record carries the choice
                // in mEvaluatebean.teachingteacher.
                if(teacherBean != null){
                    selTeachersId = teacherId;
                }
            }else if(requestCode == 5){
                // Request 5, subject picker: the course text is replaced, and the timetable
                // subject hint is shown only when the bean has a non-empty scheduled subject that
                // differs from the pick.
                String nameStr = data.getStringExtra("subject_name");
                if(nameStr != null){
                    schoolingCourseName.setText(nameStr);
                    if(mEvaluatebean != null && mEvaluatebean.subjectname != null && !mEvaluatebean.subjectname.isEmpty() && !nameStr.equals(mEvaluatebean.subjectname)){
                        setTimetableData(1,mEvaluatebean.subjectname);
                    }else{
                        timetableCourse.setVisibility(View.GONE);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes the compressed copies made for upload; paths that no longer exist are skipped.
     */
    private void deleteVideoFile(List<String> paths) {
        for(int i = 0;i<paths.size();i++){
            File file = new File(paths.get(i));
            if(file.exists())
                file.delete();
        }
    }

    /**
     * Requests a cover update for one uploaded video; both outcomes are only logged, so the upload
     * flow does not wait for it.
     */
    private void updateVideoCover(String videoId){
        String url = SmartCampusUrlUtils.getResourceVideoCoverUrl(videoId);
        Net.instance().getJson(url, new Net.JsonListener() {


            @Override
            public void onSuccess(JSONObject object) {
                Log.e(TAG,"updateVideoCover-Success==" + object);
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG,"updateVideoCover-Error==" + errorMessage);
            }
        });
    }

    //发送上传错误消息
    private static void sendHandleError(String errorStr) {
        // Posts an UPLOAD_ERROR message to the static handler so that the toast is shown from the
        // handler's thread; a null error text is replaced by a fixed upload-failed message.
        Message msg = new Message();
        msg.what = UPLOAD_ERROR;
        Bundle bundle = new Bundle();

        if (errorStr != null) {
            bundle.putString("errorStr", errorStr);
        } else {
            bundle.putString("errorStr", "资源文件上传失败");
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Maps 1 to Monday through 7 to Sunday; any other value leaves weekStr as "".
     */
    private void setWeek(int week){
        if(week == 1){
            weekStr = "星期一";
        }else if(week == 2){
            weekStr = "星期二";
        }else if(week == 3){
            weekStr = "星期三";
        }else if(week == 4){
            weekStr = "星期四";
        }else if(week == 5){
            weekStr = "星期五";
        }else if(week == 6){
            weekStr = "星期六";
        }else if(week == 7){
            weekStr = "星期日";
        }
    }

    /**
     * Shown on back in editing mode whether or not anything changed. The first listener submits
     * through the same path as the title button, and the second closes without saving.
     */
    private void showPop(){
        String title = "您修改过数据，请选择放弃或提交数据";
        popDialog = new CommonSimpleDialog(this, title, "放弃修改", "提交修改",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popDialog.dismiss();

                        if(isAddType){
                            getClassTourInfo();
                        }else{
                            modifyData(null);
                        }
                    }
                }, new  View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popDialog.dismiss();
                        finish();
                    }
                });
        popDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Editing mode asks for confirmation through showPop; every other mode closes at once.
        if(userType == 1){
            showPop();
        }else{
            finish();
        }
    }
}
