/*
 * Shows a student's smart-phone calling account. Rate packages and the membership or trial status
 * fetched for the selected student drive a VIP badge and up to three info lines, and four setting
 * rows open recharge, billing detail, a permission help page and guardian relations. Each resume
 * refetches the status, which loads the phone config and then gates, in order, a service agreement
 * dialog and possibly a trial agreement dialog. Both confirmations are stored as booleans in the
 * "smartphone" preferences so later visits skip them. Switching students from a popup list reruns
 * the rate and status fetches for the new id.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.inforelease.widget.CallAlertDialog.CallAlertDialogListener;
import com.evtator.inforelease.widget.SettingItem;
import com.evtator.inforelease.widget.SpinnerPopWindow;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.mainui.RelationMainActivity;
import com.evtator.smartcampus.mainui.RelationshipActivity;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.StudentHelper;
import com.evtator.smartcampus.utils.TimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhoneAccountActivity   extends FamilyBaseActivity

implements View.OnClickListener{

	private SettingItem mPhoneDetailItem = null;
	private SettingItem mRechargeItem = null;
	private SettingItem mHelpItem = null;
	private SettingItem mGuardianItem = null;
	
	private TextView mInfoTv = null;
	private TextView mInfoTv1 = null;
	private TextView mInfoTv2 = null;

	//账号切换切换学生功能
	private int mSelIndex = 0;

	/**
	 * Whether the service and trial agreements were confirmed; loaded from preferences in onCreate
	 * and written back when each is confirmed.
	 */
	boolean mPhoneDelegateState = false;
	boolean mTestPhoneDelegateState = false;

	/**
	 * Preference keys in the "smartphone" file for the two flags above.
	 */
	private String PHONE_DELEGATE_CONFIRM = "phone_delegate_confirm";
	private String TEST_PHONE_DELEFATE_CONFIRM = "test_phone_delegate_confirm";

	/**
	 * Rate packages from the last fetch; null until the first callback, and an empty list selects
	 * the no-package message in updateStatus.
	 */
	ArrayList<TradeRateBean> mRateDatas = null;
	private SmartPhoneConfig mConfig = null;
	/**
	 * The agreement dialog now on screen, or null; its dismiss listener clears it so
	 * showDelegateDialog can open the next one.
	 */
	private Dialog mDelegateDialog = null;
	/**
	 * Latest status for the student; only a non-null callback result replaces it, so a failed
	 * fetch keeps the previous status.
	 */
	private SmartPhoneAlarmBean mAlarmData = null;

	private ImageView mVipIv = null;

	private StudentBean mStudent = null;
	private ImageView mProfileIv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_account);

		// Finds the student matching the inherited mStudentId; if none matches, mStudent stays
		// null and mSelIndex stays 0, and the guardian row then does nothing.
		for(int i = 0; i < SmartCampusApplication.mStudentDatas.size(); i++){
			StudentBean bean = SmartCampusApplication.mStudentDatas.get(i);
			if(bean.sid == mStudentId ){
				mStudent = bean;
				mSelIndex = i;
				break;
			}
		}

		initTitleBar("智慧电话账户");
		initView();
		
		// Read before any fetch starts, so checkAgreement sees the stored confirmations.
		mPhoneDelegateState = getPhoneState(PHONE_DELEGATE_CONFIRM);
		mTestPhoneDelegateState = getPhoneState(TEST_PHONE_DELEFATE_CONFIRM);

		getRateData();
	}

	private void savePhoneState(String key,boolean isConfirm) {
		SharedPreferences preferences = getApplication().getSharedPreferences("smartphone", 0);
		Editor ed = preferences.edit();
		ed.putBoolean(key,isConfirm);
		// commit writes synchronously before returning.
		ed.commit();
	}

	private boolean getPhoneState(String key) {
		SharedPreferences preferences = getApplication().getSharedPreferences("smartphone", 0);
		// An unset key reads as false, so an agreement never confirmed counts as not accepted.
		return preferences.getBoolean(key,false);
	}

	private void getRateData() {
		// updateStatus is called from both the rate and the status callbacks, so the view reflects
		// whichever data has arrived so far.
		TradeRateHelper.instance.getTraderateDatas(this, String.valueOf(mStudentId), new TradeRateBean.Callback(){
			@Override
			public void callback(ArrayList<TradeRateBean> tradeRateDatas) {
				mRateDatas = tradeRateDatas;
				updateStatus();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on every resume, for example after coming back from recharge, which also
		// rechecks the agreements.
		getAlarmData();
	}

	/**
	 * Opens the trial agreement only if it is unconfirmed, the config has a trial URL, status is
	 * loaded, memberstatus is not 1, tryusestatus is 0, the trial end date has not passed and
	 * isTryUseSmartPhone is 1. Example: a tryuseEndTime one day before today gives endTime <
	 * currentTime, so it returns without a dialog.
	 */
	private void checkToShowDelegateDialog() {
		//如果免费试用上次没有确认弹出试用弹窗
		//如果免费试用过期不显示弹出试用弹窗
		if(mTestPhoneDelegateState == false && !mConfig.url.isEmpty() && mAlarmData != null){
			//如果是充值状态 不弹出试用对话框
			if(mAlarmData.memberstatus == 1){
				LogHelper.d("充值状态，不显示试用对话框");
				return;
			}
			//不是试用状态 不弹出试用对话框
			if(mAlarmData.tryusestatus != 0){
				LogHelper.d("非试用状态，不显示试用对话框");
				return;
			}

			try {	
				// An end date that fails to parse is ignored and the checks go on, and an endTime
				// of 0 is never treated as expired.
				long endTime = TimeUtils.getMillis(mAlarmData.tryuseEndTime, "yyyy-MM-dd");
				long currentTime = TimeUtils.getCurrentMillis();

				//过期 不弹出试用对话框
				if(endTime != 0 && endTime < currentTime){
					LogHelper.d("试用已经结束，不显示试用对话框");
					return;
				}

			}catch (ParseException e){
			}

			if(mAlarmData.isTryUseSmartPhone == 1){
				//延迟100ms显示 免费试用弹窗
				Handler handler = new Handler();   
				handler.postDelayed(new Runnable() {  
					public void run() {
						showTestDelegateDialog();
					}   
				}, 100);
			}
		}
	}

	/**
	 * Service agreement shown until first accepted: confirming stores the flag and goes on to the
	 * trial check; cancelling closes this screen.
	 */
	private void showPhoneDelegate() {
		showDelegateDialog("服务协议","https://service.example/edu/easyad/cmd/slas.htm",new CallAlertDialogListener(){
					public void onConfirm(Dialog dialog) {
						dialog.dismiss();
						mPhoneDelegateState = true;
						savePhoneState(PHONE_DELEGATE_CONFIRM, mPhoneDelegateState);
						checkToShowDelegateDialog();
					}

					public void onCancel(Dialog dialog) {
						dialog.dismiss();
						finish();
					}
				});
	}

	private void showTestDelegateDialog() {
		// Confirm does not dismiss here; the dialog stays open until the trial request succeeds,
		// and after an error it is still shown.
		showDelegateDialog("试用协议",mConfig.url,new CallAlertDialogListener(){
				public void onConfirm(Dialog dialog) {
					getTestRequest();
				}

				public void onCancel(Dialog dialog) {
					dialog.dismiss();
				}
		});
	}

	/**
	 * Reports trial acceptance for the current student; on success it closes the agreement dialog,
	 * reloads the config and stores the trial flag so the trial is not offered again.
	 */
	private void getTestRequest() {
		String url = SmartCampusUrlUtils.getTryUseConfirmUrl(String.valueOf(mStudentId));
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {

					@Override
					public void onSuccess(JSONObject jsonObject) {

						if (mDelegateDialog != null) {
							mDelegateDialog.dismiss();
						}

						refreshConfig();

						//保存当前点击为不弹对话框
						mTestPhoneDelegateState = true;
						savePhoneState(TEST_PHONE_DELEFATE_CONFIRM, mTestPhoneDelegateState);
					}

					@Override
					public void onError(String errString) {
						hideProgressDialog();
					}
				}, true);
	}

	private void refreshConfig() {
		SmartPhoneConfig.Callback callback = new SmartPhoneConfig.Callback(){
			@Override
			public void callback(SmartPhoneConfig config) {
				mConfig = config;
			}
		};
		// Differs from checkAgreement's call by the extra boolean arguments; the result only
		// replaces mConfig and triggers no dialog check.
		SmartPhoneConfig.getSmartPhoneConfig(this, true, mStudentId, true, callback);
	}

	/**
	 * Only one agreement dialog at a time: a call while one is showing is dropped, not queued.
	 */
	private void showDelegateDialog(String title, String url, CallAlertDialogListener listener) {
		if(mDelegateDialog != null && mDelegateDialog.isShowing()){
			return;
		}

		mDelegateDialog = CallAlertDialog.showDelegateDialog(this,
				title,
				60,
				url, listener);

		// Clearing the field on every dismiss, whatever closed it, keeps the guard above from
		// blocking later dialogs.
		mDelegateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDelegateDialog = null;
			}
		});
	}

	/**
	 * Picks the first matching rule: graduated student, paid member with an end date, new-user
	 * trial (newusestatus 0), regular trial (tryusestatus 0), empty rate list, else the purchase
	 * prompt. Example: memberstatus 2, tryusestatus 0, newusestatus 1 shows the gray badge and the
	 * trial end date. A null rate list, not yet fetched, gets the purchase prompt, not the
	 * no-package text.
	 */
	private void updateStatus() {
		// Without status the three lines are blanked and the badge hidden.
		if(mAlarmData == null){
			mVipIv.setVisibility(View.GONE);

			mInfoTv.setText("");
			mInfoTv1.setText("");
			mInfoTv2.setText("");
			return;
		}

		LogHelper.d("status:" + mAlarmData.memberstatus);

		// A memberstatus other than 0, 1 or 2 leaves the badge as it was.
		if(mAlarmData.memberstatus == 0){
			mVipIv.setVisibility(View.GONE);
		}else if(mAlarmData.memberstatus == 1){
			mVipIv.setVisibility(View.VISIBLE);
			mVipIv.setImageResource(R.drawable.smartcall_vip);
		}else if(mAlarmData.memberstatus == 2){
			mVipIv.setVisibility(View.VISIBLE);
			mVipIv.setImageResource(R.drawable.smartcall_vip_gray);
		}

		// Cleared first so lines the chosen branch does not set drop text left from a previous
		// student.
		mInfoTv.setText("");
		mInfoTv1.setText("");
		mInfoTv2.setText("");

		if(mStudent != null && mStudent.graduate == 1){
			if(mAlarmData.memberstatus == 1 && mAlarmData.endTime != null){
				mInfoTv.setText("已毕业，服务截止日期: " + mAlarmData.endTime);
			}else{
				mInfoTv.setText("已毕业");
			}

		}else if(mAlarmData.memberstatus == 1 && mAlarmData.endTime != null){
			mInfoTv.setText("服务截止日期: " + mAlarmData.endTime);
		}else if(mAlarmData.newusestatus == 0){
			mInfoTv.setText("试用截止日期: " + mAlarmData.newuseEndTime);
			// The call-limit line appears only when the limit is positive.
			if( mAlarmData.newUseSmartPhoneSeconds > 0){
				mInfoTv1.setText("可通话 " + mAlarmData.newUseSmartPhoneNum + "次，单次通话最长"
						+ mAlarmData.newUseSmartPhoneSeconds +"秒");
			}
		}else if(mAlarmData.tryusestatus == 0){
			mInfoTv.setText("试用截止日期: " + mAlarmData.tryuseEndTime);
			if(mAlarmData.allowtimes > 0){
				mInfoTv1.setText(mAlarmData.tryusetypemsg + mAlarmData.allowtimes + "次，单次通话最长"
						+ mAlarmData.tryUseSmartPhoneSeconds +"秒");
			}
			if(mAlarmData.tryuseremainmsg != null && !mAlarmData.tryuseremainmsg.isEmpty()){
				mInfoTv2.setText(mAlarmData.tryuseremainmsg);
			}
		}else if(mRateDatas != null && mRateDatas.size() == 0){
			mInfoTv.setText("无服务，暂无充值套餐");
		}else{
			mInfoTv.setText("请购买充值套餐后可进行通话");
		}
	}

	private void getAlarmData() {
		SmartPhoneAlarmViewModel.getSmartPhoneAlarm(this, mStudentId, true, new SmartPhoneAlarmViewModel.Callback(){
			@Override
			public void callback(SmartPhoneAlarmBean alarmBean) {
				// A null result is ignored, so the current status and dialogs stay as they are.
				if(alarmBean == null){
					return;
				}
				mAlarmData = alarmBean;
				updateStatus();
				checkAgreement();
			}
		});
	}

	private void checkAgreement() {
		SmartPhoneConfig.Callback callback = new SmartPhoneConfig.Callback(){
			@Override
			public void callback(SmartPhoneConfig config) {
				// Stored before either dialog path, because checkToShowDelegateDialog and
				// showTestDelegateDialog read mConfig.url.
				mConfig = config;

				if(mPhoneDelegateState == false){ //首次智慧电话显示协议
					showPhoneDelegate();
				}else{
					checkToShowDelegateDialog();
				}
			}
		};
		SmartPhoneConfig.getSmartPhoneConfig(this, mStudentId, true, callback);
	}

	/**
	 * Rates are fetched first and the status fetch runs from their callback, so the status redraw
	 * already has the new student's rates.
	 */
	private void switchStudent() {
		TradeRateBean.Callback callback = new TradeRateBean.Callback(){
			@Override
			public void callback(ArrayList<TradeRateBean> tradeRateDatas){
				mRateDatas = tradeRateDatas;
				getAlarmData();
			}
		};

		TradeRateHelper.instance.getTraderateDatas(this, String.valueOf(mStudentId), callback);

	}

	/**
	 * Names are listed in application order so a popup position maps straight to an mStudentDatas
	 * index in the item listener.
	 */
	private void showStudentListPop(){
		StudentListAdapter<String> adapter = new StudentListAdapter<String>(this);

		ArrayList<String> arrayList = new ArrayList<String> ();
		int selIndex = 0;
		for(int i = 0; i < SmartCampusApplication.mStudentDatas.size(); i++){
			StudentBean bean = SmartCampusApplication.mStudentDatas.get(i);
			arrayList.add(bean.empName);

			// If the id is not found, the first entry stays highlighted.
			if(mStudentId == bean.sid){
				selIndex = i;
			}
		}

		adapter.refreshData(arrayList, selIndex);

		SpinnerPopWindow mSpinner = new SpinnerPopWindow(this);
		mSpinner.setAdatper(adapter);
		mSpinner.setItemListener(position -> {
			StudentBean bean = SmartCampusApplication.mStudentDatas.get(position);
			mStudent = bean;

			// Must be set before switchStudent, because both fetches read mStudentId.
			mStudentId = bean.sid;
			mSelIndex = position;

			StudentHelper.loadProfile(bean, mProfileIv, com.evtator.smartband.R.drawable.default_student,this);

			switchStudent();
		});
		
		mSpinner.showSpinWindow(findViewById(R.id.switchLbl), DensityUtil.dip2px(this, 120), 0);
	}

	private void initView() {
		OnClickListener listener =  new OnClickListener(){
			@Override
			public void onClick(View v) {
				showStudentListPop();
			}
		};

		findViewById(R.id.switchLbl).setOnClickListener(listener);
		findViewById(R.id.switchIv).setOnClickListener(listener);

		mProfileIv = findViewById(com.evtator.smartband.R.id.profileIv);
		mVipIv =  (ImageView)findViewById(R.id.vip_iv);
		mVipIv.setVisibility(View.GONE);

		int lineMar = (int) getResources().getDimension(com.evtator.smartband.R.dimen.setting_item_left_margin);

		Intent intent = getIntent();
		// The header photo first comes from the intent's student, not from mStudent found in
		// onCreate; after a switch it is reloaded from the chosen bean.
		StudentBean studentBean = (StudentBean) intent.getSerializableExtra("student_bean");

		StudentHelper.loadProfile(studentBean, mProfileIv, com.evtator.smartband.R.drawable.default_student,this);

		mRechargeItem = (SettingItem)findViewById(R.id.rechargeItem);
		mRechargeItem.resizeNameImage(DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
		mRechargeItem.setLineMargin(lineMar);
		mRechargeItem.setNameImg(R.drawable.ic_phone_recharge);
		mRechargeItem.setName("账户充值");
		mRechargeItem.setMoreClicked(true);
		mRechargeItem.setOnClickListener(this);

		mPhoneDetailItem = (SettingItem)findViewById(R.id.phoneDetailItem);
		mPhoneDetailItem.setName("账单明细");
		mPhoneDetailItem.setLineMargin(lineMar);
		mPhoneDetailItem.resizeNameImage(DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
		mPhoneDetailItem.setNameImg(R.drawable.ic_phone_detail);
		mPhoneDetailItem.setMoreClicked(true);
		mPhoneDetailItem.setOnClickListener(this);

		mHelpItem = (SettingItem)findViewById(R.id.helpItem);
		mHelpItem.setName("智慧电话配置权限");
		mHelpItem.setLineMargin(lineMar);
		mHelpItem.resizeNameImage(DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
		mHelpItem.setNameImg(R.drawable.icon_config);
		mHelpItem.setMoreClicked(true);
		mHelpItem.setOnClickListener(this);

		mGuardianItem = (SettingItem)findViewById(R.id.guardianItem);
		mGuardianItem.setName("监护人关系");
		mGuardianItem.setLineMargin(lineMar);
		mGuardianItem.resizeNameImage(DensityUtil.dip2px(this, 24), DensityUtil.dip2px(this, 24));
		mGuardianItem.setNameImg(R.drawable.ic_guardian);
		mGuardianItem.setMoreClicked(true);
		mGuardianItem.setOnClickListener(this);

		mInfoTv =  (TextView) findViewById(R.id.infotv);
		mInfoTv1 =  (TextView) findViewById(R.id.infotv1);
		mInfoTv2 =  (TextView) findViewById(R.id.infotv2);
	}

	private void startAccountDetailActivity() {
		Intent intent = new Intent();
		intent.setClass(PhoneAccountActivity.this, AccountDetailActivity.class);
		intent.putExtra("student_id", mStudentId);
		startActivity(intent);
	}

	private void startAccountRechargeActivity() {
		Intent intent = new Intent();
		intent.setClass(PhoneAccountActivity.this, AccountRechargeActivity.class);
		intent.putExtra("student_id", mStudentId);
		startActivity(intent);
	}

	/**
	 * Matches the clicked view by identity against the four rows; any other view is ignored.
	 */
	@Override
	public void onClick(View v) {

		if(v == mRechargeItem){
			startAccountRechargeActivity();
			return;
		}

		if(v == mPhoneDetailItem){
			startAccountDetailActivity();
			return;
		}

		if(v == mHelpItem){
			startHelpActivity();
			return;
		}

		if(v == mGuardianItem){
			startGuardianActivity();
			return;
		}
	}

	private void startHelpActivity() {
		Uri uri = Uri.parse(SmartCampusUrlUtils.getPermissionSetUrl());
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	private void startGuardianActivity() {
		// With no matching student there is no id to pass, so nothing opens.
		if(mStudent == null) return;

		Intent intent = new Intent(this, RelationMainActivity.class);
		intent.putExtra("student_id", mStudent.sid);
		intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA, mSelIndex);
		startActivityForResult(intent, 2);
	}

	/**
	 * Popup adapter: each row shows a name, and the row at mSelectItem gets a visible marker and
	 * blue text while other rows get a hidden marker and black text.
	 */
	class StudentListAdapter<String> extends BaseAdapter {
		class ViewHolder {  
			public ImageView mImageView;
			public TextView mTextView; 
		}

		private LayoutInflater mInflater;  
		private List<String> mObjects = new ArrayList<String>();
		private Context mContext;
		private int mSelectItem = 0;

		public StudentListAdapter(Context context) {  
			init(context);
		}

		/**
		 * Clamps the selection: negative becomes 0 and past the end becomes the last index, e.g. 5
		 * with 3 names gives 2; an empty list leaves -1, which matches no row.
		 */
		public void refreshData(List<String> objects, int selIndex) {
			mObjects = objects;

			if(selIndex < 0) selIndex = 0;

			if(selIndex >= mObjects.size()){
				selIndex = objects.size() - 1 ;
			}

			mSelectItem = selIndex;
		}

		public void setSelectItem(int selectItem) {
			this.mSelectItem = selectItem;
		}

		private void init(Context context) {  
			this.mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}  

		@Override  
		public int getCount() {
			return mObjects.size();
		}

		@Override  
		public String getItem(int position) {  
			return mObjects.get(position);
		}

		@Override  
		public long getItemId(int pos) {  
			return pos;  
		}  

		@Override  
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row keeps its holder in the tag, so findViewById runs only for newly
			// inflated rows.
			if (view == null) {
				view = mInflater.inflate(R.layout.parent_menu_list_item_layout, null);
				holder = new ViewHolder();
				holder.mTextView = (TextView) view.findViewById(com.evtator.smartband.R.id.textview);
				holder.mImageView = (ImageView) view.findViewById(R.id.imageview);
				view.setTag(holder);  
			} else {  
				holder = (ViewHolder) view.getTag();  
			}

			String string = getItem(pos);
			holder.mTextView.setText(string.toString());

			// Both branches set visibility and color, since a recycled row may still carry the
			// other state.
			if(pos == mSelectItem){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mTextView.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.blue));
			}else{
				holder.mImageView.setVisibility(View.INVISIBLE);
				holder.mTextView.setTextColor(Color.BLACK);
			}
			return view;
		}
	}

}
