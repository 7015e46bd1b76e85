package com.evtator.smartcampus.communicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CommonSimpleHintDialog;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.communicine.setting.AccountRechargeActivity;
import com.evtator.smartcampus.communicine.setting.PhoneAccountActivity;
import com.evtator.smartcampus.communicine.setting.SchoolCouponinfo;
import com.evtator.smartcampus.communicine.setting.SchoolCouponinfoHelper;
import com.evtator.smartcampus.communicine.setting.SmartPhoneAlarmBean;
import com.evtator.smartcampus.communicine.setting.SmartPhoneAlarmViewModel;
import com.evtator.smartcampus.communicine.setting.TradeRateBean;
import com.evtator.smartcampus.communicine.setting.TradeRateHelper;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.GlobalWXData;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

public class CommunicineActivity extends NewBaseActivity implements View.OnClickListener{
	private TextView noticeBtn;// 通知按钮
	private TextView msgBtn;// 消息按钮
	private TextView recordsBtn;
	private int mIndex=1;
	private ImageView searchBtn;
	private boolean isFamily = false;//是家校通版本
	private boolean isSmartPhone = false;//是否学生为智慧电话学生
	private TextView msgCountView;
	private boolean is_push_msg = false;

	private ContactsListFragment noticeListFragment;//通知列表
	private MsgListFragment msgListFragment;//消息列表
	private FamilyContactsListFragment familyContactsListFragment; //家长好友列表
	private CallRecordsFragment callRecordsFragment; //通话记录
	private int pushStudentId;

	ViewPager mViewPager;

	private HashMap mTradeNumDatas = new HashMap<String,Integer>();
	private ArrayList<SchoolCouponinfo> mSchoolCouponInfos = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_communicine_layout);
		if(getIntent()!=null){
			is_push_msg = getIntent().getBooleanExtra(MessageBundleKeyName.IS_PUSH_MSG,false);
			if(is_push_msg)
				pushStudentId = getIntent().getIntExtra(MessageBundleKeyName.USER_ID,0);
		}
		SmartCampusApplication.isHideNumber = true;
		Ext.fullScreen(this,false);
		registerRefreshListener();
		initView();
	}
    
	/**
	 * 初始化界面
	 */
	private void initView(){
		if (SmartCampusApplication.mFamilyVersion) {
			isFamily = true;
		} else {
			isFamily = false;
		}

		if (isFamily && GlobalMessageData.instance().getStudentBean().useSmartPhone== 1) {
			isSmartPhone = true;
		} else {
			isSmartPhone = false;
		}

		noticeBtn = (TextView)findViewById(R.id.btn_select_notice);//通知按钮
		msgBtn = (TextView)findViewById(R.id.btn_select_message);//消息按钮
		recordsBtn = (TextView)findViewById(R.id.btn_select_call_records);
		ImageView helpImgBtn = (ImageView)findViewById(R.id.help_title_next_img_btn);
		ImageView settingBtn = (ImageView)findViewById(R.id.title_seting_next_img_btn);


		if (!isFamily) {
			recordsBtn.setVisibility(View.GONE);
			helpImgBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
			msgBtn.setBackgroundResource(R.drawable.call_records_selector_bg);
		} else if (!isSmartPhone) {
			recordsBtn.setVisibility(View.GONE);
			helpImgBtn.setVisibility(View.GONE);
			settingBtn.setVisibility(View.GONE);
			msgBtn.setBackgroundResource(R.drawable.call_records_selector_bg);
		} else {
			helpImgBtn.setVisibility(View.VISIBLE);
			settingBtn.setVisibility(View.VISIBLE);
		}
		ImageView backBtn = (ImageView)findViewById(R.id.msg_title_back_img_btn);//返回按钮
		searchBtn = (ImageView)findViewById(R.id.msg_title_next_img_btn);//搜索按钮
		msgCountView = (TextView)findViewById(R.id.tutor_notice_count);

		if (!isFamily) {
			onSelectMsgType();
		} else {
			if (!isSmartPhone) {
				onSelectMsgType();
			} else if (is_push_msg) {
				onSelectMsgType();
			} else {
				//选中的是通话
				onSelectCallType();
			}
		}

		//各个按钮的监听
		helpImgBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		recordsBtn.setOnClickListener(this);
		noticeBtn.setOnClickListener(this);
		msgBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		
		getUnreadMsgNumber();

		mViewPager = (ViewPager) findViewById(com.evtator.smartband.R.id.viewPager);

		View containerView = findViewById(R.id.viewPagerContainer);
		if (isFamily && isSmartPhone) {
			mViewPager.setAdapter(mPageAdapter);
			ArrayList<String> schoolList = new ArrayList<>();
			for (StudentBean student : SmartCampusApplication.mStudentDatas) {
				if (student.useSmartPhone == 1) {
					mValidCallInfoStudentDatas.add(student);

					if (!schoolList.contains(String.valueOf(student.schoolId))) {
						schoolList.add(String.valueOf(student.schoolId));
						SchoolCouponinfoHelper.instance.getSchoolCouponinfoData(String.valueOf(student.schoolId), new SchoolCouponinfo.Callback() {
							@Override
							public void callback(SchoolCouponinfo schoolCouponinfo) {
								mSchoolCouponInfos.add(schoolCouponinfo);
								mViewPager.setAdapter(mPageAdapter);
							}
						});
					}

					SmartPhoneAlarmViewModel.getSmartPhoneAlarm(this, student.sid, true, new SmartPhoneAlarmViewModel.Callback() {
						@Override
						public void callback(SmartPhoneAlarmBean smartPhoneAlarmBean) {
							mViewPager.setAdapter(mPageAdapter);
						}
					});

					TradeRateHelper.instance.getTraderateDatas(null, String.valueOf(student.sid), new TradeRateBean.Callback() {
						@Override
						public void callback(ArrayList<TradeRateBean> traderateDatas) {
							mTradeNumDatas.put(String.valueOf(student.sid), traderateDatas.size());
							mViewPager.setAdapter(mPageAdapter);
						}
					});
				}
			}

			mPageAdapter.notifyDataSetChanged();

			CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(mViewPager);
		} else {
			containerView.setVisibility(View.GONE);
		}
	}

	private void refreshStudentPhoneDatas() {
		for (StudentBean student : mValidCallInfoStudentDatas) {
			SmartPhoneAlarmViewModel.getSmartPhoneAlarm(this, student.sid, true, new SmartPhoneAlarmViewModel.Callback() {
				@Override
				public void callback(SmartPhoneAlarmBean smartPhoneAlarmBean) {
					mViewPager.setAdapter(mPageAdapter);
				}
			});
		}
	}

	private ArrayList<StudentBean> mValidCallInfoStudentDatas = new ArrayList<>();
	private PagerAdapter mPageAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mValidCallInfoStudentDatas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = getLayoutInflater().inflate(R.layout.callinfo_item, container, false);

			Button btn = (Button) view.findViewById(R.id.charge_button);
			TextView topTv = (TextView) view.findViewById(com.evtator.smartband.R.id.top_text);
			TextView secondTv = (TextView) view.findViewById(R.id.second_text);
			TextView tipTv = (TextView) view.findViewById(R.id.tip_text);
			View tipView = view.findViewById(R.id.tip_container);

			topTv.setText("");
			secondTv.setText("");
			tipView.setVisibility(View.INVISIBLE);
			btn.setBackgroundResource(R.drawable.callinfo_charge_bg);
			btn.setTextColor(Color.parseColor("#565D67"));
			btn.setText("立即充值");

			final StudentBean student = mValidCallInfoStudentDatas.get(position);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent();
					intent.setClass(CommunicineActivity.this, AccountRechargeActivity.class);
					intent.putExtra("student_id", student.sid);
					startActivityForResult(intent, 88);
				}
			});

			long schoolId = student.schoolId;
			int tradeDataSize = 1;
			if (mTradeNumDatas.get(String.valueOf(student.sid)) != null) {
				tradeDataSize = (int) mTradeNumDatas.get(String.valueOf(student.sid));
			}

			SchoolCouponinfo schoolCouponinfo = null;

			for (SchoolCouponinfo couponInfo : mSchoolCouponInfos) {
				if (couponInfo.schoolId == schoolId) {
					schoolCouponinfo = couponInfo;
					break;
				}
			}

			SmartPhoneAlarmBean smartPhoneAlarmBean = null;
			for (SmartPhoneAlarmBean alarmBean : SmartPhoneAlarmViewModel.mAlarmDatas) {
				if (alarmBean.sid == student.sid) {
					smartPhoneAlarmBean = alarmBean;
					break;
				}
			}
			LogHelper.d("remaincalldays alarmdata");

			if (smartPhoneAlarmBean != null) {
				LogHelper.d("remaincalldays alarmdata sid:" + smartPhoneAlarmBean.sid);

				String secondText = "";
				String firstText= "";

				if (student.graduate == 0) {
					if (smartPhoneAlarmBean.memberstatus == 1) {
						firstText = student.empName + "可使用至" + smartPhoneAlarmBean.endTime;
					} else if (smartPhoneAlarmBean.newusestatus == 0){
						firstText = student.empName + "可试用至" + smartPhoneAlarmBean.newuseEndTime;
					} else if (smartPhoneAlarmBean.tryusestatus == 0){

						firstText = student.empName + "可试用至" + smartPhoneAlarmBean.tryuseEndTime;
					} else {
						if (tradeDataSize > 0){
							firstText = student.empName + "请购买充值套餐后可进行通话";
						} else {
							firstText = student.empName + "无服务，暂无充值套餐";
						}
					}

					if (smartPhoneAlarmBean.memberstatus != 1 && smartPhoneAlarmBean.newusestatus == 0 && smartPhoneAlarmBean.newUseSmartPhoneNum > 0){
						secondText = "可通话" + smartPhoneAlarmBean.newUseSmartPhoneNum + "次，单次通话最长" + smartPhoneAlarmBean.newUseSmartPhoneSeconds + "秒";
					} else if(smartPhoneAlarmBean.memberstatus != 1 && smartPhoneAlarmBean.newusestatus != 0 && smartPhoneAlarmBean.tryusestatus == 0 && smartPhoneAlarmBean.allowtimes > 0){
						secondText = smartPhoneAlarmBean.tryusetypemsg + smartPhoneAlarmBean.allowtimes + "次，单次通话最长" + smartPhoneAlarmBean.tryUseSmartPhoneSeconds + "秒";
					}

				} else {
					if (smartPhoneAlarmBean.memberstatus == 1) {
						firstText = student.empName + "已毕业，电话可使用至" + smartPhoneAlarmBean.endTime;
					} else {
						firstText = student.empName + "已毕业";
					}
				}

				topTv.setText(firstText);
				secondTv.setText(secondText);
			}

			if (student.graduate == 0) {
				if (tradeDataSize > 0) {
					if (schoolCouponinfo != null && schoolCouponinfo.couponInfo.length() > 0) {
						secondTv.setText("");
						tipView.setVisibility(View.VISIBLE);
						tipTv.setText(schoolCouponinfo.couponInfo);
						btn.setText("特惠充值");
						btn.setTextColor(Color.parseColor("#ffffff"));
						btn.setBackgroundResource(R.drawable.callinfo_charge_bg_2);
					}
				} else {
					btn.setVisibility(View.GONE);
				}
			} else {
				btn.setVisibility(View.GONE);
			}

			container.addView(view,0);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	private void showJumpDialog() {
		CommonSimpleDialog jumpDialog = new CommonSimpleDialog(this, "使用“别致智慧校园”微信小程序接听校园电话更加快捷，请去开通。", "我知道了", "去开通", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSmartPhoneApplet();
			}
		});
		jumpDialog.show();
	}

	void startSmartPhoneApplet() {

		IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, GlobalWXData.WX_APP_ID);
		if(iwxapi.getWXAppSupportAPI()<=0){
			showHintDialog("您的手机未安装微信App，无法使用智慧电话小程序！");
		}else{
			WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
			req.userName = GlobalWXData.WX_SMARTPHONE_APPLET_ID; // 小程序原始id
			req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
			iwxapi.sendReq(req);
		}
	}

	private void showHintDialog(String tip){
		new CommonSimpleHintDialog(this,tip, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();
	}

	/**
	 * 选中通话
	 */
	private void onSelectCallType() {
		recordsBtn.setSelected(true);
		recordsBtn.setTextColor(getResources().getColor(R.color.msg_title_bag_color));
		msgBtn.setSelected(false);
		msgBtn.setTextColor(Color.WHITE);
		noticeBtn.setSelected(false);
		noticeBtn.setTextColor(Color.WHITE);
		setFragment(1);
		searchBtn.setVisibility(View.GONE);
	}

	/**
	 * 选中消息
	 */
	private void onSelectMsgType(){
		msgBtn.setSelected(true);
		msgBtn.setTextColor(getResources().getColor(R.color.msg_title_bag_color));
		noticeBtn.setSelected(false);
		noticeBtn.setTextColor(Color.WHITE);
		if (isFamily && isSmartPhone) {
			recordsBtn.setSelected(false);
			recordsBtn.setTextColor(Color.WHITE);
		}
		setFragment(2);
		searchBtn.setVisibility(View.GONE);
	}
	
	/**
	 * 选中通知
	 */
	private void onSelectNoticeType(){
		noticeBtn.setSelected(true);
		noticeBtn.setTextColor(getResources().getColor(R.color.msg_title_bag_color));
		msgBtn.setSelected(false);
		msgBtn.setTextColor(Color.WHITE);
		if (isFamily && isSmartPhone) {
			recordsBtn.setSelected(false);
			recordsBtn.setTextColor(Color.WHITE);
		}
		setFragment(3);
	}
	
	private void setFragment(int index) {
		mIndex = index;
		FragmentManager fm =  getSupportFragmentManager();
		FragmentTransaction transaction =fm.beginTransaction();
		if (index==1) {//切换到通话
			if (noticeListFragment != null) {//原来有通知的fragment
				if (!noticeListFragment.isHidden()) {
					transaction.hide(noticeListFragment);
				}
			}
			if (msgListFragment != null) {
				if (!msgListFragment.isHidden()) {
					transaction.hide(msgListFragment);
				}
			}
			if (familyContactsListFragment != null) {
				if (!familyContactsListFragment.isHidden()) {
					transaction.hide(familyContactsListFragment);
				}
			}
			if (callRecordsFragment == null) {
				callRecordsFragment = new CallRecordsFragment();
				transaction.add(R.id.msg_fl, callRecordsFragment);
			} else {
				transaction.show(callRecordsFragment);
			}
		} else if (index==2) {//切换到消息列表/消息
			if (noticeListFragment != null) {//原来有通知的fragment
				if (!noticeListFragment.isHidden()) {
					transaction.hide(noticeListFragment);
				}
			}
			if (callRecordsFragment != null && isFamily && isSmartPhone) {
				if (!callRecordsFragment.isHidden()) {
					transaction.hide(callRecordsFragment);
				}
			}
			if (familyContactsListFragment != null) {
				if (!familyContactsListFragment.isHidden()) {
					transaction.hide(familyContactsListFragment);
				}
			}
			
			Bundle bundle = new Bundle();
			bundle.putBoolean(MessageBundleKeyName.IS_PUSH_MSG, is_push_msg);
			bundle.putInt(MessageBundleKeyName.USER_ID, pushStudentId);
			if (msgListFragment==null) {
				msgListFragment = new MsgListFragment();
				msgListFragment.setArguments(bundle);
				transaction.add(R.id.msg_fl, msgListFragment);
			} else {
				transaction.show(msgListFragment);
			}
		} else if (index == 3) {
			if (isFamily) {
				if (msgListFragment != null) {
					if (!msgListFragment.isHidden()) {
						transaction.hide(msgListFragment);
					}
				}
				if (callRecordsFragment != null && isFamily && isSmartPhone) {
					if (!callRecordsFragment.isHidden()) {
						transaction.hide(callRecordsFragment);
					}
				}
				if(familyContactsListFragment==null){
					familyContactsListFragment = new FamilyContactsListFragment();
					transaction.add(R.id.msg_fl, familyContactsListFragment);
				} else {
					transaction.show(familyContactsListFragment);
				}
			} else {
				if (msgListFragment != null) {
					if (!msgListFragment.isHidden()) {
						transaction.hide(msgListFragment);
					}
				}
				if (callRecordsFragment != null && isFamily && isSmartPhone) {
					if (!callRecordsFragment.isHidden()) {
						transaction.hide(callRecordsFragment);
					}
				}
				if(noticeListFragment==null){
					noticeListFragment = new ContactsListFragment();
					transaction.add(R.id.msg_fl, noticeListFragment);
				}else {
					transaction.show(noticeListFragment);
				}
			}
		}
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.help_title_next_img_btn:
			Uri uri2 = Uri.parse(SmartCampusUrlUtils.getPermissionSetUrl());
			startActivity(new Intent(Intent.ACTION_VIEW, uri2));
			break;
		case R.id.msg_title_back_img_btn://返回按钮
			finish();
			break;
		case R.id.btn_select_notice://选中家长好友
			onSelectNoticeType();
			break;
		case R.id.btn_select_message://选中消息
			onSelectMsgType();
			break;
		case R.id.btn_select_call_records://选中通话记录
			onSelectCallType();
			break;
		case R.id.msg_title_next_img_btn://搜索按钮
			startActivity(ContactSearchActivity.class);
			break;
		case R.id.title_seting_next_img_btn://电话设置
			startPhoneSettings();
			break;
		default:
			break;
		}
	}

	/**
	 * 启动电话设置界面
	 */
	private void startPhoneSettings() {
		Intent intent =new Intent();
		intent.putExtra("student_id", GlobalMessageData.instance().getStudentBean().sid);
		intent.putExtra("student_bean", GlobalMessageData.instance().getStudentBean());
		intent.setClass(this, PhoneAccountActivity.class);
		startActivity(intent);
	}

	private void registerRefreshListener() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MessageBundleKeyName.ACTION_SCHOOL_UNREAD_NUMBER);
		filter.addAction(MessageBundleKeyName.ACTION_UNREAD_NUMBER);
		registerReceiver(broadcastReceiver, filter);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MessageBundleKeyName.ACTION_SCHOOL_UNREAD_NUMBER) 
					|| action.equals(MessageBundleKeyName.ACTION_UNREAD_NUMBER)) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getUnreadMsgNumber();
					}
				}, 4000);
			}
		}
	};
	
	private void getUnreadMsgNumber() {
		String urlString = SmartCampusUrlUtils.getFriendUnreadMsgUrl(0, isFamily?GlobalMessageData.instance().getStudentBean().sid:0);
		LogHelper.d("urlString="+urlString);
		
		Net.instance().getJson(urlString, new Net.JsonListener(){
			@Override
			public void onSuccess(JSONObject response) {
				LogHelper.d("response="+response);
				if (response==null) {
					return;
				}
				int unreadMessageTotal = response.optInt("unreadMessageTotal");
				if(unreadMessageTotal>0){
					msgCountView.setText(String.valueOf(unreadMessageTotal));
					msgCountView.setVisibility(View.VISIBLE);
				}else{
					msgCountView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String message) {
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 88) {
			refreshStudentPhoneDatas();
			return;
		}

		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		//处理未读
		if(GlobalMessageData.instance().getIsUnread()){
			GlobalMessageData.instance().setIsUnread(false);
			String countStr =""+msgCountView.getText();
			if(countStr!=null && !countStr.isEmpty()){
				int count = Integer.valueOf(countStr)-1;
				if(count>0){
					msgCountView.setText(""+count);
				}else{
					msgCountView.setVisibility(View.GONE);
				}
			}
		}
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
