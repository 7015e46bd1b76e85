/*
 * Main screen for the parent (family) side of the app. After the privacy prompt is confirmed it
 * chooses a push notification mode, loads per-school configuration, starts the message service and
 * runs a step chain (doNextStep) that may ask for the guardian relation and check smartphone
 * alarms for the selected child. Menu tiles come from the static menuColumnValues table, then are
 * reshaped by a cached or downloaded server menu JSON. The banner falls back from school ads to
 * class dynamics to server resources to bundled images. Most actions read the child at mSelIndex
 * in SmartCampusApplication.mStudentDatas, so that index must stay within that list.
 */
package com.evtator.smartcampus.mainui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.edurelease.receiver.NotificationHelper;
import com.evtator.edurelease.receiver.NotificationType;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.classinfo.ClassInfoListActivity;
import com.evtator.inforelease.json.ClassInfoListBean;
import com.evtator.inforelease.json.ClassInfoListBeanParser;
import com.evtator.inforelease.json.ClassInfoListdatasBean;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.ClassPreviewActivity;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CircleImageView;
import com.evtator.inforelease.widget.CommonSimpleHintDialog;
import com.evtator.inforelease.widget.SpinnerPopWindow;
import com.evtator.smartband.BandMainActivity;
import com.evtator.smartband.beens.BandStudentBean;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.campusrelease.CampusReleaseActivity;
import com.evtator.smartcampus.communicine.CommunicineActivity;
import com.evtator.smartcampus.communicine.FriendChatActivity;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.MessageBundleKeyName;
import com.evtator.smartcampus.communicine.MessageService;
import com.evtator.smartcampus.communicine.json.CallRecordsBean;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.communicine.setting.SmartPhoneAlarmBean;
import com.evtator.smartcampus.communicine.setting.SmartPhoneAlarmViewModel;
import com.evtator.smartcampus.communicine.setting.SmartPhoneConfig;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.diseaseReport.TeacherHealthActivity;
import com.evtator.smartcampus.evaluation.FamilyComprehensiveActivity;
import com.evtator.smartcampus.family.ParentMenuListAdapter;
import com.evtator.smartcampus.family.StudentLocationActivity;
import com.evtator.smartcampus.flower.BadgeInfoUtil;
import com.evtator.smartcampus.flower.NewStudentBadgeActivity;
import com.evtator.smartcampus.guide.StuPicGuideActivity;
import com.evtator.smartcampus.homework.FamilyHomeworkActivity;
import com.evtator.smartcampus.leave.FamilyLeaveActivity;
import com.evtator.smartcampus.medalcontention.ContentionTaskListActivity;
import com.evtator.smartcampus.message.MessageActivity;
import com.evtator.smartcampus.message.MessageDataHelper;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.message.MobPushDataBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.parentsMeeting.ParentsMeetingListActivity;
import com.evtator.smartcampus.principalLetterbox.PrincipalLetterboxListActivity;
import com.evtator.smartcampus.studentcard.CardManageActivity;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.SchoolConfigBean;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.GlobalWXData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.StudentHelper;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.CommonHintDialog;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.smartcampus.webViewWrapper.AESUtils;
import com.evtator.smartcampus.webViewWrapper.CommonWebViewActivity;
import com.evtator.utils.BaiscUrlUtils;
import com.evtator.utils.UtilHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseMainActivity for allMenuBeans, code2index, bmVm, mConfirmPrivacy and the privacy
 * and notification hooks; this class overrides confirmPrivacy, notificationCheckComplete and
 * onShortcutItemClick to drive the parent flow.
 */
public class FamilyMainActivity extends BaseMainActivity{

	private static final String TAG = FamilyMainActivity.class.getSimpleName();
	/**
	 * Set just before startCampusReleaseActivity so one screen serves both the notice menu (true)
	 * and the campus release menu (false).
	 */
	private boolean isNotice = false;

	/**
	 * Each row is {display name, menu code, catalog id, drawable}; initMenuData turns the rows
	 * into MainMenuBean objects in table order, and the row index becomes the bean id. The last
	 * row (code 999, catalog 0, icon 0) is converted like the rest.
	 */
	static Object[][] menuColumnValues = {
		{ "班级动态", 101, 3, R.drawable.tma_bjjidstl_f },
		{ "小红花", 102, 2, R.drawable.tma_xzhshd},
		{ "家庭作业", 103, 3, R.drawable.tma_zoye_f },
		{ "学情跟踪", 104, 2, R.drawable.tma_xmqygfzs},
		{ "课表", 105, 4, R.drawable.tma_kebz },
		{ "综合评价", 106, 2, R.drawable.tma_zshepyjd },
		{ "课堂考勤", 107, 1,R.drawable.tma_kethkkqc },
		{ "我要请假", 108, 2, R.drawable.fma_woykqyjd },
		{ "通知公告", 109, 3, R.drawable.tma_tsaigsgk_f },
		{ "留言薄", 110, 1, R.drawable.fma_lryjbo },
		{ "校园卡管理", 111, 1, R.drawable.tma_xzypkagpli_f },
		{ "红领巾争章", 112, 2, R.drawable.tma_euyyagah_f },
		{ "课堂测验查询", 113, 1, R.drawable.fma_kethceyj },
		{ "校园考勤", 114, 3, R.drawable.tma_xzypkkqc_f },
		{ "定位查询", 115, 3, R.drawable.fma_dywqeaxn },
		{ "消息中心", 116, 4, R.drawable.menu_message },
		{ "家校通", 117, 3, R.drawable.tma_jdxzts },
		{ "健康打卡", 122, 3, R.drawable.tma_jiankangdaka },
		{ "空中家长会", 118, 3, R.drawable.tma_ksasjdahhm },
		{ "校园发布", 119, 3, R.drawable.ic_info_release_f },
		{ "校长信箱", 120, 4, R.drawable.tma_xzahxcxt_f },
		{ "访客信息", 121, 4, R.drawable.tma_fhkexcxi_f },
		{ "翠竹园", 123, 2, R.drawable.tma_bamboo },
		{ "兴趣班", 124, 3, R.drawable.tma_interest_class },
		{ "智慧手环", 125, 3, R.drawable.fma_aihmvbhp },
		{ "百草园", 126, 2,R.drawable.tma_blckyp },
		{ "金苹果乐园", 127, 2, R.drawable.tma_jcpygoleyp },
		{ "电话小程序", 128, 3, R.drawable.tma_aihmdwhdxzegxu },
        { "虚拟乐园", 130, 2, R.drawable.tma_ilaodong },
        { "i劳动", 131, 2, R.drawable.tma_bamboo },
	    { "末尾", 999,    0,    0},
	};

 	Banner m_banner;
	ImageView m_iv_msg_panel;
	ImageView m_iv_setting;
	ImageView m_iv_help;
	ImageView m_iv_message;
	CircleImageView m_civ_student_avatar;
	TextView m_tv_student_name;
	GridView m_nsg_shortcut;


	/**
	 * Request code for FamilySettingsActivity; onActivityResult reloads the selected child when
	 * settings report that a child was added.
	 */
	public static int SET_CODE = 18;
	/**
	 * Bundled banner images, copied into localImages by initView and shown whenever no online
	 * images are available.
	 */
	static int[] local_res = {R.drawable.fma_banner_1,R.drawable.fma_banner_2,R.drawable.fma_banner_3,R.drawable.fma_banner_4,R.drawable.fma_banner_5,R.drawable.fma_banner_6};
	Vibrator m_vibrator;
	TextView m_tv_msg_label;
	private final boolean mEditableState = false;
	/**
	 * Shared buffer of banner image sources; getAdList, getClassDynamics and dealResourceList each
	 * clear and refill it before calling updateBanner.
	 */
	private final List<Object> onlineImages = new ArrayList<Object>();
	/**
	 * Index of the selected child in SmartCampusApplication.mStudentDatas; -1 until initView reads
	 * the stored selection.
	 */
	protected int mSelIndex = -1;
	protected  UserInfoData mUserInfoData= null;
	/**
	 * Comma-separated message channel list built by initChannelAndType and passed to
	 * MessageDataHelper and MessageActivity.
	 */
	protected String mChannel = "";
	protected int mType = 0;
	private Intent sIntent;
	List<Object> localImages = new ArrayList<Object>();

	public static int SEL_RELATION_CODE = 19;
	int mStep = 0;
	/**
	 * Step values for doNextStep. Each call increments mStep before matching, so the chain runs 1,
	 * 2, 3, 4 in that order; values above 4 match no branch and the chain stops there.
	 */
	public static int STEP_CHECK_UPLOAD_DIALOG = 1;
	public static int STEP_CHECK_RELATION = 3;
	public static int STEP_GET_SMARTPHONE = 4;
	public static int STEP_CHECK_JUMP_PHONE = 2;
	/**
	 * Holds the enabled menu beans; setMenuData clears and refills it and wraps it in a new
	 * CategoryItemAdapter.
	 */
	CategoryBean m_sp_cb = new CategoryBean(5);
	CommonHintDialog hintDialog;
	/**
	 * Ads with adType 1 that are currently in the banner, in the same order as onlineImages, so a
	 * banner position indexes this list directly.
	 */
	List<SchoolAdBean> adBeanList = new ArrayList<>();

	/**
	 * Builds mChannel from the parent's groups and, when the login name is a phone number, appends
	 * it as one more channel. Example: groups "a,b" with phone login P becomes "a,b," and then
	 * "a,b,P"; groups "a,b," with a non-phone login only loses the trailing comma, giving "a,b".
	 */
	protected void initChannelAndType() {

		mChannel = SmartCampusApplication.getParentGroups();
		if (UtilHelper.isPhone(InfoReleaseApplication.authenobjData.userName)) {
			if (!mChannel.endsWith(",")) {
				mChannel=mChannel+",";
			}
			mChannel = mChannel + InfoReleaseApplication.authenobjData.userName;
		}
		if (mChannel.endsWith(",")) {
			mChannel = mChannel.substring(0, mChannel.length() - 1);
		}
		mType = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// Read before anything else because the update service start below, and the
			// "stomp_connection" handler in broadcastReceiver, depend on whether the app was
			// opened by a push auto-login.
			isXGPushAutoLogin = getIntent().getBooleanExtra("isXGPushAutoLogin", false);
		}
		// The receiver is registered before any early return, so onDestroy can always unregister
		// it by checking mRegisterReceiver.
		registerRefreshListener();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_family_main);
		Ext.fullScreen(this, true);

		m_vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		mUserInfoData= new UserInfoData(this);

		m_banner = findViewById(R.id.banner);
		m_banner.setImageLoader(new GlideImageLoader());

		MessageUtil.setDefaultData();

		initView();

		// Without child data the screen stops here: no privacy dialog, no confirmPrivacy chain and
		// no update service.
		if (SmartCampusApplication.mStudentDatas == null) {
			return;
		}

		// Posted 20 ms later rather than shown inline so the dialog appears after onCreate
		// returns; confirmPrivacy continues the startup once it is accepted.
		new Handler().postDelayed(this::showPrivacyDialog,20);

		// When opened by push auto-login, the update service is started instead by the
		// "stomp_connection" broadcast, 4 seconds after it arrives.
		if (!isXGPushAutoLogin) {
			startUpdateManageService();
		}
	}

	/**
	 * 确认隐私协议后继续接下来的操作
	 */
	@Override
	protected void confirmPrivacy() {
		//通知栏方式校验
		boolean hasSmartPhone = false;
		// Any child with useSmartPhone == 1 means the server is asked whether the account has
		// user020Status enabled before the notification type is chosen.
		if(null != SmartCampusApplication.mStudentDatas){
			for (StudentBean bean : SmartCampusApplication.mStudentDatas) {
				if(bean.useSmartPhone==1){
					hasSmartPhone = true;
					break;
				}
			}
		}

		if(hasSmartPhone){
			String url = SmartCampusUrlUtils.geUser020StatusUrl(String.valueOf(SmartCampusApplication.authenobjData.userId));
			Net.instance().getJson(url, new Net.JsonListener() {
				@Override
				public void onSuccess(JSONObject response) {
					int user020Status = response.optInt("user020Status");
					// Status 1 selects the combined notification type and sets isEnableSmart; any
					// other status, a request error or no smartphone child falls back to the plain
					// MOB type.
					if(user020Status==1){
						NotificationHelper.helper.setType(NotificationType.MOBANDTPNS);
						isEnableSmart = true;
					}else{
						NotificationHelper.helper.setType(NotificationType.MOB);
					}
				}
				@Override
				public void onError(String msg) {
					NotificationHelper.helper.setType(NotificationType.MOB);
				}
			});
		}else{
			NotificationHelper.helper.setType(NotificationType.MOB);
		}
		// schoolIds and schoolCallTypes are parallel lists: each distinct school id is added once,
		// with call type 0 until getAllSchoolConfig replaces it. Example: children in schools 3, 3
		// and 8 give ids ["3","8"] and types [0,0].
		List<String> schoolIds = new ArrayList<>();
		List<Integer> schoolCallTypes = new ArrayList<>();
		boolean isEnableGroup = false;
		if (SmartCampusApplication.mStudentDatas != null) {
			for (StudentBean bean : SmartCampusApplication.mStudentDatas) {
				// This test is != 0, so it is looser than the == 1 test above; it only feeds
				// notificationCheck.
				if (bean.useSmartPhone != 0) {
					isEnableGroup = true;
				}
				if (!schoolIds.contains("" + bean.schoolId)) {
					schoolIds.add("" + bean.schoolId);
					schoolCallTypes.add(0);
				}
			}
			GlobalData.instance().setSchoolIds(schoolIds);
			GlobalData.instance().setSchoolCallTypes(schoolCallTypes);
			getAllSchoolConfig(0);
		}
		// notificationCheck ends in notificationCheckComplete, which starts the doNextStep chain.
		notificationCheck(isEnableGroup);
		startMainService();

		if (getIntent() != null) {
			// A push notification that launched this activity carries its target in this extra;
			// toPushFunction returns at once when it is absent or has functionId 0.
			MobPushDataBean mobPushDataBean = (MobPushDataBean) getIntent().getSerializableExtra("MobPushDataBean");
			toPushFunction(mobPushDataBean);
		}
		getMessageData(true);
		getFamilyNotifyListData();

		// Loads the selected child's school config, menu, relation display and banner.
		switchStudent();
	}

	@Override
	public void notificationCheckComplete() {
		LogHelper.d("before doNextStep");
		doNextStep();
	}

	public void checkToStartRelation() {
		// Java precedence reads this as (service exists and status is 4) or an update dialog is
		// showing. In either case the relation screen is deferred through isSetRelationTag until
		// the "dialog_dismis" broadcast arrives.
		if (updateManageService!=null && updateManageService.updateStatus == 4 || isUpdateDialogShow) {
			isSetRelationTag = true;
			return;
		}

		isSetRelationTag = false;
		Intent intent = new Intent();
		intent.setClass(FamilyMainActivity.this, RelationshipActivity.class);
		intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA, mSelIndex);
		intent.putExtra(RelationshipActivity.SHOW_BACK_BTN_EXTRA, false);
		intent.putExtra("show_toast_text", "请先确认监护人关系");
		// Opened for result with the back button hidden; onActivityResult returns early for
		// SEL_RELATION_CODE, so the chain does not advance from here.
		startActivityForResult(intent,SEL_RELATION_CODE);
	}

	/**
	 * Advances mStep by one and runs that step. Steps continue by calling doNextStep again,
	 * directly or from a callback or dialog dismissal, so one call can run several steps in a row.
	 * Requires mSelIndex to be a valid index when the list is non-empty.
	 */
	public void doNextStep() {

		if (SmartCampusApplication.mStudentDatas == null || SmartCampusApplication.mStudentDatas.size() == 0) {
			return;
		}

		// The null check below only covers a null entry; a bad mSelIndex throws from get.
		StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);

		if (studentBean == null) {
			return;
		}
		mStep++;
		LogHelper.d("mStep:"+mStep);
		// Both branches of the upload step go straight on to step 2.
		if (mStep == STEP_CHECK_UPLOAD_DIALOG) {
			if (studentBean.imageLastUpdateTime == null || studentBean.imageLastUpdateTime.isEmpty()){
				doNextStep();
			}else {
				doNextStep();
			}
		} else if (mStep == STEP_CHECK_RELATION) {
			// A child without a recorded relation stops the chain at step 3 and opens the relation
			// screen; otherwise step 4 loads the smartphone data.
			if (studentBean.relation == null || studentBean.relation.isEmpty()) {
				checkToStartRelation();
			} else  {
				doNextStep();
			}
		} else if (mStep == STEP_GET_SMARTPHONE) {
			// The chain ends here: getSmartcallData does not call doNextStep.
			getSmartcallData(studentBean);
		} else if (mStep == STEP_CHECK_JUMP_PHONE) {
			boolean hasUserSmartPhone = false;
			for (StudentBean bean : SmartCampusApplication.mStudentDatas) {
				if (bean.useSmartPhone == 1) {
					hasUserSmartPhone = true;
				}
			}

			// Step 2 waits for the server: user020Status 1 shows the mini-program dialog, whose
			// dismissal resumes the chain; any other status or an error goes straight on to step
			// 3.
			if (hasUserSmartPhone) {
				String url = SmartCampusUrlUtils.geUser020StatusUrl(String.valueOf(SmartCampusApplication.authenobjData.userId));
				LogHelper.d("url:" + url);
				Net.instance().getJson(url, new Net.JsonListener() {
					@Override
					public void onSuccess(JSONObject response) {
						int user020Status = response.optInt("user020Status");
						if (user020Status == 1) {
							showJumpDialog();
						} else {
							doNextStep();
						}
					}

					@Override
					public void onError(String msg) {
						doNextStep();
					}
				});
			} else {
				doNextStep();
			}
		}
	}

	/**
	 * Static, so the prompt is shown at most once per process even if this activity is recreated;
	 * later calls skip straight to the next step.
	 */
	private static boolean hasShowJumpDialog=false;

	private void showJumpDialog() {
		if(hasShowJumpDialog){
			doNextStep();
			return;
		}
		hasShowJumpDialog = true;
		// Not cancelable, so it closes only through a button. Both buttons dismiss it, and the
		// dismiss listener continues the chain either way; "去开通" also launches the smartphone mini
		// program first.
		new AlertDialog.Builder(FamilyMainActivity.this).setMessage("使用“别致智慧校园”微信小程序接听校园电话更加快捷，请去开通。")
				.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("去开通", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startSmartPhoneApplet();
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						doNextStep();
					}
				}).setCancelable(false).show();
	}

	@Override
	public void goToNotificationSetting() {

	}

	/**
	 * Opens the screen a push message points to. It first makes the pushed child the selected
	 * student in MessageUtil so the target screen shows that child.
	 */
	private void toPushFunction(MobPushDataBean mobPushDataBean) {
		if (mobPushDataBean == null || mobPushDataBean.functionId == 0) {
			return;
		}

		if (SmartCampusApplication.mStudentDatas == null) {
			return;
		}
		StudentBean selStudent = null;
		// Matched by sid first and, failing that, by groupId. Neither loop breaks, so with several
		// matches the last child in the list wins.
		for (int i = 0; i < SmartCampusApplication.mStudentDatas.size(); i++) {
			if (mobPushDataBean.sid == SmartCampusApplication.mStudentDatas.get(i).sid) {
				selStudent = SmartCampusApplication.mStudentDatas.get(i);
			}
		}
		if (selStudent == null) {
			for (int i = 0; i < SmartCampusApplication.mStudentDatas.size(); i++) {
				if (mobPushDataBean.groupId == SmartCampusApplication.mStudentDatas.get(i).groupId) {
					selStudent = SmartCampusApplication.mStudentDatas.get(i);
				}
			}
		}

		if (selStudent != null) {
			MessageUtil.setSelStudent(selStudent);
		}else {
			// No matching child: keep the student already held in GlobalMessageData.
			MessageUtil.setSelStudent(GlobalMessageData.instance().getStudentBean());
		}

		LogHelper.e("MobPushDataBean:" + mobPushDataBean.functionId + "------" + mobPushDataBean.buzId + "------" + mobPushDataBean.sid);
		MessageUtil.toPushActivity(this, mobPushDataBean,true);
	}

	@Override
	protected void onResume() {
	    PLog.d("");

		super.onResume();

		// Resume work waits until child data exists and the privacy prompt has been accepted,
		// because confirmPrivacy does the first loading.
		if (SmartCampusApplication.mStudentDatas == null) {
			return;
		}

		if(!mConfirmPrivacy){
			return;
		}

		if (updateManageService != null) {
			LogHelper.d("---"+updateManageService.getQzupdate()+"----"+updateManageService.updateStatus);
			// For a forced update (getQzupdate() == 1) the service is initialised again while its
			// status is 4, so the update prompt returns when the user comes back to the screen.
			if (updateManageService.getQzupdate() == 1) {
				if (updateManageService.updateStatus == 4) {
					updateManageService.init(this);
				}
			}
		}
		if (mStep == STEP_CHECK_UPLOAD_DIALOG) {
			LogHelper.d("before doNextStep");
			doNextStep();
		}
		// Refreshes the name and avatar, the chat unread badge, the message counter and the notice
		// panel each time the screen returns.
		updateRelation();
		getUnreadMsgNumber();
		getMessageData(true);
		getFamilyNotifyListData();
	}

    /**
     * Rows are converted in table order. name, alias and icon start empty, enable starts at 0 and
     * id is the row index, so only a later server menu update can enable a tile.
     */
    void initMenuData() {
		// convert format
		int index = 0;
		for (Object[] value : menuColumnValues) {
			String name = (String)value[0];
			int code = (Integer)value[1];
			int catalog_id = (Integer)value[2];
			int icon_res = (Integer)value[3];
			MainMenuBean menuBean = new MainMenuBean(code);
			menuBean.alias = "";
			menuBean.charge = 0;
			menuBean.enable = 0;
			menuBean.icon = "";
			menuBean.icon_res = icon_res;
			menuBean.name = name;
			menuBean.catalogId = catalog_id;
			menuBean.id = index;
			allMenuBeans.add(menuBean);
			index++;
		}
    }

	private void loadProfile(StudentBean studentBean) {
	    StudentHelper.loadStudentProfile(studentBean, m_civ_student_avatar, getOwnActivity());
	}

	/**
	 * Banner positions map to adBeanList while ads are shown, otherwise to
	 * m_classInfoListBean.datas, which getClassDynamics keeps in the same order as the banner
	 * images.
	 */
	void onBannerClick(int position) {
		if (adBeanList == null || adBeanList.size() == 0) {
			if (m_classInfoListBean == null || m_classInfoListBean.datas == null) {
				return;
			}
			int size = m_classInfoListBean.datas.size();
			// Stale or mismatched positions are logged and ignored rather than indexed.
			if (position >= size) {
				PLog.e("position=%d, size=%d", position, size);
				return;
			}
			try {
				startPreviewActivity(m_classInfoListBean.datas.get(position));
			}
			catch (RuntimeException e) {
				PLog.e(e);
			}
		} else {

			if (adBeanList.size() > position) {
				// Ads naming a mini-program account open in the WeChat mini program with wxurl as
				// the page path; the rest open their url in an external viewer.
				if (adBeanList.get(position).wxusername != null) {
					startMiniProgram(adBeanList.get(position).wxusername, adBeanList.get(position).wxurl);
				} else {
					Uri uri = Uri.parse(adBeanList.get(position).url);
					startActivity(new Intent(Intent.ACTION_VIEW,uri));
				}
			}
		}
	}

	void startOnlineSupport() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, GlobalWXData.WX_APP_ID);
		int wxSdkVersion = api.getWXAppSupportAPI();

		// getWXAppSupportAPI returns 0 or less when WeChat cannot be used, which the message
		// treats as not installed.
		if (wxSdkVersion <= 0) {
			showHintDialog("微信未安装,不能使用客服功能！");
			return;
		}

		Log.e("run",wxSdkVersion+"==="+671090490);
		if (wxSdkVersion >= 671090490) { // 支持拉起客服会话的最低微信版本
			WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
			req.corpId = GlobalWXData.WX_CORP_ID; // 企业ID
			req.url = GlobalWXData.WX_CUSTOMER_SERVICE_URL; // 客服URL
			api.sendReq(req);
		} else {
			showHintDialog("当前版本微信不支持拉起客服会话！");
			return;
		}
	}

	/**
	 * One-button hint; the button has no action of its own beyond the dialog's default handling.
	 */
	private void showHintDialog(final String info) {
		CommonSimpleHintDialog dialog = new CommonSimpleHintDialog(this,info,"确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialog.show();
	}

	/**
	 * Returns true only for the two items it handles, so the popup treats any other item as
	 * unhandled.
	 */
	@SuppressLint("NonConstantResourceId")
	boolean onCustomerSupportMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.online_support:
				startOnlineSupport();
				return true;
			case R.id.operation_manual:
				startHelp();
				return true;
		}
		return false;
	}

	/**
	 * Builds the help popup from R.menu.customer_support_menu each time the help icon is tapped.
	 */
	void onCustomerSupportMenuClick(View view) {
		PopupMenu popupMenu = new PopupMenu(this, view);
		MenuInflater inflater = popupMenu.getMenuInflater();
		Menu menu = popupMenu.getMenu();
		inflater.inflate(R.menu.customer_support_menu, menu);
		popupMenu.setOnMenuItemClickListener(this::onCustomerSupportMenuItemClick);
		popupMenu.show();
	}

	void initView() {
		// The setting icon id comes from the smartband module's R class; onClick compares views by
		// reference against these fields.
		m_iv_setting = findViewById(com.evtator.smartband.R.id.iv_setting);
		m_iv_setting.setOnClickListener(this);

		findViewById(R.id.iv_help).setOnClickListener(this::onCustomerSupportMenuClick);

		m_iv_message = findViewById(R.id.iv_message);
		m_iv_message.setOnClickListener(this);
		m_tv_msg_label = findViewById(R.id.tv_unread_msg);
		m_tv_msg_label.setOnClickListener(this);
		
		m_tv_student_name = findViewById(R.id.tv_teacher_name);
		m_civ_student_avatar = findViewById(R.id.civ_student_avatar);
		
		m_tv_student_name.setOnClickListener(this);
		
		m_iv_msg_panel = findViewById(R.id.iv_msg_panel);
		m_iv_msg_panel.setOnClickListener(this);
	    m_nsg_shortcut = findViewById(R.id.gv_shortcut);
		
		// Appends the bundled banner images; initView runs once from onCreate, so the list is
		// filled once.
		for (int res : local_res){
			localImages.add(res);
		}
		// 设置动画效果
		m_banner.setBannerAnimation(Transformer.Tablet);
		m_banner.setOnBannerListener(this::onBannerClick);
		
		// Header views and listeners are wired even with no child data; everything after needs at
		// least one child.
		if (SmartCampusApplication.mStudentDatas == null) {
			return;
		}
		
		// With exactly one child the avatar opens the photo update directly; with several it opens
		// the popup that combines photo update and child switching.
		m_civ_student_avatar.setOnClickListener(v -> {
			if (SmartCampusApplication.mStudentDatas !=null && SmartCampusApplication.mStudentDatas.size() == 1)
			{
				updateProfileImage(getSelStudent());
			}
			else
			{
				startPopWindow(m_civ_student_avatar);
			}
		});

		// Restores the stored selection; later code indexes mStudentDatas with this value without
		// checking its range again.
		mSelIndex = SmartCampusApplication.getSelIndex(mUserInfoData);
		StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);

		GlobalMessageData.instance().setStudentBean(studentBean);

		GlobalData.instance().setBadgeRank(mUserInfoData.getBadgeRank());
		GlobalData.instance().setGradesRank(mUserInfoData.getGradesRank());

	    // Builds the default menu beans and code lookup before any server menu JSON is parsed.
	    initMenuData();

		setMenuMap();
		initChannelAndType();
	}

	/**
	 * Returns null for an index past the end of the list, which startILabour and
	 * startCampusReleaseActivity do not expect.
	 */
	private StudentBean getSelStudent() {
		if (SmartCampusApplication.mStudentDatas == null) {
			return null;
		}
		
		if (SmartCampusApplication.mStudentDatas.size() <= mSelIndex) {
			return null;
		}
		return SmartCampusApplication.mStudentDatas.get(mSelIndex);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 comes from updateProfileImage.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Marks the photo as uploaded with a non-empty timestamp string and reloads the
				// avatar.
				Objects.requireNonNull(getSelStudent()).imageLastUpdateTime = "9";
				loadProfile(getSelStudent());

			}
		}

		if (requestCode==SET_CODE){
			// Settings set the add-student tag to 1; the selection is re-read, the step chain
			// restarts from 0 and the tag is cleared so this runs once.
			if (GlobalData.instance().getAddStudentTag() == 1){
				mSelIndex = SmartCampusApplication.getSelIndex(mUserInfoData);
				mStep = 0;
				switchStudent();
				doNextStep();
				getFamilyNotifyListData();
				GlobalData.instance().setAddStudentTag(0);
			}
		}

		// Request code 109 and the relation screen need nothing more here once the base class has
		// handled the result.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 109) {
			return;
		}

		if (requestCode == SEL_RELATION_CODE) {
			return;
		}

		LogHelper.d("");
	}

	/**
	 * An out-of-range index is reset to the first child instead of failing. Callers check
	 * mStudentDatas for null first, because size() is read without a check.
	 */
	private void updateRelation() {
		if (SmartCampusApplication.mStudentDatas.size() > 0) {
			StudentBean studentBean = null;
			try {
				studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				updateRelation(studentBean);
			}
			catch (IndexOutOfBoundsException ex) {
				mSelIndex = 0;
				studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				updateRelation(studentBean);
			}
		}
	}
    @SuppressLint("SetTextI18n")
	private void updateRelation(StudentBean studentBean)
    {
		if (studentBean == null) {
			return;
		}
		
		// Records the displayed child's sid as the parent portrait key before loading that child's
		// avatar.
		mUserInfoData.setParentPortrait(String.valueOf(studentBean.sid));
		loadProfile(studentBean);
		m_tv_student_name.setText(studentBean.empName);
    }

	/**
	 * Shows the menu in two passes: a cached file first if one exists, then the server menu, which
	 * is saved and parsed again. Example: userId 42 reads FileUtil.getSDPath() +
	 * "/menu_json/42_menu.json".
	 */
	protected void getAppMenuData(final String schoolId, final String appType) {
		PLog.v("for %s %s", schoolId, appType);
		final int userId;
		// In the family version menus are stored per child sid, otherwise per logged-in user id;
		// this same id names the cache file and is passed to the menu view model.
		if (SmartCampusApplication.mFamilyVersion) {
			userId = SmartCampusApplication.mStudentDatas.get(mSelIndex).sid;
		}
		else {
			userId = InfoReleaseApplication.authenobjData.userId;
		}
		if (bmVm.menuFileIsExists(userId)) {
			String json = BadgeInfoUtil.getStringFromPath(FileUtil.getSDPath() + "/menu_json/" + userId + "_menu.json");
			try {
				// The cached menu is shown without the 2 second icon delay.
				isDelayLoadIcon = false;		// 首次加载时从本地文件加载，则不延迟刷新图标图像
				PLog.v("parse local json file");
				parseJsonFile(new JSONObject(json), userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			PLog.i();
			// Without a cache the screen has no menu yet, so a progress dialog covers the network
			// load.
			showProgressDialog();
		}
		String urlString = SmartCampusUrlUtils.getAppMenuUrl(schoolId, appType);
		Log.d(TAG,"urlString="+urlString);
		Net.builder(urlString,null).setJsonListener(response -> {
			hideProgressDialog();

			JSONArray datas = response.optJSONArray("datas");
			// A response without datas or a first menus array is ignored and the cached menu
			// stays; it is not saved.
			if (datas == null) {
				return;
			}
			JSONArray menus = datas.optJSONObject(0).optJSONArray("menus");
			if (menus == null) {
				return;
			}
			PLog.v("download remote json file");
			bmVm.downloadJsonFile(response, userId);

			// Remote parsing waits 2 seconds before rebuilding the grid so freshly downloaded
			// icons have time to arrive.
			isDelayLoadIcon = true;    // 非首次加载界面时从网络资源加载，多加载2秒菜单图标图像
			PLog.v("parse remote json file");
			parseJsonFile(response, userId);
		}).setErrorListener(error -> {
			reportToast(error);
			hideProgressDialog();
		}).setShowErrorToast(true).run();
	}
	
	/**
	 * Applies each server menu entry onto the matching default bean, records its server position
	 * as order, starts downloading icons for beans with a save path, then rebuilds the grid now or
	 * after 2 seconds.
	 */
	private void parseJsonFile(JSONObject response, int userId) {
		try {
			JSONArray datas = response.optJSONArray("datas");
			if (datas == null) {
				return;
			}
			JSONArray menus = datas.getJSONObject(0).optJSONArray("menus");
			if (menus == null) {
				return;
			}
			boolean isParentVersion = !SmartCampusApplication.mFamilyVersion;
			List<MainMenuBean> iconBeans = new ArrayList<>();
			for (int i = 0; i < menus.length(); ++i) {
				JSONObject object = menus.getJSONObject(i);
				int code = object.getInt("code");
				// Unknown codes are only logged; the bean is still looked up and updated, so
				// findMenuByCode has to return a bean for any code.
				if (hasNoMenuCode(code)) {
					PLog.e("new code %d found! ignored.", code);
				}
				MainMenuBean menuBean = findMenuByCode(code);
				Log.v(TAG, "before =" + menuBean.toString());
				bmVm.update(menuBean, object, userId, isParentVersion);
				menuBean.order = i;
				Log.v(TAG, "after =" + menuBean.toString());

				if (menuBean.iconSavePath != null && !menuBean.iconSavePath.isEmpty()) {
					iconBeans.add(menuBean);
				}
			}
			PLog.v();
			bmVm.downloadIconImage(iconBeans, this::onIconDownloadResponse);

			if (isDelayLoadIcon) {
				Handler handler = new Handler();
				// The delayed rebuild is skipped if the activity is finishing. Old icon files are
				// removed only on this delayed path.
				handler.postDelayed(() -> {
					if (isFinishing()) {
						return;
					}
					hideProgressDialog();
					setMenuData();
					initSettingItems();
					bmVm.delOldPic(iconBeans);
				}, 2000);
			} else {
				setMenuData();
				initSettingItems();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the child's groupId as school_id and its sid as s_id, with isNotice set by the
	 * caller; getSelStudent must not return null here.
	 */
	public void startCampusReleaseActivity() {
		Intent inforReleaseIntent = new Intent(this, CampusReleaseActivity.class);

		inforReleaseIntent.putExtra("school_id",String.valueOf(Objects.requireNonNull(getSelStudent()).groupId));
		inforReleaseIntent.putExtra("s_id", String.valueOf(getSelStudent().sid));
		inforReleaseIntent.putExtra("teacher_author", false);
		inforReleaseIntent.putExtra("check_author", false);
		inforReleaseIntent.putExtra("isNotice",isNotice);
		inforReleaseIntent.putExtra("release_author", false);
		 startActivity(inforReleaseIntent);
	}
	public void startSurveyActivity() {
		try {
			// Test or production page chosen by whether the configured server address starts with
			// the test base URL.
			String url = UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)?"https://testad.school-portal.example/test111/survey/list.html?":"https://m.school-portal.example/app/h5/interesting/index.html?";
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("CommonWebViewActivity.URL", url + "userId=" + InfoReleaseApplication.authenobjData.userId);
			intent.putExtra("CommonWebViewActivity.TYPE", "survey");
			intent.putExtra("CommonWebViewActivity.UseCache", true);
			startActivity(intent);
		} catch (Exception e) {
		    Log.d("devlog_e", e.getMessage());
		}
	}
	/**
	 * Re-reads the stored selection before building the URL. The login name and password are
	 * encrypted with AESUtils, then URL-encoded as the n and p query parameters.
	 */
	public void startStudentAttendamceActivity() {
		try {
			String url = UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)?"https://testad.school-portal.example/test111/studentAttendamce/index.html?":"https://m.school-portal.example/app/h5/studentAttendamce/index.html?";
			mSelIndex = SmartCampusApplication.getSelIndex(mUserInfoData);
			StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			String sid = ""+studentBean.sid;
			String n = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
			String p = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());
			Log.d("devlog_sid ",sid);
			// URLEncoder.encode can throw UnsupportedEncodingException; the surrounding catch logs
			// any failure and nothing is opened.
			intent.putExtra("CommonWebViewActivity.URL", url + "sid=" + sid+"&n="+URLEncoder.encode(n,"UTF-8")+"&p="+URLEncoder.encode(p,"UTF-8"));
			intent.putExtra("CommonWebViewActivity.TYPE", "studentAttendamce");
			intent.putExtra("CommonWebViewActivity.UseCache", false);
			startActivity(intent);
		} catch (Exception e) {
		    Log.d("devlog_e", e.getMessage());
		}
	}
	/**
	 * Same URL building as the attendance page, with its own page, type and cache flag.
	 */
	public void startInterestClassActivity() {
		try {
			String url = UrlUtils.server_address.startsWith(BaiscUrlUtils.testUrl)?"https://testad.school-portal.example/test111/interest/index.html?":"https://m.school-portal.example/app/h5/interesting/index.html?";
			mSelIndex = SmartCampusApplication.getSelIndex(mUserInfoData);
			StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			String sid = ""+studentBean.sid;
			String n = AESUtils.encrypt(InfoReleaseApplication.getLoginName());
			String p = AESUtils.encrypt(InfoReleaseApplication.getLoginPwd());
			Log.d("devlog_sid ",sid);
			intent.putExtra("CommonWebViewActivity.URL",  url + "sid=" + sid+"&n="+URLEncoder.encode(n,"UTF-8")+"&p="+URLEncoder.encode(p,"UTF-8"));
			intent.putExtra("CommonWebViewActivity.TYPE", "interest");
			intent.putExtra("CommonWebViewActivity.UseCache", true);
			startActivity(intent);
		} catch (Exception e) {
		    Log.d("devlog_e", e.getMessage());
		}
	}
	/**
	 * The user id extra is added only for positive ids, and the selected student id only when
	 * mSelIndex indexes the converted list.
	 */
	public void enterBandActivity() {
		Intent intent = new Intent(this, BandMainActivity.class);
		int userId = InfoReleaseApplication.authenobjData.userId;
		ArrayList<BandStudentBean> mStudentDatas = changeBenns();
		if (userId > 0) {
			intent.putExtra("BandMainActivity.USER_ID", userId);
		}
		if (mStudentDatas != null && mStudentDatas.size() > 0) {
			intent.putParcelableArrayListExtra("BandMainActivity.STUDENT_LIST", mStudentDatas);
			if( mSelIndex >= 0 && mSelIndex < mStudentDatas.size()) {
				intent.putExtra("BandMainActivity.SEL_STUDENT_ID", mStudentDatas.get(mSelIndex).getSid());
			}
		}
		intent.putExtra("BandMainActivity.USER_NAME", SmartCampusApplication.getLoginName());
		intent.putExtra("BandMainActivity.PASSWORD", SmartCampusApplication.getLoginPwd());
		intent.putExtra("MenuType.MENU_FLOWER_TITLE", MenuType.MENU_FLOWER_TITLE);
		intent.putExtra("BandMainActivity.USER_TYPE", 1);
		startActivity(intent);
	}
	
	/**
	 * Copies each child into the band module's bean in the same order; returns null, not an empty
	 * list, when there are no children.
	 */
	private ArrayList<BandStudentBean> changeBenns()  {
		ArrayList<BandStudentBean> studentBeans = null;
		if (SmartCampusApplication.mStudentDatas != null && SmartCampusApplication.mStudentDatas.size() > 0) {
			studentBeans = new ArrayList<BandStudentBean>();
			for (int i = 0; i < SmartCampusApplication.mStudentDatas.size(); i++) {
				StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(i);
			    BandStudentBean bean = new BandStudentBean();
			    bean.setName(studentBean.empName);
			    bean.setSid(""+studentBean.sid);
			    bean.setPic(studentBean.imgUrl);
			    bean.setSchoolId(studentBean.schoolId);
			    bean.setSchoolName(studentBean.school);
			    bean.setClassName(studentBean.getGroupClassName());
			    bean.setClassid(""+studentBean.groupId);
			    bean.setSex(studentBean.sex);
			    bean.setBirthday(studentBean.getDayBirthday());
			    studentBeans.add(bean);
			}
		}
		return studentBeans;
	}
	
	/**
	 * Routes a tapped menu code to its screen, almost always for the child at mSelIndex.
	 * mMenuIndex is set first from the code lookup.
	 */
	@Override
	void onShortcutItemClick(int menuCode, View view) {
		if (SmartCampusApplication.mStudentDatas == null) {
			return;
		}

		try {
			// A code missing from code2index returns null, and unboxing it into the int throws the
			// NullPointerException caught below, leaving mMenuIndex at 0.
			mMenuIndex = code2index.get(menuCode);
		}
		catch (NullPointerException e) {
			PLog.e("Invalid menu code: ", menuCode);
			mMenuIndex = 0;
		}
		
		switch (menuCode) {
			case MenuCode.MENU_SCHOOL_DYNAMIC_F:
				Intent classinfoIntent = new Intent(this, ClassInfoListActivity.class);
				classinfoIntent.putExtra("id", "-1");
				classinfoIntent.putExtra("isShowLike", true);
				classinfoIntent.putExtra("like_type",1);
				String groupIDs = SmartCampusApplication.mStudentDatas.get(mSelIndex).groupIds;
				classinfoIntent.putExtra("groupIDs", groupIDs);
				startGuideActivity(classinfoIntent,null);
				break;
			case MenuCode.MENU_STUDENT_ADD_LEAVE:
				Intent familyLeaveIntent = new Intent(this, FamilyLeaveActivity.class);
				StudentBean sBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				startGuideActivity(familyLeaveIntent,null,MyBundleName.STUDENT_BEAN,sBean);
				break;
			case MenuCode.MENU_HOMEWORK_F:
			{
				Intent intent = new Intent(this, FamilyHomeworkActivity.class);
				StudentBean bean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				startGuideActivity(intent, null,MyBundleName.STUDENT_BEAN,bean);
			}
				break;
			case MenuCode.MENU_INTEREST_CLASS_F:
				startInterestClassActivity();
				break;
			case MenuCode.MENU_GRASS_GARDEN_F:
				startGrassGarden();
				break;
			case MenuCode.MENU_SCHOOL_RELEASE_F:
				// The notice and release menus open the same screen; only isNotice tells them
				// apart.
				isNotice = false;
				startCampusReleaseActivity();
				break;
			case MenuCode.MENU_NOTIFY_F:
				isNotice = true;
				startCampusReleaseActivity();
				break;
			case MenuCode.MENU_SMART_RING_F:
				startSmartRing();
				break;
			case MenuCode.MENU_FLOWER_F:
				startFlowerActivity();
				break;
			// Attendance takes the same path as an unknown code.
			case MenuCode.MENU_ATTENDANCE_F:
				notifyNewMenuCode();
				break;
			case MenuCode.MENU_GUESTBOOK_F:
				StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				Intent sintent = new Intent(getContext(), FriendChatActivity.class);
				// The chat partner id is the child's sid plus 10000000, as this screen passes it.
				sintent.putExtra("friend_bean", new FriendBean(studentBean.empName, studentBean.imgUrl, studentBean.sid + 10000000));
				startActivity(sintent);
				break;
			case MenuCode.MENU_COLLIGATE_OPINION_F:
				Intent comIntent = new Intent(this, FamilyComprehensiveActivity.class);
				StudentBean comBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				startGuideActivity(comIntent,null,MyBundleName.STUDENT_BEAN,comBean);
				break;
			case MenuCode.MENU_GRADETRACK_F:
				StudentBean schBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				startFamilySubjectExamH5(schBean);
				break;
			case MenuCode.MENU_CARDMANAGER_F:
				Intent intent1 = new Intent();
				intent1.setClass(this, CardManageActivity.class);

				StudentBean studentBean1 = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				intent1.putExtra(MyBundleName.STUDENT_BEAN, studentBean1);
				startGuideActivity(intent1,null);
				break;
			case MenuCode.MENU_COURSE_F:
				StudentBean localBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				startScheduleForParentH5(localBean);
				break;
			case MenuCode.MENU_CONTENTION_F:
				startContentionActivity();
				break;
			case MenuCode.MENU_CLASSROOM_ATTENDANCE_F:
				startStudentAttendamceActivity();
				break;
			case MenuCode.MENU_STUDENT_LOCATION:
				Intent intent2 = new Intent(this, StudentLocationActivity.class);

				StudentBean studentBean2 = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				startGuideActivity(intent2,null,MyBundleName.STUDENT_BEAN,studentBean2);
				break;
				
			// Clears the home badge and opens messages on the login-name channel with type 2,
			// unlike the message icon in onClick, which uses mChannel and mType.
			case MenuCode.MENU_MESSAGE:
				setMessageItem(null);
				Intent msgIntent = new Intent(this, MessageActivity.class);
				msgIntent.putExtra("channel", InfoReleaseApplication.authenobjData.userName);
				msgIntent.putExtra("type", 2);
				startActivity(msgIntent);
				break;
			case MenuCode.MENU_JIA_XIAO_TONG_F:
				Intent communicineIntent = new Intent(this, CommunicineActivity.class);
				communicineIntent.putExtra("menu_code", MenuCode.MENU_JIA_XIAO_TONG_F);
				StudentBean comunicineBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				startGuideActivity(communicineIntent,null,MyBundleName.STUDENT_BEAN,comunicineBean);
				break;
			case MenuCode.MENU_AIRMEETING_F:
				Intent parentMeetingIntent = new Intent();
				parentMeetingIntent.setClass(this, ParentsMeetingListActivity.class);
				StudentBean pBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
				Bundle pBundle = new Bundle();
				pBundle.putSerializable("STUDENT_BEAN", pBean);
				parentMeetingIntent.putExtras(pBundle);
				startActivity(parentMeetingIntent);
				break;
			case MenuCode.MENU_HEADMASTER_MAILBOX_F:
				Intent pIntent = new Intent();
				pIntent.setClass(this, PrincipalLetterboxListActivity.class);
				pIntent.putExtra(BundleKeyName.USER_TYPE, "User");
				startActivity(pIntent);
				break;
			case MenuCode.MENU_INVITE_VISITOR_F:
				startParentVisitorsSigninH5();
				break;
			case MenuCode.MENU_TEMPERATURE_REPORT_F:
				Intent healthIntent = new Intent();
				healthIntent.setClass(this, TeacherHealthActivity.class);
				startActivity(healthIntent);
				break;
			case MenuCode.MENU_BAMBOO_GARDEN_F:
				startBambooGarden();
				break;
			case MenuCode.MENU_GOLDEN_APPLE_F:
				startGoldenApple();
				break;
			case MenuCode.MENU_SMARTPHONE_APPLET_F:
				startSmartPhoneApplet();
				break;
			case MenuCode.MENU_VIRTUAL_FAIRYLAND_F:
				startVirtualFairyland();
				break;
			case MenuCode.MENU_VIRTUAL_LABOUR_F:
				startILabour();
				break;
			case MenuCode.MENU_AI_SPORT_F:
				startFamilySports();
				break;
			case MenuCode.MENU_TEST_ONLY_F:
				startSurveyActivity();
				break;
			// Codes present in the menu but with no case here are logged and passed to
			// notifyNewMenuCode.
			default:
			    Log.e(TAG, "Unhandled menu item!!! code==" + menuCode);
			    notifyNewMenuCode();
		}
		
	}

	void startSmartPhoneApplet() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, GlobalWXData.WX_APP_ID);
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion <= 0) {
			showHintDialog("您的手机未安装微信App，无法使用智慧电话小程序！");
			return;
		}
		// Opens the release build of the smartphone mini program without a page path.
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = GlobalWXData.WX_SMARTPHONE_APPLET_ID; // 填小程序原始id
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 0-正式版，1-开发版，2-体验版
		api.sendReq(req);
	}

	/**
	 * Golden apple, bamboo garden and grass garden build their URLs the same way: stored parent
	 * phone and verify number, the selected child's sid and the role "parent".
	 */
	void startGoldenApple() {
		UserInfoData userInfoData = new UserInfoData(this);
		String userPhone = userInfoData.getParentPhone();
		String userPwd = userInfoData.getParentVerifyNum();
		String userId = String.valueOf(SmartCampusApplication.mStudentDatas.get(mSelIndex).sid);
		String url = SmartCampusUrlUtils.getGoldenApple(userPhone, userPwd, userId, "parent");
		startPureWebview(getString(R.string.golden_apple_garden), url,false);
	}
	void startSmartRing() {
		enterBandActivity();
	}
	void startBambooGarden() {
		UserInfoData userInfoData = new UserInfoData(this);
		String userPhone = userInfoData.getParentPhone();
		String userPwd = userInfoData.getParentVerifyNum();
		String userId = String.valueOf(SmartCampusApplication.mStudentDatas.get(mSelIndex).sid);
		String url = SmartCampusUrlUtils.getBambooGarden(userPhone, userPwd, userId, "parent");
		startPureWebview(getString(R.string.bamboo_garden), url,false);
	}
	void startGrassGarden() {
		UserInfoData userInfoData = new UserInfoData(this);
		String userPhone = userInfoData.getParentPhone();
		String userPwd = userInfoData.getParentVerifyNum();
		String userId = String.valueOf(SmartCampusApplication.mStudentDatas.get(mSelIndex).sid);
		String url = SmartCampusUrlUtils.getGrassGarden(userPhone, userPwd, userId, "parent");
		startPureWebview(getString(R.string.grass_garden), url,false);
	}

	/**
	 * Joins every child's sid with commas, e.g. sids 5 and 7 give "5,7"; mStudentDatas must not be
	 * null.
	 */
	String getAllSids(){
		StringBuilder sb = new StringBuilder();
		for (StudentBean bean : SmartCampusApplication.mStudentDatas) {
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append(bean.sid);
		}
		return sb.toString();
	}

	/**
	 * Shows the newest unread notice for the selected child in the panel text, or the no-message
	 * text when none is unread.
	 */
	void getFamilyNotifyListData() {
		if (SmartCampusApplication.mStudentDatas == null) return;
		String url = SmartCampusUrlUtils.getNoticecontentListUrl(SmartCampusApplication.mStudentDatas.get(mSelIndex).sid+"");

		Net.builder(url,null).setJsonListener(response -> {
			TextView textView = (TextView) findViewById(R.id.tv_msg_text);
			// Responses with a non-zero code, or none, leave the panel text unchanged.
			if (response.optInt("code",-1) != 0) return;
			boolean hasUnread = false;
			JSONArray datas = response.optJSONArray("datas");
			if (datas == null) return;
			for (int i = 0; i < datas.length(); i++) {
				JSONObject object = datas.optJSONObject(i);
				if (object != null) {
					// A missing isread defaults to 0, so such a notice counts as unread.
					int isread = object.optInt("isread",0);
					if (isread == 0) {
						textView.setText(getString(R.string.fma_new_msg,object.optString("createName"),
								object.optString("title")));
						hasUnread = true;
						break;
					}
				}
			}
			if (!hasUnread) {
				textView.setText(getString(R.string.fma_no_msg));
			}
		}).setErrorListener(error -> {
			PLog.e(error);
		}).run();
	}

	/**
	 * The banner is started once, guarded by isStart; later image lists go through update. A null
	 * list only starts the banner with local images and is ignored once it is running.
	 */
	void updateBanner(List<Object> images) {
	    if (images == null) {
			if (!isStart) {
				m_banner.setImages(localImages);
				m_banner.start();
				isStart = true;
			}
	    }
	    else {
	    	if (!isStart) {
	    		m_banner.setImages(images);
	    		m_banner.start();
	    		isStart = true;
	    	}
	   		else {
				m_banner.update(images);
	    	}
	    }

	    // Banner clicks fall back to m_classInfoListBean when there are no ads; clearing it for
	    // bundled images stops clicks opening class items that are no longer shown.
	    if (images == localImages) {
	    	m_classInfoListBean = null;
	    }
	}

	/**
	 * Only items with content go into the banner; an empty result or an empty data list falls back
	 * to the bundled images.
	 */
	private void dealResourceList(JSONObject response) {

		LogHelper.d("InfoReleaseApplication.authenobjData:"+ InfoReleaseApplication.authenobjData);
		hideProgressDialog();

		if (InfoReleaseApplication.authenobjData == null) {
			return ;
		}

		ResourceListBean resourceListBean = new ResourceListBean(response);

		if (resourceListBean.datas != null
				&& resourceListBean.datas.size() != 0) {
			onlineImages.clear();
			for (ResourceBean resourceBean : resourceListBean.datas) {
				if (resourceBean.content != null) {
					onlineImages.add(resourceBean.content);
				}
			}
			if (onlineImages.isEmpty()) {
				updateBanner(localImages);
			}
			else {
				updateBanner(onlineImages);
			}
		}
		else {
			updateBanner(localImages);
		}
	}
	
	/**
	 * Last online source before the bundled images; both an error and an empty result end in local
	 * images.
	 */
	void getResourceList() {
        String url = UrlUtils.getResourceListUrl(1, 6,
        		191, "all", "", null, null, null);
        PLog.d();
        Net.builder(url,null).setJsonListener(response -> {
            PLog.d("getResourceList: %s", response.toString());
            dealResourceList(response);
        }).setErrorListener(error -> {
            PLog.d("getResourceList: %s", error);
            reportToast(error);
            // 服务器无数据后使用本地图片文件
            updateBanner(localImages);
        }).setShowErrorToast(false).run();
	}
	
	/**
	 * Second banner source. Keeps only class posts whose first file has content and a file type id
	 * other than 315, putting the post into m_classInfoListBean and its image into onlineImages at
	 * the same index so banner clicks map back to the post.
	 */
	void getClassDynamics() {

		Net.builder(UrlUtils.getParentClassInfoListUrl(
				String.valueOf(SmartCampusApplication.mStudentDatas.get(mSelIndex).groupId),
				1, 6, 0, 0, null), null).setJsonListener(response -> {
            // Callbacks can arrive after the activity is closed; they stop here instead of
            // touching views.
            if (checkActivityFinish()) {
                return;
            }

			if (InfoReleaseApplication.authenobjData == null) {
				return ;
			}
			onlineImages.clear();

			ClassInfoListBean classInfoListBean = ClassInfoListBeanParser.parseClassInfoListBean(response,InfoReleaseApplication.authenobjData.userId);
            m_classInfoListBean = null;
            if (classInfoListBean != null && classInfoListBean.datas != null
                    && classInfoListBean.datas.size() != 0) {
                m_classInfoListBean = new ClassInfoListBean();
                m_classInfoListBean.datas = new ArrayList<ClassInfoListdatasBean>();
                for (ClassInfoListdatasBean bean : classInfoListBean.datas) {
                    // Posts with no files are skipped; files is expected to be non-null.
                    if (bean.files.size()>0 && bean.files.get(0).filetypeid != 315) {
                        String resourcePath = bean.files.get(0).content;
                        if (resourcePath != null) {
                            m_classInfoListBean.datas.add(bean);
                            onlineImages.add(resourcePath);
                        }
                    }
                }
                // No usable image, no data or an error falls through to getResourceList.
                if (onlineImages.isEmpty()) {
                    getResourceList();
                }
                else {
                    updateBanner(onlineImages);
                }
            }else {
            	getResourceList();
			}
        }).setErrorListener(error -> {
            if (checkActivityFinish()) {
                return;
            }
            PLog.e(error);
            getResourceList();
        }).setShowErrorToast(false).run();
	}

	/**
	 * First banner source: school ads with adType 1. When none are usable it clears adBeanList so
	 * clicks use class data, then moves on to class dynamics.
	 */
	private void getAdList() {
		String urlString = UrlUtils.getAdListUrl(String.valueOf(SmartCampusApplication.mStudentDatas.get(mSelIndex).schoolId));
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				if (checkActivityFinish()) {
					return;
				}

				onlineImages.clear();
				adBeanList.clear();

				try {
					JSONArray ads = response.optJSONArray("ads");
					if (ads!= null) {
						for (int i = 0; i < ads.length(); i++) {
							// A parse failure stops the loop but keeps the ads collected so far.
							JSONObject object = (JSONObject) ads.opt(i);
							SchoolAdBean adBean = new SchoolAdBean(object);
							if (adBean.adType == 1) {
								adBeanList.add(adBean);
								onlineImages.add(adBean.img);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (onlineImages.size() > 0) {
					updateBanner(onlineImages);
				}else {
					adBeanList.clear();
					getClassDynamics();
				}
			}

			@Override
			public void onError(String msg)
			{
				adBeanList.clear();
				getClassDynamics();
			}
		});
	}

	
	/**
	 * Rebuilds the shortcut grid from allMenuBeans. Some menus are always turned off, others
	 * depend on the selected child, and only enabled beans are added to m_sp_cb.
	 */
	private void setMenuData() {
		PLog.v();
		if (allMenuBeans == null) {
			return;
		}
		m_sp_cb.menuBeans.clear();
		// Code 17, the message center and class exam are turned off here whatever the server set,
		// as is attendance.
		MainMenuBean communicineMenuBean = findMenuByCode(17);
		if (communicineMenuBean.enable == 1) {
			communicineMenuBean.enable = 0;
		}
		MainMenuBean messageMenuBean = findMenuByCode(MenuCode.MENU_MESSAGE);
		if (messageMenuBean.enable == 1) {
			messageMenuBean.enable = 0;
		}

		MainMenuBean menuBean = findMenuByCode(MenuCode.MENU_CLASS_EXAM_F);
		if (menuBean.enable == 1) {
			menuBean.enable = 0;
		}

		MainMenuBean popBean = findMenuByCode(MenuCode.MENU_ATTENDANCE_F);
		if (popBean.enable == 1) {
			popBean.enable = 0;
		}

		if (SmartCampusApplication.mStudentDatas != null) {
			StudentBean bean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
			MainMenuBean contentionBean = findMenuByCode(MenuCode.MENU_CONTENTION_F);
			// Per child: the contention menu needs youngPioneer == 1, location needs at least one
			// MAC, and the smartphone applet needs useSmartPhone other than 0.
			if (bean.youngPioneer != 1) {
				contentionBean.enable = 0;
			}

			MainMenuBean locationBean = findMenuByCode(MenuCode.MENU_STUDENT_LOCATION);
			if (bean.macs == null || bean.macs.size() == 0) {
				locationBean.enable = 0;
			}

			MainMenuBean menu =findMenuByCode(MenuCode.MENU_SMARTPHONE_APPLET_F);
			if (bean.useSmartPhone == 0) {
				menu.enable = 0;
			}
		}

		for (MainMenuBean menuBean1 : this.allMenuBeans) {
			if (menuBean1.enable == 0) continue;
			// A server alias takes priority over the table name as the title registered with
			// MenuType for this menu.
			if (menuBean1.alias != null && !menuBean1.alias.isEmpty()) {
				MenuType.setMenuAliasData(menuBean1.codeTag,menuBean1.alias);
			}else if (menuBean1.name != null && !menuBean1.name.isEmpty()) {
				MenuType.setMenuAliasData(menuBean1.codeTag,menuBean1.name);
			}
			if (menuBean1.iconSavePath != null && !menuBean1.iconSavePath.isEmpty()) {
				// 本地图标文件不存在时不使用
				File file = new File(menuBean1.iconSavePath);
				// An icon path whose file is missing is cleared, so the adapter does not use a
				// file that is not there.
				if (!file.exists()) {
					menuBean1.iconSavePath=null;
				}
			}
			addMenuToCategory(menuBean1,m_sp_cb);
		}
		PLog.v("now all menu data set here.");

		// A new adapter is built on each rebuild; the red dot methods act on whichever adapter is
		// current.
		m_psa2 = new CategoryItemAdapter(FamilyMainActivity.this,m_sp_cb);
		m_nsg_shortcut.setAdapter(m_psa2);
		getUnreadMsgNumber();
	}
	
	/**
	 * Asks MessageDataHelper for the push messages on mChannel and mType, then shows its
	 * new-message count on the home badge.
	 */
	void getMessageData(Boolean isPullDown) {

		MessageDataHelper.getInstance().getPushMsgListData(this, mChannel, mType, false, isPullDown
				, (dataList) -> {
					if (isFinishing()) {
						return;
					}
					int newMessageNum = MessageDataHelper.getInstance().getNewMessageNum();
					PLog.d("newMessageNum: %d", newMessageNum);
					setMessageItem(String.valueOf(newMessageNum));
				},
				null);
	}

	/**
	 * Fetches school config for schoolIds[i] and then recurses with i + 1 from the callback, so
	 * schools are requested one at a time, in order, even after errors.
	 */
	private void getAllSchoolConfig(int i) {
		List<String> schoolIds = GlobalData.instance().getSchoolIds();
		List<Integer> schoolCallTypes = GlobalData.instance().getSchoolCallTypes();
		if (schoolIds == null) {
			return;
		}

		if (schoolIds.size() <= i) {
			return;
		}

		String id = schoolIds.get(i);
		Log.e("schoolIds", schoolIds.toString());
		Log.e("schoolCallTypes", schoolCallTypes.toString());
		final String urlString = SmartCampusUrlUtils.getSchoolConfigUrl(id, String.valueOf(mAuthenDataObj.userId), true);
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject obtainObject = response.optJSONObject("datas");
				SchoolConfigBean schoolConfigBean = new SchoolConfigBean(obtainObject);

				// Replaces the placeholder at index i: 2 when the address book shows teachers and
				// calling teachers is on, 1 when only the address book shows them, otherwise 0.
				if (schoolCallTypes!=null && schoolCallTypes.size()>i) {
					schoolCallTypes.remove(i);
					if (schoolConfigBean.addressBookShowTeacher == 1) {
						if (schoolConfigBean.callTeacher == 1) {
							schoolCallTypes.add(i, 2);
						} else {
							schoolCallTypes.add(i, 1);
						}
					} else {
						schoolCallTypes.add(i, 0);
					}
				}
				GlobalData.instance().setSchoolCallTypes(schoolCallTypes);
				if(schoolIds.size() > i + 1) {
					getAllSchoolConfig(i + 1);
				}
			}

			@Override
			public void onError(String msg) {
				reportToast(msg);
				if(schoolIds.size() > i + 1) {
					getAllSchoolConfig(i + 1);
				}
			}
		});
		return;
	}

	
	/**
	 * The badge is hidden for null, empty or "0"; any other text is shown as given.
	 */
	void setMessageItem(String message) {
		if (message != null && !message.isEmpty() && !message.equals("0")) {
			m_tv_msg_label.setVisibility(View.VISIBLE);
			m_tv_msg_label.setText(message);
		}
		else {
			m_tv_msg_label.setVisibility(View.INVISIBLE);
		}
	}

	void startHelp() {
		Uri uri = Uri.parse("https://wx.school-portal.example/jzapphelp/index.htm");
		startActivity(new Intent(Intent.ACTION_VIEW,uri));
	}

	/**
	 * Views are compared by reference with the fields set in initView.
	 */
	@Override
	public void onClick(View v) {
		if (v==m_iv_setting) {
			Intent intent = new Intent();
			intent.setClass(this, FamilySettingsActivity.class);
			intent.putExtra("selIndex", mSelIndex);
			// Opened for result so a child added in settings reloads the screen.
			startActivityForResult(intent,SET_CODE);
		}
		else if ((v == m_iv_help)) {
			startHelp();
		}
		else if (v == m_iv_message || (v == m_tv_msg_label)) {
			Intent intent = new Intent(this, MessageActivity.class);
			intent.putExtra("channel", mChannel);
			intent.putExtra("type", mType);
			startActivity(intent);
			// Opening messages clears the badge here and broadcasts ACTION_MESSAGE_ALLREAD to any
			// receiver listening for it.
			setMessageItem(null);
			Intent intent1 = new Intent();
			intent1.setAction("ACTION_MESSAGE_ALLREAD");
			sendBroadcast(intent1);
		}
		else if (v == m_tv_student_name || (v == m_civ_student_avatar)) {
			PLog.v();
		}
		else if (v == m_iv_msg_panel) {
			// 109 is the code menuColumnValues gives the 通知公告 row, so the message panel opens that
			// screen with a placeholder view.
			onShortcutItemClick(109,new View(this));
		}
		else {
			PLog.v();
		}
	}

	/**
	 * Makes mSelIndex the active child everywhere: the message globals, menu titles, school
	 * config, the menu for the child's school, name and avatar, and banner data. Callers reset
	 * mStep beforehand when the step chain should run again.
	 */
	private void switchStudent()
	{
		if (SmartCampusApplication.mStudentDatas == null) return;
		StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
		GlobalMessageData.instance().setStudentBean(studentBean);
		MessageUtil.setSelStudent(studentBean);
		MenuType.setMenuInitData();
		getSchoolConfig(String.valueOf(studentBean.schoolId), true);
		getAppMenuData(String.valueOf(studentBean.schoolId), "parent");
		updateRelation(studentBean);
		getClassDynamics();
	}

	/**
	 * Reuses a hint layout, hides its three title views and shows only the message view.
	 */
	private void showPhoneTrialHintDialog(String leftStr, String msg) {
		View view = LayoutInflater.from(FamilyMainActivity.this).inflate(R.layout.sffection_hint_view, null);
		TextView tv_confirm = view.findViewById(com.evtator.smartband.R.id.confirm_btn);
		tv_confirm.setText(leftStr);
		((TextView)view.findViewById(com.evtator.smartband.R.id.dialog_title)).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.dialog_title_2)).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.dialog_title_1)).setVisibility(View.GONE);
		TextView tv_content = view.findViewById(R.id.dialog_title_3);
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setText(msg);

		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming records the current child's sid through setPhoneTrial; getAlarmData
				// skips the trial hint when the stored value contains that sid.
				if (hintDialog != null && hintDialog.isShowing()) {
					mUserInfoData.setPhoneTrial(GlobalMessageData.instance().getStudentBean().sid + "");
					hintDialog.dismiss();
				}
			 }
		});
		hintDialog = new CommonHintDialog(this, view, false);
		hintDialog.show();
	}

	private Dialog mAlarmDialog = null;

	/**
	 * Requests the smartphone alarm state for one child and shows either the one-time trial hint
	 * or the call alert dialog. Any previous alert is dismissed first.
	 */
	final void getAlarmData(final int studentId) {
		if (mAlarmDialog != null) {
			mAlarmDialog.dismiss();
		}

		// While an update is running or its dialog is showing, the request is deferred through
		// isAlarmDialogTag until "dialog_dismis" arrives.
		if (updateManageService!=null && updateManageService.updateStatus == 4 || isUpdateDialogShow) {
			isAlarmDialogTag = true;
			return;
		}

		isAlarmDialogTag = false;

		SmartPhoneAlarmViewModel.getSmartPhoneAlarm(this, studentId, false, bean -> {
			if(bean == null) {return;}
			int studentId1 = GlobalMessageData.instance().getStudentBean().sid;
			boolean noTips = true;
			// The trial hint applies when the child is not a member with an end time, newusestatus
			// is 0 and isTryUseSmartPhone is 2. Example: newUseSmartPhoneNum 3 and seconds 60 add
			// the clause ending "可通话3次，每次通话最长60秒。".
			if (!((bean.memberstatus == 1) && (bean.endTime != null)) && bean.newusestatus == 0 && (bean.isTryUseSmartPhone == 2)) {
				String beanInfo = mUserInfoData.getPhoneTrial();
				if (beanInfo == null || !(beanInfo.contains("" + GlobalMessageData.instance().getStudentBean().sid))) {
					String str2 = "\t\t\t\t家长您好！学生" + GlobalMessageData.instance().getStudentBean().empName + "免费打电话体验活动已开通，截止日期" + bean.newuseEndTime;
					if (bean.newUseSmartPhoneNum > 0) {
						str2 += "，可通话" + bean.newUseSmartPhoneNum + "次，每次通话最长" + bean.newUseSmartPhoneSeconds + "秒。";
					} else {
						str2 += "。";
					}

					showPhoneTrialHintDialog("知道了", str2);

					noTips = false;
				}
			}
			// The call alert is shown only if the response is for the child still selected and no
			// trial hint was shown in this callback.
			if ((studentId1 == studentId) && noTips){
				// The text "null" is treated like an empty status message.
				if (bean.statusmsg != null && !bean.statusmsg.isEmpty() && !bean.statusmsg.equals("null")) {
					mAlarmDialog = SmartPhoneAlarmViewModel.showCallAlertDialog(this, bean, new RechargeAlertListener(this, studentId1, bean, studentId1));
					if (mAlarmDialog != null) {
						mAlarmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								// Clearing the field lets the next call to getAlarmData or
								// getSmartcallData see that no alert is open.
								mAlarmDialog = null;
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Sends the no-message request for a child using the alarm bean's usestatus and tryusestatus;
	 * both results are ignored.
	 */
	final void noMsg(final int studentId, SmartPhoneAlarmBean bean) {
		final String urlString = SmartCampusUrlUtils.getSmartphoneNomsgUrl(String.valueOf(studentId),
				bean.usestatus,bean.tryusestatus);
		Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String msg) {

            }
        });
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending smartphone config and alarm requests are cancelled when the screen stops.
		SmartPhoneConfig.cancelSmartPhoneConfigRequest();
		SmartPhoneAlarmViewModel.cancelSmartPhoneAlarm();
		PLog.d("");
	}

	/**
	 * Step 4 of the chain. Resets and cancels earlier config requests and closes any open alert
	 * before asking for the selected child's config.
	 */
	private void getSmartcallData(final StudentBean bean) {
	    if (SmartCampusApplication.mStudentDatas == null) {
	        return;
        }
		
		SmartPhoneConfig.resetData();
		SmartPhoneConfig.cancelSmartPhoneConfigRequest();
		
		if(mAlarmDialog != null) {
			mAlarmDialog.dismiss();
		}
		if (bean == null || bean.useSmartPhone == 0) {
			return;
		}
		SmartPhoneConfig.getSmartPhoneConfig(this, bean.sid, false,
				(configBean) -> {
					// A response for a child other than the selected one is dropped, so switching
					// children quickly cannot show the wrong alert.
					if (GlobalMessageData.instance().getStudentBean().sid == configBean.sid) {
						if (configBean.enable_smartphone == 1) {
							// Alarm data is requested 500 ms after config confirms
							// enable_smartphone == 1.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									getAlarmData(configBean.sid);
								}
							}, 500);
						}
					}
				});
	}


	/**
	 * Item 0 is the photo update entry and the children follow it, so list positions are child
	 * index + 1. Example: with children A and B, tapping B gives position 2 and mSelIndex 1.
	 */
	public void startPopWindow(View view) {
		ParentMenuListAdapter adapter = new ParentMenuListAdapter(getOwnActivity());
		ArrayList<String> infos = new ArrayList<String>();
		infos.add("更新照片");
		for (StudentBean student : SmartCampusApplication.mStudentDatas) {
			infos.add(student.empName);
		}
		adapter.refreshData(infos, mSelIndex + 1);
		SpinnerPopWindow popWindow = new SpinnerPopWindow(getOwnActivity());
		popWindow.setAdatper(adapter);
		popWindow.setItemListener((position -> {
			if (position == 0) {
				updateProfileImage(getSelStudent()); // 跳转到更新照片页面
			} else {
				mSelIndex = position - 1; // 切换选择的学生
				adapter.setSelectItem(mSelIndex);
				adapter.notifyDataSetChanged();
				// The step chain restarts from 0 for the new child, after switchStudent has loaded
				// that child's data.
				mStep = 0;
				switchStudent();
				{
					LogHelper.d("before doNextStep");
					doNextStep();
				}
				getFamilyNotifyListData();
			}
		}));
		// Offsets are converted from dp so the popup sits the same relative to the avatar on any
		// screen density.
		int offx = DensityUtil.dip2px(getContext(), 120);
		int offy = DensityUtil.dip2px(getContext(), -80);
		popWindow.showSpinWindow(view, offx, offy);
	}

	void startFlowerActivity(){
		if (SmartCampusApplication.mStudentDatas == null) {
			return;
		}
		Intent intent = new Intent(this, NewStudentBadgeActivity.class);

		// The bundle is attached to the intent and also handed to startGuideActivity.
		Bundle data = new Bundle();
		StudentBean bean =  SmartCampusApplication.mStudentDatas.get(mSelIndex);
		data.putSerializable(MyBundleName.STUDENT_BEAN, bean);
		intent.putExtras(data);
		startGuideActivity(intent,data);
	}

	/**
	 * Sends the selected child's grade level, group id as an int and sid, marked as opened from
	 * the parent side.
	 */
	void startContentionActivity(){
		Intent intent = new Intent(this, ContentionTaskListActivity.class);
		intent.putExtra("contentionFromParent",true);
		intent.putExtra("gradeLevel",SmartCampusApplication.mStudentDatas.get(mSelIndex).gradeLevel);
		intent.putExtra("groupId",(int)SmartCampusApplication.mStudentDatas.get(mSelIndex).groupId);
		intent.putExtra("studentId",SmartCampusApplication.mStudentDatas.get(mSelIndex).sid);
		startActivity(intent);
	}
	
    public void startVirtualFairyland() {
		// The virtuaParadise value in the school config is part of the URL, so without it a toast
		// is shown and nothing opens.
		SchoolConfigBean schoolConfig = GlobalData.instance().getSchoolConfig();
		if (schoolConfig == null || schoolConfig.virtuaParadise == null) {
			ToastUtils.showShortToast("获取学校配置数据异常");
			return;
		}
        String userId = String.valueOf(SmartCampusApplication.mStudentDatas.get(mSelIndex).sid);
        String schoolId = String.valueOf(SmartCampusApplication.mStudentDatas.get(mSelIndex).schoolId);
		String url = SmartCampusUrlUtils.getFairyland(mUserInfoData.getParentPhone(), mUserInfoData.getParentVerifyNum(),
				userId, "parent", schoolConfig.virtuaParadise, schoolId);
		startPureWebview(MenuType.MENU_VIRTUAL_FAIRYLAND_TITLE, url,false);
    }
    
	/**
	 * Finds the class alias for the child's current group by position. Example: groupIds "10,20",
	 * groupId 20 and classNameAlias "一班,二班" give index 1 and "二班"; a groupId not in the list keeps
	 * index 0, and groupId 0 or below leaves the name empty.
	 */
	public void startILabour() {
		UserInfoData userInfoData = new UserInfoData(this);
		String userPhone = userInfoData.getParentPhone();
		String userPwd = userInfoData.getParentVerifyNum();
		StudentBean bean = getSelStudent();
		String className = "";
		if (bean.groupIds != null && bean.groupIds.length() > 0) {
			if (bean.groupId > 0) {
				String[] groups =bean.groupIds.split(",");
				int groupIndex = 0;
				if (groups != null) {
					List<String> groupList = Arrays.asList(groups);
					int index = groupList.indexOf("" + bean.groupId);
					if(index>-1){
						groupIndex = groupList.indexOf("" + bean.groupId);
					}
				}

				if (bean.classNameAlias != null) {
					String[] classes = bean.classNameAlias.split(",");
					List<String> classList = Arrays.asList(classes);
					if (classList.size() > groupIndex) {
						className = classList.get(groupIndex);
					}
				}
			}
		}
		// Sends labour statistics parameters for the selected child, including group id as an int,
		// sex and avatar URL.
		String url = SmartCampusUrlUtils.getBadgeCustomStatistics(userPhone, userPwd,
				bean.sid, bean.empName, "parent", (int) bean.groupId, null,
				MenuType.MENU_VIRTUAL_LABOUR_TITLE,0, className, "" + bean.sex, bean.imgUrl);
		startPureWebview(MenuType.MENU_VIRTUAL_LABOUR_TITLE, url, false);
	}

	/**
	 * Opens the tapped class post's preview from position 0 with likes enabled.
	 */
	public void startPreviewActivity(ClassInfoListdatasBean classInfo) {
		Intent intent = new Intent(getContext(), ClassPreviewActivity.class);
		intent.putExtra("location", 0);
		intent.putExtra("isShowLike", true);
		intent.putExtra("like_type",1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("class_info_datas", classInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected void initSettingItems() {

	}
	
	/**
	 * Stores the user id for messaging, may ask for storage permission, fetches the messaging
	 * signature and binds MessageService. It runs only from confirmPrivacy, which is why onDestroy
	 * unbinds only when mConfirmPrivacy is set.
	 */
	private void startMainService() {

		if (InfoReleaseApplication.authenobjData != null) {
			GlobalMessageData.instance().setUserId(InfoReleaseApplication.authenobjData.userId);
		}

		// Storage permission is requested only once the current time is past the configured limit
		// time, and not for user id 216943.
		if (GlobalUtil.instance().getCurrentMillis() > TimeUtils.string2Millis(GlobalUtil.instance().getLimitTime()) && GlobalMessageData.instance().getUserid() != 216943) {
			requestStoragePermissions();
		}

		GlobalMessageData.instance().setUserType(true);

		getUserSig();
		sIntent = new Intent(getContext(), MessageService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// BIND_AUTO_CREATE creates the service when it is bound if it is not already running.
			getContext().bindService(sIntent, conn, Service.BIND_AUTO_CREATE);
		} else {
			getContext().bindService(sIntent, conn, Service.BIND_AUTO_CREATE);
		}
	}

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * Stores the usersig string and sdkappid from datas in GlobalMessageData; a response without
	 * datas changes nothing.
	 */
	private void getUserSig() {
		final String urlString = SmartCampusUrlUtils.getUserSigUrl();
		PLog.d("urlString=" + urlString);
		Net.builder(urlString,null).setJsonListener(response -> {
            PLog.d("response=" + String.valueOf(response));
            JSONObject datas = response.optJSONObject("datas");

            if (datas != null) {
                String userSig = datas.optString("usersig");
                GlobalMessageData.instance().setUserSig(userSig);

                int sdkAppId = datas.optInt("sdkappid");
                GlobalMessageData.instance().setSdkAppId(sdkAppId);
            }
        }).run();
	}

	@Override
	protected void onDestroy() {
		// Teardown mirrors startup: unbind only when bound, stop the service if an intent was
		// built, unregister the receiver once, then cancel pending push message requests.
		if (updateManageService != null) {
			updateManageService.dismiss();
		}
		LogHelper.d("");

		if(mConfirmPrivacy){
			unbindService(conn);
		}
		if (sIntent != null) {
			stopService(sIntent);
		}
		if (mRegisterReceiver) {
			unregisterReceiver(broadcastReceiver);
			mRegisterReceiver = false;
		}

		MessageDataHelper.getInstance().cancelPushMsgRequest();
		super.onDestroy();
		// Leaving with back ends the whole process after destruction; other teardown, such as
		// recreation, does not.
		if (isBackPressed) {
			System.exit(0);
		}
	}

	@Override
	public void onBackPressed() {
		isBackPressed = true;
		super.onBackPressed();
	}

	/**
	 * Flips red_dot between 0 and 1; m_psa2 must exist, because this method does not check it as
	 * the show and hide methods do.
	 */
	public void toggleRedDotForMenu(int code) {
		MainMenuBean menuItem = findMenuByCode(code);
		if (menuItem.red_dot == 0) {
			menuItem.red_dot = 1;
		} else {
			menuItem.red_dot = 0;
		}
		m_psa2.notifyDataSetChanged();
	}

	/**
	 * The unread chat messages of the selected child: a count above 0 marks the chat menu (117).
	 */
	void getUnreadMsgNumber() {
		// Guards against missing data and an index outside the list, since this runs from
		// onResume, setMenuData and the receiver.
		if (SmartCampusApplication.mStudentDatas == null || mSelIndex < 0 || mSelIndex >= SmartCampusApplication.mStudentDatas.size()) {
			return;
		}
		int sid = SmartCampusApplication.mStudentDatas.get(mSelIndex).sid;
		Net.instance().getJson(SmartCampusUrlUtils.getFriendUnreadMsgUrl(0, sid), new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				if (checkActivityFinish()) {
					return;
				}
				int unreadMessageTotal = response.optInt("unreadMessageTotal");
				if (unreadMessageTotal > 0) {
					showRedDotForMenu(MenuCode.MENU_JIA_XIAO_TONG_F, unreadMessageTotal);
				} else {
					hideRedDotForMenu(MenuCode.MENU_JIA_XIAO_TONG_F);
				}
			}

			@Override
			public void onError(String message) {
			}
		});
	}

	/**
	 * The count is kept on the adapter so it can draw the number; before the first setMenuData
	 * only the bean flag changes.
	 */
	public void showRedDotForMenu(int code,int unreadFriendNumber) {
		MainMenuBean menuItem = findMenuByCode(code);
		menuItem.red_dot = 1;
		if (m_psa2 != null) {
			m_psa2.unreadFriendNumber = unreadFriendNumber;
			m_psa2.notifyDataSetChanged();
		}
	}

	public void hideRedDotForMenu(int code) {
		MainMenuBean menuItem = findMenuByCode(code);
		menuItem.red_dot = 0;
		if (m_psa2 != null) {
			m_psa2.notifyDataSetChanged();
		}
	}

	CategoryItemAdapter m_psa2;

	/**
	 * Handles unread and dialog events. "dialog_dismis" clears isUpdateDialogShow and replays the
	 * alarm and relation requests deferred while an update dialog was up.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// An unread chat event refetches the count and hides the dot at once; the refetch
			// shows it again when the count is above 0.
			if (action.equals(MessageBundleKeyName.ACTION_UNREAD_NUMBER)) {//收到通信录消息
				getUnreadMsgNumber();
				hideRedDotForMenu(MenuCode.MENU_JIA_XIAO_TONG_F);
			} else if (action.equals(MessageBundleKeyName.ACTION_HIDE_NUMBER)) {
				// 无需处理
			}else if(action.equals("stomp_connection")){
				// For push auto-login, the update service starts 4 seconds after the messaging
				// connection event instead of in onCreate.
				if (isXGPushAutoLogin) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startUpdateManageService();
						}
					},4000);
				}
			}else if(action.equals("dialog_dismis")){
				isUpdateDialogShow = false;

				if (isAlarmDialogTag) {
					// Re-reads the selected child, after a range check, before replaying the
					// deferred alarm request.
					if (SmartCampusApplication.mStudentDatas != null && SmartCampusApplication.mStudentDatas.size() > mSelIndex) {
						StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
						getSmartcallData(studentBean);
					}
					isAlarmDialogTag = false;
				}

				if (isSetRelationTag) {
					checkToStartRelation();
					isSetRelationTag = false;
				}

			}else if (action.equals("dialog_show")) {
				isUpdateDialogShow = true;
			}
		}
	};

	private boolean mRegisterReceiver ;
	private boolean isParentIssueAudit ;
	/**
	 * Registers for two message actions and three plain-text actions; mRegisterReceiver lets
	 * onDestroy unregister only once.
	 */
	private void registerRefreshListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MessageBundleKeyName.ACTION_UNREAD_NUMBER);
		filter.addAction(MessageBundleKeyName.ACTION_HIDE_NUMBER);
		filter.addAction("stomp_connection");
		filter.addAction("dialog_dismis");
		filter.addAction("dialog_show");
		mRegisterReceiver = true;
		registerReceiver(broadcastReceiver, filter);
    }



	@Override
	public boolean onLongClick(View view) {
		return false;
	}

	/**
	 * Request code 1 is what onActivityResult checks to mark the photo as updated.
	 */
	private void updateProfileImage(StudentBean bean) {
		Intent intent1 = new Intent(FamilyMainActivity.this, StuPicGuideActivity.class);
		intent1.putExtra("StudentBean", bean);
		startActivityForResult(intent1, 1);
	}

	/**
	 * isStart records that the banner has been started, so later image lists use update instead.
	 */
	private boolean isStart = false;
	private boolean isDelayLoadIcon = false;
	private ClassInfoListBean m_classInfoListBean = null;

	/**
	 * isUpdateDialogShow follows the dialog_show and dialog_dismis broadcasts; the Tag flags mark
	 * work deferred while that dialog or an update is active.
	 */
	private boolean isUpdateDialogShow = false;
    private boolean isSetRelationTag = false;
	private boolean isXGPushAutoLogin = false;
	private boolean isIconUpDialogTag = false;
	private boolean isAlarmDialogTag = false;
	public void onIconDownloadResponse(String msg) {

	}


	/**
	 * Asks for a photo upload, deferring through isIconUpDialogTag while an update is running or
	 * its dialog is showing. Not cancelable; the first listener opens the photo update, the second
	 * continues the step chain.
	 */
	private void showIconUpDialog(StudentBean bean) {

		if (updateManageService != null) {
			Log.e("run", updateManageService.updateStatus + "------" + isUpdateDialogShow);
			if (updateManageService.updateStatus == 4 || isUpdateDialogShow) {
				isIconUpDialogTag = true;
				return;
			}
		}

		isIconUpDialogTag = false;

		CommonSimpleDialog dialog = new CommonSimpleDialog(this,bean.empName + "照片未上传，请上传照片!",
				"稍后上传", "立即上传", v -> {updateProfileImage(bean);}, v -> {
			LogHelper.d("before doNextStep");
			doNextStep();
					});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}



	/**
	 * Checks recent call records: if more than one came back and the newest was not connected on
	 * either side, the mini-program prompt is shown unless that record's start time equals the one
	 * saved in shared preferences.
	 */
	private void getCallRecordData() {
		final String urlString = SmartCampusUrlUtils.getCallRecordUrl(1, 3);
		LogHelper.d("urlString=" + urlString);
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				LogHelper.d("response=" + response);
				// A null response only hides the progress dialog.
				if (response == null) {
					hideProgressDialog();
					return;
				}

				List<CallRecordsBean> callRecordsBeans = new ArrayList<CallRecordsBean>();
				JSONArray datas = response.optJSONArray("datas");
				if (datas != null) {
					for (int i = 0; i < datas.length(); i++) {
						if (datas.optJSONObject(i) != null) {
							callRecordsBeans.add(new CallRecordsBean(datas.optJSONObject(i)));
						}
					}
				}

				if (callRecordsBeans.size() > 1 && callRecordsBeans.get(0).connected == 0 && callRecordsBeans.get(0).appconnected != 1 && callRecordsBeans.get(0).startTime != null) {
					String startTime = FamilyMainActivity.this.getSharedPreferences("call_record_start_time", Context.MODE_PRIVATE)
							.getString("call_record_start_time", "");
					if (!callRecordsBeans.get(0).startTime.equals(startTime)) {
						showJumpDialog();
					}
				}

			}

			@Override
			public void onError(String msg) {
			}
		});
	}

	private UpdateManageService updateManageService;
	/**
	 * Uses the shared UpdateManageService instance and initialises it with this activity unless
	 * its status is 2.
	 */
	private void startUpdateManageService() {
		updateManageService = UpdateManageService.instance();
		LogHelper.e("teacher___startUpdateManageService=="+updateManageService.updateStatus);
		if (updateManageService.updateStatus != 2) {
			updateManageService.init(this);
		}
	}

	private void startParentVisitorsSigninH5() {
		UserInfoData userInfoData = new UserInfoData(getContext());
		String userPhone = userInfoData.getParentPhone();
		String userPwd = userInfoData.getParentVerifyNum();
		ArrayList<StudentBean> studentBeanArrayList = SmartCampusApplication.mStudentDatas;
		// Joins all children's sids with commas, the first without a leading comma, and passes
		// them with the login token to the visitor sign-in page.
		String sids = "";
		if (studentBeanArrayList != null) {
			for (int i = 0; i < studentBeanArrayList.size(); i++) {
				if (i == 0) {
					sids = sids + studentBeanArrayList.get(i).sid;
				} else {
					sids = sids + "," + studentBeanArrayList.get(i).sid;
				}
			}
		}

		Log.e("run_sid", sids);

		String url = SmartCampusUrlUtils.getParentVisitorsSigninH5Url(userPhone, userPwd, InfoReleaseApplication.authenobjData.token, sids);
		Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
		intent.putExtra("CommonWebViewActivity.URL", url);
		intent.putExtra("CommonWebViewActivity.UseCache", true);
		intent.putExtra("CommonWebViewActivity.TYPE", "VisitorsSignin");
		startActivity(intent);
	}

	/**
	 * Sends the selected child's sid, name and group with the stored grades rank and login token
	 * to the subject exam page.
	 */
	private void startFamilySubjectExamH5(StudentBean bean) {
		UserInfoData userInfoData = new UserInfoData(getContext());
		String userPhone = userInfoData.getParentPhone();
		String userPwd = userInfoData.getParentVerifyNum();
		String mUserId = bean.sid + "";
		String mUserName = bean.empName;
		String mUserGroup = bean.groupId + "";
		String gradesRank =  String.valueOf(userInfoData.getGradesRank());
		String url = SmartCampusUrlUtils.getFamilySubjectExamH5Url(userPhone, userPwd, InfoReleaseApplication.authenobjData.token, mUserId, mUserName, mUserGroup, gradesRank);
		Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
		intent.putExtra("CommonWebViewActivity.URL", url);
		intent.putExtra("CommonWebViewActivity.UseCache", true);
		intent.putExtra("CommonWebViewActivity.TYPE", "SubjectExam");
		startActivity(intent);
	}

	/**
	 * Appends a classId parameter to the schedule URL. With several groups it becomes
	 * "&classId=id,alias;id,alias", e.g. groupIds "10,20" and aliases "A,B" give
	 * "&classId=10,A;20,B". With one group the alias is AES-encrypted and URL-encoded.
	 */
	private void startScheduleForParentH5(StudentBean bean) {
		if (bean != null) {
			// With no group ids the schedule is not opened.
			if (bean.groupIds == null || bean.groupIds.isEmpty()) {
				LogHelper.e("groupIds--null");
				return;
			}

			String[] groupIdsArr = bean.groupIds.split(",");
			String[] classNameAliasArr = new String[]{};
			String cIdsStr = "";
			if (bean.groupIds.contains(",")) {

				// Aliases are split only when they contain a comma; otherwise classNameAliasArr
				// stays empty and every group gets an empty alias.
				if (bean.classNameAlias != null && bean.classNameAlias.contains(",")) {
					classNameAliasArr = bean.classNameAlias.split(",");
				}
				cIdsStr = cIdsStr + "&classId=";

				for (int i = 0; i < groupIdsArr.length; i++) {
					String alias = i < classNameAliasArr.length ? classNameAliasArr[i] : "";
					// An encoding failure only prints the trace and leaves that group out of the
					// parameter.
					try {
						if (i == 0) {
							cIdsStr = cIdsStr + groupIdsArr[i] + "," + URLEncoder.encode(alias, "UTF-8");
						} else {
							cIdsStr = cIdsStr + ";" + groupIdsArr[i] + "," + URLEncoder.encode(alias, "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					cIdsStr = "&classId=" + bean.groupIds + "," + URLEncoder.encode(AESUtils.encrypt(bean.classNameAlias),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}


			UserInfoData userInfoData = new UserInfoData(getContext());
			String userPhone = userInfoData.getParentPhone();
			String userPwd = userInfoData.getParentVerifyNum();
			String url = SmartCampusUrlUtils.getScheduleForParentH5Url(userPhone, userPwd, InfoReleaseApplication.authenobjData.token) + cIdsStr;
			Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
			intent.putExtra("CommonWebViewActivity.URL", url);
			intent.putExtra("CommonWebViewActivity.UseCache", true);
			intent.putExtra("CommonWebViewActivity.TYPE", "Schedule");
			startActivity(intent);
		}
	}

	/**
	 * Opens the release build of the given mini program at urlPath; used for banner ads that name
	 * a mini-program account.
	 */
	void startMiniProgram(String userName,String urlPath) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, GlobalWXData.WX_APP_ID);
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion <= 0) {
			showHintDialog("您的手机未安装微信App，无法跳转小程序！");
			return;
		}
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userName; // 填小程序原始id
		req.path = urlPath;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 0-正式版，1-开发版，2-体验版
		api.sendReq(req);
	}

	/**
	 * Asks the server for the parent sports page of the selected child's school and opens it in
	 * the web view; an empty url or an error shows a toast instead.
	 */
	private void startFamilySports() {
		String url1= SmartCampusUrlUtils.getSportsUrl("parentaisport",String.valueOf(SmartCampusApplication.mStudentDatas.get(mSelIndex).schoolId));
		LogHelper.d("url1:" + url1);
		showCountProgressDialog();
		Net.instance().getJson(url1, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// The progress dialog is hidden in both callbacks before anything else, so it
				// cannot stay on screen.
				hideCountProgressDialog();
				String url = response.optString("url", "");
				if (url == null || url.isEmpty()) {
					ToastUtils.showShortToast("获取数据异常！");
					return;
				}

				try {
					Intent intent = new Intent(FamilyMainActivity.this, CommonWebViewActivity.class);
					intent.putExtra("CommonWebViewActivity.URL", url);
					intent.putExtra("CommonWebViewActivity.TYPE", "sports");
					intent.putExtra("CommonWebViewActivity.UseCache", true);
					startActivity(intent);
				} catch (Exception e) {
					Log.d("devlog_e", e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				hideCountProgressDialog();
				ToastUtils.showShortToast(msg);
			}
		});
	}
}
