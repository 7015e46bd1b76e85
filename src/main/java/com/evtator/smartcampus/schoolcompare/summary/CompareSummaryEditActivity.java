/*
 * Edits the overall summary for one rating and date. The screen loads any saved summary from the
 * server and lets the user type up to 800 characters, record and play voice clips, attach pictures
 * and pick related remarks before submitting. Control runs from onCreate through initData and
 * getCompareSummary to setData, which binds every adapter to the lists inside mCompareSummaryBean,
 * so adapter deletions and new files change that bean directly. On "完成", uploadFile uploads the
 * local pictures and then the local audio. It collects the new server ids, and commit sends them
 * with the kept ids, types, params and remark ids. isPlaying, animDrawable and mHandler together
 * track the one voice clip that may be playing.
 */
package com.evtator.smartcampus.schoolcompare.summary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.deviceRepair.DeviceRepairRecordDialog;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.RecordUploadUtil;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.view.NoScrollGridView;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Hosts the summary editor and handles clicks on the microphone and add-remark buttons.
 */
public class CompareSummaryEditActivity extends CustomTitleActivity implements View.OnClickListener {

    /**
     * Holds the summary text; its length drives the "n/800" counter in describeLength.
     */
    private EditText describe;
    private RecyclerView audioRv,remarkRv;
    private NoScrollGridView picGv;
    private TextView describeLength, showDateView;
    /**
     * Adapters for clips, pictures and remarks; all three are created in setData only after the
     * summary request returns.
     */
    private RepairDeviceAudioAdapter audioAdapter;
    private RepairDevicePicAdapter picAdapter;
    private ProjectRemarksAdapter remarkAdapter;
    /**
     * Animation of the clip row being played, kept so that playEndOrFail can reset it to its first
     * frame.
     */
    private AnimationDrawable animDrawable;
    private String mDate, ratingId;
    /**
     * Player created anew for each clip; it is only stopped while isPlaying is true.
     */
    private LMediaPlayerManger mediaPlayer;
    private boolean isPlaying;
    /**
     * Params of the local files about to be uploaded, filled by uploadFile in the same order as
     * the upload path lists.
     */
    private List<Integer> addAudioFileParams = new ArrayList<>();
    private List<Integer> addPicFileParams = new ArrayList<>();
    /**
     * Ids returned by the current upload. uploadFile gives these lists fresh instances, and commit
     * appends them to the ids already kept on the server.
     */
    private List<Integer> addPicIds = new ArrayList<>();
    private List<Integer> addAudioIds = new ArrayList<>();
    /**
     * Runs the delayed stop for a playing clip; playEndOrFail and onDestroy clear all its pending
     * callbacks.
     */
    private Handler mHandler;
    /**
     * After setData this is the same list object as mCompareSummaryBean.selRemarksBeans and the
     * remark adapter's data, so changes made in place show up in all three.
     */
    private List<ProjectRemarksBean> selRemarksBeans = new ArrayList<>();
    private static String TAG = "CompareSummaryEditActivity";
    /**
     * Stays null until getCompareSummary gets a response or an error; every handler below reads
     * it.
     */
    private CompareSummaryBean mCompareSummaryBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_summary_edit_layout);
        // Created before initView, because playback callbacks post to and clear this handler.
        mHandler = new Handler();
        initView();
        initData();
    }

    /**
     * Sets up the title bar, binds the views and installs the text, picture-grid and submit
     * listeners.
     */
    private void initView() {
        setMoveBackEnable(false);
        initTitleBar("总评");
        // Submits the summary. A saved summary (id > 0) always needs text. A new one that is still
        // blank is closed without any request.
        setTitleNextBtnClickListener("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String content = describe.getText() + "";

                Log.e("run", content + "---" + mCompareSummaryBean.fileBeans.size() + "---" +
                                mCompareSummaryBean.filePicBeans.size() + "---" + mCompareSummaryBean.selRemarksBeans.size());
                // id > 0 means a summary already exists, so it can only be resubmitted with
                // non-blank text.
                if (mCompareSummaryBean.id > 0) {
                    if (content == null || content.replace(" ","").isEmpty()) {
                        ToastUtils.showShortToast("总评内容不能为空");
                        return;
                    }
                    uploadFile(content);
                } else {
                    // Blank means no text, no clips, only the trailing add tile in filePicBeans
                    // (size 1) and no remarks. In that case nothing is sent and the screen just
                    // closes with RESULT_OK.
                    if (content.replace(" ","").isEmpty() && mCompareSummaryBean.fileBeans.size() == 0 &&
                            mCompareSummaryBean.filePicBeans.size() == 1 && mCompareSummaryBean.selRemarksBeans.size() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else {

                        // Content counts as blank after all spaces are removed, so "   " is
                        // rejected here.
                        if (content == null || content.replace(" ","").isEmpty()) {
                            ToastUtils.showShortToast("总评内容不能为空");
                            return;
                        }
                        uploadFile(content);
                    }
                }
            }
        });
        // Leaving by the title back button reports RESULT_OK without saving anything, the same as
        // onBackPressed.
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        describe = (EditText) findViewById(R.id.describe);
        audioRv = (RecyclerView) findViewById(R.id.audio_rv);
        remarkRv = (RecyclerView) findViewById(R.id.remark_rv);
        picGv = (NoScrollGridView) findViewById(R.id.pic_gv);
        describeLength = (TextView) findViewById(R.id.describe_length);
        showDateView = (TextView) findViewById(R.id.show_date);

        ImageView micBtn = (ImageView) findViewById(R.id.mic_btn);
        ImageView add_remark = (ImageView) findViewById(R.id.add_remark);
        micBtn.setOnClickListener(this);
        add_remark.setOnClickListener(this);

        // Each RecyclerView gets its own layout manager instance, since one manager cannot be
        // attached to two views.
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        audioRv.setLayoutManager(linearLayoutManager);

        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        remarkRv.setLayoutManager(manager);

        describe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the counter on every edit; for example, 12 characters show "12/800". A
                // toast warns once the text reaches 800.
                describeLength.setText(s.length() + "/800");
                if (s.length() >= 800) {
                    ToastUtils.showLongToast("字数限制800个");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Any playing clip is stopped before leaving the screen to pick or preview
                // pictures.
                if (isPlaying) {
                    playEndOrFail();
                }

                // The last grid cell is the add tile. Tapping it opens the picture picker, and any
                // other cell opens a preview.
                if (i == mCompareSummaryBean.filePicBeans.size() - 1) {
                    // The count includes the add tile, so 10 means 9 real files. For example, 4
                    // clips plus 5 pictures plus the tile give 10, which blocks adding more.
                    if (mCompareSummaryBean.fileBeans.size() + mCompareSummaryBean.filePicBeans.size() >= 10) {
                        ToastUtils.showLongToast("最多只能上传9个文件");
                        return;
                    }
                    Intent intent = new Intent(CompareSummaryEditActivity.this, PictureAddActivity.class);
                    // The picker receives the current count, which includes the add tile.
                    intent.putExtra("img_count", mCompareSummaryBean.filePicBeans.size() + mCompareSummaryBean.fileBeans.size());
                    intent.putExtra("fileType", 17);
                    startActivityForResult(intent, 1);
                } else {
                    Intent displayPic = new Intent(CompareSummaryEditActivity.this, EvtatorPicPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> urls = new ArrayList<String>();
                    // Stops before the last element so the add tile's url is left out. The tapped
                    // index i still matches, because the tile is last.
                    for (int index = 0; index < mCompareSummaryBean.filePicBeans.size() - 1; index++) {
                        urls.add(mCompareSummaryBean.filePicBeans.get(index).url);
                    }
                    bundle.putStringArrayList("images", urls);
                    bundle.putInt("position", i);
                    bundle.putInt("default_image", com.evtator.smartband.R.drawable.default_pic);
                    displayPic.putExtras(bundle);
                    startActivity(displayPic);
                }
            }
        });
    }

    /**
     * Reads the rating id and date from the launching intent, shows the date and starts the load.
     */
    private void initData() {
        ratingId = getIntent().getStringExtra("ratingId");
        mDate = getIntent().getStringExtra("date");

        showDateView.setText("最近一次评比完成时间：" + mDate);

        getCompareSummary();
    }

    /**
     * Fetches the saved summary. A null response or an error both fall back to an empty
     * CompareSummaryBean, so setData always runs with a bean.
     */
    private void getCompareSummary() {
        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getSummaryDetailUrl(ratingId, mDate);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response=" + response);
                if (response != null) {
                    // The bean is built from the summaryDetail object of the response.
                    JSONObject summaryDetail = response.optJSONObject("summaryDetail");
                    mCompareSummaryBean = new CompareSummaryBean(summaryDetail);
                } else {
                    mCompareSummaryBean = new CompareSummaryBean();
                }
                setData();
            }

            @Override
            public void onError(String errorStr) {
                hideProgressDialog();
                mCompareSummaryBean = new CompareSummaryBean();
                setData();
            }
        });
    }


    /**
     * Fills the text field and binds the three adapters straight to the bean's lists.
     */
    private void setData() {
        if (mCompareSummaryBean.content != null && !mCompareSummaryBean.content.isEmpty()) {
            describe.setText(mCompareSummaryBean.content);
        }

        audioAdapter = new RepairDeviceAudioAdapter(this, mCompareSummaryBean.fileBeans, "");
        audioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, final ImageView imageView) {
                // Tapping any clip while one is playing only stops it, so a second tap on a row
                // stops its playback.
                if (isPlaying) {
                    playEndOrFail();
                    return;
                }
                if (imageView != null) {
                    animDrawable = (AnimationDrawable) imageView.getBackground();
                    if (animDrawable != null) {
                        animDrawable.start();
                        Log.e(TAG,mCompareSummaryBean.fileBeans.get(position).fileIdparams+"");
                        // Schedules a stop that resets the animation after (fileIdparams + 1)
                        // seconds. For example, fileIdparams 5 gives a 6000 ms delay. Completion
                        // of playback also calls playEndOrFail.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playEndOrFail();
                            }
                        },(mCompareSummaryBean.fileBeans.get(position).fileIdparams + 1) * 1000);
                    }
                }
                startPlayRecord(mCompareSummaryBean.fileBeans.get(position).url);
            }

            // Clips loaded from the server sit at the front of fileBeans, because recordings are
            // appended. Their index therefore also indexes audioFileIds and audioFileParams, and
            // those entries are removed with the clip.
            @Override
            public void onDel(int position) {
                if (!mCompareSummaryBean.fileBeans.get(position).isLocal) {
                    mCompareSummaryBean.audioFileIds.remove(position);
                    mCompareSummaryBean.audioFileParams.remove(position);
                }
                mCompareSummaryBean.fileBeans.remove(position);
                audioAdapter.notifyDataSetChanged();
            }
        });
        audioRv.setAdapter(audioAdapter);

        picAdapter = new RepairDevicePicAdapter(this, mCompareSummaryBean.filePicBeans, "");
        picAdapter.setOnDelBtnClickListener(new RepairDevicePicAdapter.OnDelBtnClickListener() {
            @Override
            public void onDelPic(int position) {
                // Kept pictures come before newly picked ones and the add tile, so the same index
                // removes the matching id and param.
                if (!mCompareSummaryBean.filePicBeans.get(position).isLocal) {
                    mCompareSummaryBean.picFileIds.remove(position);
                    mCompareSummaryBean.picFileParams.remove(position);
                }
                mCompareSummaryBean.filePicBeans.remove(position);
                picAdapter.notifyDataSetChanged();
            }
        });
        picGv.setAdapter(picAdapter);

        // Shares the bean's remark list instead of copying it, so OnDel and onActivityResult edit
        // the data that commit reads.
        selRemarksBeans = mCompareSummaryBean.selRemarksBeans;
        remarkAdapter = new ProjectRemarksAdapter(this, selRemarksBeans,1);
        remarkAdapter.setOnSelListener(new ProjectRemarksAdapter.OnSelListener() {
            @Override
            public void OnItemClick(int position) {
                if (isPlaying) {
                    playEndOrFail();
                }
                Intent intent = new Intent(CompareSummaryEditActivity.this, ProjectRemarksDetailsActivity.class);
                intent.putExtra("RemarksBean", (Serializable) selRemarksBeans.get(position));
                startActivity(intent);
            }

            @Override
            public void OnSel(int position, boolean value) {

            }

            // Removing a remark here also removes it from mCompareSummaryBean.selRemarksBeans,
            // since both names refer to one list.
            @Override
            public void OnDel(int position) {
                selRemarksBeans.remove(position);
                remarkAdapter.notifyDataSetChanged();
            }
        });
        remarkRv.setAdapter(remarkAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mic_btn:
                // Same 9-file limit as the picture grid, counting the add tile.
                if (mCompareSummaryBean.fileBeans.size() + mCompareSummaryBean.filePicBeans.size() >= 10) {
                    ToastUtils.showLongToast("最多只能上传9个文件");
                    return;
                }
                // From API 23 on, both permissions are requested if either one is missing. The
                // record dialog is shown straight away either way.
                if (Build.VERSION.SDK_INT > 22) {
                    permissionForM();
                }
                showRecordDialog();
                break;
            case R.id.add_remark:
                if (isPlaying) {
                    playEndOrFail();
                }
                // Opens the remark picker with the rating, date and the whole bean. The chosen
                // list comes back in onActivityResult with request code 2.
                Intent intent = new Intent(CompareSummaryEditActivity.this, ProjectRemarksActivity.class);
                intent.putExtra("ratingId", ratingId);
                intent.putExtra("date", mDate);
                intent.putExtra("CompareSummaryBean", mCompareSummaryBean);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    /*播放语音*/
    private void startPlayRecord(String path) {
        if (path == null) {
            return;
        }
        Log.e(TAG, "StartPlay   path==" + path);
        mediaPlayer = new LMediaPlayerManger();
        mediaPlayer.playMusicMP3(1, path, new LMediaPlayerManger.PlayMusicCompleteListener() {
            @Override
            public void playMusicStart(int currentTime) {

            }

            @Override
            public void playMusicComplete(int currentTime) {
                playEndOrFail();
            }
        }, true);

        isPlaying = true;

    }

    /*播放语音结束或失败*/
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

    /*录制语音*/
    private void showRecordDialog() {
        if (isPlaying) {
            playEndOrFail();
        }
        final DeviceRepairRecordDialog recordView = new DeviceRepairRecordDialog(CompareSummaryEditActivity.this);
        recordView.setCancelable(true);
        WindowManager.LayoutParams attr = recordView.getWindow().getAttributes();
        attr.dimAmount = 0.0f;
        recordView.getWindow().setAttributes(attr);

        recordView.setOnRecordListener(new DeviceRepairRecordDialog.OnRecordListener() {
            @Override
            public void onRecordEnd(RepairFileBean file) {
                mCompareSummaryBean.fileBeans.add(file);
                recordView.dismiss();
                audioAdapter.notifyDataSetChanged();
            }
        });
        recordView.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                ArrayList<String> paths = data.getStringArrayListExtra("img_data");
                if (paths != null && paths.size() > 0) {
                    for (int i = 0; i < paths.size(); i++) {
                        RepairFileBean filePicBean = new RepairFileBean();
                        filePicBean.isLocal = true;
                        // New pictures are marked local, so uploadFile sends them and the delete
                        // handler leaves the server id lists alone.
                        filePicBean.fileType = 300;
                        filePicBean.url = paths.get(i);
                        // Inserts before the add tile so it stays last. For example, [kept, tile]
                        // plus a picked path p gives [kept, p, tile].
                        mCompareSummaryBean.filePicBeans.add(mCompareSummaryBean.filePicBeans.size() - 1, filePicBean);
                    }
                    picAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 2) {
                ArrayList<ProjectRemarksBean> list = (ArrayList<ProjectRemarksBean>) data.getSerializableExtra("RemarksBeant_list");
                if (list != null) {
                    // Refills the shared list in place, so the adapter, which holds this same
                    // object, sees the new selection.
                    selRemarksBeans.clear();
                    for (int i = 0; i < list.size(); i++) {
                        selRemarksBeans.add(list.get(i));
                    }
                    mCompareSummaryBean.selRemarksBeans = selRemarksBeans;
                    if (remarkAdapter != null)
                        remarkAdapter.notifyDataSetChanged();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gathers local clips and pictures, uploads pictures first and audio second, then calls
     * commit. If no file is local, it commits at once.
     */
    private void uploadFile(final String content) {
        // The param lists are cleared and the id lists replaced, so a retry after a failed upload
        // starts from an empty batch.
        addAudioFileParams.clear();
        addPicFileParams.clear();
        addAudioIds = new ArrayList<>();
        addPicIds = new ArrayList<>();
        final List<String> picPathList = new ArrayList<>();
        final List<String> audioPathList = new ArrayList<>();
        boolean isLocalFile = false;
        if (mCompareSummaryBean.fileBeans != null) {
            for (int i = 0; i < mCompareSummaryBean.fileBeans.size(); i++) {
                if (mCompareSummaryBean.fileBeans.get(i).isLocal) {
                    audioPathList.add(mCompareSummaryBean.fileBeans.get(i).url);
                    addAudioFileParams.add(mCompareSummaryBean.fileBeans.get(i).fileIdparams);
                    isLocalFile = true;
                }
            }
        }
        if (mCompareSummaryBean.filePicBeans != null) {
            // The add tile is skipped again by stopping one element early.
            for (int i = 0; i < mCompareSummaryBean.filePicBeans.size() - 1; i++) {
                if (mCompareSummaryBean.filePicBeans.get(i).isLocal) {
                    picPathList.add(mCompareSummaryBean.filePicBeans.get(i).url);
                    addPicFileParams.add(mCompareSummaryBean.filePicBeans.get(i).fileIdparams);
                    isLocalFile = true;
                }
            }
        }

        if ((picPathList.size() == 0 && audioPathList.size() == 0) || !isLocalFile) {
            commit(content);
        } else {
            showProgressDialog();
            // The upload runs from a delayed post on a new handler. The progress dialog stays up
            // until commit finishes or an upload fails.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (picPathList.size() > 0) {
                        // Pictures are sent with type code 204 and clips with 205, the same codes
                        // commit writes into fileType.
                        ImgUploadUtil.uploadNotifyImgs(CompareSummaryEditActivity.this, picPathList, 204, new UploadImgListener() {
                            @Override
                            public void uploadImgSuccessListener(List<Integer> idList) {
                                addPicIds = idList;
                                // Audio is only uploaded after the pictures succeed. A failure at
                                // either step shows the message, hides the dialog and submits
                                // nothing.
                                if (audioPathList.size() > 0) {
                                    RecordUploadUtil.uploadRecord(CompareSummaryEditActivity.this, audioPathList, new UploadImgListener() {
                                        @Override
                                        public void uploadImgSuccessListener(List<Integer> idList) {
                                            addAudioIds = idList;
                                            commit(content);
                                        }

                                        @Override
                                        public void uploadImgErrorListener(String message) {
                                            ToastUtils.showLongToast(message);
                                            hideProgressDialog();
                                        }
                                    }, 205);

                                } else {
                                    commit(content);
                                }
                            }

                            @Override
                            public void uploadImgErrorListener(String message) {
                                ToastUtils.showLongToast(message);
                                hideProgressDialog();
                            }
                        });
                    } else if (audioPathList.size() > 0) {
                        RecordUploadUtil.uploadRecord(CompareSummaryEditActivity.this, audioPathList, new UploadImgListener() {
                            @Override
                            public void uploadImgSuccessListener(List<Integer> idList) {
                                addAudioIds = idList;
                                commit(content);
                            }

                            @Override
                            public void uploadImgErrorListener(String message) {
                                ToastUtils.showLongToast(message);
                                hideProgressDialog();
                            }
                        },205);
                    }
                }
            }, 204);
        }
    }

    /**
     * Builds the submit URL from the kept and new file ids, types, params and remark ids, and
     * sends the text as a name-value pair.
     */
    private void commit(String content) {
        String url = SmartCampusUrlUtils.getSubmitSummaryUrl(ratingId, mDate);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("content", content));

        String fileIdLists = "";
        String fileTypeLists = "";
        String fileParamsLists = "";
        // Merged order: audio ids followed by picture ids, with the params in the same order. This
        // must match fileTypeLists, which lists 205 for each audio file and then 204 for each
        // picture. For example, 2 audio files and 1 picture give "205,205,204". The new ids are
        // merged into copies, so the saved lists keep only the server ids.
        List<Integer> audioIds = new ArrayList<>(mCompareSummaryBean.audioFileIds);
        audioIds.addAll(addAudioIds);
        fileIdLists += listToString(audioIds);
        List<Integer> picIds = new ArrayList<>(mCompareSummaryBean.picFileIds);
        picIds.addAll(addPicIds);
        fileIdLists += ((fileIdLists.equals("") ? "" : ",") + listToString(picIds));
        List<Integer> audioParams = new ArrayList<>(mCompareSummaryBean.audioFileParams);
        audioParams.addAll(addAudioFileParams);
        fileParamsLists += listToString(audioParams);
        List<Integer> picParams = new ArrayList<>(mCompareSummaryBean.picFileParams);
        picParams.addAll(addPicFileParams);
        fileParamsLists += ((fileParamsLists.equals("") ? "" : ",") + listToString(picParams));

        // Types come from the list sizes, not the ids: one "205" per clip and one "204" per
        // picture, excluding the add tile. The trailing comma is then cut off.
        for (int index = 0; index < mCompareSummaryBean.fileBeans.size(); index++) {
            fileTypeLists += "205,";
        }
        for (int index = 0; index < mCompareSummaryBean.filePicBeans.size() - 1; index++) {
            fileTypeLists += "204,";
        }
        if (!fileTypeLists.isEmpty()) {
            fileTypeLists = fileTypeLists.substring(0, fileTypeLists.length() - 1);
        }

        // When there are no ids, the fileId, fileType and fileParams parameters are all left out.
        if (!fileIdLists.isEmpty()) {
            url += "&fileId=" + fileIdLists;
            url += "&fileType=" + fileTypeLists;
            url += "&fileParams=" + fileParamsLists;
        }

        if (mCompareSummaryBean.selRemarksBeans.size() > 0) {
            // Each remark adds its own relatedRemarkIds parameter, so two remarks with ids 3 and 8
            // give "&relatedRemarkIds=3&relatedRemarkIds=8".
            for (int index = 0; index < mCompareSummaryBean.selRemarksBeans.size(); index++) {
                url += "&relatedRemarkIds=" + mCompareSummaryBean.selRemarksBeans.get(index).id;
            }
        }
        LogHelper.d("urlString=" + url);
        Net.instance().getJson(this, url, params, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                ToastUtils.showLongToast("提交成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorStr) {
                hideProgressDialog();
                ToastUtils.showLongToast(errorStr);
            }
        }, false);
    }

    /**
     * Joins the values with commas and no trailing comma. For example, [3, 7, 9] gives "3,7,9",
     * and an empty list gives "".
     */
    public String listToString(List<Integer> list) {
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                str += String.valueOf(list.get(i));
            } else {
                str += "," + String.valueOf(list.get(i));
            }
        }
        return str;
    }

    /**
     * The system back key also closes with RESULT_OK and does not save.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed stop, then stops a clip that is still playing, so no callback
        // runs after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (isPlaying) {
            playEndOrFail();
        }
        super.onDestroy();
    }

    /**
     * Requests microphone and storage access together, with request code 0, when either one is not
     * granted.
     */
    private void permissionForM() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
}
