/*
 * Shows a form for filing a new device repair request or editing an existing one, depending on the
 * REPAIR_TYPE extra. The form holds a category picked from a server-supplied dropdown, a place, a
 * description, and up to nine audio recordings and pictures kept in mRepairDeviceBean. On submit,
 * files that exist only on the device are uploaded first (pictures, then audio), and their
 * returned ids are merged with the bean's existing ids into one GET request built in repair. A
 * successful response closes the screen with RESULT_OK. Playback of recordings is coordinated
 * through isPlaying, animDrawable and mHandler, and initView must run before initData because
 * initData writes into the views.
 */
package com.evtator.smartcampus.deviceRepair;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.smartcampus.communicine.LMediaPlayerManger;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDeviceAudioAdapter;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairCategorie;
import com.evtator.smartcampus.deviceRepair.json.RepairDeviceBean;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.student.ClassSelListViewAdapter;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.RecordUploadUtil;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairFormActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Replaced in initData by the REPAIR_TYPE extra; only the value "Modify" switches the form
     * into edit mode.
     */
    private String type = "Add";
    private TextView deviceName, repairBtn, describeLength;
    private EditText deviceSite, describe;
    private ListView dropdownLv;
    private RecyclerView audioRv;
    private GridView picGv;
    private RepairDeviceBean mRepairDeviceBean;
    private RepairDeviceAudioAdapter audioAdapter;
    private RepairDevicePicAdapter picAdapter;
    private FrameLayout dropdownFl;
    private View dropdownMask;
    private AnimationDrawable animDrawable;
    private Handler mHandler;
    private LMediaPlayerManger mediaPlayer;
    private boolean isPlaying;
    /**
     * Folder under external storage whose contents onDestroy deletes through deleteAllFiles.
     */
    private String mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/record/";
    /**
     * Filled together with categorieNames in getDeviceList, so one dropdown index picks the same
     * category in both lists.
     */
    private List<RepairCategorie> categories = new ArrayList<>();
    private List<String> categorieNames = new ArrayList<>();
    /**
     * Sent as the category of the request; set by a dropdown pick or, in edit mode, from the bean.
     */
    private int mCategoryId;
    /**
     * Stays at the int default of 0 unless edit mode copies the bean's id.
     */
    private int mDeviceId;
    /**
     * Params and ids of files uploaded during the current submit; repair appends them after the
     * bean's own ids and params.
     */
    private List<Integer> addAudioFileParams = new ArrayList<>();
    private List<Integer> addPicFileParams = new ArrayList<>();
    private List<Integer> addPicIds = new ArrayList<>();
    private List<Integer> addAudioIds = new ArrayList<>();
    /**
     * Success message, which initData replaces with the edit-mode text.
     */
    private String toastStr = "报修成功！";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair_form_layout);
        Ext.fullScreen(this, false);
        mHandler = new Handler();

        initView();
        initData();
    }

    private void initView() {
        ImageView backBtn = findViewById(R.id.title_back_btn);
        deviceName = findViewById(R.id.device_name);
        deviceSite = findViewById(R.id.device_site);
        describe = findViewById(R.id.describe);
        audioRv = findViewById(R.id.audio_rv);
        picGv = findViewById(R.id.pic_gv);
        describeLength = findViewById(R.id.describe_length);
        ImageView micBtn = findViewById(R.id.mic_btn);
        repairBtn = findViewById(R.id.repair_btn);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        audioRv.setLayoutManager(manager);
        dropdownMask = findViewById(R.id.dropdown_mask);
        dropdownLv = findViewById(R.id.dropdown_listview);
        dropdownFl = findViewById(R.id.dropdown_fl);
        ImageView arrowImg=findViewById(R.id.arrow);

        arrowImg.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        micBtn.setOnClickListener(this);
        repairBtn.setOnClickListener(this);
        deviceName.setOnClickListener(this);
        dropdownMask.setOnClickListener(this);

        describe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the counter as the user types, so a 12-character description shows
                // "12/70".
                describeLength.setText(s.length() + "/70");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops any recording that is playing before the screen is left or the picker
                // opens.
                if (isPlaying) {
                    playEndOrFail();
                }

                // The code treats the last entry of filePicBeans as the add tile, so tapping it
                // opens the picker while tapping any earlier entry previews a picture.
                if (position == mRepairDeviceBean.filePicBeans.size()-1) {
                    // The sum includes the add tile, so the limit trips at nine real files; for
                    // example, 4 audio files plus 5 pictures plus the tile make 10 and are
                    // refused.
                    if (mRepairDeviceBean.fileBeans.size()+mRepairDeviceBean.filePicBeans.size() >= 10) {
                        ToastUtils.showLongToast("最多只能上传9个文件");
                    } else {
                        Intent intent = new Intent(RepairFormActivity.this, PictureAddActivity.class);
                        intent.putExtra("img_count", mRepairDeviceBean.filePicBeans.size() + mRepairDeviceBean.fileBeans.size());
                        intent.putExtra("fileType", 17);
                        // Request code 1 is the one onActivityResult checks before it reads the
                        // chosen image paths.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent(RepairFormActivity.this, EvtatorPicPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> arrayList = new ArrayList<>();
                    // Stops one short of the end to leave out the add tile, so list indices match
                    // grid positions and the tapped position can be passed unchanged.
                    for (int i = 0; i < mRepairDeviceBean.filePicBeans.size()-1; i++) {
                        arrayList.add(mRepairDeviceBean.filePicBeans.get(i).url);
                    }
                    bundle.putStringArrayList("images", arrayList);
                    bundle.putInt("position", position);
                    bundle.putInt("default_image", com.evtator.smartband.R.drawable.default_pic);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        dropdownLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deviceName.setText(categorieNames.get(position));
                // The name and id come from the same index of the two parallel lists filled in
                // getDeviceList.
                mCategoryId = categories.get(position).value;
                deviceName.setTextColor(getResources().getColor(R.color.text2));
                dismissDropdown();
            }
        });
    }

    /**
     * Builds the commit URL from the form fields, then appends the file ids, file types and file
     * params. Audio entries come first and pictures second in all three lists so that their
     * positions line up. The request is sent as a GET, and the screen closes on success.
     */
    private void repair(String repairName, String siteTv, String describeTv) {
        String urlString = SmartCampusUrlUtils.getCommitRepairUrl(mDeviceId,
                GlobalData.instance().getSchoolId(), mCategoryId, repairName, siteTv, describeTv);
        // Copies the bean's ids before adding the new ones, so the bean's lists stay unchanged
        // when a submit fails and is retried.
        List<Integer> audioFileIds = new ArrayList<>(mRepairDeviceBean.audioFileIds);
        audioFileIds.addAll(addAudioIds);
        String fileIds = listToString(audioFileIds);
        List<Integer> picFileIds = new ArrayList<>(mRepairDeviceBean.picFileIds);
        picFileIds.addAll(addPicIds);
        String picIds = listToString(picFileIds);
        // Adds a separator only when both audio and picture ids exist, so the list neither starts
        // nor ends with a comma.
        if (!(fileIds.equals("")) && !(picIds.equals(""))) {
            fileIds += ",";
        }
        fileIds += picIds;

        // Params are joined the same way as the ids, with audio first and then pictures, with one
        // comma between the groups only when both are non-empty.
        List<Integer> audioFileParams = new ArrayList<>(mRepairDeviceBean.audioFileParams);
        audioFileParams.addAll(addAudioFileParams);
        String fileIdparams = listToString(audioFileParams);
        List<Integer> picFileParams = new ArrayList<>(mRepairDeviceBean.picFileParams);
        picFileParams.addAll(addPicFileParams);
        String picParams = listToString(picFileParams);
        if (!(fileIdparams.equals("")) && !(picParams.equals(""))) {
            fileIdparams += ",";
        }
        fileIdparams += picParams;


        // One type code is written per file in the same order as fileIds; for example, 1 recording
        // and 2 pictures give "301,300,300" once the trailing comma is cut.
        String fileTypes = "";
        int audiofileType = 301;
        for (int i=0;i<mRepairDeviceBean.fileBeans.size();i++){
            fileTypes += audiofileType + ",";
        }
        int imgfileType = 300;
        // Stops before the last entry so the add tile gets no type code.
        for (int i=0;i<mRepairDeviceBean.filePicBeans.size()-1;i++){
            fileTypes += imgfileType + ",";
        }
        if (!fileTypes.isEmpty()){
            fileTypes = fileTypes.substring(0,fileTypes.length()-1);
        }

        // The three file parameters are appended only when at least one id exists, so a form with
        // no attachments sends just the base URL.
        if (!fileIds.isEmpty()){
            urlString = urlString+"&fileId="+fileIds;
            urlString = urlString+"&fileType="+fileTypes;
            urlString = urlString+"&fileIdparams="+fileIdparams;
        }
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                //服务端返回成功，关闭当前界面
                ToastUtils.showLongToast(toastStr);
                // RESULT_OK tells the launching screen that a request was saved.
                RepairFormActivity.this.setResult(RESULT_OK);
                RepairFormActivity.this.finish();
            }

            @Override
            public void onError(String errormsg) {
                ToastUtils.showLongToast(errormsg);
                // On failure the form stays open with its contents, and the progress dialog is
                // closed so the user can try again.
                hideProgressDialog();
            }
        });
    }

    /**
     * Joins the values with commas and no trailing separator, so [3, 4] gives "3,4" and an empty
     * list gives "".
     */
    public String listToString(List<Integer> list) {
        String allStr = "";
        String joins = ",";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                allStr += String.valueOf(list.get(i));
            } else {
                allStr += joins + String.valueOf(list.get(i));
            }

        }
        return allStr;
    }

    /**
     * Starts with an empty bean for a new request; in edit mode it is replaced by the bean passed
     * in the intent, and its fields prefill the form. The adapters are then built from the bean's
     * fileBeans and filePicBeans, which the click handlers below edit before calling
     * notifyDataSetChanged.
     */
    private void initData() {
        mRepairDeviceBean = new RepairDeviceBean();
        Intent intent = getIntent();
        type = intent.getStringExtra(BundleKeyName.REPAIR_TYPE);
        if (type.equals("Modify")) {
            mRepairDeviceBean = (RepairDeviceBean) intent.getSerializableExtra(BundleKeyName.REPAIR_DEVICE_BEAN);
            deviceName.setText(mRepairDeviceBean.categoryName);
            deviceName.setTextColor(getResources().getColor(R.color.text2));
            deviceSite.setText(mRepairDeviceBean.place);
            describe.setText(mRepairDeviceBean.description);
            mCategoryId = mRepairDeviceBean.categoryId;
            mDeviceId = mRepairDeviceBean.id;
            repairBtn.setText("确认修改");
            toastStr = "修改成功！";
        }

        // The category fetch is asynchronous, so the dropdown has no items until its response
        // arrives.
        getDeviceList();

        audioAdapter = new RepairDeviceAudioAdapter(this, mRepairDeviceBean.fileBeans, "");
        audioAdapter.setOnItemClickListener(new RepairDeviceAudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, ImageView animView) {
                // A tap during playback only stops it and does not start the tapped item, so a
                // second tap acts as stop.
                if (isPlaying) {
                    playEndOrFail();
                    return;
                }

                if (animView != null) {
                    animDrawable = (AnimationDrawable) animView.getBackground();
                    if (animDrawable != null) {
                        animDrawable.start();
                        Log.e(TAG, mRepairDeviceBean.fileBeans.get(position).fileIdparams+"");
                        // Ends playback after the duration plus one second, taking fileIdparams as
                        // seconds: a value of 4 stops after 5000 ms even if the player has not
                        // reported completion.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playEndOrFail();
                            }
                        }, (mRepairDeviceBean.fileBeans.get(position).fileIdparams+1) * 1000);
                    }
                }
                // Playback starts whether or not an animation was found for the row.
                startPlayRecord(mRepairDeviceBean.fileBeans.get(position).url);
            }

            @Override
            public void onDel(int position) {
                // Remote entries are removed from audioFileIds and audioFileParams at the same
                // index. This relies on server-side recordings filling the first positions of
                // fileBeans, since new recordings are only ever appended after them.
                if (!mRepairDeviceBean.fileBeans.get(position).isLocal) {
                    mRepairDeviceBean.audioFileIds.remove(position);
                    mRepairDeviceBean.audioFileParams.remove(position);
                }
                mRepairDeviceBean.fileBeans.remove(position);
                audioAdapter.notifyDataSetChanged();
            }
        });
        audioRv.setAdapter(audioAdapter);

        picAdapter = new RepairDevicePicAdapter(this, mRepairDeviceBean.filePicBeans, "");
        picAdapter.setOnDelBtnClickListener(new RepairDevicePicAdapter.OnDelBtnClickListener() {
            @Override
            public void onDelPic(int position) {
                // Same index rule as for audio: existing pictures sit before the ones added from
                // the picker, which are inserted just ahead of the add tile.
                if (!mRepairDeviceBean.filePicBeans.get(position).isLocal) {
                    mRepairDeviceBean.picFileIds.remove(position);
                    mRepairDeviceBean.picFileParams.remove(position);
                }
                mRepairDeviceBean.filePicBeans.remove(position);
                picAdapter.notifyDataSetChanged();
            }
        });
        picGv.setAdapter(picAdapter);
    }

    /**
     * Requests the school's repair categories. Each non-null object in the response's "datas"
     * array becomes a RepairCategorie, and its name is also added to the list the dropdown shows.
     */
    private void getDeviceList() {
        categories.clear();
        String urlString = SmartCampusUrlUtils.getRepairCategoriesUrl(GlobalData.instance().getSchoolId());
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                if (response != null) {
                    JSONArray classArray = response.optJSONArray("datas");
                    if (classArray != null) {
                        for (int i = 0; i < classArray.length(); i++) {
                            if (classArray.optJSONObject(i) != null) {
                                RepairCategorie bean = new RepairCategorie(classArray.optJSONObject(i));
                                categories.add(bean);
                                categorieNames.add(bean.name);
                            }
                        }
                        // The adapter is set once, after the loop, so the dropdown shows the whole
                        // parsed list.
                        dropdownLv.setAdapter(new ClassSelListViewAdapter(RepairFormActivity.this, categorieNames));
                    }
                }
            }

            @Override
            public void onError(String errormsg) {
                ToastUtils.showLongToast(errormsg);
            }
        });
    }

    /**
     * Opens the recording dialog with no dimming behind it. Each finished recording is appended to
     * fileBeans and appears in the audio list.
     */
    private void showRecordDialog() {
        if (isPlaying) {
            // Stops any playback first so that recording does not overlap it.
            playEndOrFail();
        }

        final DeviceRepairRecordMp3Dialog recordView = new DeviceRepairRecordMp3Dialog(RepairFormActivity.this);
        recordView.setCancelable(true);
        recordView.mApplication = getApplication();
        WindowManager.LayoutParams p = recordView.getWindow().getAttributes(); // 获取对话框当前的参数值
        // A dim amount of 0 leaves the form behind the dialog at full brightness.
        p.dimAmount = 0.0f;//设置灰色程度为0
        recordView.getWindow().setAttributes(p);     //设置生效
        //录音完成
        recordView.setOnRecordListener(new DeviceRepairRecordMp3Dialog.OnRecordListener() {
            @Override
            public void onRecordEnd(RepairFileBean file) {
                mRepairDeviceBean.fileBeans.add(file);
                recordView.dismiss();
                audioAdapter.notifyDataSetChanged();
            }
        });
        recordView.show();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending delayed stop, so it cannot run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        if (isPlaying) {
            playEndOrFail();
        }
        if (mFilePath != null) {
            // Clears the local recordings folder when the screen closes, by which time any submit
            // has already uploaded them.
            deleteAllFiles(new File(mFilePath));
        }
        super.onDestroy();
    }

    /**
     * Recursively deletes everything under root while leaving root itself in place. Exceptions
     * from individual deletes are swallowed, so one failure does not stop the rest.
     */
    public static void deleteAllFiles(File root) {
        // listFiles returns null when root is missing or is not a directory, in which case nothing
        // is deleted.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }



    /**
     * 播放录音
     **/
    private void startPlayRecord(String path) {
        // A null path returns before isPlaying is set, so the state still reads as not playing.
        if (path == null) {
            return;
        }
        Log.e(TAG, "StartPlay   path==" + path);
        // A new player is made for each playback, and playEndOrFail stops whichever one was last
        // assigned.
        mediaPlayer = new LMediaPlayerManger();
        mediaPlayer.playMusicMP3(1, path, new LMediaPlayerManger.PlayMusicCompleteListener() {
            @Override
            public void playMusicComplete(int mediaId) {
                playEndOrFail();
            }

            @Override
            public void playMusicStart(int mediaId) {

            }
        }, true);
        // Set after playback starts so that playEndOrFail, the completion callback and the delayed
        // stop all know there is a player to stop.
        isPlaying = true;
    }

    /**
     * 录音播放完毕
     **/
    public void playEndOrFail() {
        Log.e(TAG, "EndPlay");
        if (animDrawable != null) {
            // Returning to frame 0 shows the idle icon again rather than the frame the animation
            // was on.
            animDrawable.selectDrawable(0);
            animDrawable.stop();
            mHandler.removeCallbacksAndMessages(null);
        }
        // Clearing the flag before stopping keeps a second call from stopping the player again.
        if (isPlaying) {
            isPlaying = false;
            mediaPlayer.stopMediaPlayer();
        }
    }

    /**
     * Handles images returned by the picker launched with request code 1.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            ArrayList<String> refreshList = data.getStringArrayListExtra("img_data");
            if (refreshList != null && refreshList.size() > 0) {
                for (int i = 0; i < refreshList.size(); i++) {
                    RepairFileBean fileBean = new RepairFileBean();
                    fileBean.isLocal = true;
                    fileBean.fileType = 300;
                    fileBean.url = refreshList.get(i);
                    // Each path becomes a local picture (type 300) inserted just before the add
                    // tile, so [A, tile] plus B and C becomes [A, B, C, tile].
                    mRepairDeviceBean.filePicBeans.add(mRepairDeviceBean.filePicBeans.size()-1, fileBean);
                }
                picAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.mic_btn:
                // Same nine-file limit as the picture grid: the sum also counts the add tile.
                if (mRepairDeviceBean.fileBeans.size()+mRepairDeviceBean.filePicBeans.size() >= 10) {
                    ToastUtils.showLongToast("最多只能上传9个文件");
                } else {
                    showRecordDialog();
                }
                break;
            case R.id.repair_btn:
                String repairName = String.valueOf(deviceName.getText());
                String siteTv = String.valueOf(deviceSite.getText());
                String describeTv = String.valueOf(describe.getText());
                // The category label still shows its placeholder until the user picks from the
                // dropdown, so that text means no category was chosen.
                if (repairName == null || repairName.equals("请选择设备类别") || repairName.equals("")) {
                    ToastUtils.showLongToast("请选择设备类别！");
                } else {
                    uploadFile(repairName, siteTv, describeTv);
                }
                break;
            case R.id.device_name:
                showDropdown();
                break;
            case R.id.dropdown_mask:
                dismissDropdown();
                break;
            case R.id.arrow:
                showDropdown();
                break;
        }
    }

    /**
     * Collects the device-only recordings and pictures with their params. If there are any, it
     * shows a progress dialog and uploads them before calling repair. Otherwise it calls repair
     * directly.
     */
    private void uploadFile(final String repairName, final String siteTv, final String describeTv) {
        // The id and param lists are rebuilt on each submit so a retry does not send them twice.
        addAudioFileParams.clear();
        addPicFileParams.clear();
        addPicIds = new ArrayList<>();
        addAudioIds = new ArrayList<>();
        final List<String> picPathList = new ArrayList<>();
        final List<String> audioPathList = new ArrayList<>();
        boolean isLocals = false;
        if (mRepairDeviceBean.fileBeans != null) {
            for (int i = 0; i < mRepairDeviceBean.fileBeans.size(); i++) {
                if (mRepairDeviceBean.fileBeans.get(i).isLocal) {
                    audioPathList.add(mRepairDeviceBean.fileBeans.get(i).url);
                    addAudioFileParams.add(mRepairDeviceBean.fileBeans.get(i).fileIdparams);
                    isLocals = true;
                }
            }
        }
        if (mRepairDeviceBean.filePicBeans != null) {
            // Stops before the last entry so the add tile's url is never uploaded.
            for (int i = 0; i < mRepairDeviceBean.filePicBeans.size()-1; i++) {
                if (mRepairDeviceBean.filePicBeans.get(i).isLocal) {
                    picPathList.add(mRepairDeviceBean.filePicBeans.get(i).url);
                    addPicFileParams.add(mRepairDeviceBean.filePicBeans.get(i).fileIdparams);
                    isLocals = true;
                }
            }
        }
        if ((picPathList.size() != 0 || audioPathList.size() != 0) && isLocals) {
            showProgressDialog();
            // The upload starts after a 300 ms delay posted on a new Handler, once the progress
            // dialog has been requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (picPathList.size() > 0) {
                        // Pictures upload first with type 300. Audio is uploaded only from inside
                        // the picture success callback, so repair runs once, after every needed
                        // upload has returned its ids.
                        ImgUploadUtil.uploadNotifyImgs(RepairFormActivity.this, picPathList, 300,
                                new UploadImgListener() {
                                    @Override
                                    public void uploadImgSuccessListener(List<Integer> imgIds) {
                                        // Ids returned by the upload replace the last set and are
                                        // joined to the bean's ids in repair.
                                        addPicIds = imgIds;
                                        // When there is no local audio, the request is sent right
                                        // after the pictures.
                                        if (audioPathList.size() > 0) {
                                            RecordUploadUtil.uploadRecord(RepairFormActivity.this, audioPathList, new UploadImgListener() {
                                                @Override
                                                public void uploadImgSuccessListener(List<Integer> imgIds) {
                                                    addAudioIds = imgIds;
                                                    repair(repairName, siteTv, describeTv);
                                                }

                                                @Override
                                                public void uploadImgErrorListener(String errorMsg) {
                                                    ToastUtils.showLongToast(errorMsg);
                                                    hideProgressDialog();
                                                }
                                            }, 301);
                                        } else {
                                            repair(repairName, siteTv, describeTv);
                                        }
                                    }

                                    @Override
                                    public void uploadImgErrorListener(String errorMsg) {
                                        ToastUtils.showLongToast(errorMsg);
                                        hideProgressDialog();
                                    }
                                });
                    } else if (audioPathList.size() > 0) {
                        // Reached when only recordings are local; they upload with type 301 before
                        // the request is sent.
                        RecordUploadUtil.uploadRecord(RepairFormActivity.this, audioPathList, new UploadImgListener() {
                            @Override
                            public void uploadImgSuccessListener(List<Integer> imgIds) {
                                addAudioIds = imgIds;
                                repair(repairName, siteTv, describeTv);
                            }

                            @Override
                            public void uploadImgErrorListener(String errorMsg) {
                                ToastUtils.showLongToast(errorMsg);
                                hideProgressDialog();
                            }
                        }, 301);
                    }
                }
            }, 300);
        } else {
            // Nothing local to upload, so only the ids already held by the bean are sent.
            repair(repairName, siteTv, describeTv);
        }
    }

    /**
     * Opens the category dropdown by showing the list, its frame and the mask with their
     * animations. A tap on the mask closes it again through dismissDropdown.
     */
    private void showDropdown() {
        dropdownLv.clearAnimation();
        dropdownLv.setVisibility(View.VISIBLE);
        dropdownLv.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_menu_in));
        dropdownFl.setVisibility(View.VISIBLE);
        dropdownMask.setVisibility(View.VISIBLE);
        dropdownMask.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_mask_in));
    }

    /**
     * Hides the list, frame and mask, returning the form to its normal state after a pick or a tap
     * on the mask.
     */
    private void dismissDropdown() {
        dropdownLv.clearAnimation();
        dropdownLv.setVisibility(View.GONE);
        dropdownLv.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_menu_in));
        dropdownFl.setVisibility(View.GONE);
        dropdownMask.setVisibility(View.GONE);
        dropdownMask.startAnimation(AnimationUtils.loadAnimation(this, com.evtator.smartband.R.anim.dd_mask_in));
    }
}
