/*
 * Builds the parent settings screen from a list of integer menu codes that onCreate assembles and
 * passes to initView in BaseSettingActivity. updateSettingItem, an override keyed by those codes,
 * labels each SettingItem and keeps references to the child, relation and phone items.
 * onItemClick, keyed the same way, routes taps to dialogs or other activities. onCreate picks the
 * student once, as mSelIndex and mStudent, from the shared SmartCampusApplication.mStudentDatas
 * list, and later calls read that same state. onResume redraws the child and relation items so
 * they show the values current when the screen returns to the front.
 */
package com.evtator.smartcampus.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtator.common.CommonCallBack;
import com.evtator.edurelease.wxapi.WXEntryActivity;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.ModifyPwdDialogHelper;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.widget.CircleImageView;
import com.evtator.inforelease.widget.SettingItem;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.canteen.CanteenMainActivity;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.setting.PhoneAccountActivity;
import com.evtator.smartcampus.user.ChildListActivity;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.UserHelper;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 家长系统设置
 *
 */
public class FamilySettingsActivity extends BaseSettingActivity {

    /**
     * Request code passed to startActivityForResult in startRelationShip; onActivityResult only
     * delegates to super, so the result itself is not read here.
     */
    public static final int REQUESTCODE_RELATION_SHIP = 2;
    public static final int REQUESTCODE_RELATION_SHIP_SMARTCALL = 3;

    /**
     * Index into SmartCampusApplication.mStudentDatas; stays 0 when that list is null or empty.
     */
    private int mSelIndex = 0;

    /**
     * Stays null when there are no students; the update methods, startRelationShip and shareApp
     * all check for that before use.
     */
    private StudentBean mStudent = null;
    /**
     * Item references assigned in updateSettingItem; they stay null until then, and the update
     * methods return early while they are null.
     */
    private SettingItem mChildItem = null;
    private SettingItem mRelationItem = null;
    private SettingItem mPhoneItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Codes are added conditionally, so the number of entries depends on the student list, the
        // meal flag and a time limit.
        ArrayList<Integer> menu_codes = new ArrayList<>();

        // 菜单项编号, 名称见 updateSettingItem
        menu_codes.add(MENU_CHILD_MANAGE);
        menu_codes.add(MENU_RELATION_SHIP);
        menu_codes.add(MENU_MODIFY_PHONE);
        menu_codes.add(MENU_MODIFY_PWD);
        menu_codes.add(MENU_ROLE_SELECT);

        if(SmartCampusApplication.mStudentDatas != null
                && SmartCampusApplication.mStudentDatas.size() > 0) {
            // An index past the end falls back to the first student, e.g. selIndex 3 with two
            // students gives 0.
            mSelIndex = getIntent().getIntExtra("selIndex", 0);
            if(mSelIndex >= SmartCampusApplication.mStudentDatas.size())
                mSelIndex = 0;
            mStudent = SmartCampusApplication.mStudentDatas.get(mSelIndex);

            // The smart phone entry appears only when the selected student's useSmartPhone is 1.
            if(mStudent.useSmartPhone == 1)
                menu_codes.add(MENU_SMART_PHONE);
        }

        // The canteen entry depends only on the meal flag being 1, not on whether a student was
        // found.
        if(GlobalData.instance().getMeal() == 1)
            menu_codes.add(MENU_CANTEEN_REG);

        menu_codes.add(MENU_SHOWPRIVACY);
        menu_codes.add(MENU_SHARE_APP);
        //投诉
        if(GlobalUtil.instance().getCurrentMillis() < TimeUtils.string2Millis(GlobalUtil.instance().getLimitTime())
                || GlobalMessageData.instance().getUserid() == 216943)
            menu_codes.add(39);
        // The about entry is always added last, after any conditional codes.
        menu_codes.add(MENU_ABOUNT);

        // Example: with no students, meal flag 0 and the time condition above false, the list
        // holds eight codes: the five fixed ones, privacy, share and about.
        initView(menu_codes);
    }

    @Override
    public void deleteBeforeQuit() {
        // Passes empty name and password to saveParentUserInfo when the base class asks for
        // cleanup before quitting.
        InfoReleaseApplication.saveParentUserInfo(this, "", "");
    }

    void showChangePwdDialog() {
        ModifyPwdDialogHelper helper = new ModifyPwdDialogHelper(this);
        // Reads phoneNum directly from SmartCampusApplication.authenobjData, so that object must
        // be set when the item is tapped; on confirmation the user is returned to login.
        helper.showModifyPwdDialog("修改密码",
                SmartCampusApplication.authenobjData.phoneNum, false, false, true, new ModifyPwdDialogHelper.DialogAnswerInterface() {
            @Override
            public void ok_callback() {
                InfoReleaseApplication.returnToLogin(FamilySettingsActivity.this);
            }
        });
    }

    /**
     * Re-reads the student from the list by mSelIndex rather than using mStudent, checking null
     * and size first, and shows a toast when no student is available.
     */
    private void startSmartPhone() {
        if(SmartCampusApplication.mStudentDatas != null
                && SmartCampusApplication.mStudentDatas.size() > mSelIndex) {
            StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
            if(studentBean == null) {
                reportToast("没有学生数据");
                return;
            }

            startCallSettingActivity(studentBean);
        }
        else {
            reportToast("没有学生数据");
        }
    }

    private void startCallSettingActivity(StudentBean student) {
        Intent intent = new Intent();
        // student_id comes from GlobalMessageData's current student, while student_bean carries
        // the student passed in, so the two can refer to different students.
        intent.putExtra("student_id", GlobalMessageData.instance().getStudentBean().sid);
        intent.putExtra("student_bean", student);
        intent.setClass(this, PhoneAccountActivity.class);
        startActivity(intent);
    }

    /**
     * Checks mStudentDatas for null and bounds, because code 36 is shown even when no student
     * was selected in onCreate.
     */
    void startCanteenRegister() {
        StudentBean studentBean = null;
        if(SmartCampusApplication.mStudentDatas != null
                && SmartCampusApplication.mStudentDatas.size() > mSelIndex)
            studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
        if(studentBean == null) {
            reportToast("没有学生数据");
            return;
        }

        Intent intent = new Intent();
        // CanteenMainActivity receives both the student id and the index into the shared student
        // list.
        intent.putExtra("student_id", studentBean.sid);
        intent.putExtra("sel_index", mSelIndex);
        intent.setClass(this, CanteenMainActivity.class);
        startActivity(intent);
    }

    private void updateChildItem() {
        // Shows the selected student's empName; does nothing until both the item and the student
        // exist.
        if(mChildItem != null && mStudent != null)
            mChildItem.setInfo(mStudent.empName);
    }

    private void updatePhoneItem() {
        // Reads InfoReleaseApplication.authenobjData, and returns early if it or its phone number
        // is null.
        if(mPhoneItem == null || InfoReleaseApplication.authenobjData == null
                || InfoReleaseApplication.authenobjData.phoneNum == null)
            return;
        mPhoneItem.setInfo(InfoReleaseApplication.authenobjData.phoneNum);
    }

    private void updateRelationItem() {
        if(mRelationItem == null || mStudent == null)
            return;

        // The relation text is set before the authenobjData check, so the label still updates when
        // there is no auth data; only the avatar is skipped in that case.
        mRelationItem.setInfo(mStudent.relation);
        //设置头像
        CircleImageView circleImageView = mRelationItem.getInfoImage2();

        if(SmartCampusApplication.authenobjData == null)
            return;

        // The fallback avatar is picked from the relation string; getRelationRes calls equals on
        // it, so the relation must not be null.
        int defaultIconRes = RelationHelper.getRelationRes(mStudent.relation);
        circleImageView.setVisibility(View.VISIBLE);
        // Loads the portrait into the second info image, falling back to the relation drawable.
        ImageUtils.loadProfilePhoto(this, circleImageView,
                SmartCampusApplication.authenobjData.portrait, SmartCampusApplication.authenobjData.portraitUrl, defaultIconRes, true);
    }

    @Override
    public void updateSettingItem(SettingItem settingItem, int code) {
        // Runs for every code, including codes that no case matches.
        settingItem.setMoreClicked(false);
        switch (code) {
            case MENU_ROLE_SELECT:
                settingItem.setName("角色选择");
                break;
            case MENU_MODIFY_PHONE:
                // The reference must be stored before updatePhoneItem runs, otherwise its null
                // check returns early and no number is shown.
                mPhoneItem = settingItem;
                updatePhoneItem();
                settingItem.setName("更换手机号");
                break;
            case MENU_MODIFY_PWD:
                settingItem.setName("修改密码");
                break;
            case MENU_SHOWPRIVACY:
                settingItem.setName("隐私政策");
                break;
            case MENU_COMPLAINT:
                settingItem.setName("投  诉");
                break;
            case MENU_RELATION_SHIP:
                settingItem.setName("监护人关系");
                // Stored before updateRelationItem for the same reason as the phone item.
                mRelationItem = settingItem;
                updateRelationItem();
                break;
            case MENU_CHILD_MANAGE:
                settingItem.setName("宝娃信息");
                // Stored before updateChildItem so the child's name is filled in immediately.
                mChildItem = settingItem;
                updateChildItem();
                break;
            case MENU_SMART_PHONE:
                settingItem.setName("智慧电话");
                break;
            case MENU_CANTEEN_REG:
                settingItem.setName("食堂就餐");
                break;
            case MENU_SHARE_APP:
                settingItem.setName("分享应用");
                break;
            case MENU_ABOUNT:
                settingItem.setName("关  于");
                break;
            // Codes not listed here keep whatever name the item already had.
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int code) {
        switch (code) {
        case MENU_SHOWPRIVACY:
            startPrivacyPolicy();
            break;
        case MENU_MODIFY_PHONE:
            showModifyPhone();
            break;
        case MENU_COMPLAINT:
            showComplaintDialog();
            break;
        case MENU_MODIFY_PWD:
            showChangePwdDialog();
            break;
        case MENU_ROLE_SELECT:
            UserHelper.showChangeRuleDialog(this);
            break;
        case MENU_CHILD_MANAGE:
            startChildList();
            break;
        case MENU_RELATION_SHIP:
            startRelationShip();
            break;
        case MENU_SMART_PHONE:
            startSmartPhone();
            break;
        case MENU_CANTEEN_REG:
            startCanteenRegister();
            break;
        case MENU_SHARE_APP:
            shareApp();
            break;
        case MENU_ABOUNT:
            showAboutDialog();
            break;
        default:
            break;
        }
    }

    private void shareApp() {
        Intent intent = new Intent();
        intent.setClass(this, WXEntryActivity.class);
        // Without a selected student, WXEntryActivity is started with no share extras.
        if(mStudent != null) {
            intent.putExtra("share_classname", mStudent.getClassName());
            // groupId is sent as a String, not as a number.
            intent.putExtra("share_groupId", String.valueOf(mStudent.groupId));
            intent.putExtra("share_schoolname", mStudent.school);
        }
        startActivity(intent);
    }

    private void showModifyPhone() {
        ModifyPwdDialogHelper pwdDialogHelper = new ModifyPwdDialogHelper(this);
        // On confirmation, logs in with the stored login name and password using mode 4; on
        // success changePhone logs in again with that same stored name and then refreshes the
        // phone item.
        pwdDialogHelper.showUpdatePhoneDialog(new ModifyPwdDialogHelper.DialogAnswerInterface() {
            @Override
            public void ok_callback() {
                //使用新的手机号重新登录
                UserHelper.parentLogin(FamilySettingsActivity.this, SmartCampusApplication.getLoginName(),
                        SmartCampusApplication.getLoginPwd(), 4, new CommonCallBack() {
                    @Override
                    public void callback(Object response) {
                        changePhone(SmartCampusApplication.getLoginName());
                    }
                });

            }
        }, true, "更新手机号");
    }

    private void changePhone(final String phone) {
        // Second login with phone as the login name and the stored password; its callback calls
        // updatePhoneItem to show the current number.
        UserHelper.parentLogin(this, phone,
                SmartCampusApplication.getLoginPwd(), 4, new CommonCallBack() {
                    @Override
                    public void callback(Object response) {
                        //使用新的用户名和密码重新登录成功
                        updatePhoneItem();
                    }
                });
    }

    private void startChildList() {
        Intent intent = new Intent(this, ChildListActivity.class);
        startActivity(intent);
    }

    private void startRelationShip() {
        // No relation screen opens when there is no selected student.
        if(mStudent == null)
            return;

        Intent intent = new Intent(this, RelationMainActivity.class);
        intent.putExtra("student_id", mStudent.sid);
        // The index extra uses RelationshipActivity's key even though RelationMainActivity is the
        // target.
        intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA, mSelIndex);
        startActivityForResult(intent, REQUESTCODE_RELATION_SHIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returning screens are refreshed by onResume, not here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate; both calls are no-ops while their items or mStudent are
        // still null.
        updateChildItem();
        updateRelationItem();
    }
}
