/*
 * Activity that reads image paths and three share labels from its launch intent, hands that intent
 * to the WeChat SDK, and then shows a share sheet anchored to the bottom of the screen. The WeChat
 * and QQ buttons on the sheet pass the group, school and class values captured in onCreate to
 * ShareUtil. The cancel button, a touch outside or the back key dismisses the sheet, and its
 * dismiss listener finishes the activity. When the SDK calls onReq or onResp, the activity only
 * logs the call and finishes. The overloads that take a path array copy each file into the media
 * store and send a SEND or SEND_MULTIPLE intent straight to the target app.
 */
package com.evtator.edurelease.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "WXShareEntryActivity";
    private IWXAPI iwxapi;

    public static final String PATHS_BUNDLE_NAME = "paths";//分享中配置单张或多张图片共用参数paths的名字
    public static final String SHARE_GROUPID_BUNDLE_NAME = "share_groupId";//分享中配置单张或多张图片共用参数share_groupId的名字
    public static final String SHARE_SCHOOLNAME_BUNDLE_NAME = "share_schoolname";//分享中配置单张或多张图片共用参数share_schoolname的名字
    public static final String SHARE_CLASSNAME_BUNDLE_NAME = "share_classname";//分享中配置单张或多张图片共用参数share_classname的名字
    
    /**
     * Null when the launching intent carries no paths extra.
     */
    private String[] mPaths = null;
    /**
     * Created on first use by showDialog and reused after that; dismissing it finishes the
     * activity.
     */
    private Dialog mShareDialog = null;
    private String mShareGroupId = null;//微信分享的smartcampus附带groupId
    private String mShareSchoolName = null;//微信分享的smartcampus附带的当前这个数据所属的学校名称
    private String mShareClassName = null;//微信分享的smartcampus附带的当前这个数据所属的班级名称

    private ShareUtil shareUtil;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        Intent intent = getIntent();
        // Each getter returns null for a missing extra, and those nulls are passed unchanged to
        // the ShareUtil calls.
        mPaths = intent.getStringArrayExtra(PATHS_BUNDLE_NAME);
        mShareGroupId =intent.getStringExtra(SHARE_GROUPID_BUNDLE_NAME);
        mShareSchoolName =intent.getStringExtra(SHARE_SCHOOLNAME_BUNDLE_NAME);
        mShareClassName =intent.getStringExtra(SHARE_CLASSNAME_BUNDLE_NAME);

        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);        
        // If this intent came from WeChat, handleIntent sends it to onReq or onResp on this
        // object. The share sheet is still shown on the next line either way.
        iwxapi.handleIntent(getIntent(), this);
        
        //分享弹出选择框
        showDialog();
    }
    
    /**
     * Builds the dialog only when none exists, so repeated calls show the same Dialog instead of
     * stacking new ones.
     */
    private void showDialog(){
        if(mShareDialog == null) {
        	initShareDialog();
        }
        mShareDialog.show();
    }
    
    //销毁时关闭分享选择框
    @Override
    protected void onDestroy() {
    	// Dismissing here, before super.onDestroy, keeps the dialog's window from outliving the
    	// activity.
    	if (mShareDialog != null) {
    		mShareDialog.dismiss();
    	}
    	super.onDestroy();
    }
    
    /**
     * Builds the sheet from share_layout and wires its three buttons. showDialog calls it before
     * mShareDialog is first shown, so that field is non-null there.
     */
    private void initShareDialog(){
    	mShareDialog = new Dialog(this, R.style.share_dialog_bottom_full);
    	mShareDialog.setCanceledOnTouchOutside(true);
    	mShareDialog.setCancelable(true);
    	// Every way the sheet closes (cancel, outside touch, back key) ends up here, so closing
    	// the sheet also closes this activity.
    	mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				WXEntryActivity.this.finish();
			}
		});
    	
    	Window window = mShareDialog.getWindow();
    	// BOTTOM gravity pins the dialog window to the lower edge, and the animation style
    	// supplies its enter and exit transitions.
    	window.setGravity(Gravity.BOTTOM);
    	window.setWindowAnimations(R.style.share_animation);
    	View shareView = View.inflate(this, R.layout.share_layout,null);        	
    	shareView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The isShowing check makes a second tap after dismissal do nothing.
				if(mShareDialog != null && mShareDialog.isShowing())
				{
					mShareDialog.dismiss();
				}
			}});
    	
    	// This button, like the QQ one, leaves the sheet open; only a dismissal closes it.
    	shareView.findViewById(R.id.tv_weixin).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//调转微信选择分享
				shareToWx();
			}});
    	
    	shareView.findViewById(R.id.tv_qq).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				shareToQQ();
			}});
    	
    	window.setContentView(shareView);
    }

	@Override
	public void onReq(BaseReq req) {
		Log.i(TAG, "#### BaseReq:"+req.getType());
        switch (req.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
        	Log.i(TAG, "#### ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
        	Log.i(TAG, "#### ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
            break;
        default:
            break;
        }
        finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "####"+resp.errCode + "  :  " + resp.errStr);
        String result;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = "";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = "取消分享";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "分享被拒绝";
            break;
        default:
            result = "发送返回";
            break;
        }
        Log.i(TAG, "####"+result + "  :  " + result);
        finish();
	}
	
	
	@Override
    public void onBackPressed() {
		Log.i(TAG, "#### onBackPressed ");
        super.onBackPressed();
        finish();
    }
	
	 public void shareToQQ()
	 {
		ShareUtil.getInstance(this).shareAppToQQ(this, mShareGroupId, mShareSchoolName, mShareClassName);
	 }

	 /**
	  * Copies each path into the image media store and shares the resulting content URIs directly
	  * with QQ's JumpActivity, with no system chooser. A path whose insert throws is skipped, so
	  * there can be fewer URIs than paths. For example, with two paths where one fails, the intent
	  * becomes a SEND carrying only the remaining URI.
	  */
	 public void shareToQQ(String[] paths)
	 {
		 Intent intent = new Intent();
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.setType("image/*");
		 intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		 
		 ArrayList<Uri> imageUris = new ArrayList<Uri>(); //加入帮定的伪Uri
		for (String path : paths) {
			File imageFileSource = new File(path);
			try {
				ContentResolver localContentResolver = getContentResolver();
				// insertImage copies the file into MediaStore under the file's own name with no
				// description, and returns the new content URI as a string.
				String imageUrl = MediaStore.Images.Media.insertImage(
						localContentResolver, path, imageFileSource.getName(),
						null);
				Uri uri = Uri.parse(imageUrl);
				LogHelper.d("path:" + path + ",uri:" + uri.getEncodedPath()
						+ ",newPath:" + imageUrl);
				if (null != uri) {
				    imageUris.add(uri);
				}
			} catch (Exception e) {
				continue;
			}
		}
			
		// Exactly one URI goes out as ACTION_SEND with a single EXTRA_STREAM. Any other count,
		// including zero, goes out as ACTION_SEND_MULTIPLE with a list.
		if(1 == imageUris.size()){
			intent.setAction("android.intent.action.SEND");
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));			
		} else {
			intent.setAction("android.intent.action.SEND_MULTIPLE");
		    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		}
		
		 startActivity(intent);
	 }
	 
	 public void shareToWx()
	 {
		ShareUtil.getInstance(this).shareAppToWx(this, mShareGroupId, mShareSchoolName, mShareClassName);
	 }
	 
	 /**
	  * Same flow as shareToQQ(String[]) but aimed at WeChat's ShareImgUI activity. Keep the
	  * media-store and SEND/SEND_MULTIPLE logic the same in both when changing either.
	  */
	 public void shareToWx(String[] paths)
	 {
		 Intent intent = new Intent();
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.setType("image/*");
		 intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		 
		 ArrayList<Uri> imageUris = new ArrayList<Uri>(); //加入帮定的伪Uri
		for (String path : paths) {
			File imageFileSource = new File(path);
			try {
				ContentResolver localContentResolver = getContentResolver();
				String imageUrl = MediaStore.Images.Media.insertImage(
						localContentResolver, path, imageFileSource.getName(),
						null);
				Uri uri = Uri.parse(imageUrl);
				LogHelper.d("path:" + path + ",uri:" + uri.getEncodedPath()
						+ ",newPath:" + imageUrl);
				if (null != uri) {
				    imageUris.add(uri);
				}
			} catch (Exception e) {
				continue;
			}
		}
			
		if(1 == imageUris.size()){
			intent.setAction("android.intent.action.SEND");
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));			
		} else {
			intent.setAction("android.intent.action.SEND_MULTIPLE");
		    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		}
		
		 startActivity(intent);
	 }
	 
	 public void shareToQQZone()
	 {
	 }
}
