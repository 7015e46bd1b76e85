/*
 * Screen for adding or editing one card-holder record. It shows the record's photo, name and card
 * number, lets the user pick and crop a new photo, and on 完成 writes the edits back and returns the
 * record to the caller. Records flagged as platform data are read-only apart from the photo, which
 * is uploaded before it is copied locally. Local records can have their name and number edited,
 * and their photo is copied straight to local storage. Nothing is saved before the finish button
 * is pressed.
 */
package com.evtator.gatecontrollerlib.whitelist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.BaseActivity;
import com.evtator.common.CustomTitleActivity;
import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.data.CardHolderRecord;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.BaseImageViewModel;
import com.evtator.inforelease.widget.PicSelHelper;
import com.evtator.inforelease.widget.SettingItem;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class StaffEditActivity extends CustomTitleActivity {


    public static final String EDIT_FLAG = "edit";
    public static final String RECORD_DATA = "record_data";
    public static final String NAME = "name";
    public static final String PHOTO_IMAGE_PATH = "image_path";
    private BaseImageViewModel mProfileImageViewModel = null;
    private boolean mEditFlag = false;
    private CardHolderRecord mData = null;
    /**
     * Taken from the is_platform_flag extra; it decides whether fields are editable and whether a
     * new photo is uploaded or only saved locally.
     */
    private boolean mIsPlatformData = false;

    /**
     * Null until a crop succeeds; a non-null value means a new photo must be saved when 完成 is
     * pressed.
     */
    private String mChangeImagePath = null;

    private SettingItem mNameItem = null;
    private SettingItem mNoItem = null;

    private ImageView mProfilephotoView = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d("onActivityResult requestCode:"+requestCode+",resultCode:"+resultCode);
        // The image view model gets the first chance at every result; only results it does not
        // consume reach the crop handling below.
        if(mProfileImageViewModel.handleActivityResult(requestCode, resultCode, data)){
            return;
        }
        switch (requestCode) {
            // The crop result: the cropped image path is kept and uploaded or copied only when
            // "完成" is pressed.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = mProfileImageViewModel.getPicImageUri();
                    if(imageUri != null){
                        setProfileImage(imageUri);
                        mChangeImagePath = imageUri.getPath();
                    }else {
                        LogHelper.d("error imageUri==null!");
                    }
                }
                break;
        }
    }

    private void setProfileImage(Uri destUri) {
        // The placeholder is set first so the old picture is cleared before the cropped image URI
        // is loaded.
        mProfilephotoView.setImageResource(R.drawable.default_student);
        mProfilephotoView.setImageURI(destUri);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_edit);
        mIsPlatformData = getIntent().getBooleanExtra("is_platform_flag", false);
        mProfileImageViewModel = new BaseImageViewModel(this, this);
        mEditFlag = getIntent().getBooleanExtra(EDIT_FLAG, false);
        // mData is null when the caller passes no record; checkDataOk then creates a fresh record
        // with a new s_id.
        mData = (CardHolderRecord) getIntent().getSerializableExtra(RECORD_DATA);

        if (mEditFlag) {
            initTitleBar("编辑信息");
        } else {
            initTitleBar("新增信息");
        }

            setTitleNextBtnClickListener("完成", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!checkDataOk()){
                        return;
                    }
                    // destpath is computed before imagelastupdatetime is renewed below, while
                    // newDestPath is computed after, so the two paths can differ.
                    String destpath = WhiteListVH.getImageSavePath(StaffEditActivity.this, mData);
                    if(mIsPlatformData) {
                        if(mChangeImagePath != null) {
                            mData.imagelastupdatetime = CardHolderRecord
                                    .creatNewUpdateTime();
                            String newDestPath = WhiteListVH.getImageSavePath(StaffEditActivity.this, mData);
                            LogHelper.d("destpath:" + destpath + ","
                                    + mData.imagelastupdatetime + ",newDestPath:" + newDestPath);
                            // The publish and the copies run only in the finish callback after the
                            // upload. Both the old and the new save paths receive the cropped
                            // photo, and then the record goes back to the caller.
                            mProfileImageViewModel.sendProfileImage(mChangeImagePath,
                                    mData.s_id,
                                    new PicSelHelper.onFinishListener() {
                                        @Override
                                        public void onFinished() {

                                            WhiteListVH.pubishStaffInfo(mData.s_id);
                                            ImageUtils.copyFile(mChangeImagePath,destpath);
                                            ImageUtils.copyFile(mChangeImagePath,newDestPath);
                                            setResultAndFinish();
                                        }
                                    });
                        }else{
                            // Without a new photo, a platform record closes with no result set,
                            // because none of its fields can be edited on this screen.
                            finish();
                        }

                    } else {
                        if(mChangeImagePath != null) {
                            if(destpath!= null && !destpath.isEmpty()) {
                                // deleteOnExit only schedules removal of the old file for when the
                                // virtual machine exits. The new photo is copied to the path built
                                // from the renewed timestamp.
                                new File(destpath).deleteOnExit();
                            }
                            mData.imagelastupdatetime = CardHolderRecord
                                    .creatNewUpdateTime();
                            String newDestPath = WhiteListVH.getImageSavePath(StaffEditActivity.this, mData);
                            ImageUtils.copyFile(mChangeImagePath,newDestPath);
                        }
                        // Local records always return a result, with or without a new photo, so
                        // name and card number edits reach the caller.
                        setResultAndFinish();
                    }
                }
            });
        findViewById(R.id.profilephtoto_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProfileImageViewModel.startUpdateProfileImage();
            }
        });
        LogHelper.d("");
        mProfilephotoView = (ImageView) findViewById(R.id.profilephoto_iv);
        LogHelper.d("");
        //load icon first
        boolean isSetIcon = WhiteListVH.instance.loadStaffImage(mData, mProfilephotoView, mIsPlatformData);

        //then download
        String destpath = WhiteListVH.getImageSavePath(StaffEditActivity.this, mData);
        // A download is attempted only for local records that have a save path and whose image did
        // not load. On success the photo is loaded again from that path, and the progress dialog
        // is hidden on both success and error.
        if(!mIsPlatformData&&destpath != null && !isSetIcon) {
            showProgressDialog();
            OfflineReleaseTool.instance.downloadPic(mData.s_id, destpath,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            hideProgressDialog();
                            LogHelper.d("s:"+s);
                            WhiteListVH.instance.loadStaffImage(mData, mProfilephotoView, mIsPlatformData);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideProgressDialog();
                        }
                    });
        }

        mNameItem = (SettingItem) findViewById(R.id.nameitem);
        mNameItem.setName("姓名");
        mNoItem = (SettingItem) findViewById(R.id.noitem);
        mNoItem.setName("卡号");

        if (mIsPlatformData) {
            mNameItem.setMoreClicked(false);
            mNoItem.setMoreClicked(false);
        } else {
            mNameItem.setMoreClicked(true);
            mNoItem.setMoreClicked(true);

            mNameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }


        if (mData != null) {
            mNameItem.setInfo(mData.c_name);
            mNoItem.setInfo(mData.getShowNo());
            LogHelper.d(mData.imagelastupdatetime);
        }
        // For local records, each item opens an input dialog prefilled with the current value.
        // Confirming only updates the displayed text, which checkDataOk copies into mData when 完成
        // is pressed.
        if (!mIsPlatformData) {
            //姓名
            mNameItem.setMoreClicked(true);
            mNameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String oldName = "";
                    if (mData != null) {
                        oldName = mData.c_name;
                    }
                    showInputDialog(oldName, 1, new BaseActivity.InputDialogListener() {
                        @Override
                        public void confirm(String newName) {
                            mNameItem.setInfo(newName);
                        }
                    });
                }
            });

            //卡号
            mNoItem.setMoreClicked(true);
            mNoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String old = "";
                    if (mData != null) {
                        old = mData.getShowNo();
                    }
                    showInputDialog(old, 1, new BaseActivity.InputDialogListener() {
                        @Override
                        public void confirm(String newName) {
                            mNoItem.setInfo(newName);
                        }
                    });
                }
            });
        } else {
            mNoItem.setMoreClicked(false);
        }
    }

    private void setResultAndFinish(){
        Intent intent = new Intent();
        // Returns the edited or newly created record together with the edit flag, under the same
        // keys used for input.
        intent.putExtra(RECORD_DATA,mData);
        intent.putExtra(EDIT_FLAG,mEditFlag);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Rejects a blank or whitespace-only name with a toast and returns false before touching
     * mData. Otherwise it creates a record with a new s_id if none was passed in. It then copies
     * the trimmed name into both c_name and name, and the trimmed card number into card_no.
     */
    private boolean checkDataOk(){
        //检查姓名

        if(mNameItem.getInfo().trim().isEmpty()) {
            reportToast("姓名不能为空!");
            return false;
        }

        if(mData == null){
            mData = new CardHolderRecord();
            mData.createNewSId();
        }
        mData.c_name = mNameItem.getInfo().trim();
        mData.name = mNameItem.getInfo().trim();
        mData.card_no = mNoItem.getInfo().trim();

        return true;
    }
}
