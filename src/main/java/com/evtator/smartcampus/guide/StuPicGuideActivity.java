/*
 * Shows a pager of four photo-taking tips, then lets the user take a student photo with the
 * camera, choose one from the album, or open a WeChat mini program. If the student already has a
 * photo, the pager auto-advances every three seconds and the photo buttons are always shown.
 * Otherwise the user steps through the tips with back and next buttons, and the photo buttons
 * appear only on the last tip. Either photo source goes to ClipActivity, and each source uses its
 * own request code. A "finish_ok" reply either uploads the photo with the student's details
 * through continueNextStep or returns the image path to the caller. A cancelled crop reopens the
 * same source. Returning from the mini program closes the screen through the isUpdate flag and
 * onRestart.
 */
package com.evtator.smartcampus.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.NetWorkRequest;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CommonSimpleHintDialog;
import com.evtator.inforelease.widget.NewMediaSelectActivity;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.IconCameraActivity;
import com.evtator.smartcampus.utils.FileUtils;
import com.evtator.smartcampus.utils.GlobalWXData;
import com.evtator.smartcampus.view.MyViewPager;
import com.evtator.smartcampus.view.ShufflingAdapter;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StuPicGuideActivity extends CustomTitleActivity {
    /**
     * Filled once by the static block and shared by every instance. The pager logic below assumes
     * exactly these four tips.
     */
    private static List<Integer> sList = new ArrayList<>();
    /**
     * True when the student already has a photo. This selects the auto-play mode, in which the
     * photo buttons are always visible.
     */
    private boolean isStudentPic = false;
    private StudentBean mStudentBean;
    private AuthenobjBean mAuthenobjBean;
    private String startType;
    private String startTagType;
    /**
     * Index of the last selected page. onPageSelected updates it, and the step buttons read it.
     */
    private int mViewPagerPosition = 0;

    private MyViewPager mShuffling;
    private ShufflingAdapter mShufflingAdapter;
    private Handler mHandler;
    /**
     * Moves one page forward without animation, then schedules itself again 3000 ms later. It
     * stops only when onDetachedFromWindow removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int item = mShuffling.getCurrentItem();
            mShuffling.setCurrentItem(item+1, false);
            mHandler.postDelayed(this, 3000);
        }
    };
    static {
        sList.add(R.drawable.photo_tip_pic_01);
        sList.add(R.drawable.photo_tip_pic_02);
        sList.add(R.drawable.photo_tip_pic_03);
        sList.add(R.drawable.photo_tip_pic_04);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stupic_guide);
        setMoveBackEnable(false);
        mStudentBean = (StudentBean) getIntent().getSerializableExtra("StudentBean");
        if (mStudentBean != null) {
            // An empty update time, or the literal text "null", counts as having no photo.
            if (mStudentBean.imageLastUpdateTime != null && !mStudentBean.imageLastUpdateTime.isEmpty()
                && !mStudentBean.imageLastUpdateTime.equals("null"))
                isStudentPic = true;
        }
        mAuthenobjBean = InfoReleaseApplication.authenobjData;
        startType = getIntent().getStringExtra("start_type");
        startTagType = getIntent().getStringExtra("start_tag_type");
        initTitleBar("学生登记照拍照提示");
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the add_student flow reports RESULT_OK on back. Otherwise finishing without
                // setResult gives the caller RESULT_CANCELED.
                if (startType != null && startType.equals("add_student")) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        final RelativeLayout operate_btn_rl = findViewById(R.id.operate_btn_rl);
        final RelativeLayout photos_btn_rl = findViewById(R.id.photos_btn_rl);
        final Button lastStepBtn = findViewById(R.id.lastStepBtn);
        final Button nextStepBtn = findViewById(R.id.nextStepBtn);
        final Button nextStepBtn2 = findViewById(R.id.nextStepBtn2);
        Button takePhotosBtn = findViewById(R.id.takePhotosBtn);
        Button photoAlbumBtn = findViewById(R.id.photoAlbumBtn);
        Button photoUtilsBtn = findViewById(R.id.photoUtilsBtn);
        photoUtilsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sid stays 0 when no student was passed in.
                int sid = 0;
                if (mStudentBean != null)
                    sid = mStudentBean.sid;
                startMiniProgram(sid);
            }
        });
        takePhotosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StuPicGuideActivity.this, IconCameraActivity.class);
                // Request code 2 marks a camera result, which onActivityResult sends on to
                // ClipActivity with request code 3.
                startActivityForResult(intent, 2);
            }
        });
        photoAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StuPicGuideActivity.this, NewMediaSelectActivity.class);
                intent.putExtra("pic_select_type", 1);
                intent.putExtra("pic_photo_type", true);
                // Request code 1 marks an album result, which onActivityResult sends on to
                // ClipActivity with request code 4.
                startActivityForResult(intent, 1);
            }
        });
        lastStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShuffling.setCurrentItem(mViewPagerPosition-1, true);
            }
        });
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the last tip (position 3), setting -1 makes the next target -1 + 1 = 0, so
                // paging wraps back to the first tip.
                if (mViewPagerPosition == 3) mViewPagerPosition = -1;
                mShuffling.setCurrentItem(mViewPagerPosition+1, true);
            }
        });
        nextStepBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only step button on the first tip. It moves one page forward.
                mShuffling.setCurrentItem(mViewPagerPosition+1, true);
            }
        });
        // Sets up the buttons for page 0. After this, onPageSelected changes them only in the
        // step-through mode.
        if (isStudentPic) {
            photos_btn_rl.setVisibility(View.VISIBLE);
        }else{
            operate_btn_rl.setVisibility(View.VISIBLE);
            nextStepBtn2.setVisibility(View.VISIBLE);
            lastStepBtn.setVisibility(View.GONE);
            nextStepBtn.setVisibility(View.GONE);
        }
        mShuffling = findViewById(R.id.shuffling);
        mShufflingAdapter = new ShufflingAdapter();
        mShufflingAdapter.setData(sList);
        mShuffling.setAdapter(mShufflingAdapter);
        mShuffling.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                mViewPagerPosition = i;
                if (!isStudentPic) {
                    // The position is taken modulo 4 so that each page maps onto one of the four
                    // tips. For example, 8 % 4 = 0 gives the first tip's layout.
                    if (mViewPagerPosition == 0 || mViewPagerPosition%4 == 0) {
                        photos_btn_rl.setVisibility(View.GONE);
                        operate_btn_rl.setVisibility(View.VISIBLE);
                        nextStepBtn2.setVisibility(View.VISIBLE);
                        lastStepBtn.setVisibility(View.GONE);
                        nextStepBtn.setVisibility(View.GONE);
                    } else if (mViewPagerPosition == 3 || mViewPagerPosition%4 == 3) {
                        photos_btn_rl.setVisibility(View.VISIBLE);
                        operate_btn_rl.setVisibility(View.GONE);
                    } else {
                        photos_btn_rl.setVisibility(View.GONE);
                        operate_btn_rl.setVisibility(View.VISIBLE);
                        nextStepBtn2.setVisibility(View.GONE);
                        lastStepBtn.setVisibility(View.VISIBLE);
                        nextStepBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mShuffling.setCurrentItem(0, false);
        // The Handler is created here in onCreate, which runs before onAttachedToWindow posts
        // mRunnable.
        mHandler = new Handler();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-play runs only in the existing-photo mode, and the matching removal below is
        // guarded in the same way.
        if (isStudentPic)
        mHandler.postDelayed(mRunnable, 3000);
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isStudentPic)
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 2 is a camera result. It is cropped under request code 3.
            if (requestCode == 2) {
                if (data != null) {
                    Intent intent = new Intent(StuPicGuideActivity.this, ClipActivity.class);
                    // The camera screen returns its file under "filePath".
                    intent.putExtra("img_path", data.getStringExtra("filePath"));
                    intent.putExtra("StudentBean", mStudentBean);
                    if (startType != null) {
                        intent.putExtra("start_type", "add_student");
                    }
                    startActivityForResult(intent, 3);
                }
            } else if (requestCode == 1) {
                Intent intent = new Intent(StuPicGuideActivity.this, ClipActivity.class);
                intent.putExtra("img_path", getSelImage(data));
                intent.putExtra("StudentBean", mStudentBean);
                if (startType != null) {
                    intent.putExtra("start_type", "add_student");
                }
                startActivityForResult(intent, 4);
            } else if (requestCode == 4 || requestCode == 3) {
                if (data != null) {
                    String type = data.getStringExtra("type");
                    // Only "finish_ok" goes on. "again" or any other type leaves this screen open,
                    // so the user can pick again.
                    if (type != null && !type.equals("again") && type.equals("finish_ok")) {
                        // The add_student and tagged flows upload the photo now. Any other flow
                        // returns the path to its caller.
                        if (startType != null && startType.equals("add_student")) {
                            if (mStudentBean != null) {
                                continueNextStep(mStudentBean, data.getStringExtra("image_path"));
                            }
                        }else if(startTagType != null) {
                            if (mStudentBean != null) {
                                continueNextStep(mStudentBean, data.getStringExtra("image_path"));
                            }
                        }else {
                            Intent onTpush = new Intent();
                            if (data.getStringExtra("image_path") != null) {
                                onTpush.putExtra("image_path", data.getStringExtra("image_path") );
                            }
                            // resultCode is RESULT_OK in this branch.
                            setResult(resultCode, onTpush);
                            finish();
                        }
                    }
                }
            }else if (requestCode == 5) {
                if (data != null) {
                    String type = data.getStringExtra("type");
                    if (type != null && !type.equals("again") && type.equals("finish_ok")) {
                        Intent onTpush = new Intent();
                        setResult(RESULT_OK, onTpush);
                        finish();
                    }
                }
            }
        }else if (requestCode == 3) {
            Intent intent = new Intent(StuPicGuideActivity.this, IconCameraActivity.class);
            startActivityForResult(intent, 2);
        }else if (requestCode == 4) {
            Intent intent = new Intent(StuPicGuideActivity.this, NewMediaSelectActivity.class);
            intent.putExtra("pic_select_type", 1);
            intent.putExtra("pic_photo_type", true);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Returns the first entry of the "sel_images" list, or null when the list is missing or empty.
     */
    private String getSelImage(Intent data) {
        String show_path = null;
        ArrayList<String> resultlist = data.getStringArrayListExtra("sel_images");
        if(resultlist != null && resultlist.size()>=1)
            show_path = resultlist.get(0);
        return show_path;
    }

    /**
     * Set only by startMiniProgram after it finds WeChat, and cleared in onRestart when the user
     * comes back.
     */
    private boolean isUpdate = false;
    @Override
    protected void onRestart() {
        // A one-shot flag: returning to this screen after launching the mini program closes it
        // with RESULT_OK, before super.onRestart runs.
        if (isUpdate) {
            isUpdate = false;
            setResult(RESULT_OK);
            finish();
        }
        super.onRestart();
    }

    void startMiniProgram(int sid) {
        IWXAPI	api = WXAPIFactory.createWXAPI(this, GlobalWXData.WX_APP_ID);
        // A value of zero or below is taken to mean WeChat is not installed. The user gets a hint,
        // and isUpdate stays false.
        if (api.getWXAppSupportAPI() <= 0) {
            showHintDialog("您的手机未安装微信App，无法使用登记照工具！");
            return;
        }
        isUpdate = true;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = GlobalWXData.WX_ID_PHOTO_ID; // 填小程序原始id
        // The mini-program path carries "teacherstudent", the student id, the logged-in user's
        // phone number and the student's name.
        req.path = SmartCampusUrlUtils.getWxIDStudentPhotoUrl("teacherstudent", sid, mAuthenobjBean.phoneNum, mStudentBean.empName);
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    private void showHintDialog(String msg) {
        // A single confirm button with an empty listener, so the dialog only informs the user.
        CommonSimpleHintDialog dialog = new CommonSimpleHintDialog(this, msg, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.show();
    }

    /**
     * Sends the student's current details, plus the cropped photo, to the edit-student URL as a
     * multipart upload. On success it stores the returned update time, moves the file into the
     * student's save path, and finishes with RESULT_OK. Does nothing when mStudent is null.
     */
    private void continueNextStep(final StudentBean mStudent, final String mResetPicPath) {
        if (mStudent == null)
            return;
        String url = SmartCampusUrlUtils.getEditStudentInfoUrl(String.valueOf(mStudent.sid), mStudent.groupId, mStudent.empName, mStudent.sex, mStudent.birthday);
        Map<String,File> pic = new HashMap<>();
        // With a null or empty path, no file part is added and only the fields in the URL are
        // sent.
        if (mResetPicPath != null && !mResetPicPath.isEmpty()) {
            pic.put("photo", new File(mResetPicPath));
        }
        HashMap<String, String> params = new HashMap<String, String>();
        showProgressDialog();
        NetWorkRequest.UploadFiles(this, url, pic, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideProgressDialog();
                LogHelper.d("response=" + s);
                // An empty body hides the progress dialog and leaves the screen open with no
                // message.
                if (s == null || s.isEmpty()) return;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt returns 0 when "code" is missing, so that case also takes the success
                    // branch.
                    int code = jsonObject.optInt("code");
                    if(code == 0) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("student");
                        // A successful reply without a "student" object changes nothing, and the
                        // screen stays open.
                        if (jsonObject1 != null) {
                            String imageLastUpdateTime = jsonObject1.optString("imageLastUpdateTime");
                            mStudent.resetImageLastUpdateTime(imageLastUpdateTime);
                            if (mStudent != null && mStudent.imgSavePath != null) {
                                // The cropped file is moved only when the student has a save path,
                                // and it is moved from the temporary path the crop produced.
                                FileUtils.moveFile(mResetPicPath, mStudent.imgSavePath);
                            }
                            // The tagged flow also receives the save path under "imgSavePath".
                            if (startTagType != null) {
                                Intent intent = new Intent();
                                intent.putExtra("imgSavePath", mStudent.imgSavePath);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }else if (code == -2){
                        // A code of -2 sends the user back to the login screen.
                        InfoReleaseApplication.returnToLogin(StuPicGuideActivity.this);
                    }else {
                        String errmsg = jsonObject.optString("msg");
                        reportToast("失败:"+errmsg);
                    }
                }catch (JSONException e){
                    reportToast("上传失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error, the message comes from the Net helper, is shown as a toast,
                // and the progress dialog is hidden.
                String errMsg = Net.instance().getErrorMessage(volleyError);
                reportToast("失败:"+errMsg);
                hideProgressDialog();
            }
        }, null);
    }
}
