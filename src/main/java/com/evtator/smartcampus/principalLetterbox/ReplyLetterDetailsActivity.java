/*
 * Shows a reply together with the original letter it answers, loaded by the id from the launching
 * intent. The detail response is parsed into a bean with two parts: sendLetterboxBean fills the
 * LetterView that shows the original letter, and replyLetterboxBean fills the reply text, audio
 * list and picture grid. For any user type other than "User", a title button opens a popup menu to
 * edit or withdraw the reply, and each of these ends the screen with RESULT_OK once it succeeds.
 * Audio in both the original and the reply shares one playback state (isPlaying, animDrawable,
 * mediaPlayer, mHandler), and playEndOrFail is the single stop path.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.deviceRepair.MorePopWin;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.flower.CommonFileBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.principalLetterbox.json.LetterboxReplyBean;
import com.evtator.smartcampus.view.NoScrollGridView;
import com.evtator.smartcampus.view.VideoAndPicPreviewActivity;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复信箱详情
 */
public class ReplyLetterDetailsActivity extends CustomTitleActivity {
    private static String TAG = "ReplyLetterDetailsActivity";
    private LetterView letterView;
    /**
     * Built from the first element of datas and null until the detail request succeeds. It holds
     * the original letter in sendLetterboxBean and the reply in replyLetterboxBean.
     */
    private LetterboxReplyBean mLetterboxReplyBean;
    private AnimationDrawable animDrawable;
    private LMediaPlayerManger mediaPlayer;
    /**
     * Shared by the original-letter audio, the reply audio, the picture taps and the menu. While
     * true, any audio tap only stops playback.
     */
    private boolean isPlaying;
    /**
     * Letter id from the intent, 0 when absent. The detail and withdraw requests use it.
     */
    private int mLetterboxBeanId;
    private Handler mHandler;
    /**
     * Taken from the USER_TYPE extra and read with equals in initView, so the extra has to be
     * present. It is also passed to LetterView.
     */
    private String userType;
    private TextView replyTitle, replyContent, replyTime;
    private NoScrollGridView replyPicGv;
    private RepairDeviceAudioAdapter replyAudioAdapter;
    private RecyclerView replyAudioRv;
    /**
     * Rebuilt on every showMorePopWin call; the menu callbacks dismiss it before acting.
     */
    private MorePopWin morePopWin;
    /**
     * Window attributes whose alpha dims the screen while the popup is up.
     */
    private WindowManager.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_letter_details_layout);
        // Read before initView because initView decides on it whether to add the menu button.
        userType = getIntent().getStringExtra(BundleKeyName.USER_TYPE);
        mHandler = new Handler();
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("详情");
        // Only the exact value "User" hides the edit/withdraw button.
        if (!userType.equals("User")) {
            setTitleNextImageBtnClickListener(R.drawable.device_repair_gray_white, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position -1 is handed to MorePopWin and comes back in its callbacks, which
                    // ignore it here.
                    showMorePopWin(-1);
                }
            });
        }
        replyTitle = findViewById(R.id.reply_title);
        replyContent = findViewById(R.id.reply_content);
        replyAudioRv = findViewById(R.id.reply_audio_rv);
        replyPicGv = findViewById(R.id.reply_pic_gv);
        replyTime = findViewById(R.id.reply_time);
        // Vertical list for the reply's audio items. Its adapter is set only after the detail
        // loads.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(ReplyLetterDetailsActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        replyAudioRv.setLayoutManager(layoutManager);
        // The grid has items only after getBoxDetail gives it an adapter built from
        // replyLetterboxBean, so a tap always finds both beans set.
        replyPicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isPlaying) {
                    playEndOrFail();
                }
                ArrayList<CommonFileBean> commonFileBeans = new ArrayList<>();
                // Every reply picture is passed as fType 1, and position picks the one the preview
                // opens on.
                for (int i = 0; i < mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size(); i++) {
                    CommonFileBean commonFileBean = new CommonFileBean();
                    commonFileBean.fType = 1;
                    commonFileBean.fileUrl = mLetterboxReplyBean.replyLetterboxBean.filePicBeans.get(i).url;
                    commonFileBeans.add(commonFileBean);
                }
                Intent intent = new Intent(ReplyLetterDetailsActivity.this, VideoAndPicPreviewActivity.class);
                intent.putExtra("CommonFileBeans", commonFileBeans);
                intent.putExtra("mPosition", position);
                startActivity(intent);
            }
        });
        // The divider labels the section below it, which shows the original letter.
        TextDivideLineView textDivideLineView = findViewById(R.id.divide_line_view);
        textDivideLineView.setText("原信件内容");
        letterView = findViewById(R.id.letter_view);
    }

    private void initData() {
        mLetterboxBeanId = getIntent().getIntExtra(BundleKeyName.LETTER_BOX_BEAN_ID, 0);
        getBoxDetail();
    }


    /**
     * Each section is filled only if its part of the bean is non-null, so a response that has only
     * one of them shows just that section.
     */
    private void getBoxDetail() {
        String urlString = SmartCampusUrlUtils.getBoxReplyDetailUrl(mLetterboxBeanId);
        showProgressDialog();
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response=" + response);
                if (response != null) {
                    JSONArray array = response.optJSONArray("datas");
                    if (array != null) {
                        mLetterboxReplyBean = new LetterboxReplyBean(array.optJSONObject(0));
                        if (mLetterboxReplyBean != null) {
                            if (mLetterboxReplyBean.sendLetterboxBean != null) {
                                // The title shown is the original letter's title prefixed with
                                // "回复：".
                                replyTitle.setText("回复：" + mLetterboxReplyBean.sendLetterboxBean.title);
                                // userType is set before setData so that LetterView already has it
                                // when the data is applied.
                                letterView.userType = userType;
                                letterView.setData(mLetterboxReplyBean.sendLetterboxBean);
                                letterView.setOnItemClickListener(new LetterView.OnItemClickListener() {
                                    @Override
                                    public void onAudioItemClickListener(int position, ImageView anim_img) {
                                        if (isPlaying) {
                                            playEndOrFail();
                                        } else {
                                            animDrawable = (AnimationDrawable) anim_img.getBackground();
                                            if (animDrawable != null) {
                                                animDrawable.start();
                                                // Playback timeout: fileIdparams + 1 seconds, e.g. 2
                                                // gives 3000 ms, after which playEndOrFail runs even
                                                // without a completion callback.
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        playEndOrFail();
                                                    }
                                                }, (mLetterboxReplyBean.sendLetterboxBean.fileBeans.get(position).fileIdparams + 1) * 1000);
                                            }
                                            // Indexes the original letter's fileBeans; the reply
                                            // list below uses replyLetterboxBean.fileBeans.
                                            startPlayRecord(mLetterboxReplyBean.sendLetterboxBean.fileBeans.get(position).url);

                                        }
                                    }

                                    @Override
                                    public void onPicItemClickListener(int position) {
                                        if (isPlaying) {
                                            playEndOrFail();
                                        }
                                        ArrayList<CommonFileBean> commonFileBeans = new ArrayList<>();
                                        for (int i = 0; i < mLetterboxReplyBean.sendLetterboxBean.filePicBeans.size(); i++) {
                                            CommonFileBean commonFileBean = new CommonFileBean();
                                            commonFileBean.fType = 1;
                                            commonFileBean.fileUrl = mLetterboxReplyBean.sendLetterboxBean.filePicBeans.get(i).url;
                                            commonFileBeans.add(commonFileBean);
                                        }
                                        Intent intent = new Intent(ReplyLetterDetailsActivity.this, VideoAndPicPreviewActivity.class);
                                        intent.putExtra("CommonFileBeans", commonFileBeans);
                                        intent.putExtra("mPosition", position);
                                        startActivity(intent);
                                    }
                                });
                            }
                            if (mLetterboxReplyBean.replyLetterboxBean != null) {
                                replyContent.setText(mLetterboxReplyBean.replyLetterboxBean.content);
                                // The reply's audio list uses the same adapter type with
                                // bgColorType 1.
                                replyAudioAdapter = new RepairDeviceAudioAdapter(ReplyLetterDetailsActivity.this, mLetterboxReplyBean.replyLetterboxBean.fileBeans);
                                replyAudioAdapter.bgColorType = 1;
                                // Same toggle as the original letter's audio. Because both lists
                                // share isPlaying and animDrawable, a tap in either list while
                                // anything plays only stops it.
                                replyAudioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position, ImageView anim_img) {
                                        if (isPlaying) {
                                            playEndOrFail();
                                        } else {
                                            animDrawable = (AnimationDrawable) anim_img.getBackground();
                                            if (animDrawable != null) {
                                                animDrawable.start();
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        playEndOrFail();
                                                    }
                                                }, (mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(position).fileIdparams + 1) * 1000);
                                            }
                                            startPlayRecord(mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(position).url);
                                        }
                                    }

                                    // Deletion is not offered here, so this callback does nothing.
                                    @Override
                                    public void onDel(int position) {
                                    }
                                });
                                replyAudioRv.setAdapter(replyAudioAdapter);
                                // The reply's pictures go to the grid whose click listener was set
                                // in initView.
                                RepairDevicePicAdapter repairDevicePicAdapter = new RepairDevicePicAdapter(ReplyLetterDetailsActivity.this, mLetterboxReplyBean.replyLetterboxBean.filePicBeans);
                                replyPicGv.setAdapter(repairDevicePicAdapter);
                            }
                        }
                    } else {
                        ToastUtils.showLongToast("数据异常！");
                    }
                } else {
                    ToastUtils.showLongToast("数据异常！");
                }
            }

            @Override
            public void onError(String message) {
                hideProgressDialog();
                ToastUtils.showLongToast(message);
            }
        });
    }

    /**
     * The position is passed through to the menu unchanged; the only caller here passes -1.
     */
    private void showMorePopWin(int position) {
        //播放时先停止播放再弹出菜单
        if (isPlaying) {
            playEndOrFail();
        }
        morePopWin = new MorePopWin(ReplyLetterDetailsActivity.this, position);
        morePopWin.setMuneText("修改回复", "撤回回复");
        morePopWin.setOnItemClickListener(new MorePopWin.OnItemClickListener() {

            @Override
            public void onModifyListener(int position) {
                // Modify needs the original letter, because its id is what the editor is keyed on.
                if (morePopWin != null) morePopWin.dismiss();
                if (mLetterboxReplyBean == null || mLetterboxReplyBean.sendLetterboxBean == null) return;
                Intent intent = new Intent(ReplyLetterDetailsActivity.this, ReplyLetterEditActivity.class);
                // Sends the whole reply bean plus the original letter's id in Modify mode; request
                // code 1 is matched in onActivityResult.
                intent.putExtra(BundleKeyName.LETTER_BOX_REPLY_BEAN, mLetterboxReplyBean);
                intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, mLetterboxReplyBean.sendLetterboxBean.id);
                intent.putExtra(BundleKeyName.LETTER_TYPE, "Modify");
                startActivityForResult(intent, 1);
            }

            @Override
            public void onRevocationListener(int position) {
                if (morePopWin != null) morePopWin.dismiss();
                // Withdraws the reply right away, with no confirmation step.
                revocation();
            }

            @Override
            public void onCancelListener(int position) {
                if (morePopWin != null) morePopWin.dismiss();
            }
        });

        // The popup is anchored to the view with id main, looked up through the R class of
        // com.evtator.smartband; that id must exist in this layout or findViewById returns null.
        morePopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Dims the window to 70% while the popup is shown; the dismiss listener restores it to 1,
        // including when a menu item dismisses the popup.
        params = getWindow().getAttributes();
        params.alpha = 0.7f;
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

    /**
     * A new player is created on each start. If path is null, nothing plays and isPlaying stays
     * false, while the posted timeout still ends the caller's animation.
     */
    private void startPlayRecord(String path) {
        if (path == null) return;
        Log.e(TAG, "StartPlay   path==" + path);
        mediaPlayer = new LMediaPlayerManger();
        mediaPlayer.playMusic(1, path, new LMediaPlayerManger.PlayMusicCompleteListener() {
            @Override
            public void playMusicStart(int duration) {
            }

            @Override
            public void playMusicComplete(int duration) {
                playEndOrFail();
            }
        });
        isPlaying = true;
    }

    /**
     * Used by the toggle taps, picture taps, the menu, player completion, the timeout and
     * onDestroy. The isPlaying check means the player is stopped only once even if several of
     * these fire.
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

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the editor opened by Modify. When it returns OK, the change is reported to
        // this screen's caller and the screen closes.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses mLetterboxBeanId from the intent, while Modify passes sendLetterboxBean.id. The
     * response body is not inspected: any success shows the toast, returns OK and closes the
     * screen. The progress dialog is hidden on both paths.
     */
    private void revocation() {
        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getCancelBoxReplyUrl(mLetterboxBeanId);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                ToastUtils.showLongToast("撤回成功！");
                hideProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String message) {
                hideProgressDialog();
                ToastUtils.showLongToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Callbacks are cleared first so that a pending timeout cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (isPlaying) {
            playEndOrFail();
        }
        super.onDestroy();
    }
}
