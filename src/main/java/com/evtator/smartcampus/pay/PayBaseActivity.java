/*
 * Base activity for payment screens. A subclass first calls getPayOrder. It stores the server's
 * order number and WeChat Pay fields, then hands the response back through Callback. payClick then
 * starts a WeChat payment, whose result arrives as a broadcast. startPayAlia runs the Alipay SDK
 * on a worker thread and returns its result through MyHandler. Every success path asks the server
 * to confirm the order with checkPayResult before showing the outcome, and the order number is
 * cleared once it has been checked or has failed.
 */
package com.evtator.smartcampus.pay;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.edurelease.wxapi.WXPayEntryActivity;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class PayBaseActivity extends CustomTitleActivity {

	/**
	 * Null means no usable order: payClick does nothing and checkPayResult refuses to run. It is
	 * set by getPayOrder and cleared after each server check or Alipay failure.
	 */
	public String jl_trade_no;
	
	public static final int PAY_MODE_WEIXIN = 0;
	public static final String APP_ID = "YOUR_WX_APP_ID"; // 微信支付id

	/**
	 * -1 means no method chosen yet. Only PAY_MODE_WEIXIN is acted on in payClick.
	 */
	public int payMode = -1;

	IWXAPI msgApi;

	/**
	 * Filled by getPayOrder and copied unchanged into the WeChat PayReq.
	 */
	String wxPackage;
	String partnerId;
	String prepayId;
	String nonceStr;
	String timeStamp;
	String sign;
	BroadcastReceiver wxReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 注册广播，监听微信支付反馈
		IntentFilter wxBroadCastFilter = new IntentFilter();
		wxBroadCastFilter.addAction("pay_by_wx_finished_action");
		wxReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	// An errcode of 0 goes to the server check rather than straight to success. A
		    	// missing extra also defaults to 0. -1 and -2 show failure, and any other code is
		    	// ignored, which leaves the waiting dialog up.
		    	if(intent.getAction().equals("pay_by_wx_finished_action")) {
		    		int errCode = intent.getIntExtra("errcode_int_extra", 0);
		    		if(errCode == 0) {
		    			//支付成功
		    			checkPayResult();
		    		}else if(errCode ==  -1){
		    			//支付失败
		    			String errDesc = intent.getStringExtra("errmsg_string_extra");
		    			showPayResult(0, errDesc);
		    		}else if(errCode ==  -2){
		    			//支付取消
		    			showPayResult(0, "用户取消");
		    		}
		    	}
		    	
		    }
		};
		registerReceiver(wxReceiver, wxBroadCastFilter);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending Alipay result messages so none is handled after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		if(wxReceiver != null)
			unregisterReceiver(wxReceiver);
		
		wxReceiver = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getWxPayFromSDK() {
		msgApi = WXAPIFactory.createWXAPI(this, APP_ID);
		msgApi.registerApp(APP_ID);
		// Stops before the waiting dialog appears if WeChat is missing or its supported API level
		// is not above the threshold.
		if (!(msgApi.isWXAppInstalled() && (msgApi.getWXAppSupportAPI() > 0x22000001))) {
			showMessageDialog("未安装微信或微信版本过低!");
			return;
		}
		// The waiting dialog stays up until the result broadcast, the back key, or the server
		// check calls showPayResult.
		showPayDialog();//进入等待中模式
		
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = wxPackage;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		msgApi.sendReq(req);
	}

	/**
	 * Only code 1 counts as success, and the server's status is passed straight in. On success,
	 * the alert's button finishes the activity. Every other code shows the failure text followed
	 * by msg.
	 */
	public void showPayResult(int code, String msg) {
		hidePayDialog();
		if (code == 1) {
			showAlert(this, getString(R.string.pay_success), null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, false);
		} else {
			showAlert(this, getString(R.string.pay_failed) + ":" + msg);
		}
	}
	
	public void payClick() {
		// Returns silently when getPayOrder has not produced an order number.
		if(jl_trade_no == null)
			return;
		
		if (payMode == -1) {
			reportToast("请选择支付方式");
			return;
		}

		 if (payMode == PAY_MODE_WEIXIN) {
		 getWxPayFromSDK();
		 }
	}

	ProgressDialog mPayDialog;

	/**
	 * A single dialog is reused while it exists. It cannot be cancelled normally. The key listener
	 * consumes every key, and the back key ends the wait as a failure with "未完成".
	 */
	private void showPayDialog() {
		if (mPayDialog == null) {
			mPayDialog = ProgressDialog.show(this, "", "...正在支付中...");
			mPayDialog.setCancelable(false);
			mPayDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						showPayResult(0, "未完成");
					}
					return true;
				}
			});
			mPayDialog.show();
		}
		mPayDialog.show();
	}

	public void hidePayDialog() {
		if (mPayDialog != null && mPayDialog.isShowing()) {
			mPayDialog.dismiss();
			// Cleared so the next showPayDialog builds a fresh dialog.
			mPayDialog = null;
		}
	}

	/**
	 * 检查支付结果
	 */
	private void checkPayResult() {
		if(jl_trade_no == null) {
			reportToast("未获取到订单号信息");
			return;
		}
		String payResultUrl = SmartCampusUrlUtils.getCheckActualPayResultUrl(jl_trade_no);
		
		Net.instance().getJson(payResultUrl, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				// The order number is consumed before the result is read, so success and error
				// both require a new order before paying again.
				jl_trade_no = null;
				JSONObject dataObj = json.optJSONObject("datas");
				// Uses the status and msg inside "datas". Without "datas", it reports failure with
				// the top-level msg.
				if(dataObj != null) {
					int status = dataObj.optInt("status");
					String msg = dataObj.optString("msg");
					showPayResult(status, msg);
				}else {
					String msg = json.optString("msg");
					showPayResult(0, msg);
				}
			}
			
			@Override
			public void onError(String err) {
				jl_trade_no = null;
				showPayResult(0, err);
			}
		});
		
	}
	
	
	/**
	 * All order fields are stored before callback.success runs, so the callback can call payClick
	 * or startPayAlia at once. A response without "datas" calls failed with an empty string. The
	 * order number is also copied into WXPayEntryActivity's static field.
	 */
	public void getPayOrder(String url,final Callback callback) {
		showProgressDialog();
		
		Net.instance().getJson(this, url, null, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				hideProgressDialog();
				JSONObject data = json.optJSONObject("datas");
				if(data == null)
				{
					callback.failed("");
					return;
				}

				jl_trade_no = data.optString("jl_trade_no");
				WXPayEntryActivity.jl_trade_no = jl_trade_no;
				
				wxPackage = data.optString("package");
				partnerId = data.optString("partnerId");// 商家id
				prepayId = data.optString("prepayId");// 订单id
				nonceStr = data.optString("nonceStr");// 一个不重复的字符串
				timeStamp = data.optString("timeStamp");// 当前时间戳
				sign = data.optString("sign");// 鉴权码
				mOrderInfo = data.optString("orderInfo");
				
				// 归还给外面处理支付过程
				callback.success(json);

			}

			@Override
			public void onError(String err) {
				hideProgressDialog();
				callback.failed(err);
			}

		},true);
		
	}
	
	/**
	 * 支付宝支付业务：完整的符合支付宝参数规范的订单信息 : 服务器申请得到
	 */
	public String mOrderInfo = null;
	/**
	 * 支付宝支付业务：入参app_id
	 */
	public static final String APPID = "YOUR_ALIPAY_APP_ID";
	private static final int SDK_PAY_FLAG = 1;// 支付宝支付请求码

	/**
	 * The handler is created with the activity, so Alipay results posted from the worker thread
	 * are handled on the activity's thread.
	 */
	private Handler mHandler = new MyHandler(this);

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the activity alive.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<PayBaseActivity> mActivtyPref;

		public MyHandler(PayBaseActivity activity) {
			mActivtyPref = new WeakReference<PayBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayBaseActivity activity = mActivtyPref.get();
			super.handleMessage(msg);
			if (activity == null)
				return;

			// Ignores the result when the activity has been collected or checkActivityFinish
			// reports true.
			if (activity.checkActivityFinish()) {
				return;
			}

			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付宝支付结果确认成功
					activity.checkPayResult();
				} else {
					// 清除订单号
					activity.jl_trade_no = null;
					showAlert(activity,activity.getString(R.string.pay_failed) + ":" +payResult.getMemo());
				}

				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * 支付宝支付业务
	 */
	public void startPayAlia() {// 支付宝支付
		// Shows an error alert and does not start the SDK when APPID is empty.
		if (TextUtils.isEmpty(APPID)) {
			showAlert(this, "错误: 需要配置 PayDemoActivity 中的 APPID");
			return;
		}

		// 完整的符合支付宝参数规范的订单信息
		Runnable payRunnable = new MyRunnable(this);

		// payV2 blocks until the user finishes in Alipay, so it runs on its own thread, not the UI
		// thread.
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Checks the weak reference before and after the blocking call, then sends the result map to
	 * mHandler as an SDK_PAY_FLAG message.
	 */
	public class MyRunnable implements Runnable {
		private WeakReference<PayBaseActivity> mActivityPref;

		public MyRunnable(PayBaseActivity activity) {
			mActivityPref = new WeakReference<PayBaseActivity>(activity);
		}

		@Override
		public void run() {
			if (mActivityPref.get() == null) {
				return;
			}
			PayTask alipay = new PayTask(mActivityPref.get());
			LogHelper.d("1111");
			Map<String, String> result = alipay.payV2(PayBaseActivity.this.mOrderInfo,
					true);
			LogHelper.d("1111" + result.toString());
			if (mActivityPref.get() == null) {
				return;
			}

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			PayBaseActivity.this.mHandler.sendMessage(msg);
		}
	};
	
		
	/**
	 * On success the callback receives the whole JSON response. On failure it receives the error
	 * text, or an empty string when "datas" is missing.
	 */
	public interface Callback {
		void success(Object obj);
		void failed(String err);
	}

}
