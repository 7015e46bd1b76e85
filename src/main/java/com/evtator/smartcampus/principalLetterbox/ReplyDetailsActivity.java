/*
 * Shows one received letter, fetched by the id passed in the launching intent, and lets the user
 * reply to it, play its audio attachments and preview its pictures. onCreate creates the Handler,
 * wires the reply button, then sends two requests: one to the read-letter URL and one for the
 * letter detail. When the detail arrives, the parsed bean is handed to LetterView along with the
 * listener that drives playback and preview. isPlaying, animDrawable, mediaPlayer and mHandler are
 * shared by the audio taps, picture taps, player completion and onDestroy, and playEndOrFail is
 * the one place playback stops. When the reply editor returns OK, this screen also returns OK and
 * closes.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.flower.CommonFileBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.principalLetterbox.json.LetterboxBean;
import com.evtator.smartcampus.view.VideoAndPicPreviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复信箱详情
 */
public class ReplyDetailsActivity extends CustomTitleActivity {
    private static String TAG = "ReplyDetailsActivity";
    /**
     * Built from the first element of the detail response's datas array and null until then. The
     * reply button and both attachment listeners read it.
     */
    private LetterboxBean mLetterboxBean;
    private LetterView letterView;
    /**
     * Animation of the audio item most recently started; only that one is tracked. playEndOrFail
     * resets it to frame 0 and stops it.
     */
    private AnimationDrawable animDrawable;
    private LMediaPlayerManger mediaPlayer;
    /**
     * True from startPlayRecord until playEndOrFail. While true, a tap on any audio item stops
     * playback instead of starting another.
     */
    private boolean isPlaying;
    /**
     * Letter id from the launching intent, 0 when the extra is absent. Both the read request and
     * the detail request use it.
     */
    private int mLetterboxBeanId;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_details_layout);
        // Created before initData so that it exists when the audio listener posts its timeout.
        mHandler = new Handler();
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("收件箱");
        TextView replyBtn = findViewById(R.id.reply_btn);
        letterView = findViewById(R.id.letter_view);
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLetterboxBean is null until getBoxDetail succeeds, so a tap before the detail
                // loads does nothing.
                if (mLetterboxBean == null) {
                    return;
                }
                // Opens the editor in Add mode with the whole bean and its id; request code 1 is
                // matched in onActivityResult.
                Intent intent = new Intent(ReplyDetailsActivity.this, ReplyLetterEditActivity.class);
                intent.putExtra(BundleKeyName.LETTER_BOX_BEAN, mLetterboxBean);
                intent.putExtra(BundleKeyName.LETTER_BOX_BEAN_ID, mLetterboxBean.id);
                intent.putExtra(BundleKeyName.LETTER_TYPE, "Add");
                ReplyDetailsActivity.this.startActivityForResult(intent, 1);
            }
        });
    }

    private void initData() {
        mLetterboxBeanId = getIntent().getIntExtra(BundleKeyName.LETTER_BOX_BEAN_ID, 0);
        getUnreadLetterMsgNumber();
        getBoxDetail();
    }

    /**
     * Requests the read-letter URL for this id and ignores the response body. Only a failure is
     * surfaced, as an error toast.
     */
    private void getUnreadLetterMsgNumber(){
        String url = SmartCampusUrlUtils.getReadLetterUrl(mLetterboxBeanId);
        Net.builder(url,null)
                .setJsonListener(response -> {
                })
                .setShowErrorToast(true)
                .run();
    }

    /**
     * On success, only entry 0 of datas is used. LetterView then gets the bean and a listener for
     * audio and picture taps.
     */
    private void getBoxDetail() {
        String urlString = SmartCampusUrlUtils.getBoxSendDetailUrl(mLetterboxBeanId);
        LogHelper.d("urlString=" + urlString);
        showProgressDialog();
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response=" + response);
                if (response != null) {
                    JSONArray array = response.optJSONArray("datas");
                    if (array != null) {
                        mLetterboxBean = new LetterboxBean(array.optJSONObject(0));
                        if (mLetterboxBean != null) {
                            letterView.setData(mLetterboxBean);
                            letterView.setOnItemClickListener(new LetterView.OnItemClickListener() {
                                @Override
                                public void onAudioItemClickListener(int position, ImageView anim_img) {
                                    if (isPlaying) {
                                        playEndOrFail();
                                    } else {
                                        // The tapped item's background is used as its playing
                                        // animation.
                                        animDrawable = (AnimationDrawable) anim_img.getBackground();
                                        if (animDrawable != null) {
                                            animDrawable.start();
                                            // Timeout that ends playback even if no completion
                                            // callback arrives: fileIdparams + 1 seconds, e.g. 3
                                            // gives 4000 ms.
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    playEndOrFail();
                                                }
                                            }, (mLetterboxBean.fileBeans.get(position).fileIdparams + 1) * 1000);
                                        }
                                        startPlayRecord(mLetterboxBean.fileBeans.get(position).url);

                                    }
                                }

                                @Override
                                public void onPicItemClickListener(int position) {
                                    // Audio is stopped before the preview screen opens.
                                    if (isPlaying) {
                                        playEndOrFail();
                                    }
                                    // Every picture of the letter is passed as fType 1, and
                                    // position selects which one the preview opens on.
                                    ArrayList<CommonFileBean> commonFileBeans = new ArrayList<>();
                                    for (int i = 0; i < mLetterboxBean.filePicBeans.size(); i++) {
                                        CommonFileBean commonFileBean = new CommonFileBean();
                                        commonFileBean.fType = 1;
                                        commonFileBean.fileUrl = mLetterboxBean.filePicBeans.get(i).url;
                                        commonFileBeans.add(commonFileBean);
                                    }
                                    Intent intent = new Intent(ReplyDetailsActivity.this, VideoAndPicPreviewActivity.class);
                                    intent.putExtra("CommonFileBeans", commonFileBeans);
                                    intent.putExtra("mPosition", position);
                                    startActivity(intent);
                                }
                            });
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
     * A new player is created on each start. If path is null, nothing plays and isPlaying stays
     * false, but the animation the caller started is still ended by the posted timeout.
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
     * Called by the toggle tap, the picture tap, player completion, the timeout and onDestroy. The
     * isPlaying check stops the player only once, even if both completion and the timeout arrive.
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

        // Code 1 is the reply editor. When it returns OK, this screen passes OK on to its caller
        // and closes.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Callbacks are cleared first so the timeout cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (isPlaying) {
            playEndOrFail();
        }
        super.onDestroy();
    }
}
