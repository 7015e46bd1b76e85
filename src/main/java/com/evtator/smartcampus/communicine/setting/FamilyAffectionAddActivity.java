/*
 * Lets a user add a new guardian relation for a student, or edit an existing one, by entering a
 * relation role and a phone number and choosing head and face-registration photos. onCreate picks
 * the mode from the passed bean's id: an id of 0 or below means add; otherwise the screen edits
 * the record and shows its current values. In add mode the confirm button validates the form,
 * uploads a local portrait if there is one, asks for a phone verification code and calls
 * addRelation; the returned user id then drives the photo menu and a success hint that opens the
 * help screen. In edit mode each change is sent at once through modifyRelation and sets isUpdate,
 * which makes back navigation return a refresh result. Photos move through onActivityResult under
 * request codes 2, 3, 4, 203 and 5.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.ModifyPwdDialogHelper;
import com.evtator.inforelease.usercontrol.ClipPicActivity;
import com.evtator.inforelease.usercontrol.CustomCameraActivity;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ResourceUploadHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.inforelease.widget.CommonBottomMenuPopWin;
import com.evtator.inforelease.widget.CommonSimpleHintDialog;
import com.evtator.inforelease.widget.NewMediaSelectActivity;
import com.evtator.inforelease.widget.PicSelHelper;
import com.evtator.inforelease.widget.ProfileSettingItem;
import com.evtator.inforelease.widget.SettingItem;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.mainui.GuardianHelpActivity;
import com.evtator.smartcampus.mainui.RelationshipActivity;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.GlobalWXData;
import com.evtator.smartcampus.view.CommonHintDialog;
import com.evtator.utils.UtilHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class FamilyAffectionAddActivity extends FamilyBaseActivity implements View.OnClickListener{
    private ProfileSettingItem mProfileSettingItem = null;
    private SettingItem mRelationItem = null;
    private SettingItem mPhoneItem = null;
    private PicSelHelper mPicSelHelper = null;
    private  ModifyPwdDialogHelper mModifyHelper = null;
    /**
     * Index into SmartCampusApplication.mStudentDatas of the student being handled, read from the
     * intent and -1 when the extra is absent; it is used both to save an edited relation and to
     * title the success hint.
     */
    private int mSelIndex = -1;
    /**
     * Set once in onCreate when the bean id is 0 or below; it switches many branches below between
     * the add and edit flows.
     */
    private boolean isAdd = false;
    /**
     * Set after a successful server change, a face-photo update in edit mode, or opening the
     * mini-program. It makes back navigation go through confirmButtonClick so the caller gets a
     * result, and makes onRestart reload the face photo.
     */
    private boolean isUpdate = false;
    /**
     * Working copy of the relation taken from the "FamilyAffectionAddBean" extra; the relation,
     * phone, portraitUrl and userId edits are written here before anything is sent.
     */
    private FamilyAffectionBean mNewData = null;
    private CommonBottomMenuPopWin commonBottomMenuPopWin ;
    /**
     * Fallback resource id that showGetPhoneVerifyCodeDialog uses when it is given null.
     */
    String resIdTag;
    /**
     * Numbers already bound, from the "phoneList" extra; a phone entered in add mode that is in
     * this list is rejected. When null, that check is skipped.
     */
    private ArrayList<String> phoneList;
    /**
     * Window attributes used to dim the activity to alpha 0.7 while the bottom photo menu shows,
     * and to restore 1 when it is dismissed.
     */
    private WindowManager.LayoutParams params;

    private ProfileSettingItem iconItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familyaffectionadd);
        // The id check just below reads this bean directly, so callers must always pass it.
        mNewData = getIntent().getParcelableExtra("FamilyAffectionAddBean");
        mSelIndex = getIntent().getIntExtra(RelationshipActivity.SEL_INDEX_EXTRA, -1);
        phoneList = getIntent().getStringArrayListExtra("phoneList");
        mModifyHelper = new ModifyPwdDialogHelper(this);
        // Add mode gets a confirm button in the title bar. Edit mode has none; there the back
        // button saves instead whenever something changed.
        if(mNewData.id <= 0)
        {
            isAdd = true;
            initTitleBar("新增" + mRelationStr);
            setTitleNextBtnClickListener("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmButtonClick();
                }
            });

        }
        else
        {
            initTitleBar("修改" + mRelationStr);
            // In edit mode, back sends the caller a refresh result through confirmButtonClick only
            // when isUpdate is set; otherwise it just closes.
            setTitleBackBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isUpdate){
                        confirmButtonClick();
                    }else{
                        finish();
                    }
                }
            });
        }

        // Must run before the lines below, because it binds mPhoneItem, mRelationItem and both
        // photo rows.
        initView();

        if(!isAdd)
        {
            // Edit mode shows the server-stored head and face images for the existing userId. It
            // also shows the current phone and relation in place of the placeholders that initView
            // set.
            updateProfileSetting(IMAGE_HEAD_PROFILE);
            mPhoneItem.setInfo(mNewData.phone);
            mRelationItem.setInfo(mNewData.relation);
        }
    }

    @Override
    public void onBackPressed() {
        if(!isAdd){
            if(isUpdate){
                confirmButtonClick();
            }else{
                finish();
            }
        }

        super.onBackPressed();
    }

    /**
     * Both modes require a non-blank relation and a phone that UtilHelper.checkPhoneValid accepts.
     * Add mode then moves on to upload and verification. Edit mode, whose changes modifyRelation
     * already sent, only writes the result back and closes.
     */
    private void confirmButtonClick()
    {
        if(mNewData == null)
            return;

        if(mNewData.relation == null || mNewData.relation.trim().isEmpty()) {
            reportToast("请选择" + mRelationStr + "角色");
            return;
        }

        if(!UtilHelper.checkPhoneValid(mNewData.phone,this))
        {
            return;
        }

        if(isAdd)
        {
            // A local portrait path, such as the crop path stored by request 203, is uploaded
            // before verification, with 165 passed to the upload helper. An empty path or one
            // beginning with "http" skips the upload and goes straight to the verification dialog
            // with a null id.
            if(!TextUtils.isEmpty(mNewData.portraitUrl) && !mNewData.portraitUrl.startsWith("http")){

                // The upload runs asynchronously, and verification starts only from its success
                // callback. That callback uses the first returned id and replaces portraitUrl with
                // the first returned URL, so the bean then holds a remote address.
                ResourceUploadHelper.uploadProfileImage(this, mNewData.portraitUrl, 165,new ResourceUploadHelper.UploadListener() {
                    @Override
                    public void uploadSuccess(ArrayList<String> resIdLists, ArrayList<String> resUrlList) {
                        // An empty URL list leaves resId as "" rather than null, so the dialog
                        // sends "" instead of falling back to resIdTag.
                        String resId="";
                        if(resUrlList!=null && resUrlList.size()>0){
                            String result = resUrlList.get(0);
                            resId = resIdLists.get(0);
                            mNewData.portraitUrl = result;
                        }
                        hideProgressDialog();
                        showGetPhoneVerifyCodeDialog(resId);
                    }
                    @Override
                    public void uploadFailed() {
                    }
                });
            }else{
                showGetPhoneVerifyCodeDialog(null);
            }

        }
        else
        {
            //保存新的关系
            if(mNewData.userId == SmartCampusApplication.authenobjData.userId)
                SmartCampusApplication.mStudentDatas.get(mSelIndex).relation = mNewData.relation;

            // Before this, when the edited relation belongs to the logged-in user, the shared
            // student entry at mSelIndex is updated as well. The caller then receives refresh=true
            // and the new relation string as a RESULT_OK result.
            Intent intentR = new Intent();
            intentR.putExtra("refresh",true);
            intentR.putExtra("relation",mNewData.relation);
            setResult(Activity.RESULT_OK, intentR);
            finish();
        }
    }

    /**
     * Chooses the id to send: the argument when it is non-null, else resIdTag. For example, null
     * from the no-upload path gives resIdTag, while "" after an empty upload result stays "". The
     * dialog's OK reads the typed code and passes both values to addRelation.
     */
    private void showGetPhoneVerifyCodeDialog(String resIdList){
        final String  finalResId = resIdList == null?resIdTag:resIdList;
        mModifyHelper.showGetPhoneVeriyCodeDialog( new ModifyPwdDialogHelper.DialogAnswerInterface(){
            @Override
            public void ok_callback() {
                String vercode = mModifyHelper.getVerCode();
                LogHelper.d("vercode:"+vercode);
                addRelation(finalResId,vercode);
            }
        },"手机号验证",mNewData.phone);

    }

    /**
     * On success the callback hands back the new user id, which the cast expects to be an Integer.
     * It is stored on the bean, which the server image URLs and the mini-program path depend on,
     * and then the photo menu opens with type 1.
     */
    private void addRelation(String resId,String vercode){
        FamilyAffectionViewModel.addRelation(this, mStudentId, mNewData.phone, resId, vercode, 0, mNewData.relation, new FamilyAffectionViewModel.Callback() {
            @Override
            public void callback(Object object) {
                mModifyHelper.hideModifyDialog();
                int userId = (int) object;
                mNewData.userId = userId;
                showIconPopWin(1);
            }
        });
    }

    /**
     * Configures the photo helper for circular, free-ratio crops into a temporary path and binds
     * the four rows with placeholder text. The face-photo row is hidden in add mode, where the
     * face photo is offered only through the menu after the relation is created.
     */
    private void initView()
    {
        mPicSelHelper = new PicSelHelper(this);
        mPicSelHelper.setCircleCrop(true);
        mPicSelHelper.isFixedRatio = false;
        mPicSelHelper.setTempDestPath();

        iconItem = (ProfileSettingItem)findViewById(R.id.iconItem);
        iconItem.updateName("头像");
        // Before any relation is chosen, the head row shows the default drawable for a null
        // relation.
        iconItem.updateProfile("", FamilyAffectionHelper.getRelationRes(null));
        iconItem.setOnClickListener(this);

        mProfileSettingItem = (ProfileSettingItem)findViewById(com.evtator.smartband.R.id.profileItem);
        mProfileSettingItem.updateName("人脸识别登记照");
        mProfileSettingItem.setOnClickListener(this);

        if(isAdd)
            mProfileSettingItem.setVisibility(View.GONE);

        mRelationItem = (SettingItem)findViewById(R.id.relationItem);
        mRelationItem.setName(mRelationStr+"角色");
        mRelationItem.setInfo("请选择");
        mRelationItem.setMoreClicked(true);
        mRelationItem.setOnClickListener(this);

        mPhoneItem = (SettingItem)findViewById(R.id.phoneItem);
        mPhoneItem.setName("手机号码");
        mPhoneItem.setInfo("请填写");
        mPhoneItem.setOnClickListener(this);
    }

    /**
     * Shows a role picker preset to the given relation. On confirm the chosen value goes onto the
     * bean, and a blank choice restores the placeholder text. The face image is then refreshed,
     * and in edit mode the change is sent to the server at once.
     */
    private void showRelationSelDialog(String relation){
        RelationViewGroup relationViewGroup = new RelationViewGroup(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtil.dip2px(this, 0), 0, DensityUtil.dip2px(this, 0));
        relationViewGroup.setLayoutParams(layoutParams);
        relationViewGroup.setOriginalRelation(relation);
        CallAlertDialog.showCallAlertDialog(this, "选择角色", "确认", true,
                relationViewGroup, new CallAlertDialog.CallAlertDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        mNewData.relation = relationViewGroup.getRelation();
                        if (TextUtils.isEmpty(mNewData.relation) || mNewData.relation.trim().isEmpty()) {
                            mRelationItem.setInfo("请选择");
                        } else {
                            mRelationItem.setInfo(mNewData.relation);
                        }

                        //刷新登记照
                        updateProfileSetting(PROFILE_IMAGE);
                        if (!isAdd) {
                            // A null resId tells modifyRelation that only the role changed, so
                            // only the face image is refreshed afterwards.
                            modifyRelation(null);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /*
    * 1：头像
    * 2：登记图标
    * 3：头像和登记图标
    * 4：只显示头像
    * */
    private static final int HEAD_IMAGE = 1;
    private static final int PROFILE_IMAGE = 2;
    private static final int IMAGE_HEAD_PROFILE = 3;
    private static final int ICON_RELATION = 4;
    /**
     * Type 4 shows the bean's local portraitUrl, which add mode uses before any upload. Types 1
     * and 3 load the head image from the server URL for userId with flag 0. Types 2 and 3 load the
     * face image with flag 1. For example, 3 updates both rows and 1 only the head row; any other
     * value changes nothing.
     */
    private void updateProfileSetting(int imageType){
        if(mNewData == null)
            return;
        if(imageType == ICON_RELATION){
            iconItem.updateProfile(mNewData.portraitUrl,FamilyAffectionHelper.getRelationRes(mNewData.relation));
            return;
        }
        if (imageType == HEAD_IMAGE || imageType == IMAGE_HEAD_PROFILE) {
            iconItem.updateProfile(SmartCampusUrlUtils.getRelationImageUrl(String.valueOf(mNewData.userId),0),FamilyAffectionHelper.getRelationRes(mNewData.relation));
            if(imageType == HEAD_IMAGE)return;
        }

        if(imageType == PROFILE_IMAGE||imageType == IMAGE_HEAD_PROFILE)
            mProfileSettingItem.updateFace(SmartCampusUrlUtils.getRelationImageUrl(String.valueOf(mNewData.userId),1),com.evtator.smartband.R.drawable.default_student);


    }

    /**
     * Edit-mode head photo change: uploads the cropped file and sends the first returned resource
     * id through modifyRelation. Because that resId is non-null, modifyRelation then refreshes the
     * head image.
     */
    private void sendProfileImage(String path){
        ResourceUploadHelper.uploadProfileImage(this, path, 165, new ResourceUploadHelper.UploadListener() {
            @Override
            public void uploadSuccess(ArrayList<String> resIdLists, ArrayList<String> resUrlList) {
                String resId = resIdLists.get(0);
                String resUrl = resUrlList.get(0);
                modifyRelation(resId);
            }

            @Override
            public void uploadFailed() {

            }
        });
    }

    /**
     * PicSelHelper sees each result first and consumes its own requests. The remaining codes form
     * the photo flow: camera (2) and gallery (4) both lead to the clipper (3), 3 uploads the
     * clipped face image, 203 delivers the head crop, and 5 is the help screen opened after
     * creation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (true == mPicSelHelper.handleActivityResult(requestCode, resultCode, data))
        {
            return;
        }

        if(resultCode == Activity.RESULT_OK)
        {
            switch (requestCode){
                // The camera returns its file under "filePath". It goes to ClipPicActivity as
                // "img_path", and the clip result comes back as request 3.
                case 2:
                    Intent ClipIntent = new Intent(FamilyAffectionAddActivity.this,
                            ClipPicActivity.class);
                    ClipIntent.putExtra("img_path",data.getStringExtra("filePath"));
                    FamilyAffectionAddActivity.this.startActivityForResult(ClipIntent, 3);
                    break;
                // Crop of the head photo, read back through the helper's getImageUri. Edit mode
                // uploads it at once. Add mode only keeps the local path for the upload in
                // confirmButtonClick and previews it.
                case 203:
                    if (mPicSelHelper.getImageUri() != null){
                        if(!isAdd) {
                            sendProfileImage(mPicSelHelper.getImageUri().getPath());
                        }else{
                            mNewData.portraitUrl = mPicSelHelper.getImageUri().getPath();
                            updateProfileSetting(ICON_RELATION);
                        }
                    }

                    break;
                case 3:
                    if (data == null){
                        return;
                    }

                    // 获取裁剪后的图片路径
                    final String filePath = data.getStringExtra("image_path");

                    if(data == null){
                        return;
                    }
                    // The clipped face image is sent keyed by the userId that addRelation returned
                    // or that edit mode loaded. In add mode both success and error lead to the
                    // creation hint. In edit mode only success refreshes the face row and marks
                    // the record changed.
                    mPicSelHelper.updateFaceImage(FamilyAffectionAddActivity.this,filePath, String.valueOf(mNewData.userId), new PicSelHelper.onFinishListener() {
                        @Override
                        public void onFinished() {
                            if(isAdd){
                                showHintPopWin();
                            }else{
                                updateProfileSetting(PROFILE_IMAGE);
                                isUpdate = true;
                            }
                        }
                    }, new PicSelHelper.onErrorListener() {
                        @Override
                        public void onError() {
                            if(isAdd){
                                showHintPopWin();
                            }
                        }
                    });
                    break;
                // Gallery result: the first selected path goes to the clipper, and getSelImage
                // gives null when nothing was picked.
                case 4:
                    if(data == null)return;
                    Intent ClipIntent1 = new Intent(FamilyAffectionAddActivity.this,
                            ClipPicActivity.class);
                    ClipIntent1.putExtra("img_path",getSelImage(data));
                    FamilyAffectionAddActivity.this.startActivityForResult(ClipIntent1, 3);
                    break;
                // When the help screen returns OK, this activity ends with refresh=true for its
                // caller.
                case 5:
                    Intent intent = new Intent();
                    intent.putExtra("refresh",true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        }else{
            // A cancelled camera or gallery closes the menu. In add mode the creation hint is
            // still shown, because the relation was already created on the server before the menu
            // opened.
            if(requestCode == 2){
                if (commonBottomMenuPopWin != null){
                    commonBottomMenuPopWin.dismiss();
                }
                if(isAdd){
                    showHintPopWin();
                }
            }else if(requestCode == 4){
                if (commonBottomMenuPopWin != null){
                    commonBottomMenuPopWin.dismiss();
                }
                if(isAdd){
                    showHintPopWin();
                }
            }
        }
    }

    /**
     * Returns the first path in "sel_images", or null when that list is missing or empty.
     */
    private String getSelImage(Intent data){

        ArrayList<String> imgList = data.getStringArrayListExtra("sel_images");
        if(imgList == null || imgList.size() < 1){
            return null;
        }

        return imgList.get(0);
    }

    /**
     * Dispatches row taps and ignores them all when the bean is missing. Both photo rows first
     * need the helper's temp file; without it they show a file-permission toast instead.
     */
    @Override
    public void onClick(View v) {
        if(mNewData == null)
            return;

        if(v == mProfileSettingItem){
            if(mPicSelHelper.getTempFile() == null){
                reportFilePermissonToast();
                return;
            }
            showIconPopWin(0);
        }else if(v == iconItem){
            if(mPicSelHelper.getTempFile() == null){
                reportFilePermissonToast();
                return;
            }
            // The head photo uses the helper's own pick dialog, with a circular crop capped at 360
            // by 360 and no fixed-size hint text.
            mPicSelHelper.setCircleCrop(true);
            mPicSelHelper.isFixedRatio = false;
            mPicSelHelper.setCutImageMaxSize(360,360);
            mPicSelHelper.setFixSizeAndShowText(false,"");
            mPicSelHelper.showAddPicDialog();
        }else if(v == mRelationItem){
            showRelationSelDialog(mNewData.relation);
        }else if(v == mPhoneItem){
            // Only add mode allows the phone to change; an existing guardian's number stays as
            // loaded.
            if (!isAdd) {
                ToastUtils.showLongToast("监护人不支持修改手机号");
                return;
            }
            // Returning false rejects the input, which happens when the number is invalid or
            // already in phoneList. A valid number is stored on the bean and shown in the row.
            FamilyAffectionHelper.showEditDialog(this, new FamilyAffectionHelper.EditDialogConfirmListener() {
                @Override
                public boolean onConfirm(Context context, String content) {
                    if(!UtilHelper.checkPhoneValid(content,context)){
                        return false;
                    }
                    if(phoneList != null && phoneList.contains(content)){
                        ToastUtils.showLongToast("当前号码已绑定");
                        return false;
                    }
                    mNewData.phone = content;
                    mPhoneItem.setInfo(content);
                    return true;
                }
            }, "请填写手机号码", 11, 3,mNewData.phone);
        }
    }

    /**
     * Sends the current phone and relation plus an optional new head-image resource id. On success
     * the record is marked changed and the matching row is refreshed: a null resId (role change)
     * reloads the face image, and a non-null one (new head photo) reloads the head image.
     */
    private void modifyRelation(final String resId){
        FamilyAffectionViewModel.modifyRelation(this, mStudentId, mNewData.phone, resId, mNewData.relation, new FamilyAffectionViewModel.Callback() {
            @Override
            public void callback(Object object) {
                isUpdate = true;
                updateProfileSetting(resId == null?PROFILE_IMAGE:HEAD_IMAGE);
            }
        });
    }

    /**
     * Bottom menu for the face photo, with the mini-program tool, camera (request 2), gallery
     * (request 4) and cancel. Type 1 comes from a just-created relation and 0 from the face row in
     * edit mode. Each button dismisses the menu first; in add mode the tool and cancel buttons
     * show the creation hint directly.
     */
    private void showIconPopWin(final int type){
        View menuView = LayoutInflater.from(this).inflate(com.evtator.smartband.R.layout.photo_menu_layout, null);
        TextView mobileToolsBtn = (TextView) menuView.findViewById(com.evtator.smartband.R.id.tool_btn);
        TextView takePhotoBtn = (TextView) menuView.findViewById(com.evtator.smartband.R.id.photograph_btn);
        TextView selPhotoBtn = (TextView) menuView.findViewById(com.evtator.smartband.R.id.revocation_btn);
        TextView cenclBtn = (TextView) menuView.findViewById(com.evtator.smartband.R.id.cancel_btn);

        mobileToolsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonBottomMenuPopWin != null) {
                    commonBottomMenuPopWin.dismiss();
                }

                if(isAdd){
                    showHintPopWin();
                    startMiniProgram();
                }else{
                    startMiniProgram();
                    if(type == 1){
                        Intent intentR = new Intent();
                        intentR.putExtra("refresh",false);
                        intentR.putExtra("relation",mNewData.relation);
                        setResult(Activity.RESULT_OK, intentR);
                        finish();
                    }
                }
            }
        });

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonBottomMenuPopWin != null) {
                    commonBottomMenuPopWin.dismiss();
                }

                Intent intent = new Intent(FamilyAffectionAddActivity.this, CustomCameraActivity.class);
                FamilyAffectionAddActivity.this.startActivityForResult(intent, 2);
            }
        });

        selPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonBottomMenuPopWin != null) {
                    commonBottomMenuPopWin.dismiss();
                }

                Intent intent = new Intent(FamilyAffectionAddActivity.this, NewMediaSelectActivity.class);
                intent.putExtra("pic_select_type", 1);
                intent.putExtra("pic_photo_type", true);
                FamilyAffectionAddActivity.this.startActivityForResult(intent, 4);
            }
        });

        cenclBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonBottomMenuPopWin != null) {
                    commonBottomMenuPopWin.dismiss();
                }
                if(isAdd){
                    showHintPopWin();
                }
            }
        });
        // The window is dimmed to alpha 0.7 while the menu shows, and the dismiss listener
        // restores full opacity whichever button closed it.
        commonBottomMenuPopWin = new CommonBottomMenuPopWin(this,menuView);
        commonBottomMenuPopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getWindow().getAttributes();
        params.alpha=0.7f;
        getWindow().setAttributes(params);
        commonBottomMenuPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getWindow().getAttributes();
                params.alpha=1f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Creation success dialog. Its button opens GuardianHelpActivity for request 5, whose OK
     * result closes this screen with a refresh.
     */
    private void showHintPopWin(){
        View hintDialog = LayoutInflater.from(this).inflate(R.layout.sffection_hint_view, null);
        TextView confirm = (TextView)hintDialog.findViewById(com.evtator.smartband.R.id.confirm_btn);
        TextView dialog_title = (TextView)hintDialog.findViewById(com.evtator.smartband.R.id.dialog_title);

        // The student's name goes into the title only when the shared list is non-null and longer
        // than mSelIndex; otherwise the layout's own title text stays.
        if (SmartCampusApplication.mStudentDatas != null && SmartCampusApplication.mStudentDatas.size() > mSelIndex){
            dialog_title.setText("创建"+SmartCampusApplication.mStudentDatas.get(mSelIndex).empName+"监护人成功！");
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1=new Intent(FamilyAffectionAddActivity.this,GuardianHelpActivity.class);
                intent1.putExtra(RelationshipActivity.SEL_INDEX_EXTRA,mSelIndex);
                intent1.putExtra("isUpdate",true);
                FamilyAffectionAddActivity.this.startActivityForResult(intent1,5);
            }
        });

        CommonHintDialog commonHintDialog = new CommonHintDialog(this,hintDialog,false);
        commonHintDialog.show();
    }

    @Override
    protected void onRestart() {
        if(isUpdate){
            updateProfileSetting(PROFILE_IMAGE);
        }
        super.onRestart();
    }

    /**
     * Opens the registration-photo mini-program through the WX API. The path is built from
     * "parent", the relation's userId, the current student's school id, and the student name
     * followed by the relation. isUpdate is set before the install check, so it holds even when
     * the hint dialog is shown instead.
     */
    void startMiniProgram(){
        isUpdate = true;
        String appId = GlobalWXData.WX_APP_ID; // 填应用AppId
        IWXAPI api = WXAPIFactory.createWXAPI(this,appId);

        // A support level of 0 or below is treated as the client app not being installed, so the
        // request is not sent.
        if(api.getWXAppSupportAPI() <= 0){
            showHintDialog("您的手机未安装微信App，无法使用登记照工具！");
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = GlobalWXData.WX_ID_PHOTO_ID; // 小程序原始id

        req.path = SmartCampusUrlUtils.getWxIDPhotoUrl("parent",mNewData.userId,GlobalMessageData.instance().getStudentBean().schoolId+"",GlobalMessageData.instance().getStudentBean().empName+mNewData.relation);

        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * One-button hint dialog whose button adds no action of its own.
     */
    private void showHintDialog(String msg) {
        CommonSimpleHintDialog dialog = new CommonSimpleHintDialog(this, msg, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.show();
    }
}
