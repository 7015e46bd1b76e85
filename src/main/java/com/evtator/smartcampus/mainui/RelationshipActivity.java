/*
 * Lets a guardian pick their relation to a student and optionally a new portrait, then either
 * registers or updates it. The selected student comes from SmartCampusApplication.mStudentDatas at
 * the SEL_INDEX_EXTRA index; with a negative index confirmAction hands the chosen relation to
 * ParentRegisterActivity, otherwise uploadParentRelation sends it to the server. A portrait picked
 * through PicSelHelper is cropped and uploaded by sendProfileImage, and its resource name and URL
 * are held in mNewPortrait and mNewPortraitUrl until a successful relation update copies them into
 * authenobjData. onActivityResult gives PicSelHelper the first chance at every result.
 */
package com.evtator.smartcampus.mainui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.ImageUtils;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.util.ResourceUploadHelper;
import com.evtator.inforelease.widget.CircleImageView;
import com.evtator.inforelease.widget.PicSelHelper;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.setting.FamilyAffectionHelper;
import com.evtator.smartcampus.communicine.setting.RelationViewGroup;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.ParentRegisterActivity;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.StudentHelper;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class RelationshipActivity extends CustomTitleActivity implements View.OnClickListener{
	/**
	 * Intent extra keys read in onCreate; SEL_INDEX_EXTRA is also used by RelationMainActivity
	 * when it launches its help and edit screens.
	 */
	public static String SHOW_BACK_BTN_EXTRA = "show_back_btn";
	public static final String SHOW_TOAST_STR_BUNDLE_NAME = "show_toast_text";
	public static String SEL_INDEX_EXTRA = "selIndex";
    /**
     * Request code for ParentRegisterActivity; an OK result from it finishes this screen with OK
     * too.
     */
    public static final int REQUESTCODE_PARENT_REGISTER = 21;

	CircleImageView mStuAvatar;
	TextView mStuName;
	TextView mRlationName;
    CircleImageView mParentAvatar;

	private PicSelHelper mPicSelHelper = null;
	private int mSelIndex;
	boolean showBackBtn = true;
	RelationViewGroup mRelationGroup = null;
	/**
	 * Resource name and URL of a freshly uploaded portrait; both stay empty when no new portrait
	 * was uploaded or the last upload failed.
	 */
	String mNewPortrait = "";
	String mNewPortraitUrl = "";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the back button hidden, the hardware back key is consumed, so the screen can only
		// be left through confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK && !showBackBtn){
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relationship);
		initTitleBar("监护人关系");

        showBackBtn = getIntent().getBooleanExtra(SHOW_BACK_BTN_EXTRA, true);
        mSelIndex = getIntent().getIntExtra(SEL_INDEX_EXTRA, -1);

        if (showBackBtn) {
            setTitleBackBtnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setResult(Activity.RESULT_CANCELED);
                    finish ();
                }
            });
        } else {
            setTitleBackBtnHide();
        }

        setTitleNextBtnClickListener("确定", new OnClickListener() {
            public void onClick(View v) {
                confirmAction();
            }
        });
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mPicSelHelper = new PicSelHelper(this);
        // The crop is circular with a free aspect ratio; setTempDestPath prepares the temp file
        // that onClick later checks for.
        mPicSelHelper.setCircleCrop(true);
        mPicSelHelper.isFixedRatio = false;
		mPicSelHelper.setTempDestPath();

		initView();

        // An optional message from the caller is shown once on entry; null or empty means none.
        String toastStr = getIntent().getStringExtra(SHOW_TOAST_STR_BUNDLE_NAME);
        if (toastStr != null && !toastStr.isEmpty()) {
            reportToast(toastStr);
        }
	}

    /**
     * Returns null when the student list is missing or mSelIndex is outside it, which includes the
     * -1 default used for registration.
     */
    private StudentBean getStudent() {
        if (SmartCampusApplication.mStudentDatas == null) {
            LogHelper.d("no student data !!!");
            return null;
        }

        StudentBean student = null;
        int noOfStudents = SmartCampusApplication.mStudentDatas.size();
        if (mSelIndex >= 0 && mSelIndex < noOfStudents) {
            student = SmartCampusApplication.mStudentDatas.get(mSelIndex);
        }else {
            LogHelper.d("no student found!!!");
        }

        return student;
    }

    private void confirmAction() {
        String relation = mRelationGroup.getRelation();
        LogHelper.d("releation:"+relation);
        // Blank or whitespace-only selections are rejected with a toast.
        if (relation == null || relation.trim().isEmpty()) {
            reportToast("请选择监护人关系");
            return;
        }
        // A negative index means no student is selected, so the relation and the caller's TYPE
        // extra (default 0) go to the registration screen.
        if (mSelIndex < 0) {
            Intent intent=new Intent();
            intent.putExtra(MyBundleName.RELATIONSHIP, relation);
            intent.putExtra(MyBundleName.TYPE, getIntent().getIntExtra(MyBundleName.TYPE, 0));
            intent.setClass(this, ParentRegisterActivity.class);
            startActivityForResult(intent, REQUESTCODE_PARENT_REGISTER);
        }else {
            uploadParentRelation(relation);
        }
    }

    /**
     * Order matters: the uploaded name and URL are copied into authenobjData first, then the
     * cropped temp file is renamed to the profile photo path derived from the new name, when
     * ImageUtils returns one.
     */
    private void savePortrait() {
        setProfileImage();
        File bigPortrait = ImageUtils.getProfilePhoto(this,mNewPortrait);
        if (null != bigPortrait){
            mPicSelHelper.getTempFile().renameTo(bigPortrait);
        }
    }

    void uploadParentRelation(final String relation) {
        StudentBean student = getStudent();
	    if (student == null) return;
        // The portrait name is always included, as an empty string when no new picture was
        // uploaded.
        String updateRelationUrl = SmartCampusUrlUtils.updateParentRelation(student.sid, relation, mNewPortrait);

        showProgressDialog();
        Net.instance().getJson(updateRelationUrl, new Net.JsonListener() {
            public void onSuccess(JSONObject result) {
                hideProgressDialog();

                // Portrait bookkeeping runs only after the server accepted the update and only if
                // an upload succeeded; the avatar is then reloaded for the current relation.
                if (!mNewPortrait.isEmpty()) {
                    savePortrait();
                    updatePortrait(mRelationGroup.getRelation());
                }

                // The StudentBean in the shared list is updated in memory, and the caller receives
                // the relation as RESULT_OK with the RELATIONSHIP extra.
                student.relation = relation;
                Intent intent=new Intent();
                intent.putExtra(MyBundleName.RELATIONSHIP, relation);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            // On failure the screen stays open and shows the server's error text.
            public void onError(String errorMsg) {
                hideProgressDialog();
                reportToast(errorMsg);
            }
        });
    }
	
	void initView() {
		mStuAvatar = (CircleImageView)findViewById(R.id.civ_student_avatar);
		mParentAvatar = (CircleImageView)findViewById(R.id.civ_parent_avatar);
		mStuName = (TextView)findViewById(R.id.tv_student_name);
		mRlationName = (TextView)findViewById(R.id.tv_relation_name);
		TextView tipTextView = (TextView)findViewById(R.id.tv_tip);
        mRelationGroup = (RelationViewGroup)findViewById(R.id.relationgroup);
        mRelationGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mRelationGroup.setDividerDrawable(getResources().getDrawable(R.drawable.shape_relation_divider));
        mRelationGroup.setPadding(DensityUtil.dip2px(this, 20),0,DensityUtil.dip2px(this, 20),0);
        mRelationGroup.updateBgAndItemHeight(R.drawable.shape_relationship_bg,DensityUtil.dip2px(this, 60));
        // Portrait editing is offered only for an existing student; during registration the parent
        // avatar keeps its layout visibility and gets no click listener.
        if (mSelIndex >= 0 ){
        	mParentAvatar.setVisibility(View.VISIBLE);
        	mRlationName.setOnClickListener(this);
        	mParentAvatar.setOnClickListener(this);
	        mRelationGroup.setOnClickListener(this);
        }
		StudentBean student = getStudent();
		if(student != null) {
			mStuName.setText(student.empName);
			StudentHelper.loadProfile(student, mStuAvatar, R.drawable.icon_nothing_sex_circle_default, this);
            // The student's current relation is handed to the group as its starting value, and the
            // tip names the student.
            mRelationGroup.setOriginalRelation(student.relation);
            tipTextView.setText("请选择与"+student.empName+"的关系");
		}
		// Loads the parent avatar, falling back to a drawable chosen for the currently selected
		// relation.
		updatePortrait(mRelationGroup.getRelation());
	}

	@Override
	public void onClick(View v) {
		if(v == mRlationName || v == mParentAvatar) {
			// Without a temp file the picture dialog is not shown; a file-permission toast appears
			// instead.
			if(mPicSelHelper.getTempFile() == null){
                reportFilePermissonToast();
				return;
			}

			mPicSelHelper.showAddPicDialog();
		}
	}

	private void sendProfileImage(final String filepath) {
		// Both fields are cleared before the upload, so a failed upload leaves them empty and
		// uploadParentRelation then skips saving a portrait.
		mNewPortrait = "";
		mNewPortraitUrl = "";
		ResourceUploadHelper.uploadProfileImage(this,filepath,165,new ResourceUploadHelper.UploadListener() {
			public void uploadSuccess(ArrayList<String> fileNames,ArrayList<String> fileUrls) {
				hideProgressDialog();
				// Only the first returned name and URL are kept, and the local file is shown at
				// once as a preview.
				String resname = fileNames.get(0);
				mNewPortrait = resname;

				String rspImageUrl = fileUrls.get(0);
				mNewPortraitUrl = rspImageUrl;

				Uri uri =  Uri.fromFile(new File(filepath));
				if (null != uri) {
					mParentAvatar.setImageURI(uri);
				}
			}
			public void uploadFailed() {
				hideProgressDialog();
			}
		});
	}

	private void setProfileImage(){
		SmartCampusApplication.authenobjData.portrait = mNewPortrait;
		SmartCampusApplication.authenobjData.portraitUrl = mNewPortraitUrl;
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PLog.d("requestCode:" + requestCode + ",resultCode:" + resultCode);

        // PicSelHelper handles its own request codes first; a true return ends handling here.
        if(true == mPicSelHelper.handleActivityResult(requestCode, resultCode, data)){
            return;
        }

        switch (requestCode) {
            case REQUESTCODE_PARENT_REGISTER:
                if(resultCode != Activity.RESULT_OK) break;
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // cropped picture returned
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // A successful crop starts the upload of the cropped file's path.
                if(resultCode != Activity.RESULT_OK)  break;
                if(mPicSelHelper.getImageUri() != null)
                    sendProfileImage(mPicSelHelper.getImageUri().getPath());
                break;
            default:
                break;
        }
    }

	void updatePortrait(String relation) {
		// The relation picks the placeholder drawable, while the photo itself comes from
		// authenobjData's portrait name and URL; nothing loads when authenobjData is null.
		int drawableId = FamilyAffectionHelper.getRelationRes(relation);
		if(SmartCampusApplication.authenobjData != null) {
            ImageUtils.loadProfilePhoto(this, mParentAvatar, SmartCampusApplication.authenobjData.portrait, SmartCampusApplication.authenobjData.portraitUrl, drawableId);
        }
	}
}
