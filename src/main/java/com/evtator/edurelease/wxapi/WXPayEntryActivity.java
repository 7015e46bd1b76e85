/*
 * Payment-result screen. The WeChat SDK reopens it after a pay request, and it can also be
 * launched with a status and msg pair to display an outcome. A pay response becomes a broadcast
 * under PAY_BY_WX_FINISHED_ACTION carrying the error code, plus a message for error or cancel, and
 * then the screen finishes. The title back button opens CardManageActivity, while the return
 * button and the back key just close the screen.
 */
package com.evtator.edurelease.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.studentcard.CardManageActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends CustomTitleActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
	public static final String PAY_BY_WX_FINISHED_ACTION="pay_by_wx_finished_action";//用于通知微信支付处理完毕的广播
	public static final String WX_FINISH_ERRCODE_INT_EXTRA="errcode_int_extra";//用于通知微信支付处理完毕的广播的微信支付错误码参数
	public static final String WX_FINISH_ERRMSG_STRING_EXTRA="errmsg_string_extra";//用于通知微信支付处理完毕的广播的微信支付错误消息参数
	public static final int WX_PAY_ERRORCODE_SUCCESS=0;//微信支付成功错误码
	public static final int WX_PAY_ERRORCODE_CANCEL=-2;//微信支付取消错误码
	public static final int WX_PAY_ERRORCODE_ERROR=-1;//微信支付错误错误码
	
    private IWXAPI api;
    public static String jl_trade_no;
    
    Button return_btn;
    ImageView result_iv;
    TextView result_tv;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		initTitleBar(MenuType.MENU_PAY_RESULT);
		initView();
		
        Intent intent=getIntent();
        // -100 marks a missing status extra, so the result views are filled in only when the
        // launcher supplied a status. initView has already run, so the views that
        // showPayResultStatusOnUi writes to exist.
        int status = intent.getIntExtra("status", -100);
        if(status != -100) {
        	String msg = intent.getStringExtra("msg");
        	showPayResultStatusOnUi(status, msg);
        }        		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");        
        // This runs after the UI is set up. If the intent carries a pay response, onResp may
        // broadcast and finish before the screen is ever seen.
        api.handleIntent(intent, this);
	}	
	
	private void initView(){
		setTitleBackBtnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent accountIntent = new Intent(WXPayEntryActivity.this, CardManageActivity.class);
				startActivity(accountIntent);
	            WXPayEntryActivity.this.finish();
			}});
		
		result_iv = (ImageView)findViewById(R.id.result_iv);
		result_tv = (TextView)findViewById(R.id.result_tv);
		return_btn=(Button)findViewById(R.id.return_btn);
		return_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				WXPayEntryActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		LogHelper.d("onPayFinish, errCode = " + resp.errCode);
	    
		// Responses of any other type are ignored and leave the screen open.
		if (resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX) {
			//发送广播通知，微信支付处理完毕
			Intent intentBroadcast=new Intent();
			intentBroadcast.setAction(PAY_BY_WX_FINISHED_ACTION);
			intentBroadcast.putExtra(WX_FINISH_ERRCODE_INT_EXTRA, resp.errCode);
			// Success broadcasts only the code. -1 adds the SDK's errStr, -2 adds a fixed cancel
			// text, and any other nonzero code goes out with no message extra.
			if(resp.errCode!=WX_PAY_ERRORCODE_SUCCESS){
				//如果是失败，需要提供失败原因
				if(resp.errCode==WX_PAY_ERRORCODE_ERROR){
					intentBroadcast.putExtra(WX_FINISH_ERRMSG_STRING_EXTRA, resp.errStr);
				}
				else if(resp.errCode==WX_PAY_ERRORCODE_CANCEL){
					intentBroadcast.putExtra(WX_FINISH_ERRMSG_STRING_EXTRA, "取消支付");
				}
			}
			sendBroadcast(intentBroadcast);
			
			finish();
		}
	}
	
	/**
	 * Only status 1 shows the success icon; every other value, including 0, shows the failure
	 * icon. A null msg leaves the text empty.
	 */
	public void showPayResultStatusOnUi(int status, String msg) {
        result_tv.setText(msg);
        //1：充值成功，其余显示失败
        if(status==1){
        	result_iv.setImageResource(R.drawable.icon_pay_select_success);
        }	
        else{
        	result_iv.setImageResource(R.drawable.icon_fail);
        }        	
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
