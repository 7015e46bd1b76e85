/*
 * Lets the user write or edit a reply to a letterbox letter, showing the original letter read-only
 * below a divider and collecting reply text, recorded audio clips and picked pictures. Reply data
 * lives in mLetterboxReplyBean.replyLetterboxBean: fileBeans holds audio entries and filePicBeans
 * holds pictures, with its last entry treated as the add cell. Alongside them, id and param lists
 * hold the values the server already knows. initData fills that bean from the intent, or from the
 * server through getBoxDetail, before the adapters are built over its lists. Sending runs
 * uploadFile, which uploads local pictures and then local audio, and then issue, which joins
 * existing and new ids, types and params into the commit URL. Audio playback uses one player at a
 * time, guarded by isPlaying, with a delayed stop posted on mHandler and cleared by playEndOrFail.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.deviceRepair.DeviceRepairRecordDialog;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.flower.CommonFileBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.principalLetterbox.json.LetterboxBean;
import com.evtator.smartcampus.principalLetterbox.json.LetterboxReplyBean;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.RecordUploadUtil;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.view.NoScrollGridView;
import com.evtator.smartcampus.view.VideoAndPicPreviewActivity;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the mic button; the send button in the title bar gets its
 * own listener in initView.
 */
public class ReplyLetterEditActivity extends CustomTitleActivity implements View.OnClickListener{

    private static String TAG = "ReplyLetterEditActivity";

    private TextView replyTitleText;
    private EditText replyContentEt;
    private NoScrollGridView picGv;
    private RecyclerView audioRv;
    private TextView describeLength;
    private RepairDeviceAudioAdapter audioAdapter; //录音适配器
    private RepairDevicePicAdapter picAdapter; //图片适配器
    /**
     * Read-only view of the original letter; its audio and picture taps are wired in
     * setLetterboxData.
     */
    private LetterView letterView;

    private LetterboxReplyBean mLetterboxReplyBean;
    /**
     * Letter id used by both the detail URL and the commit URL; it is 0 when the intent has no
     * such extra.
     */
    private int mLetterboxBeanId;
    private String mFilePath = "";//录音文件保存路径

    private LMediaPlayerManger mediaPlayer;
    /**
     * True from startPlayRecord until playEndOrFail; the tap handlers check it so only one clip
     * plays at a time and a tap during playback acts as stop.
     */
    private boolean isPlaying;
    /**
     * Carries the delayed stop posted for each clip; playEndOrFail and onDestroy remove all of its
     * callbacks.
     */
    private Handler mHandler;

    /**
     * Overwritten in initData from the LETTER_TYPE extra; "Add" starts a new reply, and any other
     * value edits an existing one.
     */
    private String replyType= "Add";
    /**
     * Animation of the speaker icon of the clip now playing, shared by the reply audio list and
     * the original letter's list.
     */
    private AnimationDrawable animDrawable;

    /**
     * Params and ids of the files uploaded in the current send; issue appends them after the
     * bean's existing lists, so ids and params must line up by index.
     */
    private List<Integer> addAudioFileParams = new ArrayList<>();
    private List<Integer> addPicFileParams = new ArrayList<>();
    private List<Integer> addPicIds = new ArrayList<>();
    private List<Integer> addAudioIds = new ArrayList<>();
    /**
     * Success message shown once issue's request returns.
     */
    private String toastStr = "发送成功！";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_letter_edit_layout);

        // Created on the main thread in onCreate, so the delayed stops run there too.
        mHandler = new Handler();

        // Directory that onDestroy empties with deleteAllFiles.
        mFilePath = getFilesDir()+"/record/";

        // initView must run first, because initData writes into the views it looks up and sets
        // listeners on them.
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("回复");

        // The title bar's right button starts the send flow through uploadFile.
        setTitleNextBtnClickListener("发送", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadFile();
            }
        });

        replyTitleText = (TextView)findViewById(R.id.reply_title);
        replyContentEt = (EditText) findViewById(R.id.reply_content);
        describeLength = (TextView) findViewById(R.id.describe_length);
        ImageView micBtn = (ImageView) findViewById(R.id.mic_btn);
        audioRv = (RecyclerView) findViewById(R.id.audio_rv);
        picGv = (NoScrollGridView) findViewById(R.id.pic_gv);


        micBtn.setOnClickListener(this);
        // Audio clips are listed vertically in the RecyclerView.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        audioRv.setLayoutManager(layoutManager);

        replyContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Displays the current length out of 2000; for example, 37 characters show
                // "37/2000". The watcher only displays the count.
                describeLength.setText(s.length()+"/2000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // A grid tap either opens the picture picker from the add cell or previews the tapped
        // picture.
        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any clip is stopped before another screen opens.
                if (isPlaying) {
                    playEndOrFail();
                }

                // The last grid entry is treated as the add-picture cell, not as a picture.
                if(position == mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size()-1){
                    // Both lists count toward the limit, and filePicBeans includes the add cell,
                    // so 9 real files plus the cell reach 10. For example, 4 clips and 5 pictures
                    // plus the cell give 10, and the add is refused.
                    if(mLetterboxReplyBean.replyLetterboxBean.fileBeans.size()+mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size()>=10){
                        //限制数量
                        ToastUtils.showLongToast("最多只能上传9个文件");
                        return;
                    }

                    Intent intent = new Intent(ReplyLetterEditActivity.this,PictureAddActivity.class);//进入图片添加
                    // The count of existing entries is passed along; the picked paths come back
                    // through onActivityResult under request code 1.
                    intent.putExtra("img_count",mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size()+mLetterboxReplyBean.replyLetterboxBean.fileBeans.size());
                    intent.putExtra("fileType",17);
                    startActivityForResult(intent, 1);
                }else{

                    List<CommonFileBean> fileBeans = new ArrayList<>();
                    // Stops before the last entry so the add cell is left out; because the cell is
                    // last, a picture's grid position equals its index in this list.
                    for (int i = 0; i < mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size()-1; i++) {
                        CommonFileBean fileBean = new CommonFileBean();
                        fileBean.fType = 1 ;//图片
                        fileBean.fileUrl = mLetterboxReplyBean.replyLetterboxBean.filePicBeans.get(i).url;
                        fileBeans.add(fileBean);
                    }

                    // The preview opens at the tapped position within the list built above.
                    Intent intent = new Intent(ReplyLetterEditActivity.this,VideoAndPicPreviewActivity.class);
                    intent.putExtra("CommonFileBeans",(ArrayList<CommonFileBean>)fileBeans);
                    intent.putExtra("mPosition",position);
                    ReplyLetterEditActivity.this.startActivity(intent);
                }
            }
        });

        TextDivideLineView divideLineView = (TextDivideLineView) findViewById(R.id.divide_line_view);
        divideLineView.setText("原信件内容");
        letterView = (LetterView) findViewById(R.id.letter_view);
    }

    /**
     * 数据填入
     */
    private void initData() {
        // Either bean may be absent from the intent; the branches below handle a null reply bean.
        LetterboxBean mLetterboxBean = (LetterboxBean) getIntent().getSerializableExtra(BundleKeyName.LETTER_BOX_BEAN);
        mLetterboxReplyBean = (LetterboxReplyBean) getIntent().getSerializableExtra(BundleKeyName.LETTER_BOX_REPLY_BEAN);
        mLetterboxBeanId = getIntent().getIntExtra(BundleKeyName.LETTER_BOX_BEAN_ID, 0);
        // The LETTER_TYPE extra must be present, since equals is called on the returned string.
        replyType = getIntent().getStringExtra(BundleKeyName.LETTER_TYPE);

        if(replyType.equals("Add")){
            setLetterboxData(mLetterboxBean);//填入父信件内容
            // A new reply bean links the original letter as sendLetterboxBean and starts with an
            // empty LetterboxBean for the reply.
            if(mLetterboxReplyBean == null){
                mLetterboxReplyBean = new LetterboxReplyBean();
                mLetterboxReplyBean.sendLetterboxBean = mLetterboxBean;
                mLetterboxReplyBean.replyLetterboxBean = new LetterboxBean();
            }
            setReplyLetterboxData();//填入初始回复信件信息
        }else{
            // When editing without a bean in the intent, the reply is loaded from the server by
            // letter id instead.
            if (mLetterboxReplyBean != null) {//填入回复信件内容
                setLetterboxData(mLetterboxReplyBean.sendLetterboxBean);
                if(mLetterboxReplyBean.replyLetterboxBean != null){
                    replyContentEt.setText(mLetterboxReplyBean.replyLetterboxBean.content);
                    setReplyLetterboxData();
                }
            } else {
                getBoxDetail();
            }
        }

    }

    private void getBoxDetail() {
        // Fetches the stored reply for mLetterboxBeanId and fills the same views as the edit
        // branch of initData.
        String urlString = SmartCampusUrlUtils.getBoxReplyDetailUrl(mLetterboxBeanId);
        showProgressDialog();
        LogHelper.d("urlString="+urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response="+response);
                if (response != null) {
                    JSONArray datas = response.optJSONArray("datas");
                    if (datas != null) {//已有回复
                        // Only the first element of datas is used as the reply.
                        mLetterboxReplyBean = new LetterboxReplyBean(datas.optJSONObject(0));
                        if (mLetterboxReplyBean != null) {
                            setLetterboxData(mLetterboxReplyBean.sendLetterboxBean);
                            if(mLetterboxReplyBean.replyLetterboxBean != null){
                                replyContentEt.setText(mLetterboxReplyBean.replyLetterboxBean.content);
                                setReplyLetterboxData();
                            }
                        }
                    } else {
                        // A response with no datas array leaves the reply views empty and only
                        // shows an error toast.
                        ToastUtils.showLongToast("数据异常！");
                    }
                } else {
                    ToastUtils.showLongToast("数据异常！");
                }
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                ToastUtils.showLongToast(error);
            }
        });
    }

    /**
     * 填入初始化回复内容
     */
    private void setReplyLetterboxData() {
        //音频
        audioAdapter = new RepairDeviceAudioAdapter(this, mLetterboxReplyBean.replyLetterboxBean.fileBeans, "");
        // Both adapters are built over the reply bean's own lists, and later edits to those lists
        // are followed by notifyDataSetChanged.
        audioAdapter.bgColorType = 1;
        audioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ImageView iv) {
                // A tap during playback only stops the current clip and starts nothing.
                if (isPlaying) {
                    playEndOrFail();
                    return;
                }

                if (iv != null) {
                    // The icon background is cast to AnimationDrawable, so the item layout must
                    // give it one.
                    animDrawable = (AnimationDrawable) iv.getBackground();
                    if (animDrawable != null) {
                        // The stop is scheduled (fileIdparams + 1) seconds later; for example, 5
                        // gives 6000 ms. playEndOrFail then runs even if no completion callback
                        // has come.
                        animDrawable.start();
                        Log.e(TAG, "" + mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(position).fileIdparams);
                        //播放停止定时器
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playEndOrFail();
                            }
                        }, (mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(position).fileIdparams + 1) * 1000);
                    }
                }

                // Playback starts even when the icon has no animation; in that case, only
                // completion or another tap stops it.
                startPlayRecord(mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(position).url);
            }

            @Override
            public void onDel(int position) {
                // Server entries also lose their id and param at the same index. This matches only
                // while those entries sit ahead of local ones, which holds because recordings are
                // appended at the end.
                if(!mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(position).isLocal){
                    mLetterboxReplyBean.replyLetterboxBean.audioFileIds.remove(position);
                    mLetterboxReplyBean.replyLetterboxBean.audioFileParams.remove(position);
                }
                mLetterboxReplyBean.replyLetterboxBean.fileBeans.remove(position);

                audioAdapter.notifyDataSetChanged();
            }
        });
        audioRv.setAdapter(audioAdapter);

        //图片
        picAdapter = new RepairDevicePicAdapter(this, mLetterboxReplyBean.replyLetterboxBean.filePicBeans, "");
        picAdapter.setOnDelBtnClickListener(new RepairDevicePicAdapter.OnDelBtnClickListener() {
            @Override
            public void onDelPic(int position) {

                // Same index rule as for audio: non-local pictures come first, and local ones are
                // inserted just before the add cell.
                if(!mLetterboxReplyBean.replyLetterboxBean.filePicBeans.get(position).isLocal){
                    mLetterboxReplyBean.replyLetterboxBean.picFileIds.remove(position);
                    mLetterboxReplyBean.replyLetterboxBean.picFileParams.remove(position);
                }

                mLetterboxReplyBean.replyLetterboxBean.filePicBeans.remove(position);
                picAdapter.notifyDataSetChanged();
            }
        });

        picGv.setAdapter(picAdapter);
    }

    /**
     * Shows the original letter and wires its audio and picture taps; a null letter leaves the
     * title and view unchanged.
     */
    private void setLetterboxData(final LetterboxBean mLetterboxBean) {
        if (mLetterboxBean != null) {
            replyTitleText.setText("回复："+mLetterboxBean.title);
            letterView.setData(mLetterboxBean);
            letterView.setOnItemClickListener(new LetterView.OnItemClickListener() {
                @Override
                public void onAudioItemClickListener(int position, ImageView iv) {
                    if (isPlaying) {
                        playEndOrFail();
                        return;
                    }

                    // Uses the same toggle and timed stop as the reply audio list, but reads
                    // fileBeans of the original letter.
                    animDrawable = (AnimationDrawable) iv.getBackground();
                    if (animDrawable != null) {
                        animDrawable.start();

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playEndOrFail();
                            }
                        }, (mLetterboxBean.fileBeans.get(position).fileIdparams + 1) * 1000);

                    }
                    startPlayRecord(mLetterboxBean.fileBeans.get(position).url);
                }

                @Override
                public void onPicItemClickListener(final int position) {

                    if (isPlaying) {
                        playEndOrFail();
                    }

                    List<CommonFileBean> fileBeans = new ArrayList<>();
                    // Every picture of the original letter is included, since this list has no add
                    // cell.
                    for (int i = 0; i < mLetterboxBean.filePicBeans.size(); i++) {
                        CommonFileBean fileBean = new CommonFileBean();
                        fileBean.fType = 1 ;//图片
                        fileBean.fileUrl = mLetterboxBean.filePicBeans.get(i).url;
                        fileBeans.add(fileBean);
                    }

                    Intent intent = new Intent(ReplyLetterEditActivity.this,VideoAndPicPreviewActivity.class);
                    intent.putExtra("CommonFileBeans",(ArrayList<CommonFileBean>)fileBeans);
                    intent.putExtra("mPosition",position);
                    ReplyLetterEditActivity.this.startActivity(intent);

                }
            });
        }
    }

    private void uploadFile() {
        // Both path lists are local variables that the delayed upload runnable reads later.
        List<String> picPathList = new ArrayList<>();//图片上传集合
        List<String> audioPathList = new ArrayList<>();//音频上传集合

        // Ids and parameters left over from an earlier send attempt are cleared so the new ids and their
        // params stay in step.
        addAudioFileParams.clear();
        addPicFileParams.clear();
        addAudioIds = new ArrayList<>();
        addPicIds = new ArrayList<>();

        boolean isHaveLocal = false;
        if(mLetterboxReplyBean.replyLetterboxBean.fileBeans != null){
            for (int i = 0; i < mLetterboxReplyBean.replyLetterboxBean.fileBeans.size(); i++) {
                // Only entries not yet on the server are uploaded, and their params are collected
                // in the same order as their paths.
                if(mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(i).isLocal){//本地新增
                    audioPathList.add(mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(i).url);
                    addAudioFileParams.add(mLetterboxReplyBean.replyLetterboxBean.fileBeans.get(i).fileIdparams);
                    isHaveLocal = true;
                }
            }
        }

        if(mLetterboxReplyBean.replyLetterboxBean.filePicBeans != null){
            // The last entry is skipped as the add cell.
            for (int i = 0; i < mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size()-1; i++) {
                if(mLetterboxReplyBean.replyLetterboxBean.filePicBeans.get(i).isLocal){//本地新增
                    picPathList.add(mLetterboxReplyBean.replyLetterboxBean.filePicBeans.get(i).url);
                    addPicFileParams.add(mLetterboxReplyBean.replyLetterboxBean.filePicBeans.get(i).fileIdparams);
                    isHaveLocal = true;
                }
            }
        }

        // For example, two new pictures and one new clip give path lists of sizes 2 and 1, so the
        // picture upload runs first and the audio upload runs from its success callback.
        if((picPathList.size() != 0 || audioPathList.size() != 0) && isHaveLocal) {//有需要上传的
            // The upload starts 300 ms after the progress dialog is shown. Any upload failure
            // shows a toast, hides the dialog and sends nothing.
            showProgressDialog();

            //进行文件上传
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (picPathList.size() > 0) {//上传图片信息
                        // Pictures are uploaded with type 300, the fileType set in
                        // onActivityResult; the returned ids replace addPicIds.
                        ImgUploadUtil.uploadNotifyImgs(ReplyLetterEditActivity.this, picPathList,
                                300,
                                new UploadImgListener() {
                                    @Override
                                    public void uploadImgSuccessListener(List<Integer> fileIds) {
                                        addPicIds = fileIds;

                                        // Audio is uploaded only after the pictures succeed, so
                                        // issue runs once both id lists are filled.
                                        if (audioPathList.size() > 0) {//上传音频
                                            // Recordings are uploaded with type 301, the same
                                            // value issue writes for each audio entry.
                                            RecordUploadUtil.uploadRecord(ReplyLetterEditActivity.this, audioPathList,
                                                    new UploadImgListener() {
                                                        @Override
                                                        public void uploadImgSuccessListener(List<Integer> fileIds) {
                                                            addAudioIds = fileIds;
                                                            //发送反馈信息
                                                            issue();
                                                        }

                                                        @Override
                                                        public void uploadImgErrorListener(String error) {
                                                            ToastUtils.showLongToast(error);
                                                            hideProgressDialog();
                                                        }
                                                    }, 301);
                                        } else {
                                            //发送反馈信息
                                            issue();
                                        }
                                    }

                                    @Override
                                    public void uploadImgErrorListener(String error) {
                                        ToastUtils.showLongToast(error);
                                        hideProgressDialog();
                                    }
                                });

                    } else if (audioPathList.size() > 0) {//上传音频
                        // Audio-only case: issue runs directly after this upload succeeds.
                        RecordUploadUtil.uploadRecord(ReplyLetterEditActivity.this, audioPathList,
                                new UploadImgListener() {
                                    @Override
                                    public void uploadImgSuccessListener(List<Integer> fileIds) {
                                        addAudioIds = fileIds;
                                        //发送反馈信息
                                        issue();
                                    }

                                    @Override
                                    public void uploadImgErrorListener(String error) {
                                        ToastUtils.showLongToast(error);
                                        hideProgressDialog();
                                    }
                                }, 301);
                    }
                }
            }, 300);

        }else{
            //直接进行发送，不上传文件
            issue();
        }

    }

    //回复发送
    private void issue() {
        // Sends the reply, either directly from uploadFile or after the uploads have finished.
        showProgressDialog();

        // The content is trimmed before sending.
        String replyContent =String.valueOf(replyContentEt.getText()) ;
        String urlString = "";
        urlString = SmartCampusUrlUtils.getCommitBoxReplyUrl(mLetterboxBeanId,null);

        // The text goes as a name-value parameter, while file data is appended to the URL query.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        //setContent
        params.add(new BasicNameValuePair("content", replyContent.trim()));

        String fileIdStr = "";
        // Newly uploaded ids are appended after the existing server ids in copies of the bean's lists,
        // keeping the same order as fileBeans and filePicBeans.
        List<Integer> audioFileIds = new ArrayList<>(mLetterboxReplyBean.replyLetterboxBean.audioFileIds);
        audioFileIds.addAll(addAudioIds);
        // Audio ids come first, then picture ids, joined with commas. For example, existing audio
        // [11], new audio [12] and picture [20] give "11,12,20".
        fileIdStr = fileIdStr + listToString(audioFileIds);
        List<Integer> picFileIds = new ArrayList<>(mLetterboxReplyBean.replyLetterboxBean.picFileIds);
        picFileIds.addAll(addPicIds);
        // A comma is added only when audio ids exist, so pictures alone give, for example, "20".
        if(!fileIdStr.equals("")) fileIdStr = fileIdStr + ",";
        fileIdStr = fileIdStr + listToString(picFileIds);

        String fileIdParamsStr = "";
        List<Integer> audioFileParams = new ArrayList<>(mLetterboxReplyBean.replyLetterboxBean.audioFileParams);
        audioFileParams.addAll(addAudioFileParams);
        // Params follow the same audio-then-picture order, so the n-th param belongs to the n-th
        // id.
        fileIdParamsStr = fileIdParamsStr + listToString(audioFileParams);
        List<Integer> picFileParams = new ArrayList<>(mLetterboxReplyBean.replyLetterboxBean.picFileParams);
        picFileParams.addAll(addPicFileParams);
        if(!fileIdParamsStr.equals("")) fileIdParamsStr = fileIdParamsStr + ",";
        fileIdParamsStr = fileIdParamsStr + listToString(picFileParams);


        String fileTypes = "";
        // One 301 per audio entry and one 300 per picture entry, in the same order as the ids. For
        // example, two clips and one picture give "301,301,300" once the trailing comma is cut.
        // These counts come from the entry lists, not from the id lists.
        for (int i = 0; i < mLetterboxReplyBean.replyLetterboxBean.fileBeans.size(); i++) {
            fileTypes += "301,";
        }
        for (int i = 0; i < mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size()-1; i++) {
            fileTypes += "300,";
        }
        if(!fileTypes.isEmpty()){
            fileTypes = fileTypes.substring(0,fileTypes.length()-1);
        }

        // With no ids at all, none of the three file parameters is added to the URL.
        if (!fileIdStr.isEmpty()){
            urlString += "&fileId=" + fileIdStr;
            urlString += "&fileType=" + fileTypes;
            urlString += "&fileIdparams=" + fileIdParamsStr;
        }

        LogHelper.d("urlString="+urlString);
        Net.instance().getJson(urlString, params, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response="+response);
                ToastUtils.showLongToast(toastStr);
                // RESULT_OK tells the calling screen the reply was sent, and then this screen
                // closes.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(String error) {
                // On failure the screen stays open with its entries. A new send runs uploadFile
                // again, which uploads the still-local entries and rebuilds the new-id lists.
                ToastUtils.showLongToast(error);
                hideProgressDialog();
            }
        });
    }

    /**
     * 拼接成字符传
     */
    public String listToString(List<Integer> ids) {

        // Joins with commas and no trailing separator; for example, [3, 7, 9] gives "3,7,9", and
        // an empty list gives an empty string.
        String idsStr="";
        for(int i=0;i<ids.size();i++){
            if(i==0){
                idsStr = idsStr+String.valueOf(ids.get(i));
            }else{
                idsStr = idsStr+","+String.valueOf(ids.get(i));
            }
        }

        return idsStr;
    }

    private void startPlayRecord(String path) {

        // A null path leaves isPlaying false, so no stop follows.
        if(path == null){
            return;
        }

        Log.e(TAG, "StartPlay   path==" + path);
        // A new player is made for each clip, and playEndOrFail stops the one now held in
        // mediaPlayer.
        mediaPlayer = new LMediaPlayerManger();
        mediaPlayer.playMusic(1, path, new LMediaPlayerManger.PlayMusicCompleteListener() {
            @Override
            public void playMusicComplete(int position) {
                playEndOrFail();
            }

            @Override
            public void playMusicStart(int position) {

            }
        });
        // Set after playMusic returns; playEndOrFail checks it before touching mediaPlayer.
        isPlaying = true;

    }

    public void playEndOrFail() {
        // Reached from the completion callback, the timed stop, taps during playback and
        // onDestroy. isPlaying makes repeated calls stop the player only once.
        Log.e(TAG, "EndPlay");
        if (animDrawable != null) {
            // Resets the icon to its first frame before stopping, then removes every pending
            // callback on mHandler, including the timed stop.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mic_btn://录音按钮
                // Same 10-entry limit as the picture grid, counting the add cell.
                if(mLetterboxReplyBean.replyLetterboxBean.fileBeans.size()+mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size()>=10){
                    //限制数量
                    ToastUtils.showLongToast("最多只能上传9个文件");
                    return;
                }

                showRecordDialog();//启动录音Dialog
                break;
        }
    }

    private void showRecordDialog() {
        // Any playing clip is stopped before recording starts.
        if (isPlaying) {
            playEndOrFail();
        }

        final DeviceRepairRecordDialog recordView = new DeviceRepairRecordDialog(this);
        recordView.setCancelable(true);
        //无背景变暗
        WindowManager.LayoutParams windowParams = recordView.getWindow().getAttributes();
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        windowParams.dimAmount = 0f;
        recordView.getWindow().setAttributes(windowParams);
        recordView.setOnRecordListener(new DeviceRepairRecordDialog.OnRecordListener() {
            @Override
            public void onRecordEnd(RepairFileBean repairFileBean) {
                // New recordings go to the end, after any server entries, which keeps the index
                // rule that onDel relies on.
                mLetterboxReplyBean.replyLetterboxBean.fileBeans.add(repairFileBean);
                recordView.dismiss();

                audioAdapter.notifyDataSetChanged();
            }
        });
        recordView.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 1) {
                // Request code 1 is the picture picker started from the grid's add cell.
                ArrayList<String> result = data.getStringArrayListExtra("img_data");//图片添加后的回调
                if (result != null && result.size()>0) {
                    for (int i = 0; i < result.size(); i++) {
                        RepairFileBean fileBean = new RepairFileBean();
                        fileBean.isLocal = true;
                        fileBean.fileType = 300;
                        fileBean.url = result.get(i);
                        // Each path is inserted at size()-1, just before the add cell, so the cell
                        // stays last and the pictures keep their pick order.
                        mLetterboxReplyBean.replyLetterboxBean.filePicBeans.add(mLetterboxReplyBean.replyLetterboxBean.filePicBeans.size()-1,fileBean);
                    }
                    picAdapter.notifyDataSetChanged();
                }
            }
        }
        // super is called for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pending timed stops are removed first so none run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);

        if (isPlaying) {
            playEndOrFail();
        }
        if(mFilePath != null){
            // Empties mFilePath's directory on every exit, whether or not the reply was sent.
            deleteAllFiles(new File(mFilePath));
        }

        super.onDestroy();

    }

    /**
     * onDestroy 删除缓存文件
     */
    public static void deleteAllFiles(File root) {
        // listFiles returns null when root is missing or not a directory, and then nothing is
        // deleted.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    // Subdirectories are emptied recursively before their own delete, while root
                    // itself is kept.
                    deleteAllFiles(f);
                    try {
                        // delete reports failure by returning false, which is ignored here, as are
                        // any exceptions.
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }
}
