/*
 * Shows a submitted repair form passed in through the launching Intent, plays its voice recordings
 * and opens its pictures in a preview screen. initData reads the form, the user type and the
 * accepted flag, then decides which of the accept button and the title "more" button are shown. An
 * admin can accept the form with a network call, and the "more" popup can open the form for
 * modifying (for result) or revoke it with another network call. Voice playback state is spread
 * over isPlaying, animDrawable, mHandler and mediaPlayer, and playEndOrFail resets all of them.
 * Revoking, a returned modification or an earlier accept ends with RESULT_OK for the caller.
 */
package com.evtator.smartcampus.deviceRepair;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairDeviceBean;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.view.NoScrollGridView;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 已提交表单 详情界面
 */

public class RepairDetailsActivity extends NewBaseActivity {

    private ImageView titleNextBtn;
    private TextView deviceName;
    private TextView deviceSite;
    private TextView describe;
    private TextView acceptedBtn;
    private RepairDeviceBean repairDeviceBean;
    private RecyclerView audioRv;
    private NoScrollGridView picGv;
    private RepairDeviceAudioAdapter audioAdapter;
    /**
     * The animation last started for a voice item; it stays set after stopping, so later
     * playEndOrFail calls reset it again.
     */
    private AnimationDrawable animDrawable;
    private Handler mHandler;
    private LMediaPlayerManger mediaPlayer;
    /**
     * True from startPlayRecord until playEndOrFail, and guards stopMediaPlayer so the player is
     * stopped only while playing.
     */
    private boolean isPlaying;
    private MorePopWin morePopWin;
    /**
     * Overwritten in initData by the Intent extra, which may be null; a null type is treated like
     * any non-admin type.
     */
    private String userType ="User";
    /**
     * Accepted state as received from the caller; it is not changed by an accept made on this
     * screen.
     */
    private boolean isAccepted;
    /**
     * Set true only after a successful accept call here; both back paths use it to decide whether
     * the caller gets RESULT_OK.
     */
    private boolean Accepted =false;
    /**
     * Window attributes kept so the popup can dim the window to alpha 0.7 and its dismiss listener
     * can restore 1.
     */
    private WindowManager.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_form_layout);
        Ext.fullScreen(this,false);
        // Created before initData because the voice click handler posts its delayed stop on it,
        // and onDestroy clears it.
        mHandler = new Handler();
        // initView must run first: initData sets text and visibility on the views it looks up.
        initView();
        initData();
    }

    private void initView(){
        ImageView titleBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        titleNextBtn = (ImageView) findViewById(R.id.next_btn);
        deviceName = (TextView) findViewById(R.id.device_name);
        deviceSite = (TextView) findViewById(R.id.device_site);
        describe = (TextView) findViewById(R.id.describe);
        audioRv = (RecyclerView) findViewById(R.id.audio_rv);
        picGv = (NoScrollGridView) findViewById(R.id.pic_gv);
        acceptedBtn = (TextView) findViewById(R.id.accepted_btn);

        titleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Without a successful accept the result is left unset, so the caller gets
               // Android's default RESULT_CANCELED.
               if(Accepted){
                   setResult(RESULT_OK);
               }
               finish();//finish()之后不会马上执行onDestroy()
            }
        });

        titleNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMorePopWin(-1);
            }
        });

        WrapContentLinearLayoutManager audioLayoutManager = new WrapContentLinearLayoutManager(this);
        audioLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        audioRv.setLayoutManager(audioLayoutManager);

        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stops any voice playback before leaving for the picture preview.
                if(isPlaying){
                    playEndOrFail();
                }
                Intent intentPic = new Intent(RepairDetailsActivity.this, EvtatorPicPreviewActivity.class);
                Bundle bundle = new Bundle();
                //创建集合
                ArrayList<String> urlList = new ArrayList<String>();
                // All picture URLs are passed so the preview can page through them, with position
                // selecting the tapped one; tapping the second of three pictures sends three URLs
                // and position 1.
                for (int i=0;i<repairDeviceBean.filePicBeans.size();i++){
                    urlList.add(repairDeviceBean.filePicBeans.get(i).url);
                }
                bundle.putInt("default_image", com.evtator.smartband.R.drawable.default_pic);//默认图片
                bundle.putStringArrayList("images", urlList);
                bundle.putInt("position", position);
                intentPic.putExtras(bundle);
                startActivity(intentPic);
            }
        });

        acceptedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               accepted();
            }
        });
    }

    private void initData() {
        repairDeviceBean = (RepairDeviceBean) getIntent().getSerializableExtra(BundleKeyName.REPAIR_DEVICE_BEAN);
        userType = getIntent().getStringExtra(BundleKeyName.USER_TYPE);
        isAccepted = getIntent().getBooleanExtra(BundleKeyName.ACCEPT_STATE, false);
        // Admin: the "more" button is hidden once accepted, otherwise shown only when isHandlerOwn
        // is true (left as laid out if the form is null), and the accept button is always shown.
        // Any other type: no accept button, and "more" is shown only while not accepted.
        if(userType!=null&&userType.equals("Admin")){
            if(isAccepted){
                titleNextBtn.setVisibility(View.GONE);
            }else if(repairDeviceBean!=null){
                if(repairDeviceBean.isHandlerOwn){
                    titleNextBtn.setVisibility(View.VISIBLE);
                }else{
                    titleNextBtn.setVisibility(View.GONE);
                }
            }
            if(isAccepted){
                // Unclickable plus the gray background marks an already accepted form.
                acceptedBtn.setClickable(false);
                acceptedBtn.setText("已受理");
                acceptedBtn.setBackgroundResource(R.drawable.btn_gray_5_bg);
            }else{
                acceptedBtn.setText("受理");
                acceptedBtn.setBackgroundResource(R.drawable.btn_blue_5_bg);
            }
            acceptedBtn.setVisibility(View.VISIBLE);
        }else{
            acceptedBtn.setVisibility(View.GONE);
            if(isAccepted){
                titleNextBtn.setVisibility(View.GONE);
            }else{
                titleNextBtn.setVisibility(View.VISIBLE);
            }
        }
        if(repairDeviceBean!=null){
            deviceName.setText(repairDeviceBean.categoryName);
            deviceSite.setText(repairDeviceBean.place);
            describe.setText(repairDeviceBean.description);
        }
        audioAdapter = new RepairDeviceAudioAdapter(RepairDetailsActivity.this, repairDeviceBean.fileBeans);
        audioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, final ImageView iv_media_play_state) {
                // A tap while any recording plays only stops it; a second tap is needed to start
                // the tapped item.
                if(isPlaying){//结束播放
                    playEndOrFail();
                }else{//开始播放语音动画状态
                    // The play-state icon's background is cast to an AnimationDrawable; without
                    // one no stop timer is posted, and playback relies on the completion callback
                    // alone.
                    animDrawable= (AnimationDrawable)iv_media_play_state.getBackground();
                    if(animDrawable!=null) {
                        animDrawable.start();  //播放动画
                        Log.e(TAG,repairDeviceBean.fileBeans.get(position).fileIdparams+"");
                        //延迟触发(秒数+1)秒后停止
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playEndOrFail();
                            }
                        }, (repairDeviceBean.fileBeans.get(position).fileIdparams+1)*1000);
                    }
                    startPlayRecord(repairDeviceBean.fileBeans.get(position).url);
                }
            }

            @Override
            public void onDel(int position) {

            }
        });
        audioRv.setAdapter(audioAdapter);

        RepairDevicePicAdapter picAdapter = new RepairDevicePicAdapter(RepairDetailsActivity.this,repairDeviceBean.filePicBeans);
        picGv.setAdapter(picAdapter);
    }

    private void accepted(){
        // Both callbacks hide this dialog, so it never stays up after the request ends.
        showProgressDialog();

        final String urlString = SmartCampusUrlUtils.getHandleRepairUrl(repairDeviceBean.id);
        LogHelper.d("urlString="+urlString);

        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response="+response);
                // Mirrors the accepted state from initData and hides "more", so an accepted form
                // can no longer be modified or revoked from this screen.
                acceptedBtn.setClickable(false);
                acceptedBtn.setText("已受理");
                titleNextBtn.setVisibility(View.GONE);
                acceptedBtn.setBackgroundResource(R.drawable.btn_gray_5_bg);
                ToastUtils.showLongToast("受理成功！");
                hideProgressDialog();
                Accepted = true;
            }

            @Override
            public void onError(String error) {
                // On failure nothing changes, so the accept button can be tapped again.
                hideProgressDialog();
                ToastUtils.showLongToast(error);
            }
        });
    }

    private void showMorePopWin(int status) {
        // Playback is stopped so audio does not continue behind the popup.
        if (isPlaying) {//在语音播放中
            playEndOrFail();
        }
        // A new popup is built on each call; the field holds the latest one so the callbacks below
        // dismiss it.
        morePopWin = new MorePopWin(this,status);

        morePopWin.setOnItemClickListener(new MorePopWin.OnItemClickListener() {
            @Override
            public void onModifyListener(int position) {
                if(morePopWin!=null){
                    morePopWin.dismiss();
                }
                Intent intent = new Intent(RepairDetailsActivity.this, RepairFormActivity.class);
                intent.putExtra(BundleKeyName.REPAIR_DEVICE_BEAN,repairDeviceBean);
                intent.putExtra(BundleKeyName.REPAIR_TYPE,"Modify");
                // Request code 1 is the one onActivityResult checks for a finished modification.
                startActivityForResult(intent,1);
            }

            @Override
            public void onRevocationListener(int position) {
                if(morePopWin!=null){
                    morePopWin.dismiss();
                }
                // The popup is dismissed first, which also restores the window alpha through its
                // dismiss listener.
                revocation();
            }

            @Override
            public void onCancelListener(int position) {
                if(morePopWin!=null){
                    morePopWin.dismiss();
                }
            }
        });

        morePopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示弹窗
        //设置背景覆盖层
        params = getWindow().getAttributes();
        params.alpha = 0.7f;// 设置半透明
        getWindow().setAttributes(params);

        morePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    private void revocation(){
        showProgressDialog();

        final String urlString = SmartCampusUrlUtils.getCancelRepairUrl( repairDeviceBean.id);
        LogHelper.d("urlString="+urlString);

        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response="+response);
                hideProgressDialog();
                // A revoked form is not shown further: the caller gets RESULT_OK and this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                ToastUtils.showLongToast(error);
            }
        });

    }

    private void startPlayRecord(String path) {

        // With a null path nothing plays and isPlaying stays false, though the animation and timer
        // may already be running.
        if (path == null) {
            return;
        }
        Log.e(TAG, "StartPlay   path==" + path);

        // A fresh player is made on each start; the previous one was stopped, since starting
        // happens only while isPlaying is false.
        mediaPlayer = new LMediaPlayerManger();
        mediaPlayer.playMusicMP3(1, path, new LMediaPlayerManger.PlayMusicCompleteListener() {
            @Override
            public void playMusicStart(int currentProgress) {
            }

            @Override
            public void playMusicComplete(int currentProgress) {
                playEndOrFail();
            }
        }, true);
        isPlaying = true;
    }

    /**
     * Called by the timer, the completion callback, taps, the popup and onDestroy, so it may run
     * twice for one playback; the second call just resets the animation and returns because
     * isPlaying is already false. Removing the handler callbacks cancels a pending stop timer, but
     * only when an animation exists.
     */
    public void playEndOrFail() {
        Log.e(TAG, "EndPlay");
        if (animDrawable != null) {
            animDrawable.selectDrawable(0);
            animDrawable.stop();
            mHandler.removeCallbacksAndMessages(null);
        }
        if (isPlaying) {
            isPlaying = false;
            mediaPlayer.stopMediaPlayer();
        } else {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A modification that returned OK is passed up to the caller and this screen closes, since
        // its data is outdated.
        if (resultCode == RESULT_OK && requestCode == 1) {//修改表单回调
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears a pending stop timer so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);//清空消息队列
        if(isPlaying){
            playEndOrFail();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() { //按下返回键
        // Same rule as the title back button: RESULT_OK only after an accept on this screen.
        if(Accepted){
            setResult(RESULT_OK);
        }
        finish();
    }
}
