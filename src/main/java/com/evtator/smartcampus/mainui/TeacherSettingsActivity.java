/*
 * Builds the teacher settings menu and supplies each entry's icon, label and tap action. onCreate
 * assembles an ordered list of menu ids, dropping several entries and adding a complaint entry for
 * one particular user id, and passes it to initView from BaseSettingActivity. The overrides
 * updateSettingItem and onItemClick then give each id its look and its behaviour. Taps open other
 * screens, clear Glide caches after a confirm dialog, reset RegisterTools before network setup, or
 * check the camera permission before a scan whose tid result is forwarded to
 * ScreenGroupSelectActivity in onActivityResult.
 */
package com.evtator.smartcampus.mainui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.widget.SettingItem;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.groupteach.StudentAndGroupManageActivity;
import com.evtator.smartcampus.networkconfig.BlueToothListActivity;
import com.evtator.smartcampus.networkconfig.RegisterTools;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.ScreenGroupSelectActivity;
import com.evtator.smartcampus.user.TeacherUserAdminActivity;
import com.evtator.smartcampus.utils.MyBundleName;

import java.util.ArrayList;
import java.util.List;

public class TeacherSettingsActivity extends BaseSettingActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of the adds is the display order, and MENU_SEP entries mark group breaks.
		ArrayList<Integer> bakList = new ArrayList<>();
		bakList.add(MENU_USERINFO);
		if (GlobalMessageData.instance().getUserid() != 1116) { // 账号 1116 隐藏部分设置项
			bakList.add(MENU_TEAM);
		}
		bakList.add(MENU_SEP);
		// For that user id, the menu ends up as USERINFO, SEP, SEP, CLEARCACHE, SHOWPRIVACY,
		// CONTENT, COMPLAINT_T, ABOUNT; for every other id, it has TEAM, BLUETOOTH, SWITCHCLASS
		// and NETWORK and no COMPLAINT_T.
		if (GlobalMessageData.instance().getUserid() != 1116) {
			bakList.add(MENU_BLUETOOTH);
			bakList.add(MENU_SWITCHCLASS);
			bakList.add(MENU_NETWORK);
		}
		bakList.add(MENU_SEP);
		bakList.add(MENU_CLEARCACHE);
		bakList.add(MENU_SHOWPRIVACY);
		bakList.add(MENU_CONTENT);
		if (GlobalMessageData.instance().getUserid() == 1116) {
			bakList.add(MENU_COMPLAINT_T);
		}
		bakList.add(MENU_ABOUNT);
		initView(bakList);
	}

	@Override
	public void deleteBeforeQuit() {
		InfoReleaseApplication.saveUserInfo(this, "", "");
	}

	@Override
	public void updateSettingItem(SettingItem item, int id) {
		// Every item has its more-click turned off first; ids without a case below, such as
		// MENU_SEP, get no name or icon here.
		item.setMoreClicked(false);
		switch (id) {
		case MENU_USERINFO:
			item.setNameImg(R.drawable.tsa_user_info);
			item.setName("用户信息");
			break;
		case MENU_TEAM:
			item.setNameImg(R.drawable.tsa_group_manage);
			item.setName("学生信息管理");
			break;
		case MENU_CLEARCACHE:
			item.setNameImg(R.drawable.tsa_clear_cache);
			item.setName("清空缓存");
			break;
		case MENU_ABOUNT:
			item.setNameImg(R.drawable.tsa_about);
			item.setName("关  于");
			break;
		case MENU_BLUETOOTH:
			item.setNameImg(R.drawable.tsa_remote_control);
			item.setName("蓝牙遥控器");
			break;
		case MENU_SWITCHCLASS:
			item.setNameImg(R.drawable.tsa_class_switch);
			item.setName("智慧屏切换班级");
			break;
		case MENU_SHOWPRIVACY:
			item.setNameImg(R.drawable.ic_privacy);
			item.setName("隐私政策");
			break;
			case MENU_NETWORK:
				item.setNameImg(R.drawable.tsa_network);
				item.setName("数据基站网络");
				break;
		case MENU_CONTENT:
			item.setNameImg(R.drawable.icon_content_feedback);
			item.setName("意见反馈");
			break;
		case MENU_COMPLAINT_T:
			// The complaint entry reuses the about icon.
			item.setNameImg(R.drawable.tsa_about);
			item.setName("投  诉");
			break;
		}
	}

	@Override
	public void onItemClick(int id) {
		switch (id) {
		case MENU_CLEARCACHE:
			startClearCache();
			break;
		case MENU_ABOUNT:
            showAboutDialog();
			break;
		case MENU_COMPLAINT_T:
			showComplaintDialog();
			break;
		case MENU_USERINFO:
			Intent intent = new Intent();
			intent.setClass(TeacherSettingsActivity.this,
					TeacherUserAdminActivity.class);
			startActivity(intent);
			break;
		case MENU_TEAM:
			// Builds the class id and name arrays from the shared group data before opening the
			// management screen.
			getGroupClassListData();
			break;

		case MENU_BLUETOOTH:
			Intent mIntent = new Intent();
			mIntent.putExtra("isLib", true);
			// The target is named by a class-name string inside this package and gets the extra
			// "isLib" set to true.
			mIntent.setComponent(new ComponentName(getPackageName(),
					"com.evtator.remotecontrol.MainActivity"));
			startActivity(mIntent);
			break;
		case MENU_SWITCHCLASS:
			// Switching the smart-screen class starts with a camera permission check, then a code
			// scan.
			startCamera();
			break;
			case MENU_NETWORK:
				startNetwork();
				break;
		case MENU_SHOWPRIVACY:
			startPrivacyPolicy();
			break;
		case MENU_CONTENT:
			Intent feedBackIntent = new Intent(this, FeedBackActivity.class);
			startActivity(feedBackIntent);
			break;
		}
	}


	void startClearCache(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only the positive button clears the cache; the negative button has a null listener and
		// just closes the dialog.
		builder.setMessage("清理缓存后，部分图片需要重新从网络获取，是否继续？").setPositiveButton("清理", (dialog, which) -> clearCache())
				.setNegativeButton("取消", null).show();
	}

	void startNetwork(){
		// The shared RegisterTools is cleared, then given install type 1 and a terminal type,
		// before the device list screen opens.
		RegisterTools.getInstance().clear();
		RegisterTools.getInstance().setInstallAppType(1);
		RegisterTools.getInstance().setTerminalType("S1701");
		startActivity(new Intent(this, BlueToothListActivity.class));
	}

	private void clearCache(){

		// Glide requires clearDiskCache to run off the main thread and clearMemory to run on it,
		// hence the split.
		new Thread(() -> Glide.get(TeacherSettingsActivity.this).clearDiskCache()).start();

		Glide.get(TeacherSettingsActivity.this).clearMemory();


	}

	private void getGroupClassListData() {
		List<GroupInfo> groupInfos = GlobalData.instance().getGroupInfos();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> names = new ArrayList<String>();
		// When there is no group list, both arrays stay empty and the screen still opens.
		if (groupInfos != null) {
			for (int i = 0; i < groupInfos.size(); i++) {
				ids.add(groupInfos.get(i).getId());
				names.add(groupInfos.get(i).getName());
			}
		}
		Intent intent = new Intent();
		intent.setClass(TeacherSettingsActivity.this,
				StudentAndGroupManageActivity.class);
		// Both arrays take the size of ids; names was filled in the same loop, so the lengths
		// match.
		int[] mIds = new int[ids.size()];
		String[] mNames = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			mIds[i] = ids.get(i);
			mNames[i] = names.get(i);
		}
		intent.putExtra(MyBundleName.CLASS_IDS, mIds);
		intent.putExtra(MyBundleName.CLASS_NAMES, mNames);
		startActivity(intent);
	}

	public void startCameraActivity() {
		Intent intent = new Intent(TeacherSettingsActivity.this,
				ScanCodeActivity.class);
		// Request code 0 is the value onActivityResult checks for.
		startActivityForResult(intent, 0);
	}

	public void startCamera() { // 检测摄像头权限
		// Runtime permissions only exist from API 23; on older versions, the camera permission is
		// granted at install time, so the scan starts at once.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) { // 已获取到摄像头权限

				startCameraActivity();
			} else { // 未获取到摄像头权限
				// Asks for the camera permission with request code 200; the scan is not started on
				// this path.
				int requestCode = 200;
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CAMERA }, requestCode);
			}
		} else {
			startCameraActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the scan (request 0) is handled.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String tid = data.getStringExtra("tid");
			// An empty or missing tid is ignored and no screen opens.
			if (!TextUtils.isEmpty(tid)) {
				PLog.d("tid:" + tid);
				Intent intent = new Intent(this, ScreenGroupSelectActivity.class);
				intent.putExtra("tid", tid);
				startActivity(intent);
			}
		}
	}

}
