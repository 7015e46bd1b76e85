/*
 * Recharges the account of a student who has not graduated: one chip per such student, a grid of
 * recharge packages for the chosen one, a payment-method choice, and the package description in a
 * WebView. Selecting a student sets mStudentId and fetches that student's packages through
 * TradeRateHelper. The response rebuilds the package grid and selects the first package, which
 * puts its price on the pay button and loads its description. The pay button sends a recharge
 * request for the selected package and method, then starts the WeChat or Alipay flow of
 * PayBaseActivity, or reports success at once for a free package. A successful payment reloads the
 * packages for the same student.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.pay.PayBaseActivity;
import com.evtator.smartcampus.view.EvtatorAutoGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccountRechargeActivity extends PayBaseActivity  implements View.OnClickListener {
	/**
	 * Payment types sent as the type field of the recharge URL; PAY_NONE is used for packages
	 * priced at zero.
	 */
	public static final int PAY_NONE = 0;
	public static final int PAY_BY_WX = 1;
	public static final int PAY_BY_ALIA = 2;
	/**
	 * Packages for the selected student; indexes here line up with the children of
	 * mRechargeValueGroup.
	 */
	ArrayList<TradeRateBean> mRateDatas = new ArrayList<TradeRateBean>();

	/**
	 * Starts from the intent or saved state, is then replaced by the selected chip's student, and
	 * is the id used by rate and recharge requests and by the saved state.
	 */
	protected int mStudentId = -1;
	private EvtatorAutoGroup mAccountValueGroup = null;
	private EvtatorAutoGroup mRechargeValueGroup = null;
	private PaySelItem mWeixPayItem = null;
	private PaySelItem mAliPayItem = null;
	private View mContentView = null;
	private WebView mWebView = null;
	private Button mPayButton = null;
	/**
	 * Stays PAY_NONE until a payment item is tapped, which makes paid packages prompt for a
	 * method.
	 */
	int mPayType = PAY_NONE;

	/**
	 * Chip whose text is currently selected, so the next tap can clear its highlight.
	 */
	public View mAccountLastSelView = null;
	/**
	 * Non-graduated students in chip order; a chip's index is its index here.
	 */
	public ArrayList<StudentBean> mOnSchoolStudent = new ArrayList<StudentBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_account_recharge);
		
		initTitleBar("账户充值");

		if (getIntent() != null) {
			mStudentId = getIntent().getIntExtra("student_id", -1);
		}

		if(savedInstanceState != null)
		{
			// A saved id takes precedence over the intent extra, so a recreated screen keeps the
			// student chosen before.
			mStudentId = savedInstanceState.getInt("student_id");
		}

		setMoveBackEnable(false);
		// initView must run first: selecting a student in initAccountValueGroup fetches rates, and
		// the rate callback uses the package group, pay button and WebView set up there.
		initView();

		initAccountValueGroup();
	}
	
	private void getRateData(){
		TradeRateHelper.instance.getTraderateDatas(this, String.valueOf(mStudentId), new TradeRateBean.Callback(){
			@Override
			public void callback(ArrayList<TradeRateBean> datas) {
				// Cleared on every response, so packages of a previously selected student never
				// remain.
				mRateDatas.clear();
				// With no packages, the payment methods, description and package grid are hidden,
				// leaving nothing to pay for.
				if(datas == null || datas.size() == 0){
					reportToast("没有资费套餐");
					findViewById(R.id.payTypeLL).setVisibility(View.GONE);
					findViewById(R.id.web_view).setVisibility(View.GONE);
					mRechargeValueGroup.setVisibility(View.GONE);
					return;
				}
				findViewById(R.id.payTypeLL).setVisibility(View.VISIBLE);
				findViewById(R.id.web_view).setVisibility(View.VISIBLE);
				mRechargeValueGroup.setVisibility(View.VISIBLE);
				mRateDatas.addAll(datas);
				initRechargeValueGroup();
				updatePaySelIndex(0);
			}
		});
	}

	private void updatePaySelIndex(int index) {
		// An index outside the package list hides the description and leaves the button text as it
		// was.
		if(index < 0 || index >= mRateDatas.size()){
			findViewById(R.id.web_view).setVisibility(View.GONE);
			return;
		}
		TradeRateBean data = mRateDatas.get(index);
		mPayButton.setText("立即支付 ¥" + data.price);
		// The literal string "null" is treated like a missing description.
		if(data.desc == null || data.desc.isEmpty() || data.desc.equalsIgnoreCase("null")) {
			findViewById(R.id.web_view).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.web_view).setVisibility(View.VISIBLE);
		String desc = data.desc;
		mWebView.loadDataWithBaseURL("about:blank",getHtmlData(desc), "text/html", "UTF-8",null);

	}
	private String getHtmlData(String bodyHTML) {
		// The viewport meta fits the page to the device width without zoom, and img max-width
		// keeps pictures inside the screen.
		String head = "<header><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'><style>img{max-width:100%}</style></header>";
		return head + bodyHTML;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the currently selected student, which may differ from the one the screen was
		// opened with.
		outState.putInt("student_id", mStudentId);
	}
	private void payAction(){
		int payType = PAY_BY_WX;
		// Any index outside mRateDatas is rejected with a prompt to pick a package.
		int payrateIndex = mRechargeValueGroup.getSelIndex();
		if(payrateIndex < 0 || payrateIndex >= mRateDatas.size()){
			reportToast("请选择套餐");
			return;
		}
		TradeRateBean data = mRateDatas.get(payrateIndex);
		// Prices above 0.00001 count as paid and need a payment method; anything at or below, such
		// as 0.0, is sent as PAY_NONE without asking.
		if(data.price > 0.00001 ){
			if(mPayType == PAY_BY_WX || mPayType == PAY_BY_ALIA){
				if(mPayType == PAY_BY_WX)
					payType = PAY_BY_WX;
				else if(mPayType == PAY_BY_ALIA)
					payType = PAY_BY_ALIA;
			}else {
				reportToast("请选择支付方式");
				return;
			}
		}else {
			payType = PAY_NONE;
		}
		// Sends the package id, the payment type and a fixed category of "1".
		getRechargeRequest(String.valueOf(mRateDatas.get(payrateIndex).id),payType,"1");
	}
	private void initView(){
		mContentView = findViewById(R.id.content);
		// The container's children are replaced with a WebView built in code, which
		// updatePaySelIndex fills.
		ViewGroup layout = (ViewGroup) this.findViewById(R.id.web_view);
		mWebView = new WebView(layout.getContext());
		layout.removeAllViews();
		layout.addView(mWebView);
		mWebView.setVerticalScrollBarEnabled(false);
		if (Build.VERSION.SDK_INT > 21){
			// Lets the description HTML load mixed http and https resources from this API level
			// up.
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogHelper.d("event.getAction():"+event.getAction());
				// consume move events so the web view itself does not scroll
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links tapped in the description load inside the same WebView.
				view.loadUrl(url);
				return true;
			}
		});
		mPayButton = (Button) findViewById(R.id.payBtn);
		mPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payAction();
			}
		});

		mAccountValueGroup = (EvtatorAutoGroup) findViewById(R.id.account_value_group);
		mRechargeValueGroup = (EvtatorAutoGroup) findViewById(R.id.recharge_value_value_group);
		mWeixPayItem = (PaySelItem) findViewById(R.id.weixinPayItem);
		mWeixPayItem.updateInfo(R.drawable.icon_pay_weixin, "微信支付");
		mAliPayItem = (PaySelItem) findViewById(R.id.aliPayItem);
		mAliPayItem.updateInfo(R.drawable.icon_pay_alipay, "支付宝支付");
		mWeixPayItem.setClickable(true);
		// Both payment items report to this activity's onClick.
		mWeixPayItem.setOnClickListener(this);
		mAliPayItem.setClickable(true);
		mAliPayItem.setOnClickListener(this);
	}
	private void initAccountValueGroup(){
		mAccountValueGroup.removeAllViews();
		int sel = 0;
		int selIndex = -1;
		for(int i = 0; i < SmartCampusApplication.mStudentDatas.size(); i++){
			StudentBean data = SmartCampusApplication.mStudentDatas.get(i);
			// Graduated students get no chip and no entry in mOnSchoolStudent.
			if(data.graduate != 0)
				continue;
			mOnSchoolStudent.add(data);
			View view = LayoutInflater.from(this).inflate(
					R.layout.layout_account_value_item, mAccountValueGroup, false);
			TextView tv = (TextView)view.findViewById(R.id.textview);
			tv.setText(data.empName);
			// Selected chips show white text and all others gray; the empty state set matches
			// every other state.
			int[][] states = new int[][]{new int[]{android.R.attr.state_selected},new int[]{}};
			int[] colors = new int[]{getResources().getColor(R.color.white),getResources().getColor(R.color.gray)};
			ColorStateList colorList = new ColorStateList(states,colors);
			tv.setTextColor(colorList);
			mAccountValueGroup.addChild(view);
			// Preselects the chip of the student passed in; sel counts only chips added, so it
			// indexes both the group and mOnSchoolStudent.
			if(mStudentId == data.sid)
			{
				mAccountLastSelView = view;
				selIndex = sel;
			}
			sel++;
		}
		// When every student has graduated, the content is hidden and a dialog that cannot be
		// cancelled only offers to close the screen.
		if(mOnSchoolStudent.size() == 0) {
			findViewById(R.id.content).setVisibility(View.INVISIBLE);
			new AlertDialog.Builder(this).setMessage("学生已毕业，暂无充值套餐").setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setCancelable(false).show();
			return;
		}
		// If the student passed in is not among the chips, the first chip is chosen.
		if(selIndex == -1) {
			selIndex = 0;
			mAccountLastSelView = mAccountValueGroup.getChildAt(0);
		}
		mAccountValueGroup.setOnItemClickListener(new EvtatorAutoGroup.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int pos) {
				// Clears the previous chip's highlight before marking the tapped one.
				if(mAccountLastSelView != null)
				{
					TextView tvLastSel = (TextView)mAccountLastSelView.findViewById(R.id.textview);
					tvLastSel.setSelected(false);
				}
				updateAccountSelIndex(pos);
				mAccountLastSelView = view;
			}
		});
		mAccountValueGroup.setSelectIndex(selIndex);
		updateAccountSelIndex(selIndex);
	}

	private void updateAccountSelIndex(int index){
		// index must be valid for both the chip group and mOnSchoolStudent; selecting a student
		// reloads that student's packages.
		View view = mAccountValueGroup.getChildAt(index);
		TextView tvSel = (TextView)view.findViewById(R.id.textview);
		tvSel.setSelected(true);
		mStudentId = mOnSchoolStudent.get(index).sid;
		getRateData();
	}

	private void initRechargeValueGroup(){
		mRechargeValueGroup.removeAllViews();
		for(int i = 0; i < mRateDatas.size(); i++){
			TradeRateBean data = mRateDatas.get(i);
			View view = LayoutInflater.from(this).inflate(
					R.layout.layout_recharge_value_item, mRechargeValueGroup, false);
			ImageView tv = (ImageView)view.findViewById(R.id.imageview);
			// Packages without an image URL get a tile with no loaded image.
			if ( data.fileUrl != null && !data.fileUrl.isEmpty()) {
				Picasso.with(this).load(data.fileUrl).into(tv);
			}
			mRechargeValueGroup.addChild(view);
		}
		mRechargeValueGroup.setOnItemClickListener(new EvtatorAutoGroup.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int pos) {
				updatePaySelIndex(pos);
			}
		});
		// The first package starts selected, so the price and description fill in without a tap.
		mRechargeValueGroup.setSelectIndex(0);
		updatePaySelIndex(0);
	}

	@Override
	public void showPayResult(int result, String desc) {
		super.showPayResult(result, desc);
		// Result 1 is the value passed on success, including for free packages, and the packages
		// are then fetched again.
		if (result == 1) {
			getRateData();
		}
	}

	void getRechargeRequest(String rate,int type,String category) {
		// Copied to a final local so the anonymous callback can read it.
		final int payType = type;
		String requestUrl = SmartCampusUrlUtils.getRechargeUrl(String.valueOf(mStudentId), rate,
				category,String.valueOf(payType));

		// getPayOrder of the base class creates the order; the chosen payment flow starts only on
		// success.
		getPayOrder(requestUrl, new Callback() {
			@Override
			public void success(Object data) {
				if(payType == PAY_BY_WX){
					getWxPayFromSDK();
				}else if(payType == PAY_BY_ALIA){
					startPayAlia();
				}else {
					// A free package needs no payment, so success is reported right away.
					showPayResult(1,"");
				}
			}

			@Override
			public void failed(String errMsg) {
				showMessageDialog("支付失败:" + errMsg);
			}
		});
	}
	@Override
	public void onClick(View view) {
		// Only one payment item is shown selected at a time, matching mPayType.
		if (view == mWeixPayItem) {
			mPayType = PAY_BY_WX;
			mWeixPayItem.setSelected(true);
			mAliPayItem.setSelected(false);
		} else if (view == mAliPayItem) {
			mPayType = PAY_BY_ALIA;
			mWeixPayItem.setSelected(false);
			mAliPayItem.setSelected(true);
		}
	}
}
