package com.evtator.smartcampus.communicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import org.json.JSONObject;

public class CampusContactsActivity extends NewBaseActivity implements View.OnClickListener{
	private TextView noticeBtn,msgBtn;
	private TextView msgCountView;
	private MsgListFragment msgListFragment;
	private CampusContactsListFragment noticeListFragment;
	private boolean is_push_msg = false;
	private int pushStudentId;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(MessageBundleKeyName.ACTION_SCHOOL_UNREAD_NUMBER)||
					action.equals(MessageBundleKeyName.ACTION_UNREAD_NUMBER)){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getUnreadMsgNumber();
					}
				},4000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_contacts_layout);
		if(getIntent()!=null){
			is_push_msg = getIntent().getBooleanExtra(MessageBundleKeyName.IS_PUSH_MSG, false);
			if(is_push_msg){
				pushStudentId = getIntent().getIntExtra(MessageBundleKeyName.USER_ID,0);
			}
		}
		SmartCampusApplication.isHideNumber = true;

		Ext.fullScreen(this,false);
		registerRefreshListener();
		initView();
	}

	private void initView(){
		noticeBtn = (TextView) findViewById(R.id.btn_select_notice);
		msgBtn = (TextView) findViewById(R.id.btn_select_message);
		ImageView backView = (ImageView) findViewById(R.id.msg_title_back_img_btn);
		msgCountView = (TextView) findViewById(R.id.tutor_notice_count);
		onSelectMsgType();
		noticeBtn.setOnClickListener(this);
		msgBtn.setOnClickListener(this);
		backView.setOnClickListener(this);
		getUnreadMsgNumber();
	}

	private void onSelectMsgType(){
		msgBtn.setSelected(true);
		msgBtn.setTextColor(getResources().getColor(R.color.msg_title_bag_color));
		noticeBtn.setSelected(false);
		noticeBtn.setTextColor(Color.WHITE);
		setFragment(1);
	}

	private void onSelectNoticeType(){
		noticeBtn.setSelected(true);
		noticeBtn.setTextColor(getResources().getColor(R.color.msg_title_bag_color));
		msgBtn.setSelected(false);
		msgBtn.setTextColor(Color.WHITE);
		setFragment(2);
	}

	private void setFragment(int type){
		FragmentManager fragManager = this.getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragManager.beginTransaction();
		if(type == 1){
			if(noticeListFragment != null && !noticeListFragment.isHidden()){
				fragTransaction.hide(noticeListFragment);
			}

			if(msgListFragment == null){
				Bundle bundle = new Bundle();
				bundle.putBoolean(MessageBundleKeyName.IS_PUSH_MSG,is_push_msg);
				bundle.putInt(MessageBundleKeyName.USER_ID,pushStudentId);
				msgListFragment = new MsgListFragment();
				msgListFragment.setArguments(bundle);
				msgListFragment.msgType = 1;
				fragTransaction.add(R.id.msg_fl,msgListFragment);
			}else{
				fragTransaction.show(msgListFragment);
			}
		}else if(type == 2){
			if(msgListFragment != null && !msgListFragment.isHidden()){
				fragTransaction.hide(msgListFragment);
			}

			if(noticeListFragment == null){
				noticeListFragment = new CampusContactsListFragment();
				fragTransaction.add(R.id.msg_fl,noticeListFragment);
			}else {
				fragTransaction.show(noticeListFragment);
			}
		}
		fragTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_notice:
			onSelectNoticeType();
			break;
		case R.id.btn_select_message:
			onSelectMsgType();
			break;
		case R.id.msg_title_back_img_btn:
			finish();
			break;
		case R.id.msg_title_next_img_btn:
			startActivity(ContactSearchActivity.class);
			break;
		default:
			break;
		}
	}

	private void registerRefreshListener(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(MessageBundleKeyName.ACTION_SCHOOL_UNREAD_NUMBER);
		filter.addAction(MessageBundleKeyName.ACTION_UNREAD_NUMBER);
		registerReceiver(broadcastReceiver,filter);
	}

	private void getUnreadMsgNumber(){
		String urlString = SmartCampusUrlUtils.getFriendUnreadMsgUrl(0,0);
		LogHelper.d("urlString="+urlString);
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				LogHelper.d("response="+response);
				if(response == null){
					return;
				}
				int count = response.optInt("unreadMessageTotal");
				if(count>0){
					msgCountView.setText(String.valueOf(count));
					msgCountView.setVisibility(View.VISIBLE);
				}else{
					msgCountView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String errorInfo) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		if(SmartCampusApplication.isHideNumber){
			Intent intent = new Intent();
			intent.setAction(MessageBundleKeyName.ACTION_HIDE_SCHOOL_NUMBER);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}
}
