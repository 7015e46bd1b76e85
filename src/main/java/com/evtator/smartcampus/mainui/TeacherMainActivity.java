/*
 * Builds the teacher's home on top of BaseMainActivity. It creates TeacherMainViewModel and three
 * views: a horizontal school picker, a horizontal class-choice picker and a list of menu
 * categories. It then starts three loads: the group trees of every school of the user, the current
 * school's menus, and the school configuration. Picking a school saves it, rebuilds the class
 * choices and reloads menus, configuration and class data. Picking a class choice stores it on the
 * current school. Menu taps reach onShortcutItemClick, which maps each menu code to a screen or a
 * web page.
 */
package com.evtator.smartcampus.mainui;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.GroupTreeListData;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.PLog;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.campusrelease.CampusReleaseActivity;
import com.evtator.smartcampus.classInspection.ClassInspectionActivity;
import com.evtator.smartcampus.communicine.CampusContactsActivity;
import com.evtator.smartcampus.communicine.CommunicineActivity;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.MessageService;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.deviceRepair.RepairListActivity;
import com.evtator.smartcampus.diseaseReport.TeacherHealthActivity;
import com.evtator.smartcampus.homework.HomeworkActivity;
import com.evtator.smartcampus.leave.StudentLeaveActivity;
import com.evtator.smartcampus.medalcontention.ContentionClassListActivity;
import com.evtator.smartcampus.meeting.MeetingActivity;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.message.MobPushDataBean;
import com.evtator.smartcampus.newAttendance.TeacherAttendanceQueryActivity;
import com.evtator.smartcampus.notify.TeacherNotifyListActivity;
import com.evtator.smartcampus.principalLetterbox.PrincipalLetterboxListActivity;
import com.evtator.smartcampus.schoolcompare.SchoolCompareActivity;
import com.evtator.smartcampus.student.StudentListActivity;
import com.evtator.smartcampus.user.GlobalUserInfo;
import com.evtator.smartcampus.user.ScreenGroupSelectActivity;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.visitor.InviteVisitorActivity;
import com.evtator.smartcampus.webViewWrapper.CommonWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's main screen: the schools and the class choice (course classes or all classes) in
 * two pickers, and the menus of the current school by category. The classes of every school come
 * first; the menus come with each school chosen.
 */
public class TeacherMainActivity extends BaseMainActivity {
    /**
     * Screens opened by class name.
     */
    static final String PARENT_APP = "com.evtator.smartcampus.ParentAppActivity";
    /**
     * Like PARENT_APP, started through setClassName with this string.
     */
    static final String SETTINGS = "com.evtator.smartcampus.mainui.TeacherSettingsActivity";
    /**
     * Request code for the scan screen, matched again in onActivityResult.
     */
    static final int REQUEST_SCAN = 0;

    TeacherMainViewModel tmVm;
    RecyclerView m_rv_school;
    RecyclerView m_rv_class;
    ListView m_lv_category;
    SchoolListAdapter m_sla;
    ClassTextAdapter m_cta;
    CategoryLineAdapter m_cla;
    /**
     * Entries of the class picker, shared with m_cta. updateClassTexts refills this list in place,
     * so the adapter keeps working on the same object.
     */
    final List<ClassText> m_ctl = new ArrayList<>();
    /**
     * Groups of all schools, gathered as the answers arrive. It is cleared at the start of each
     * getGroupList.
     */
    private final List<GroupInfo> mAllGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user the base class has gone back to the sign-in screen.
        if (InfoReleaseApplication.authenobjData == null) {
            return;
        }
        setContentView(R.layout.activity_teacher_main);
        tmVm = new TeacherMainViewModel(this);
        // The after-school menu is allowed only when the user's app privileges exist and contain
        // its code.
        tmVm.setHasAfterSchoolPrivilege(mAuthenDataObj.userAppPrivilege != null
                && mAuthenDataObj.userAppPrivilege.contains(MenuCode.MENU_AFTER_SCHOOL));
        setMenuMap();
        MessageUtil.setDefaultData();
        initView();
        getGroupList();
        getAppMenuData();
        // Configuration is asked for the school current at start, the same school the menu request
        // uses.
        getSchoolConfig(tmVm.getCurrentSchool().id, false);
        // The privacy dialog is posted through a Handler and shown 20 ms after onCreate instead of
        // inside it.
        new Handler().postDelayed(this::showPrivacyDialog, 20);
    }

    /**
     * As on the parent's main screen: once the privacy agreement stands, the message service
     * carries the teacher's chat, pushes and calls, and a pushed message that opened the app opens
     * its screen.
     */
    @Override
    protected void confirmPrivacy() {
        // User id and user type go to GlobalMessageData before the service is bound; false is the
        // value this teacher screen passes.
        GlobalMessageData.instance().setUserId(mAuthenDataObj.userId);
        GlobalMessageData.instance().setUserType(false);
        // BIND_AUTO_CREATE creates the service if needed. The binding lasts until onDestroy
        // unbinds it.
        bindService(new Intent(this, MessageService.class), conn, Service.BIND_AUTO_CREATE);
        // Without the extra, null is passed on as is.
        MessageUtil.toPushActivity(this, (MobPushDataBean) getIntent().getSerializableExtra("MobPushDataBean"), false);
    }

    /**
     * Both callbacks are empty. The binding's effect is that the bound service stays alive while
     * this screen holds it.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {}

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };

    @Override
    protected void onDestroy() {
        // The flag kept by the base class guards the unbind, because unbindService on a connection
        // that was never bound throws IllegalArgumentException.
        if (mConfirmPrivacy) {
            unbindService(conn);
        }
        super.onDestroy();
    }

    void initView() {
        ((TextView) findViewById(R.id.tv_teacher_name)).setText(mAuthenDataObj.realName);
        // Setting and scan taps are handled in this activity's onClick.
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.iv_scan).setOnClickListener(this);
        findViewById(R.id.iv_help).setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(this, v);
            popupMenu.getMenuInflater().inflate(R.menu.customer_support_menu, popupMenu.getMenu());
            // The support menu's item handling is left to the view model.
            popupMenu.setOnMenuItemClickListener(tmVm::onCustomerSupportMenuItemClick);
            popupMenu.show();
        });

        m_sla = new SchoolListAdapter(this, tmVm.getSchoolList());
        m_rv_school = findViewById(R.id.rv_school);
        // A tap on a school calls selectSchool with the school's adapter position.
        initPicker(m_rv_school, m_sla, this::selectSchool);
        // Marks the stored current school as checked before the user picks anything.
        tmVm.getSchoolList().set_checked(tmVm.getSchoolList().current_school);

        m_cta = new ClassTextAdapter(this, m_ctl);
        m_rv_class = findViewById(R.id.rv_class);
        initPicker(m_rv_class, m_cta, this::selectClassText);
        // Fills the class choices for the current school at once; they are filled again when the
        // group lists arrive.
        updateClassTexts();

        // The adapter holds the view model's category list, so parseMenus only needs
        // notifyDataSetChanged to refresh it.
        m_cla = new CategoryLineAdapter(this, tmVm.getAllCategoryBeans());
        m_lv_category = findViewById(R.id.lv_category);
        m_lv_category.setAdapter(m_cla);
    }

    interface PickListener {
        void onPick(int position);
    }

    /**
     * A horizontal picker: a tap on an entry picks it.
     */
    private void initPicker(RecyclerView rv, RecyclerView.Adapter<?> adapter, PickListener listener) {
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);
        // The detector tells taps from scrolls: only a single tap up picks the child under the
        // finger.
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // getChildAdapterPosition can give NO_POSITION (-1) while the layout changes;
                    // both pick methods drop negative positions.
                    listener.onPick(rv.getChildAdapterPosition(child));
                }
                return true;
            }
        });
        rv.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                detector.onTouchEvent(e);
                // Returning false never steals the touch, so the RecyclerView still scrolls and
                // its children still get their events.
                return false;
            }
        });
    }

    /**
     * The current school's class choices; the one the school uses is checked.
     */
    void updateClassTexts() {
        int school = tmVm.getSchoolList().current_school;
        m_ctl.clear();
        // One label per choice of the current school; getSchoolOptions2 is indexed by school
        // position.
        for (String name : tmVm.getSchoolOptions2().get(school)) {
            m_ctl.add(new ClassText(name, false));
        }
        // All labels are created unchecked, then the index stored in the view model is marked.
        m_cta.setChecked(tmVm.getSchoolOptions2Index());
        m_cta.notifyDataSetChanged();
    }

    void selectSchool(int position) {
        SchoolList schoolList = tmVm.getSchoolList();
        // Out-of-range positions and a tap on the school already current are ignored, so nothing
        // reloads for them.
        if (position < 0 || position >= schoolList.allSchoolBeans.size() || position == schoolList.current_school) {
            return;
        }
        schoolList.set_checked(position);
        // The new current school keeps its own useAllClass value, and save_current stores the
        // change.
        schoolList.set_current(position, schoolList.allSchoolBeans.get(position).useAllClass);
        schoolList.save_current();
        m_sla.notifyDataSetChanged();
        updateClassTexts();
        // The menus, configuration and class data all depend on the current school, so they load
        // only after set_current.
        getAppMenuData();
        getSchoolConfig(tmVm.getCurrentSchool().id, false);
        tmVm.getClassOutData();
    }

    void selectClassText(int position) {
        if (position < 0 || position >= m_ctl.size()) {
            return;
        }
        m_cta.setChecked(position);
        m_cta.notifyDataSetChanged();
        // The picked value becomes the current school's useAllClass. It is then saved with the
        // current school, so each school keeps its own choice.
        tmVm.getCurrentSchool().useAllClass = m_cta.getChecked();
        tmVm.updateGroupInfo();
        tmVm.getSchoolList().save_current();
    }

    /**
     * The classes of each school the teacher works in; when all have come, the privilege and course
     * marks are set and the class choices of the current school shown.
     */
    void getGroupList() {
        // Both collections start empty, so a reload does not count any group twice.
        tmVm.clearGroupList();
        mAllGroups.clear();
        // One request per school id; the answers can arrive in any order.
        for (String schoolId : mAuthenDataObj.schoolIds) {
            Net.builder(UrlUtils.getGroupTreeListUrl(schoolId, null), null).setStringListener(response -> {
                List<GroupInfo> groups;
                try {
                    groups = GroupTreeListData.parse(response);
                } catch (GroupTreeListData.CodeNotSuccess e) {
                    reportToast(e.getMessage());
                    groups = new ArrayList<>();
                }
                onGroupList(schoolId, groups);
            }).setErrorListener(error -> {
                reportToast(error);
                // A network error counts the same way, so waiting for all schools ends even when
                // some requests fail.
                onGroupList(schoolId, new ArrayList<>());
            }).run();
        }
    }

    private void onGroupList(String schoolId, List<GroupInfo> groups) {
        // Groups are added before the completion check, so mAllGroups holds every school's groups
        // once the check lets control through.
        mAllGroups.addAll(groups);
        // Continues only when addGroupList returns true and the activity is still running;
        // otherwise nothing further happens for this answer.
        if (!tmVm.addGroupList(schoolId, groups) || checkActivityFinish()) {
            return;
        }
        // The classes the server gives a teacher are the ones the teacher may act on.
        tmVm.addPrivilegeGroupList(mAllGroups);
        // null goes in for the course argument; only the head-teacher classes come from the
        // signed-in data.
        tmVm.updateCourseAndHeadTeacher(null, mAuthenDataObj.headTeacherClasses);
        tmVm.updateGroupInfo();
        updateClassTexts();
        tmVm.getClassOutData();
    }

    /**
     * The menus of the current school: "datas" holds the categories, each with its "menus".
     */
    void getAppMenuData() {
        String url = SmartCampusUrlUtils.getAppMenuUrl(tmVm.getCurrentSchool().id, "teacher");
        // Answers go to parseMenus, and errors are shown as toasts.
        Net.builder(url, null).setJsonListener(this::parseMenus).setErrorListener(this::reportToast).run();
    }

    void parseMenus(JSONObject response) {
        JSONArray datas = response.optJSONArray("datas");
        // Without "datas" the current menus stay, because clearing happens only after this check.
        if (datas == null) {
            return;
        }
        tmVm.clearCategoryMenu();
        for (int i = 0; i < datas.length(); i++) {
            JSONObject category = datas.optJSONObject(i);
            // Categories are matched by their "sort" value, not by their position in the array.
            CategoryBean categoryBean = tmVm.findCategoryByOrder(category.optInt("sort"));
            categoryBean.update(category, 0, false);
            JSONArray menus = category.optJSONArray("menus");
            for (int j = 0; menus != null && j < menus.length(); j++) {
                JSONObject object = menus.optJSONObject(j);
                int code = object.optInt("code");
                // Unknown codes are only logged; the menu is still looked up and can still be
                // added.
                if (hasNoMenuCode(code)) {
                    PLog.v("new code %d", code);
                }
                MainMenuBean menuBean = findMenuByCode(code);
                bmVm.update(menuBean, object, mAuthenDataObj.userId, true);
                // The order is the menu's index within its own category's array.
                menuBean.order = j;
                // Only menus whose enable value is 1 are added to their category.
                if (menuBean.enable == 1) {
                    addMenuToCategory(menuBean, categoryBean);
                }
            }
        }
        m_cla.notifyDataSetChanged();
    }

    @Override
    void onShortcutItemClick(int menuCode, View view) {
        Integer index = code2index.get(menuCode);
        // Codes missing from code2index fall back to index 0. The index is set before any branch
        // runs, the default branch included.
        mMenuIndex = index == null ? 0 : index;
        switch (menuCode) {
            case MenuCode.MENU_AFTER_SCHOOL:
                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.getMenuInflater().inflate(R.menu.after_school_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(tmVm::onAfterClassMenuItemClick);
                popupMenu.show();
                break;
            case MenuCode.MENU_FAMILY_APP:
                startGuideActivity(new Intent().setClassName(this, PARENT_APP));
                break;
            // the teacher's screens of each menu, as the app's messages open them (MessageUtil)
            case MenuCode.MENU_FLOWER:
                startGuideActivity(new Intent(this, StudentListActivity.class));
                break;
            case MenuCode.MENU_COLLIGATE_OPINION:
                startGuideActivity(new Intent(this, StudentListActivity.class).putExtra("student_app_type", 3));
                break;
            case MenuCode.MENU_HOMEWORK:
                startGuideActivity(new Intent(this, HomeworkActivity.class));
                break;
            case MenuCode.MENU_SCHOOL_COMPARE:
                startGuideActivity(new Intent(this, SchoolCompareActivity.class));
                break;
            case MenuCode.MENU_NOTIFY:
                startGuideActivity(new Intent(this, TeacherNotifyListActivity.class));
                break;
            case MenuCode.MENU_STUDENT_LEAVE:
                startGuideActivity(new Intent(this, StudentLeaveActivity.class));
                break;
            case MenuCode.MENU_MEETING:
                startGuideActivity(new Intent(this, MeetingActivity.class));
                break;
            case MenuCode.MENU_CONTENTION:
                startGuideActivity(new Intent(this, ContentionClassListActivity.class).putExtra("schoolId", tmVm.getCurrentSchool().id));
                break;
            case MenuCode.MENU_INVITE_VISITOR:
                startGuideActivity(new Intent(this, InviteVisitorActivity.class));
                break;
            case MenuCode.MENU_TOUR_FUNCTION:
                startGuideActivity(new Intent(this, ClassInspectionActivity.class));
                break;
            case MenuCode.MENU_JIA_XIAO_TONG:
                startGuideActivity(new Intent(this, CommunicineActivity.class).putExtra("menu_code", menuCode));
                break;
            case MenuCode.MENU_CAMPUS_CONTACTS:
                startGuideActivity(new Intent(this, CampusContactsActivity.class));
                break;
            case MenuCode.MENU_SCHOOL_RELEASE:
                Intent release = new Intent(this, CampusReleaseActivity.class);
                release.putExtra("school_id", tmVm.getCurrentSchool().id);
                release.putExtra("teacher_author", true);
                release.putExtra("s_id", String.valueOf(GlobalUserInfo.instance.getSid()));
                release.putExtra("user_id", mAuthenDataObj.userId);
                // The audit and release rights are passed as booleans, true when the privilege
                // value is 1.
                release.putExtra("check_author", mAuthenDataObj.schoolContentAudit_privilege == 1);
                release.putExtra("release_author", mAuthenDataObj.schoolContentRelease_privilege == 1);
                startGuideActivity(release);
                break;
            case MenuCode.MENU_DEVICE_REPAIR:
                startGuideActivity(new Intent(this, RepairListActivity.class).putExtra(BundleKeyName.USER_TYPE, "User"));
                break;
            case MenuCode.MENU_HEADMASTER_MAILBOX:
                // A user with schoolbox privilege 1 opens the mailbox as "Principal"; everyone
                // else opens it as "User".
                startGuideActivity(new Intent(this, PrincipalLetterboxListActivity.class).putExtra(BundleKeyName.USER_TYPE,
                        mAuthenDataObj.schoolbox_privilege == 1 ? "Principal" : "User"));
                break;
            case MenuCode.MENU_HEALTH_CHECK:
                startGuideActivity(new Intent(this, TeacherHealthActivity.class));
                break;
            case MenuCode.MENU_GRADETRACK:
                startSubjectExam();
                break;
            case MenuCode.MENU_BAMBOO_GARDEN:
                // The garden pages get the stored teacher name and password, the user id and the
                // "teacher" role inside their URL.
                startPureWebview(getString(R.string.bamboo_garden), SmartCampusUrlUtils.getBambooGarden(
                        new UserInfoData(this).getTeacherName(), new UserInfoData(this).getTeacherPwd(), "" + mAuthenDataObj.userId, "teacher"), false);
                break;
            case MenuCode.MENU_GRASS_GARDEN:
                startPureWebview(getString(R.string.grass_garden), SmartCampusUrlUtils.getGrassGarden(
                        new UserInfoData(this).getTeacherName(), new UserInfoData(this).getTeacherPwd(), "" + mAuthenDataObj.userId, "teacher"), false);
                break;
            case MenuCode.MENU_GOLDEN_APPLE:
                startPureWebview(getString(R.string.golden_apple_garden), SmartCampusUrlUtils.getGoldenApple(
                        new UserInfoData(this).getTeacherName(), new UserInfoData(this).getTeacherPwd(), "" + mAuthenDataObj.userId, "teacher"), false);
                break;
            case MenuCode.MENU_COURSE:
                UserInfoData userInfoData = new UserInfoData(this);
                // Besides the login data, the schedule URL carries the token, the current school's
                // id and "1" or "0" from isScheduleManager.
                String schedule = SmartCampusUrlUtils.getScheduleForTeacherH5Url(mAuthenDataObj.realName, userInfoData.getTeacherName(),
                        userInfoData.getTeacherPwd(), mAuthenDataObj.token, tmVm.getCurrentSchool().id, "" + mAuthenDataObj.userId,
                        mAuthenDataObj.isScheduleManager ? "1" : "0");
                Intent course = new Intent(this, CommonWebViewActivity.class);
                course.putExtra("CommonWebViewActivity.URL", schedule);
                course.putExtra("CommonWebViewActivity.UseCache", true);
                course.putExtra("CommonWebViewActivity.TYPE", "Schedule");
                startGuideActivity(course);
                break;
            case MenuCode.MENU_TEACHER_ATTENDANCE:
                startGuideActivity(new Intent(this, TeacherAttendanceQueryActivity.class));
                break;
            default:
                // Any code without a branch here reaches notifyNewMenuCode.
                notifyNewMenuCode();
        }
    }

    /** The teacher's grade tracking page (the parent's one is by child). */
    private void startSubjectExam() {
        UserInfoData userInfoData = new UserInfoData(this);
        String url = SmartCampusUrlUtils.getTeacherSubjectExamH5Url(userInfoData.getTeacherName(), userInfoData.getTeacherPwd(),
                mAuthenDataObj.token, "" + mAuthenDataObj.userId);
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", url);
        intent.putExtra("CommonWebViewActivity.UseCache", true);
        intent.putExtra("CommonWebViewActivity.TYPE", "SubjectExam");
        startGuideActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setting) {
            startActivity(new Intent().setClassName(this, SETTINGS));
        } else if (v.getId() == R.id.iv_scan) {
            startActivityForResult(new Intent(this, ScanCodeActivity.class), REQUEST_SCAN);
        }
    }

    /**
     * A smart screen's code comes back as its tid: the class shown on that screen is picked next.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans, other request codes and a missing result Intent are ignored.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String tid = data.getStringExtra(ScanCodeActivity.INTENT_TID_DATA);
            // An empty or missing tid opens nothing.
            if (!TextUtils.isEmpty(tid)) {
                startActivity(new Intent(this, ScreenGroupSelectActivity.class).putExtra("tid", tid));
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks are never consumed here.
        return false;
    }
}
