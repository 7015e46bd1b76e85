/*
 * Base main screen that the campus app's main activities extend. onCreate copies login data from
 * the application statics and sends the user back to login when it is missing; otherwise it
 * registers a lock-screen receiver and fetches term dates. Menus are kept in allMenuBeans in
 * ascending code order by findMenuByCode, placed into categories by addMenuToCategory, and mapped
 * from code to index by setMenuMap. Startup prompts run as chains that end in overridable hooks:
 * showPrivacyDialog ends in confirmPrivacy, and notificationCheck passes through up to two dialogs
 * before notificationCheckComplete. Resource lookups on this activity are rescaled to the screen
 * through AdaptScreenUtils, and onDestroy resets shared static data and cancels pending network
 * requests.
 */
package com.evtator.smartcampus.mainui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.edurelease.receiver.NotificationHelper;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.HttpServerTime;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.MessageBundleKeyName;
import com.evtator.smartcampus.guide.GuideActivity;
import com.evtator.smartcampus.guide.GuideHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.SchoolConfigBean;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.NotificationsUtils;
import com.evtator.smartcampus.utils.PlatformFixedData;
import com.evtator.smartcampus.view.PermissionSettingDialog;
import com.evtator.smartcampus.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartcampus.webViewWrapper.WebBusinessType;
import com.evtator.utils.BaiscUrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses provide the concrete main screen and override the empty hooks confirmPrivacy,
 * notificationCheckComplete and goToNotificationSetting to continue the startup flow.
 */
public abstract class BaseMainActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {

    protected BaseMainViewModel bmVm;

    /**
     * Assigned the same list object held in SmartCampusApplication.mStudentDatas, so changes made
     * through either reference are seen by both.
     */
    protected List<StudentBean> mStudentDatas;

    /**
     * Needed non-null by getSchoolConfig, which reads its userId to build the request address.
     */
    protected AuthenobjBean mAuthenDataObj;

    protected boolean isBackPressed = false;

    /**
     * Set to true both when the stored privacy flag is already true and when the user confirms the
     * dialog.
     */
    boolean mConfirmPrivacy = false;

    protected boolean isEnableSmart = false;

    /**
     * Index passed to GuideHelper in startGuideActivity to choose which guide images apply to the
     * menu being opened.
     */
    int mMenuIndex;

    boolean m_in_edit_mode;
    // 菜单code到菜单索引的映射关系
    Map<Integer, Integer> code2index = new HashMap<>();
    // 全部菜单
    protected List<MainMenuBean> allMenuBeans = new ArrayList<>();
    // 锁屏广播的接收器
    private BroadcastReceiver broadcastReceiver = null;

    private final int screenHeight = ScreenUtils.getScreenHeight();
    private final int screenWidth = ScreenUtils.getScreenWidth();

    /**
     * True when the long side to short side ratio is at most 16:9. For 1920x1080, 1920*9 = 17280
     * and 1080*16 = 17280, so it is true; for 2340x1080, 21060 > 17280, so it is false.
     */
    private final boolean moreOrLess = Math.max(screenHeight, screenWidth) * 9 <= Math.min(screenHeight, screenWidth) * 16;
    /**
     * Portrait XOR moreOrLess chooses the axis to adapt. Portrait 1080x1920 gives true^true =
     * false, so height is adapted; portrait 1080x2340 gives true^false = true, so width is
     * adapted.
     */
    private final boolean widthOrHeight = (screenHeight > screenWidth) ^ moreOrLess;
    /**
     * Both AdaptScreenUtils methods match AdaptFunc's signature, so the method reference is fixed
     * once per instance and getResources just calls it.
     */
    private final AdaptFunc adaptFunc = widthOrHeight ? AdaptScreenUtils::adaptWidth : AdaptScreenUtils::adaptHeight;
    /**
     * The design size in dp for the adapted axis: 640 for screens up to 16:9, and 360 for longer
     * ones.
     */
    private final int adaptSize = moreOrLess ? 640 : 360;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static login data is copied before the null check below, so the fields and GlobalData
        // are set even when the activity goes straight back to login.
        super.onCreate(savedInstanceState);


        mStudentDatas = SmartCampusApplication.mStudentDatas;
        mAuthenDataObj = SmartCampusApplication.authenobjData;
        GlobalData.instance().setAuthenUser(mAuthenDataObj);
        bmVm = new BaseMainViewModel(this);
        GlobalUtil.instance().setSDPath(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        // On this early return the receiver is never registered and broadcastReceiver stays null,
        // which is why onDestroy checks it before unregistering.
        if(InfoReleaseApplication.authenobjData == null) {
            InfoReleaseApplication.returnToLogin(getOwnActivity(), false, false);
            return;
        }
        NotificationHelper.helper.init(this.getApplicationContext());
        registerRefreshListener();
        // Tag 0 allows one retry on error (see getTerm); the second failure falls back to the
        // fixed platform term dates.
        getTerm(0);
        HttpServerTime.httpServerTime(SmartCampusUrlUtils.getTermDateUrl());
    }


    /**
     * Package-private abstract method, so subclasses must be in this package to implement it.
     */
    abstract void onShortcutItemClick(int position, View view);

    private PermissionSettingDialog notificationsSettingDialog;

    public void showPrivacyDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences("privacy", Context.MODE_PRIVATE);
        // The preference defaults to false, so the dialog shows until "readprivacy" is stored as
        // true; after that the dialog is skipped and the confirmation path runs at once.
        boolean readPrivacy = sharedPreferences.getBoolean("readprivacy", false);
        if (readPrivacy){
            mConfirmPrivacy = true;
            confirmPrivacy();
            return;
        }
        // The page shown is chosen by whether server_address starts with BaiscUrlUtils.testUrl;
        // either way the 60 is passed straight to CallAlertDialog.
        Dialog dialog = CallAlertDialog.showDelegateDialog(this, "隐私协议", 60, SmartCampusUrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)?
                "https://test.campus-app.example/test111/privacy/privacy.html":"https://m.campus-app.example/app/privacy/android_privacy_policy.html", new CallAlertDialog.CallAlertDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // The flag is persisted before confirmPrivacy runs, so later launches skip the
                // dialog even if the hook fails.
                mConfirmPrivacy = true;
                sharedPreferences.edit().putBoolean("readprivacy", true).apply();
                confirmPrivacy();
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                // Declining does not persist anything, so the dialog appears again on the next
                // launch after login.
                dialog.dismiss();
                InfoReleaseApplication.returnToLogin(BaseMainActivity.this, false, false);
            }
        });
        // With back and outside touches disabled, only confirm or cancel can close the dialog, so
        // one of the two paths always runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    protected void confirmPrivacy(){

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Once the current time passes the stored limit time, parsed with the yyyy-MM-dd HH:mm:ss
        // pattern, the launcher entry switches from MyLoginActivity to MyNewLoginActivity. Both
        // branches record the new login activity name.
        if (GlobalUtil.instance().getCurrentMillis() > TimeUtils.string2Millis(GlobalUtil.instance().getLimitTime(), "yyyy-MM-dd HH:mm:ss")) {
            PackageManager pm = getPackageManager();
            if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED != pm.getComponentEnabledSetting(new ComponentName(this, "com.evtator.smartcampus.MyLoginActivity"))) {

                // DONT_KILL_APP lets the component state change while the process keeps running
                // during this teardown.
                pm.setComponentEnabledSetting(new ComponentName(this, "com.evtator.smartcampus.MyLoginActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(this, "com.evtator.smartcampus.MyNewLoginActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                GlobalUtil.instance().setLoginActivityName("com.evtator.smartcampus.MyNewLoginActivity");
            }
            else {
                GlobalUtil.instance().setLoginActivityName("com.evtator.smartcampus.MyNewLoginActivity");
            }
        }
        // Null only when onCreate returned early, since registerRefreshListener always assigns the
        // receiver before registering it.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
        LogHelper.d("");
        // Clears the shared static data that onCreate copied from, so a new instance must be
        // preceded by a fresh login that fills them again.
        SmartCampusApplication.resetStaticDatas();
        Net.getInstance().cancelAll();
    }

    /**
     * Shows the notification dialog only when system notifications are off and the stored
     * UserInfoData flag is false. Its dismissal then continues to the permission dialog when
     * notifySmartPhone is true, or to notificationCheckComplete when it is false.
     */
    protected void notificationCheck(boolean notifySmartPhone){
        boolean enable = NotificationsUtils.areNotificationsEnabled(this);
        LogHelper.d("enable:" + enable + ",notificationSmartPhone:" + notifySmartPhone);
        UserInfoData userInfoData = new UserInfoData(this);
        boolean notificationsTurnOff = userInfoData.getNotificationPermission();
        if (!enable && !notificationsTurnOff) {
            notificationsSettingDialog = new PermissionSettingDialog(this, "", 1);
            BaseMainActivity activity = this;
            notificationsSettingDialog.setOnDismissListener(dialog -> {
                if (notifySmartPhone) {
                    activity.showPermissonSettingDialog(null);
                } else {
                    activity.notificationCheckComplete();
                }
            });
            notificationsSettingDialog.setCancelable(false);
            notificationsSettingDialog.setCanceledOnTouchOutside(false);
            // If the activity is already destroyed the dialog is never shown, so its dismiss
            // listener never fires and the chain stops here.
            if(!isDestroyed()) {
                notificationsSettingDialog.show();
            }
        } else if (notifySmartPhone){
            showPermissonSettingDialog(null);
        } else {
            LogHelper.d("");
            notificationCheckComplete();
        }
    }

    public void notificationCheckComplete() {

    }

    private PermissionSettingDialog permissionSettingDialog;
    public void goToNotificationSetting(){

    }

    /**
     * A non-null callRecordStartTime is stored and forces the dialog to show. A null value shows
     * it only while the permission_set_remind preference is still true, which is its default.
     */
    public void showPermissonSettingDialog(String callRecordStartTime) {
        final SharedPreferences mSpf = super.getSharedPreferences("permission_set_remind", Context.MODE_PRIVATE);
        boolean mRemindSetPermission = true;
        if (callRecordStartTime == null) {
            mRemindSetPermission = mSpf.getBoolean("permission_set_remind", true);
        }
        if (callRecordStartTime != null) {
            SharedPreferences spf = super.getSharedPreferences("call_record_start_time", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spf.edit();
            editor.putString("call_record_start_time", callRecordStartTime);
            editor.apply();
        }
        // When the dialog is already open, it returns without calling notificationCheckComplete;
        // the open dialog's dismiss listener will call it later.
        if (permissionSettingDialog != null && permissionSettingDialog.isShowing()) {
            return;
        }
        if (mRemindSetPermission) {
            permissionSettingDialog = new PermissionSettingDialog(this, SmartCampusUrlUtils.getPermissionSetUrl(), 0);
            permissionSettingDialog.setListener(new PermissionSettingDialog.OnBtnClickedListener() {

                @Override
                public void onLeftBtnClicked() {
                    // Choosing the left button stores false, so later calls with a null argument
                    // skip straight to notificationCheckComplete.
                    SharedPreferences.Editor editor = mSpf.edit();
                    editor.putBoolean("permission_set_remind", false);
                    editor.apply();
                }

                @Override
                public void onRightBtnClicked() {
                    goToNotificationSetting();
                }

                @Override
                public void onCancleBtnClicked() {

                }

            });
            BaseMainActivity activity = this;
            // Every close, whichever button caused it, finishes the chain through
            // notificationCheckComplete.
            permissionSettingDialog.setOnDismissListener(dialog -> activity.notificationCheckComplete());
            permissionSettingDialog.setCanceledOnTouchOutside(false);
            permissionSettingDialog.setCancelable(false);
            permissionSettingDialog.show();
        } else {
            notificationCheckComplete();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void ignoringBattery() {
        // The request is sent only when the app is not already exempt; a null PowerManager counts
        // as not exempt.
        boolean ignoring = isIgnoringBatteryOptimizations();
        if (!ignoring) {
            requestIgnoreBatteryOptimizations();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations() {
        // startActivity can throw when no system screen handles this action, so the request is
        // wrapped to keep the caller running.
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        // Dismissing here fires the dismiss listeners set earlier, so the notification chain moves
        // on instead of leaving a stale dialog on screen after returning.
        if (permissionSettingDialog != null && permissionSettingDialog.isShowing()) {
            permissionSettingDialog.dismiss();
        }
        if (notificationsSettingDialog != null && notificationsSettingDialog.isShowing()) {
            notificationsSettingDialog.dismiss();
        }
        super.onRestart();
    }

    /**
     * Assumes categoryBean.menuBeans is already sorted. The index counts existing entries whose
     * key is less than or equal to the new one, using order when sort <= 0 and sort otherwise, so
     * ties are placed after existing equal entries. For example, sorts [1,3,5] with a new sort of
     * 3 give index 2, which results in [1,3,3,5].
     */
    void addMenuToCategory(MainMenuBean menuBean, CategoryBean categoryBean) {
        int menuOrder = menuBean.order;
        int menuSort = menuBean.sort;
        int index = 0;
        for (MainMenuBean old : categoryBean.menuBeans) {
            if (menuSort <= 0) {
                if (old.order <= menuOrder) {
                    index++;
                }
            } else {
                if (old.sort <= menuSort) {
                    index++;
                }
            }
        }
        // Shortcut categories ignore the computed index and append, keeping the order in which
        // items were added.
        if (categoryBean.is_shortcut) {
            categoryBean.menuBeans.add(menuBean);
        } else {
            categoryBean.menuBeans.add(index, menuBean);
        }
    }

    /**
     * Fills code2index from menu code to menu index. Codes 101 and above form the block listed for
     * the menu-switch version. Because put overwrites, calling this more than once leaves the same
     * map.
     */
    void setMenuMap() {
        code2index.put(9, 8);//亲子签到
        code2index.put(8, 9);//云校园
        code2index.put(16, 1);//亲情作业
        code2index.put(15, 10);//校园通知通
        code2index.put(20, 21);//菜谱
        code2index.put(6, 6);// 新生报道
        code2index.put(19, 20);// 证件回收
        code2index.put(5, 4);// 校信通
        code2index.put(23, 26);// 家长点赞
        code2index.put(2, 2);//班级空间
        code2index.put(4, 5);//亲情通话
        code2index.put(3, 3);//班级通知通
        code2index.put(17, 8);//体质检测
        code2index.put(21, 23);//监督
        code2index.put(11, 13);//教师风采
        code2index.put(18, 19);//爱心捐助
        code2index.put(13, 18);//德育
        code2index.put(22, 25);//家校共育
        code2index.put(7, 7);//亲情反馈
        code2index.put(1, 0);//入园拍访
        code2index.put(24, 16);//视频招生
        code2index.put(14, 12);//备课
        code2index.put(25, 27);//体温登记
        code2index.put(26, 28);//成绩录入
        code2index.put(27, 30);//成绩查询
        code2index.put(28, 31);//成绩分析
        code2index.put(29, 32);//班主任助手
        code2index.put(30, 34);//亲情反馈点评
        code2index.put(31, 35);//健康状况
        code2index.put(32, 36);//学生请假信息查询
        code2index.put(33, 37);//教务系统
        code2index.put(34, 40);//家庭作业
        code2index.put(35, 41);//班班通
        code2index.put(36, 42);//考勤
        code2index.put(37, 44);//安防宝
        code2index.put(38, 45);//轨迹回放
        code2index.put(39, 46);//直播互动
        code2index.put(40, 48);//学情追踪
        code2index.put(209, 209); //消息中心
        code2index.put(41, 49); //云朵
        code2index.put(42, 50); //思维情商
        code2index.put(43, 51); //校信通-归队
        //菜单切换版本
        code2index.put(101, 0);//入园拍访
        code2index.put(102, 2);//班级空间
        code2index.put(103, 3);//班级通知通
        code2index.put(104, 5);//亲情通话
        code2index.put(105, 4);//校信通
        code2index.put(106, 6);//新生报道
        code2index.put(107, 9);//亲子签到
        code2index.put(108, 17);//德育
        code2index.put(109, 18);//教师风采
        code2index.put(110, 11);//校园通知通
        code2index.put(111, 10);//校园通知通
        code2index.put(112, 20);//证件回收
        code2index.put(113, 0);//幼儿档案
        code2index.put(114, 21);//菜谱
        code2index.put(115, 22);//监督
        code2index.put(116, 24);//家长点赞
        code2index.put(117, 28);//体温登记
        code2index.put(118, 29);//成绩录入
        code2index.put(119, 30);//成绩查询
        code2index.put(120, 32);//班主任助手
        code2index.put(121, 23);//用品订单
        code2index.put(122, 33);//健康状况
        code2index.put(123, 34);//学生请假信息查询
        code2index.put(124, 39);//教务系统
        code2index.put(125, 38);//家庭作业
        code2index.put(126, 41);//直播互动
        code2index.put(127, 42);//学情追踪
        code2index.put(128, 47);//校信通视屏会议
        code2index.put(130, 48);//消息中心
        code2index.put(131, 49); //云朵
        code2index.put(132, 50); //思维情商
        code2index.put(199, 43); //校信通-归队
    }

    /**
     * Linear scan over allMenuBeans; it returns true for an empty list.
     */
    boolean hasNoMenuCode(int code) {
        for (MainMenuBean bean : allMenuBeans) {
            if (bean.code == code) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the existing bean with this code, or creates and inserts one at the count of beans
     * with smaller codes, which keeps the list in ascending code order. For example, codes [2,5,9]
     * and code 7 give index 2, which results in [2,5,7,9]. The returned bean is the stored entry,
     * so callers change the list through it.
     */
    MainMenuBean findMenuByCode(int code) {
        int index = 0;
        for (MainMenuBean old : allMenuBeans) {
            if (old.code == code) {
                return old;
            }
            if (old.code < code) {
                index++;
            }
        }
        MainMenuBean bean = new MainMenuBean(code);
        allMenuBeans.add(index, bean);
        return bean;
    }

    Context getContext() {
        return this;
    }

    Activity getOwnActivity() {
        return this;
    }

    void startGuideActivity(Intent intent, Bundle bundle) {
        startGuideActivity(intent, bundle, null, null);
    }

    void startGuideActivity(Intent intent) {
        startGuideActivity(intent, null, null, null);
    }

    /**
     * Role 1 for the family version and 0 otherwise selects the guide images for mMenuIndex. With
     * no images, the extras are attached to the intent and it starts directly; otherwise
     * GuideActivity is started instead.
     */
    void startGuideActivity(Intent intent, Bundle bundle, String switchString, Serializable serializable) {
        int role;
        if (SmartCampusApplication.mFamilyVersion) {
            role = 1;
        } else {
            role = 0;
        }
        String[] guideImages = GuideHelper.getValidMenuImages(this, GuideHelper.getImagesFromAssetFile(this), mMenuIndex, role);
        if (guideImages == null || guideImages.length == 0) {
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // On the direct path the serializable extra is added only when both key and value are
            // non-null; on the guide path both are passed as they are.
            if (switchString != null && serializable != null) {
                intent.putExtra(switchString, serializable);
            }
            startActivity(intent);
            return;
        }
        Intent intent_img = new Intent();
        intent_img.setClass(this, GuideActivity.class);
        // Defaults to -1 when the target intent has no menu_code extra.
        int menuCode = intent.getIntExtra("menu_code", -1);
        intent_img.putExtra("menu_code", menuCode);
        // The target intent is sent as a URI string, while the bundle and serializable travel as
        // separate extras because they were not put into the intent on this path.
        intent_img.putExtra("IntentUri", intent.toUri(0));
        intent_img.putExtra("Images", guideImages);
        intent_img.putExtra("Bundles", bundle);
        intent_img.putExtra("Serializable", serializable);
        intent_img.putExtra("SerializableStr", switchString);
        startActivity(intent_img);
    }

    void notifyNewMenuCode() {
        // Goes through the overridden getResources, so the string comes from the screen-adapted
        // Resources.
        String str = getResources().getString(R.string.new_menu_code);
        reportToast(str);
    }

    void startPureWebview(String type, String url, boolean isExternal) {
        Intent intent = null;
        if (isExternal) {   // 跳转到外部浏览器 打开url
            Uri uri = Uri.parse(url);    // 创建Uri
            intent = new Intent(Intent.ACTION_VIEW, uri);  // 创建Intent
        } else {   // 在内部weview打开url
            // Internal pages open full screen with business type CZY, and the type argument is
            // passed as the title.
            intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("CommonWebViewActivity.URL", url);
            intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
            intent.putExtra("CommonWebViewActivity.TYPE", WebBusinessType.CZY);
            intent.putExtra("CommonWebViewActivity.TYPE_TITLE", type);
        }
        startActivity(intent);
    }

    private void registerRefreshListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessageBundleKeyName.LOCK_SCREEN);//锁屏
        // The receiver is created at most once per instance; registerReceiver below still runs on
        // every call.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The filter only admits LOCK_SCREEN, so the action is non-null here.
                    // moveTaskToBack(false) moves the task only when this activity is the task
                    // root.
                    if (action.equals(MessageBundleKeyName.LOCK_SCREEN)) { //锁屏
                        moveTaskToBack(false);
                    }
                }
            };
        }

        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Same shape as AdaptScreenUtils.adaptWidth and adaptHeight, so either can be held in
     * adaptFunc.
     */
    interface AdaptFunc {
        Resources adaptor(Resources resources, int sizeInDP);
    }

    @Override
    public Resources getResources() {
        // Each call rescales the Resources along the axis and design size chosen at construction,
        // so every lookup through this activity uses the adapted metrics.
        return adaptFunc.adaptor(super.getResources(), adaptSize);
    }

    /**
     * The config of the school in use (the parent's or the teacher's side of it) into GlobalData.
     */
    protected void getSchoolConfig(String schoolId, boolean isParent) {
        // Requires mAuthenDataObj, which onCreate sets. On success, the datas object is parsed
        // into a SchoolConfigBean, its fields are copied into GlobalData together with the whole
        // bean, and badgeRank and gradesRank are also saved in UserInfoData. Note that the school
        // id stored is schoolGroupId.
        final String urlString = SmartCampusUrlUtils.getSchoolConfigUrl(schoolId,  String.valueOf(mAuthenDataObj.userId), isParent);
        PLog.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject obtainObject = response.optJSONObject("datas");
                SchoolConfigBean schoolConfigBean = new SchoolConfigBean(obtainObject);
                GlobalData.instance().setMeal(schoolConfigBean.meal);
                GlobalData.instance().setBadgeRank(schoolConfigBean.badgeRank);
                GlobalData.instance().setGradesRank(schoolConfigBean.gradesRank);
                GlobalData.instance().setSchoolId(String.valueOf(schoolConfigBean.schoolGroupId));
                GlobalData.instance().setSchoolName(String.valueOf(schoolConfigBean.schoolName));
                GlobalData.instance().setParentAddStudent(schoolConfigBean.parentAddStudent);
                GlobalData.instance().setParentIssue(schoolConfigBean.parentIssue);
                GlobalData.instance().setTimetableShowTeacherName(schoolConfigBean.timetableShowTeacherName);
                GlobalData.instance().setBadgeStatistic(schoolConfigBean.statisticpage);
                GlobalData.instance().setSchoolConfig(schoolConfigBean);

                UserInfoData userInfoData = new UserInfoData(BaseMainActivity.this);
                userInfoData.setBadgeRank(schoolConfigBean.badgeRank);
                userInfoData.setGradesRank(schoolConfigBean.gradesRank);
            }

            @Override
            public void onError(String msg) {
                // On failure GlobalData is left unchanged and only the message is shown.
                reportToast(msg);
            }
        });
        return;
    }

    /**
     * Tag 0 marks the first attempt. An error on it retries once with tag 1, and a second error
     * sets the fixed platform term dates, so GlobalData gets a term date unless both requests
     * never return.
     */
    private void getTerm(int tag) {
        String url = SmartCampusUrlUtils.getTermDateUrl();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {
                    String termStart = jsonObject.optString("termBegin");
                    String termEnd = jsonObject.optString("termEnd");
                    Log.e("run", termStart + "=====" + termEnd);
                    // optString 缺失时返回空串而非 null
                    if (!termStart.isEmpty() && !termEnd.isEmpty()) {
                        String[] termDate = new String[]{termStart, termEnd};
                        GlobalData.instance().setTermDate(termDate);
                    } else {
                        GlobalData.instance().setTermDate(PlatformFixedData.getTermStartAndEndDate());
                    }
                } else {
                    GlobalData.instance().setTermDate(PlatformFixedData.getTermStartAndEndDate());
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (tag == 0) {
                    getTerm(1);
                } else {
                    GlobalData.instance().setTermDate(PlatformFixedData.getTermStartAndEndDate());
                }
            }
        });
    }

    /**
     * Static nested receiver with an empty onReceive, so it holds no reference to the activity and
     * ignores anything it receives.
     */
    public static class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
