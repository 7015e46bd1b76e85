/*
 * Lets a user write a new letter or edit an existing one, with recorded audio clips and pictures
 * attached, and sends it to the server. On start the activity loads the category list. For the
 * "Modify" extra it also fetches the letter's detail; otherwise it starts from an empty
 * LetterboxBean. In both cases setData then binds the bean's audio and picture lists to their
 * adapters. Sending runs uploadFile, which uploads the local attachments (pictures first, then
 * audio) and then calls issue, which merges the new server ids with the letter's existing ones and
 * commits everything in one request. mLetterboxBean is the state every handler reads and changes,
 * and the send and mic actions do nothing until it exists.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.deviceRepair.BundleKeyName;
import com.evtator.smartcampus.deviceRepair.DeviceRepairRecordDialog;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.flower.CommonFileBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.principalLetterbox.json.LetterCategorie;
import com.evtator.smartcampus.principalLetterbox.json.LetterboxBean;
import com.evtator.smartcampus.student.ClassSelListViewAdapter;
import com.evtator.smartcampus.user.GlobalData;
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
 *
 * 写信界面，可新写或编辑
 */

public class LetterEditActivity extends CustomTitleActivity implements View.OnClickListener {
    private static String TAG = "LetterEditActivity";
    private RecyclerView audioRv;
    private NoScrollGridView picGv;
    private TextView letterTypeText;
    private EditText letterTitleText;
    private EditText letterContentText;
    private TextView describeLength;
    /**
     * Category objects and their display names are filled in the same loop, so a dropdown position
     * picks matching entries in both lists.
     */
    private List<LetterCategorie> categories = new ArrayList<>();
    private List<String> categorieNames = new ArrayList<>();
    private View dropdownMask;
    private ListView dropdownLv;
    private FrameLayout dropdownFl;
    /**
     * Record directory under the app's files dir; onCreate sets it and onDestroy empties it with
     * deleteAllFiles.
     */
    private String mFilePath = "";

    private RepairDeviceAudioAdapter audioAdapter;
    private RepairDevicePicAdapter picAdapter;
    private LMediaPlayerManger mediaPlayer;
    /**
     * Frame animation of the audio item being played; playEndOrFail resets it to frame 0 and stops
     * it.
     */
    private AnimationDrawable animDrawable;
    /**
     * True from startPlayRecord until playEndOrFail; handlers check it to stop playback before
     * opening a dialog, another screen or another clip.
     */
    private boolean isPlaying;
    private CheckBox anonymityCheckbox;
    /**
     * Category value sent on commit, taken from the dropdown pick or from the loaded letter.
     */
    private int mCategoryId;
    /**
     * Letter id passed to the commit URL; it stays at the int default 0 for a new letter and takes
     * the loaded letter's id when editing.
     */
    private int mLetterId;
    private String type;
    private LetterboxBean mLetterboxBean;
    /**
     * fileIdparams of the local clips and pictures gathered in uploadFile, in the same order as
     * the uploaded paths; issue appends them after the letter's existing params.
     */
    private List<Integer> addAudioFileParams = new ArrayList<>();
    private List<Integer> addPicFileParams = new ArrayList<>();
    private List<Integer> addPicIds = new ArrayList<>();    //新增上传的图片id
    private List<Integer> addAudioIds = new ArrayList<>();  //新增上传的音频id
    private String toastStr = "发送成功！";
    /**
     * Main-thread handler holding the audio auto-stop timer; playEndOrFail and onDestroy drop
     * every pending callback on it.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_letter_edit_layout);
        mHandler = new Handler();
        mFilePath = getFilesDir() + "/record/";
        // initView must run first, because the responses started by initData write into the views
        // it looks up.
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("写信");
        setTitleNextBtnClickListener("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String letterType = String.valueOf(letterTypeText.getText());
                String letterTitle = String.valueOf(letterTitleText.getText());
                String letterContent = String.valueOf(letterContentText.getText());
                // Until a dropdown pick replaces it, the type text holds the placeholder asking
                // the user to choose a letter type, so sending is refused.
                if (letterType == null || letterType.equals("请选择信件类型") || letterType.equals("")) {
                    ToastUtils.showLongToast("请选择信件类型！");
                } else if (mLetterboxBean != null) {
                    // Anonymity is sent as 1 when the box is checked, else 0.
                    uploadFile(letterType, letterTitle, letterContent, anonymityCheckbox.isChecked() ? 1 : 0);
                }
            }
        });
        letterTypeText = findViewById(R.id.letter_type);
        letterTitleText = findViewById(R.id.letter_title_edit);
        letterContentText = findViewById(R.id.letter_content);
        describeLength = findViewById(R.id.describe_length);
        ImageView ivMic = findViewById(R.id.mic_btn);
        audioRv = (RecyclerView) findViewById(R.id.audio_rv);
        picGv = (NoScrollGridView) findViewById(R.id.pic_gv);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(LetterEditActivity.this);
        wrapContentLinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        audioRv.setLayoutManager(wrapContentLinearLayoutManager);

        dropdownMask = findViewById(R.id.dropdown_mask);
        dropdownLv = (ListView) findViewById(R.id.dropdown_listview);
        dropdownFl = (FrameLayout) findViewById(R.id.dropdown_fl);
        ImageView arrow = findViewById(R.id.arrow);
        anonymityCheckbox = (CheckBox) findViewById(R.id.anonymity_checkbox);

        arrow.setOnClickListener(this);
        ivMic.setOnClickListener(this);
        letterTypeText.setOnClickListener(this);
        dropdownMask.setOnClickListener(this);

        letterTitleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns and does not cut the text; once the title has 20 or more characters,
                // every further change shows the toast.
                if (s.length() >= 20) {
                    ToastUtils.showLongToast("标题字数限制20个");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        letterContentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the running length against 2000, e.g. 35 characters gives "35/2000"; the
                // limit is not enforced here.
                describeLength.setText(s.length() + "/2000");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isPlaying) {
                    playEndOrFail();
                }
                // The code treats the last entry of filePicBeans as the add-picture cell (loops
                // stop at size() - 1 and new pictures are inserted before it), so tapping it adds
                // pictures and tapping any other cell previews.
                if (position == mLetterboxBean.filePicBeans.size() - 1) {
                    // The total includes the add cell, so the limit of 10 allows 9 real files: 5
                    // pictures + 1 cell + 4 clips = 10 blocks any further add.
                    int msgFileCount = mLetterboxBean.filePicBeans.size() + mLetterboxBean.fileBeans.size();
                    if (msgFileCount >= 10) {
                        ToastUtils.showLongToast("最多只能上传9个文件");
                        return;
                    }
                    Intent intent = new Intent(LetterEditActivity.this, PictureAddActivity.class);
                    intent.putExtra("img_count", mLetterboxBean.filePicBeans.size() + mLetterboxBean.fileBeans.size());
                    intent.putExtra("fileType", 17);

                    // Request code 1 is the one onActivityResult handles to insert the chosen
                    // paths.
                    LetterEditActivity.this.startActivityForResult(intent, 1);
                } else {
                    // The preview list leaves out the add cell, so the tapped position indexes the
                    // same picture in it.
                    List<CommonFileBean> fileBeans = new ArrayList<>();
                    for (int i = 0;i < mLetterboxBean.filePicBeans.size() - 1;i++) {
                        CommonFileBean fileBean = new CommonFileBean();
                        fileBean.fType = 1;
                        fileBean.fileUrl = mLetterboxBean.filePicBeans.get(i).url;
                        fileBeans.add(fileBean);
                    }
                    Intent showPicIntent = new Intent(LetterEditActivity.this, VideoAndPicPreviewActivity.class);
                    showPicIntent.putExtra("CommonFileBeans", (java.io.Serializable) fileBeans);
                    showPicIntent.putExtra("mPosition", position);
                    startActivity(showPicIntent);
                }

            }
        });

        dropdownLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                letterTypeText.setText(categorieNames.get(position));
                // Because both lists share indices, position maps the shown name to its category
                // value.
                mCategoryId = categories.get(position).value;
                letterTypeText.setTextColor(getResources().getColor(com.evtator.smartband.R.color.text2));
                dismissDropdown();
            }
        });
    }

    private void initData() {
        // The category request is made in both modes and runs alongside the detail request.
        getLetterTypeList();
        type = getIntent().getStringExtra(BundleKeyName.LETTER_TYPE);
        // The LETTER_TYPE extra must be present; "Modify" loads an existing letter by id, and any
        // other value starts a blank one.
        if (type.equals("Modify")) {    //编辑已有信件
            // Falls back to id 0 when the extra is missing.
            int mLetterBoxBeanId = getIntent().getIntExtra(BundleKeyName.LETTER_BOX_BEAN_ID, 0);
            getBoxDetail(mLetterBoxBeanId);
        } else {
            // For a new letter setData runs at once; for an edit it runs only after the detail
            // response arrives.
            mLetterboxBean = new LetterboxBean();
            setData();
        }
    }

    /**
     * Binds the adapters to the bean's own lists, so later adds and removes on fileBeans and
     * filePicBeans appear after notifyDataSetChanged; it must run again whenever mLetterboxBean is
     * replaced.
     */
    private void setData() {
        audioAdapter = new RepairDeviceAudioAdapter(this, mLetterboxBean.fileBeans, "");
        audioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, ImageView ivAudioState) {
                // A tap while anything plays only stops it, so a second tap is needed to play the
                // chosen clip.
                if (isPlaying) {
                    playEndOrFail();
                } else {
                    if (ivAudioState != null) {
                        animDrawable = (AnimationDrawable) ivAudioState.getBackground();
                        if (animDrawable != null) {
                            animDrawable.start();
                            Log.e(TAG, "" + mLetterboxBean.fileBeans.get(position).fileIdparams);
                            // Schedules playEndOrFail after fileIdparams + 1 seconds, e.g. 5 gives
                            // 6000 ms; either this timer or the player's completion ends playback,
                            // and playEndOrFail clears the timer.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playEndOrFail();
                                }
                            },(mLetterboxBean.fileBeans.get(position).fileIdparams + 1) * 1000);
                        }
                    }
                    // Playback starts even when no animation was found.
                    startPlayRecord(mLetterboxBean.fileBeans.get(position).url);
                }
            }

            @Override
            public void onDel(int position) {
                // Server-side clips also sit in the parallel audioFileIds and audioFileParams
                // lists, removed at the same position; this relies on those clips holding the
                // first positions of fileBeans in the same order, with local recordings appended
                // after them.
                if (!mLetterboxBean.fileBeans.get(position).isLocal) {
                    mLetterboxBean.audioFileIds.remove(position);
                    mLetterboxBean.audioFileParams.remove(position);
                }
                mLetterboxBean.fileBeans.remove(position);
                audioAdapter.notifyDataSetChanged();
            }
        });
        audioRv.setAdapter(audioAdapter);

        picAdapter = new RepairDevicePicAdapter(this, mLetterboxBean.filePicBeans, "");
        picAdapter.setOnDelBtnClickListener(new RepairDevicePicAdapter.OnDelBtnClickListener() {
            @Override
            public void onDelPic(int position) {
                // Same rule for pictures: server-side pictures must come first, in the order of
                // picFileIds and picFileParams, ahead of local ones and the add cell.
                if (!mLetterboxBean.filePicBeans.get(position).isLocal) {
                    mLetterboxBean.picFileIds.remove(position);
                    mLetterboxBean.picFileParams.remove(position);
                }
                mLetterboxBean.filePicBeans.remove(position);
                picAdapter.notifyDataSetChanged();
            }
        });
        picGv.setAdapter(picAdapter);
    }

    /**
     * 获取编辑信件详情
     */
    private void getBoxDetail(int letterId) {
        // Fetches one letter for editing; the first object of the response's "datas" array becomes
        // mLetterboxBean, fills the form, and setData then rebinds the lists to it.
        String urlString = SmartCampusUrlUtils.getBoxSendDetailUrl(letterId);

        showProgressDialog();
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString,  new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response=" + response);
                if (response == null) {
                    ToastUtils.showLongToast("数据异常！");
                    return;
                }
                JSONArray jsonArray = response.optJSONArray("datas");
                if (jsonArray != null) {
                    // Only element 0 is read; any further entries are ignored.
                    mLetterboxBean = new LetterboxBean(jsonArray.optJSONObject(0));
                    if (mLetterboxBean != null) {
                        letterTypeText.setText(mLetterboxBean.categoryName);
                        letterTypeText.setTextColor(getResources().getColor(com.evtator.smartband.R.color.text2));
                        letterTitleText.setText(mLetterboxBean.title);
                        letterContentText.setText(mLetterboxBean.content);
                        mCategoryId = mLetterboxBean.categoryId;
                        mLetterId = mLetterboxBean.id;
                        // hide == 1 marks an anonymous letter; any other value leaves the box
                        // unchecked.
                        if (mLetterboxBean.hide == 1) {
                            anonymityCheckbox.setChecked(true);
                        } else {
                            anonymityCheckbox.setChecked(false);
                        }
                        setData();
                    }
                } else {
                    ToastUtils.showLongToast("数据异常！");
                }
            }

            @Override
            public void onError(String errorMsg) {
                hideProgressDialog();
                ToastUtils.showLongToast(errorMsg);
            }
        });
    }

    /**
     * Loads the letter categories into the two parallel lists; the dropdown list gets its adapter
     * only once they are in.
     */
    private void getLetterTypeList() {
        categories.clear();
        String urlString = SmartCampusUrlUtils.getBoxCategoriesUrl();

        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString,  new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                if (response == null) {
                    return;
                }
                JSONArray jsonArray = response.optJSONArray("datas");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Null entries are skipped in both lists at once, so their lengths stay
                        // equal.
                        if (jsonArray.optJSONObject(i) != null) {
                            LetterCategorie letterCategorie = new LetterCategorie(jsonArray.optJSONObject(i));
                            categories.add(letterCategorie);
                            categorieNames.add(letterCategorie.name);
                        }
                    }
                    dropdownLv.setAdapter(new ClassSelListViewAdapter(LetterEditActivity.this, categorieNames));
                }
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showLongToast(errorMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow:
            case R.id.letter_type:
                showDropdown();
                break;
            case R.id.dropdown_mask:
                dismissDropdown();
                break;
            // Same 9-file limit as the picture cell; the add cell counts, so a total of 10 blocks
            // recording.
            case R.id.mic_btn:
                if (mLetterboxBean == null) {
                    break;
                }
                int msgFileCount = mLetterboxBean.filePicBeans.size() + mLetterboxBean.fileBeans.size();
                if (msgFileCount >= 10) {
                    ToastUtils.showLongToast("最多只能上传9个文件");
                    return;
                }
                showRecordDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Creates a fresh player for each clip and sets isPlaying right after starting it, with
     * completion routed to playEndOrFail; a null path does nothing and leaves isPlaying as it was.
     */
    private void startPlayRecord(String path) {
        if (path == null) return;
        Log.e(TAG, "StartPlay   path==" + path);
        mediaPlayer = new LMediaPlayerManger();
        mediaPlayer.playMusic(1, path, new LMediaPlayerManger.PlayMusicCompleteListener() {

            @Override
            public void playMusicStart(int arg0) {
            }

            @Override
            public void playMusicComplete(int arg0) {
                playEndOrFail();
            }
        });
        isPlaying = true;
    }

    /**
     * Can be called when idle: the animation reset runs whenever an animation was set, while the
     * player is stopped only when isPlaying is true, so it stops once per clip.
     */
    public void playEndOrFail() {
        Log.e(TAG, "EndPlay");
        if (animDrawable != null) {
            animDrawable.selectDrawable(0);
            animDrawable.stop();
            // Clears every pending runnable on mHandler, including the auto-stop timer set in
            // setData.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (isPlaying) {
            isPlaying = false;
            mediaPlayer.stopMediaPlayer();
        } else {
            return;
        }
    }

    private void showRecordDialog() {
        if (isPlaying) {
            playEndOrFail();
        }
        // The dialog hands back a RepairFileBean for each finished recording, appended to the end
        // of fileBeans after any clips from the server.
        final DeviceRepairRecordDialog dialog = new DeviceRepairRecordDialog(LetterEditActivity.this);
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A dimAmount of 0 leaves the form behind the dialog undimmed.
        params.dimAmount = 0f;
        dialog.getWindow().setAttributes(params);
        dialog.setOnRecordListener(new DeviceRepairRecordDialog.OnRecordListener() {
            @Override
            public void onRecordEnd(RepairFileBean recordFileBeanend) {
                mLetterboxBean.fileBeans.add(recordFileBeanend);
                dialog.dismiss();
                audioAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * Uploads only the entries marked isLocal, because server-side attachments are already listed
     * in the bean's id lists. Pictures go first as type 300, then audio as type 301, each started
     * in the previous step's success callback, so issue runs only after both id lists are filled.
     */
    private void uploadFile(final String letterType, final String letterTitle, final String letterContent, final int anonym) {
        // The param lists are cleared and the id lists replaced, so a repeated send does not carry
        // over values from an earlier attempt.
        addAudioFileParams.clear();
        addPicFileParams.clear();
        addPicIds = new ArrayList<>();
        addAudioIds = new ArrayList<>();
        final List<String> picPathList = new ArrayList<>();
        final List<String> audioPathList = new ArrayList<>();
        boolean isUpLoadFile = false;
        if (mLetterboxBean.fileBeans != null) {
            for(int i = 0;i < mLetterboxBean.fileBeans.size();i++) {
                if (mLetterboxBean.fileBeans.get(i).isLocal) {
                    isUpLoadFile = true;
                    audioPathList.add(mLetterboxBean.fileBeans.get(i).url);
                    addAudioFileParams.add(mLetterboxBean.fileBeans.get(i).fileIdparams);
                }
            }
        }
        if (mLetterboxBean.filePicBeans != null) {
            // size() - 1 skips the add cell.
            for(int i = 0;i < mLetterboxBean.filePicBeans.size() - 1;i++) {
                if (mLetterboxBean.filePicBeans.get(i).isLocal) {
                    isUpLoadFile = true;
                    picPathList.add(mLetterboxBean.filePicBeans.get(i).url);
                    addPicFileParams.add(mLetterboxBean.filePicBeans.get(i).fileIdparams);
                }
            }
        }
        // With nothing local, issue runs at once using only the existing ids.
        if (picPathList.size() == 0 && audioPathList.size() == 0 || !isUpLoadFile) {
            issue(letterType, letterTitle, letterContent, anonym);
        } else {
            showProgressDialog();
            // The progress dialog shows first, and the uploads start 300 ms later on a new
            // Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (picPathList.size() > 0) {
                        //图片上传
                        ImgUploadUtil.uploadNotifyImgs(LetterEditActivity.this, picPathList, 300, new UploadImgListener() {
                            @Override
                            public void uploadImgSuccessListener(List<Integer> intList) {
                                //上传图片后返回的id
                                addPicIds = intList;

                                // Audio is uploaded only after the pictures succeed, so a picture
                                // failure ends the send before any audio goes up.
                                if (audioPathList.size() > 0) {
                                    //音频上传
                                    RecordUploadUtil.uploadRecord(LetterEditActivity.this, audioPathList, new UploadImgListener() {
                                        @Override
                                        public void uploadImgSuccessListener(List<Integer> record) {
                                            //上传音频后返回的id
                                            addAudioIds = record;
                                            //文件发布
                                            issue(letterType, letterTitle, letterContent, anonym);
                                        }

                                        @Override
                                        public void uploadImgErrorListener(final String e) {
                                            // Upload errors are shown on the UI thread and the
                                            // progress dialog is hidden; the form stays open and
                                            // nothing is committed.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showLongToast(e);
                                                    hideProgressDialog();
                                                }
                                            });
                                        }
                                    },
                                    301);
                                } else {
                                    //文件发布
                                    issue(letterType, letterTitle, letterContent, anonym);
                                }
                            }

                            @Override
                            public void uploadImgErrorListener(final String e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showLongToast(e);
                                        hideProgressDialog();
                                    }
                                });
                            }
                        });
                    } else if (audioPathList.size() > 0) {
                        //音频上传
                        RecordUploadUtil.uploadRecord(LetterEditActivity.this, audioPathList, new UploadImgListener() {
                            @Override
                            public void uploadImgSuccessListener(List<Integer> record) {
                                //上传音频后返回的id
                                addAudioIds = record;
                                //文件发布
                                issue(letterType, letterTitle, letterContent, anonym);
                            }

                            @Override
                            public void uploadImgErrorListener(final String e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showLongToast(e);
                                        hideProgressDialog();
                                    }
                                });
                            }
                        }, 301);
                    }
                }
            }, 300);
        }
    }

    /**
     * Builds the commit: the content travels as a name-value parameter, the other fields go into
     * the URL from getCommitBoxUrl, and the attachments are appended as comma lists, with existing
     * ids before new ones and all audio before all pictures.
     */
    private void issue(String letterType, String letterTitle, String letterContent, int anonym) {
        showProgressDialog();
        String schoolId = GlobalData.instance().getSchoolId();
        String empName = null;
        if(GlobalMessageData.instance().getUserType()){
            //当前登录的是家长
            empName = MessageUtil.getSelStudent().empName + "家长";
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The content is trimmed of surrounding whitespace before sending.
        params.add(new BasicNameValuePair("content", letterContent.trim()));
        String urlString = SmartCampusUrlUtils.getCommitBoxUrl(mLetterId, schoolId, mCategoryId, letterType, letterTitle, null, anonym, empName);
        // Works on copies, so the bean's own lists are left as they were if the commit fails and
        // is retried.
        List<Integer> audioFileIds = new ArrayList<>(mLetterboxBean.audioFileIds);
        audioFileIds.addAll(addAudioIds);
        String fileId = "" + listToString(audioFileIds);
        List<Integer> picFileIds = new ArrayList<>(mLetterboxBean.picFileIds);
        picFileIds.addAll(addPicIds);
        // The joining comma is added only when audio ids exist: audio [7] with pictures [3, 4]
        // gives "7,3,4", and no audio gives "3,4".
        fileId = fileId.equals("") ? fileId + "" + listToString(picFileIds)
                : fileId + "," + listToString(picFileIds);
        List<Integer> audioFileParams = new ArrayList<>(mLetterboxBean.audioFileParams);
        audioFileParams.addAll(addAudioFileParams);
        String fileParams = "" + listToString(audioFileParams);
        List<Integer> picFileParams = new ArrayList<>(mLetterboxBean.picFileParams);
        picFileParams.addAll(addPicFileParams);
        // fileParams is joined the same way, so its entries line up with those of fileId.
        fileParams = fileParams.equals("") ? fileParams + "" + listToString(picFileParams) : fileParams + "," + listToString(picFileParams);

        // fileType lists 301 for each clip and then 300 for each picture, add cell excluded,
        // following fileId's audio-then-pictures order; one clip and two pictures give
        // "301,300,300" once the trailing comma is cut.
        String fileType = "";
        for(int i = 0;i < mLetterboxBean.fileBeans.size();i++) {
            fileType = fileType + "301,";
        }
        for(int i = 0;i < mLetterboxBean.filePicBeans.size() - 1;i++) {
            fileType = fileType + "300,";
        }
        if (!fileType.isEmpty()) {
            fileType = fileType.substring(0, fileType.length() - 1);
        }
        // The three attachment parameters are added only when fileId is non-empty, so a letter
        // without attachments sends none of them.
        if (!fileId.isEmpty()) {
            urlString = urlString + "&fileId=" + fileId;
            urlString = urlString + "&fileType=" + fileType;
            urlString = urlString + "&fileIdparams=" + fileParams;
        }

        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, params, new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                hideProgressDialog();
                ToastUtils.showLongToast(toastStr);
                // RESULT_OK tells the caller the letter was sent; on error the screen stays open
                // with its content.
                LetterEditActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                hideProgressDialog();
                ToastUtils.showLongToast(errorMsg);
            }
        });
    }

    /**
     * Joins values with commas and no spaces, e.g. [3, 4] gives "3,4"; an empty list gives an
     * empty string, which issue checks to choose its separator.
     */
    public String listToString(List<Integer> list) {
        String picIds = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                picIds = picIds + String.valueOf(list.get(i));
            } else {
                picIds = picIds + "," + String.valueOf(list.get(i));
            }
        }
        return picIds;
    }

    /**
     * Handles the picker for request code 1: each returned path becomes a local type-300 bean
     * inserted at size() - 1, which keeps the add cell last; e.g. [A, cell] plus B and C gives [A,
     * B, C, cell].
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                ArrayList<String> paths = data.getStringArrayListExtra("img_data");
                if (paths != null && paths.size() > 0) {
                    for (int i = 0; i < paths.size(); i++) {
                        RepairFileBean fileBean = new RepairFileBean();
                        fileBean.isLocal = true;
                        fileBean.fileType = 300;
                        fileBean.url = paths.get(i);
                        mLetterboxBean.filePicBeans.add(mLetterboxBean.filePicBeans.size() - 1, fileBean);
                    }
                    picAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows the category list with its frame and mask; a tap on the mask or a pick from the list
     * hides them again.
     */
    private void showDropdown() {
        dropdownLv.clearAnimation();
        dropdownLv.setVisibility(View.VISIBLE);
        dropdownLv.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_menu_in));
        dropdownFl.setVisibility(View.VISIBLE);
        dropdownMask.setVisibility(View.VISIBLE);
        dropdownMask.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_mask_in));
    }

    private void dismissDropdown() {
        dropdownLv.clearAnimation();
        dropdownLv.setVisibility(View.GONE);
        dropdownLv.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_menu_in));
        dropdownFl.setVisibility(View.GONE);
        dropdownMask.setVisibility(View.GONE);
        dropdownMask.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_mask_in));
    }

    /**
     * Cancels pending timers and stops playback, then empties the record directory before the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (isPlaying) {
            playEndOrFail();
        }
        if (mFilePath != null) {
            final File path = new File(mFilePath);
            deleteAllFiles(path);
        }
        super.onDestroy();
    }

    /**
     * Recursively deletes everything under root but keeps root itself, emptying each sub-directory
     * before removing it. A missing or non-directory root makes listFiles return null, so nothing
     * happens; failures to delete are ignored.
     */
    public static void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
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
