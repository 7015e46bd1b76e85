/*
 * Shows one published campus notice and lets the viewer act on it according to their role.
 * onCreate binds the views and then calls getPublishingDetail. Its callback stores the fetched
 * PublishContentBean in mDetailData and runs setData, which derives the reviewer, edit, delete and
 * like flags and then calls setView (visibility, the acknowledge/sign area, per-class read lists)
 * and initData (web content, attachments, like and read counts). Likes, acknowledgements, reviews,
 * deletions and reminders go through CampusReleaseViewModel calls whose callbacks update
 * mDetailData or the views; signing passes through SignatureActivity, a view snapshot, an image
 * upload and a confirm request. The flags isPraise, isConfirm and mNeedRefresh collected along the
 * way are put into the result intent when the screen closes.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evtator.common.CommonCallBack;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EditPicAdapter;
import com.evtator.inforelease.widget.ImageResBean;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.notify.DownloadCircleProgressDialog;
import com.evtator.smartcampus.notify.TeacherNotifyClassBean;
import com.evtator.smartcampus.notify.TeacherNotifyStudentBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.DownloadUtil;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.ImgUploadUtil;
import com.evtator.smartcampus.utils.NewUploadImgListener;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.utils.UploadImgListener;
import com.evtator.smartcampus.utils.ViewToImageUtil;
import com.evtator.smartcampus.view.CommonEditDialog;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.smartcampus.view.HorizontalListView;
import com.evtator.smartcampus.view.NoScrollGridView;
import com.evtator.smartcampus.view.NoScrollWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**教职工发通知，详情*/
public class CampusReleaseDetailActivity extends CustomTitleActivity implements OnClickListener {
    /**
     * Request code used by startEditActivity and matched in onActivityResult; the signature screen
     * uses the literal 31 instead, so the two codes must stay distinct.
     */
    public static final int EDIT_REQUESTCODE = 30;
    /**
     * Set by setData only when the content status is 0; setView then shows just the review area,
     * and getNewSchoolAuditTeacherUrl runs its reviewer check only while this is true.
     */
    private boolean mCheckAuthor = false;// 是否为审核人身份
    /**
     * Stays null until the detail request's callback assigns it; the click handlers for signing,
     * confirming, deleting and reviewing dereference it, so they only work after loading has
     * finished.
     */
    private PublishContentBean mDetailData = null;
    private View mBottomView = null;
    private View mGivelikeView = null;
    private View mCheckView = null;
    private TextView mReadNumTv = null;
    private TextView mGivelikeTv = null;
    private Button mAuditNotBtn = null;
    private Button mAuditBtn = null;
    private NoScrollWebView mWebView = null;
    private RelativeLayout mWebRl = null;
    /**
     * Read from the "s_id" intent extra in onCreate.
     */
    private String mSId = null;
    /**
     * Together with mDeleteable, set in setData only for a teacher-author who is the publisher;
     * they decide which title-menu items remain and whether the publisher layout is used.
     */
    private boolean mEditable = false;
    private boolean mDeleteable = false;
    /**
     * Starts true and is cleared by setData only for rejected content (status 2); setView hides
     * the like area when it is false.
     */
    private boolean mGivelikeable = true;
    private RelativeLayout deleteMeun;
    private RelativeLayout modifyMeun;
    private List<TeacherNotifyClassBean> classLists = new ArrayList<>();
    private TextView unreadTv;
    private TextView likeNumTv;
    private TextView check_remark;
    private HorizontalListView m_chlv;
    private RelativeLayout notifyClassRl;
    /**
     * Backing list shared with mFileAdapter; initData clears and refills it in place, so the
     * adapter sees the new items after notifyDataSetChanged, and openFile and startPreviewActivity
     * index into it by grid position.
     */
    private  List<ImageResBean> mPicLists = new ArrayList<>();
    private View meunView;
    /**
     * Created once in onCreate around meunView and reused on every menu tap; showPopupMenu
     * re-attaches the item listeners each time it is shown.
     */
    private PopupWindow meunWindow;
    private NoScrollGridView addFileGridView;
    private RelativeLayout extraFileRl;
    private RelativeLayout confirmRl;
    private RelativeLayout signRl;
    private TextView singleReceiptEdit;
    private ImageView singleReceiptImg;
    private String signaturePicPath;
    /**
     * Static field, evaluated once when the class is initialised, so the path embeds whatever user
     * id GlobalMessageData holds at that moment and does not follow later user changes.
     */
    private static String mSignImagePaths = FileUtil.getSDPath() + "/sign/" + GlobalMessageData.instance().getUserid() + "/";
    private TextView studentUnreadView;
    private TextView sign_text;
    private ImageView signIv;
    private TextView calssStudentName;
    private TextView commotBtn;
    /**
     * When true, ACTION_MOVE events on the web view are consumed by the touch listener and never
     * reach the WebView; initData sets it true only when the page comes from linkurl alone.
     */
    private boolean isWebViewTouch;
    private TextView unread_title;
    private TextView read_title;
    /**
     * Set in onActivityResult when the signature screen returns data with a path.
     */
    private boolean isCompleteSign;
    /**
     * Grid listing unread student names of the selected class; unread_gv_2 below lists the read
     * names.
     */
    private NoScrollGridView unread_gv;
    private NoScrollGridView unread_gv_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, otherwise those lookups
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campusrelease_detail);
        // Prepares the download directory that downloadFile later reads through
        // DownloadUtil.getNotifyDir.
        DownloadUtil.initNotifyDir(this);
        String title = getIntent().getStringExtra("title");
        // The title bar is only initialised when the caller supplied a "title" extra.
        if (null != title) {
            initTitleBar(title);
        }
        setTitleBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToLastActivity();
            }
        });
        // Missing extras fall back to 0 or false; publishId is what getPublishingDetail requests,
        // and mUserId is compared with the content's userId in setData to detect the publisher.
        publishId = getIntent().getIntExtra("publish_id", 0);
        mUserId = getIntent().getIntExtra("mUser_Id", 0);
        // Teacher-author mode is sent to the detail request as 0 (and 1 otherwise) and is required
        // for the edit and delete rights granted in setData.
        mTeacherAuthor = getIntent().getBooleanExtra("teacher_author", false);
        mSId =getIntent().getStringExtra("s_id");
        mBottomView = findViewById(R.id.bottom_rl);
        mGivelikeView = findViewById(R.id.givelike_rl);
        mCheckView = findViewById(R.id.check_ll);
        mReadNumTv = (TextView) findViewById(R.id.readnum_tv);
        likeNumTv = (TextView) findViewById(R.id.like_tv);
        unreadTv = (TextView) findViewById(R.id.unread_tv);
        check_remark = (TextView) findViewById(R.id.check_remark);
        mGivelikeTv = (TextView) findViewById(R.id.givelike_tv);
        mGivelikeTv.setClickable(true);
        mGivelikeTv.setOnClickListener(this);
        mAuditNotBtn = (Button) findViewById(R.id.audit_not_btn);
        mAuditNotBtn.setOnClickListener(this);
        mAuditBtn = (Button) findViewById(R.id.audit_btn);
        mAuditBtn.setOnClickListener(this);
        notifyClassRl = (RelativeLayout) findViewById(R.id.notify_class_rl);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mWebRl = (RelativeLayout) findViewById(R.id.web_rl);
        mWebView =(NoScrollWebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // Wide viewport, single-column layout and overview mode make loaded pages fit the screen
        // width; zoom is turned off and JavaScript on.
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);   // 设置页面支持js
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        unread_gv = (NoScrollGridView) findViewById(R.id.student_name_unread_gv);
        unread_gv_2 = (NoScrollGridView) findViewById(R.id.student_name_unread_gv_2);
        unread_title = (TextView)findViewById(R.id.unread_title);
        read_title = (TextView)findViewById(R.id.read_title);
        // Returning false lets this WebView load navigated URLs itself instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // On API levels above 21 a page served over https may also load http sub-resources.
        if (Build.VERSION.SDK_INT > 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setTouchUnDealView(mWebView) ;
        mWebView.getSettings().setBlockNetworkImage(false);
        // On ACTION_MOVE the listener returns isWebViewTouch, so a true value consumes the move
        // before the WebView sees it; every other action returns false and is handled normally.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogHelper.d("isWebViewTouch:" + isWebViewTouch);
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return isWebViewTouch;
                }
                return false;
            }
        });
        richTextRl = (RelativeLayout) findViewById(R.id.rich_text_rl);
        linkContentTv = (TextView) findViewById(R.id.link_content_tv);
        extraFileRl = (RelativeLayout) findViewById(R.id.file_rl);
        addFileGridView = (NoScrollGridView) findViewById(R.id.file_gv);
        // A tap on an attachment passes its grid position to openFile, which reads the matching
        // entry of mPicLists.
        addFileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(position);
            }
        });
        // The adapter wraps mPicLists, the list initData refills; deletion is turned off because
        // attachments are read-only on this screen.
        mFileAdapter = new EditPicAdapter(this, mPicLists);
        mFileAdapter.setDeleteEnable(false);
        addFileGridView.setAdapter(mFileAdapter);
        confirmRl = (RelativeLayout) findViewById(R.id.confirm_rl);
        signRl = (RelativeLayout) findViewById(R.id.sign_rl);
        sign_text = (TextView) findViewById(R.id.sign_text);
        calssStudentName = (TextView) findViewById(R.id.calss_student_name);
        commotBtn = (TextView) findViewById(R.id.commot_btn);
        signIv = (ImageView) findViewById(R.id.sign_iv);
        TextView dateTv = (TextView)findViewById(R.id.date_text);
        // The receipt date label shows the current date when the screen is created.
        dateTv.setText(TimeUtils.getCurrentDateStr());
        dateTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView receiptTitle = (TextView)findViewById(R.id.single_receipt_title);
        String schoolName = "";
        // The school name prefixes the receipt title only when it is neither null nor the literal
        // text "null"; otherwise the title has no prefix.
        if(GlobalData.instance().getSchoolName() != null && !GlobalData.instance().getSchoolName().equals("null")){
            schoolName = GlobalData.instance().getSchoolName();
        }
        receiptTitle.setText(schoolName+"通知回执单");
        singleReceiptEdit = (TextView) findViewById(R.id.single_receipt_edit);
        singleReceiptImg = (ImageView) findViewById(R.id.single_receipt_img);
        // Opens the signature screen with the content id under request code 31; onActivityResult
        // handles the returned signature.
        signRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CampusReleaseDetailActivity.this, SignatureActivity.class);
                intent.putExtra(CampuserBundleKeyName.ACTION_CONTENT_ID, mDetailData.id);
                startActivityForResult(intent, 31);
            }
        });
        //重新签名
        singleReceiptImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The re-sign prompt appears only once the content is marked confirmed (isconfirm
                // 1); before that a tap on the receipt image does nothing.
                if(mDetailData != null && mDetailData.isconfirm == 1) {
                    new CommonSimpleDialog(CampusReleaseDetailActivity.this, "已签名，是否重新签名？", "放弃", "重新签名", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CampusReleaseDetailActivity.this, SignatureActivity.class);
                            intent.putExtra(CampuserBundleKeyName.ACTION_CONTENT_ID, mDetailData.id);
                            startActivityForResult(intent, 31);
                        }
                    }).show();
                }
            }
        });
        commotBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The existing comments mark getUserType() true as the parent role; that role
                // reads parentConfirm and the other reads teacherConfirm. Value 1 sends an
                // acknowledgement (type 3), value 2 opens the signature screen, and any other
                // value leaves the tap without effect.
                if(GlobalMessageData.instance().getUserType()){//家长
                    if(mDetailData.parentConfirm == 1){//知晓
                        confirmRequest(3, 0);
                    }else if(mDetailData.parentConfirm == 2){//签名
                        // 打开签名页面
                        Intent intent = new Intent(CampusReleaseDetailActivity.this, SignatureActivity.class);
                        intent.putExtra(CampuserBundleKeyName.ACTION_CONTENT_ID, mDetailData.id);
                        startActivityForResult(intent, 31);
                    }
                }else {
                    if(mDetailData.teacherConfirm == 1){//知晓
                        confirmRequest(3, 0);
                    }else if(mDetailData.teacherConfirm == 2){//签名
                        // 打开签名页面
                        Intent intent = new Intent(CampusReleaseDetailActivity.this, SignatureActivity.class);
                        intent.putExtra(CampuserBundleKeyName.ACTION_CONTENT_ID, mDetailData.id);
                        startActivityForResult(intent, 31);
                    }
                }
            }
        });
        // The menu is inflated once and shown later by showPopupMenu; it is 140 dp wide and as
        // tall as its content.
        meunView = getLayoutInflater().inflate(R.layout.release_title_meun_layout, null);
        meunWindow = new PopupWindow(meunView, SizeUtils.dp2px(140), ViewGroup.LayoutParams.WRAP_CONTENT);
        meunWindow.setOutsideTouchable(true);
        meunWindow.setFocusable(true);
        // Outside touches and focus are enabled, and a background drawable is given, so a touch
        // outside the popup dismisses it.
        meunWindow.setBackgroundDrawable(new BitmapDrawable());
        deleteMeun = meunView.findViewById(R.id.meun_delete_item);
        modifyMeun = meunView.findViewById(R.id.meun_modify_item);
        View shareMeun = meunView.findViewById(R.id.meun_share_item);
        // The share item is hidden for good on this screen.
        shareMeun.setVisibility(View.GONE);
        // The detail request goes last, after every view is bound, because its callback runs
        // setData, setView and initData, which use those fields.
        getPublishingDetail();
    }
    
    /**
     * 删除当前内容
     */
    private void deleteContent() {
    	// When the delete call's callback runs, the screen returns RESULT_OK with refresh true, so
    	// the caller can reload its list, and closes.
    	CampusReleaseViewModel.delSchoolPublishContent(this, String.valueOf(mDetailData.id), new CommonCallBack() {
			public void callback(Object obj) {
				reportToast("删除内容成功");
				Intent intent = new Intent();
				intent.putExtra("refresh", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
    }
    
    /**
     * 显示删除对话框
     */
    public void showDeleteDialog() {
    	// Only the confirm button triggers deleteContent; the cancel button passes no action here.
    	CommonSimpleDialog dialog = new CommonSimpleDialog(this,
                "是否删除当前内容?", "取消", "确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	deleteContent();
                    }
                });
    	dialog.show();
    }

    /**
     * Builds the same result as onBackPressed: publish_id is added only once the detail has
     * loaded, and the three change flags are always included, false if nothing changed.
     */
    public void returnToLastActivity(){
        Intent intent = new Intent();
        if (mDetailData != null) {
            intent.putExtra("publish_id", mDetailData.id);
        }
        intent.putExtra("is_Praise", isPraise);
        intent.putExtra("is_Confirm", isConfirm);
        intent.putExtra("refresh", mNeedRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here and returns true, so the result intent is set before finish
        // instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            returnToLastActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit closes this screen at once with refresh and is_Modify set, so the
        // caller reloads rather than this screen fetching the edited content again.
        if (requestCode == EDIT_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                mNeedRefresh = true;
                Intent intent = new Intent();
                intent.putExtra("refresh", true);
                intent.putExtra("is_Modify", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }else if(requestCode == 31) {
            if (resultCode == RESULT_OK) {
                // The signature area is shown and the old receipt image hidden, so that the
                // snapshot taken below captures the new signature.
                signRl.setVisibility(View.VISIBLE);
                singleReceiptImg.setVisibility(View.GONE);
                // isCompleteSign and the preview are set only when data came back; the snapshot
                // and upload below run for any RESULT_OK.
                if(data != null) {
                    isCompleteSign = true;
                    String path = data.getStringExtra("sign_path");
                    ImageUtils.loadRoundImage(this, SizeUtils.dp2px(0), path, 0, signIv);
                    Log.e("path==",path);
                }
                // The snapshot of signRl is taken 500 ms later on the main thread rather than at
                // once, after the signature image has had time to be drawn into signIv.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A name built from the current time in milliseconds gives every signing
                        // its own file.
                        String sign = "sign_" + System.currentTimeMillis() + ".png";
                        Bitmap bitmap = ViewToImageUtil.viewToBitmap(signRl);
                        boolean success = ViewToImageUtil.saveBitmapToSdCard(CampusReleaseDetailActivity.this, bitmap, sign);
                        if (success) {
                            //上传签名图片
                            uploadSignaturePic(FileUtil.getSDPath() + "/sign_image/" + sign);
                        }
                    }
                }, 500);
            }
        }
    }
    /**
     * Shows a progress dialog and, 200 ms later, uploads the one image. On success the first
     * returned id goes to confirmRequest2 together with the local path. An empty or null id list
     * only hides the dialog, and an error shows its message as a toast.
     */
    private void uploadSignaturePic( final String path) {
        showProgressDialog();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<String> imgPathList = new ArrayList<>();
                imgPathList.add(path);
                ImgUploadUtil.uploadImg(CampusReleaseDetailActivity.this, imgPathList, new NewUploadImgListener() {
                    @Override
                    public void uploadImgSuccessListener(List<Integer> ids, List<String> urls) {
                        hideProgressDialog();
                        if(ids==null || ids.size() == 0) {
                            return;
                        }
                        int uploadId = ids.get(0);
                        //上传成功之后，通知后台签名的人员和签名的时间
                        confirmRequest2(uploadId,path);
                    }

                    @Override
                    public void uploadImgErrorListener(String errorMsg) {
                        ToastUtils.showShortToast(errorMsg);
                        hideProgressDialog();
                    }
                }, new UploadImgListener() {
                    @Override
                    public void uploadImgSuccessListener(List<Integer> fileIds) {

                    }

                    @Override
                    public void uploadImgErrorListener(String errorMsg) {

                    }
                }, 314);
            }
        }, 200);
    }
    /**
     * Hands the loaded bean and the "columnlist" extra received by this screen to
     * CampusReleaseAddActivity; the result comes back under EDIT_REQUESTCODE.
     */
    public void startEditActivity(){
        Intent intent = new Intent();
        intent.putExtra("publish_content",mDetailData);
        intent.putParcelableArrayListExtra("columnlist", getIntent().getParcelableArrayListExtra("columnlist"));
        intent.setClass(this,CampusReleaseAddActivity.class);
        startActivityForResult(intent,EDIT_REQUESTCODE);
    }
    
    /**
     * Content id taken from the "publish_id" extra, 0 when it is absent.
     */
    private int publishId;
    private int mUserId;
    private boolean mTeacherAuthor = false;// 是否为教师身份进来
    private TextView linkContentTv;
    private RelativeLayout richTextRl;
    private ScrollView scrollView;
    private EditPicAdapter mFileAdapter;
    /**
     * The school id comes from the student bean for the parent role and from authenobjData
     * otherwise. The callback drops a String result and a null result; any other object is cast to
     * PublishContentBean and fed to setData.
     */
    private void getPublishingDetail() {
        String schoolId;
        if (GlobalMessageData.instance().getUserType()) {
            schoolId = "" + GlobalMessageData.instance().getStudentBean().sid;
        } else {
            schoolId = "" + InfoReleaseApplication.authenobjData.sid;
        }
        CampusReleaseViewModel.getPublishContentDetail(this, String.valueOf(publishId), schoolId, mTeacherAuthor ? 0 : 1, new CommonCallBack() {
            public void callback(Object obj) {
                if(obj instanceof String){
                    return;
                }
                if (obj != null) {
                    mDetailData = (PublishContentBean) obj;
                    setData();
                }
            }
        });
    }
    /** 设置数据 */
    private void setData() {
        // Status 0 puts the viewer in reviewer mode. For other statuses the like flag is cleared
        // only for rejected content (status 2).
        if (mDetailData.status == 0) {
            mCheckAuthor = true;// 是审核人
        } else {
            mCheckAuthor = false;// 不是审核人
            if (mDetailData.status == 2 || mDetailData.status == 0) {// 审核不通过和审核中
                mGivelikeable = false;// 是否可赞和阅读
            } else {
                if (mTeacherAuthor && mDetailData.type == 1) {
                    mGivelikeable = true;
                } else {
                        mGivelikeable = true;
                }
            }
        }
        // 发布人才具备编辑和删除功能
        if (mTeacherAuthor && mDetailData.userId == mUserId) {
            if (mDetailData.status == 2) {// 审核不通过
                mEditable = true;
                mDeleteable = true;
            } else if (mDetailData.status == 1) {// 已审核的
                mEditable = false;
                mDeleteable = true;
            }else if(mDetailData.status == 0){//审核中
                mEditable = true;
                mDeleteable = true;
            }
        }

        // setView must run before initData, because initData's reviewer check may hide the review
        // area that setView has just shown.
        setView();
        initData();
    }

    private void setView() {
        // The attached text is filled in unless it is null or the literal text "null".
        if(mDetailData != null && mDetailData.reback != null && !mDetailData.reback.equals("null")) {
            singleReceiptEdit.setText(mDetailData.reback);//附加文字
        }
        if (mCheckAuthor) {// 审核人只显示审核结果
            notifyClassRl.setVisibility(View.GONE);
            mGivelikeView.setVisibility(View.GONE);
            mCheckView.setVisibility(View.VISIBLE);
            confirmRl.setVisibility(View.GONE);
        } else {
            mCheckView.setVisibility(View.GONE);
            if (!mGivelikeable) {
                mGivelikeView.setVisibility(View.GONE);
            }
            //显示班级
            notifyClassRl.setVisibility(View.GONE);
            // The three publisher branches differ only in which menu item they hide: none when
            // both rights are held, delete when only editing is allowed, modify when only deleting
            // is allowed.
            if (mEditable && mDeleteable){
                if (mDetailData.status != 2){
                    notifyClassRl.setVisibility(View.VISIBLE);
                }else {
                    if (mDetailData.checkremark != null && !mDetailData.checkremark.isEmpty()){
                        check_remark.setVisibility(View.VISIBLE);
                        check_remark.setText("审核不通过原因: " + mDetailData.checkremark);
                    }
                }
            }else if (mEditable){
                deleteMeun.setVisibility(View.GONE);
                if (mDetailData.status != 2){
                    notifyClassRl.setVisibility(View.VISIBLE);
                }else {
                    if (mDetailData.checkremark != null && !mDetailData.checkremark.isEmpty()){
                        check_remark.setVisibility(View.VISIBLE);
                        check_remark.setText("审核不通过原因: " + mDetailData.checkremark);
                    }
                }
            }else if (mDeleteable){
                modifyMeun.setVisibility(View.GONE);
                if (mDetailData.status != 2){
                    notifyClassRl.setVisibility(View.VISIBLE);
                }else {
                    if (mDetailData.checkremark != null && !mDetailData.checkremark.isEmpty()){
                        check_remark.setVisibility(View.VISIBLE);
                        check_remark.setText("审核不通过原因: " + mDetailData.checkremark);
                    }
                }
            }else{
                deleteMeun.setVisibility(View.GONE);
                modifyMeun.setVisibility(View.GONE);
                notifyClassRl.setVisibility(View.GONE);
                //阅读动作
                if((GlobalMessageData.instance().getUserType() && mDetailData.parentConfirm == 0 || !GlobalMessageData.instance().getUserType() && mDetailData.teacherConfirm == 0) && mDetailData.isread == 0){
                    mDetailData.isread = 1;
                    mDetailData.isreadnum++;
                    confirmRequest(0,0);
                    //记录我已读这所有文本and图片
                }
            }
            // Content still under review (status 0) never shows the class list, not even to its
            // publisher.
            if (mDetailData.status == 0){
                notifyClassRl.setVisibility(View.GONE);
            }
            //签名和知晓控件设置
            if(mEditable || mDeleteable){
                confirmRl.setVisibility(View.GONE);
                setTitleNextImageBtnClickListener(R.drawable.icon_title_meun, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mDetailData.status == 2 ){//拒绝
                            meunView.findViewById(R.id.meun_unread_item).setVisibility(View.GONE);
                        }else if (mDetailData.status == 0){
                            meunView.findViewById(R.id.meun_unread_item).setVisibility(View.GONE);
                        }
                        showPopupMenu(meunView, v);
                    }
                });
            }else {
                if (GlobalMessageData.instance().getUserType()) {
                    // An isconfirm value of 1 is treated as already done. With a signature
                    // requirement (2), the stored signature image is shown when there is one, and
                    // signRl becomes INVISIBLE so it keeps its space; otherwise the empty sign
                    // area shows. The button stays clickable so the parent can sign again.
                    if (mDetailData.isconfirm == 1) {
                        confirmRl.setVisibility(View.VISIBLE);
                        if (mDetailData.parentConfirm == 2) {
                            if (mDetailData.confirmpic != null && !mDetailData.confirmpic.isEmpty()) {
                                // 显示签名图片
                                ImageUtils.loadRoundImage(this, SizeUtils.dp2px(0), mDetailData.confirmpic, 0, singleReceiptImg);
                                singleReceiptImg.setVisibility(View.VISIBLE);
                                signRl.setVisibility(View.INVISIBLE);
                            } else {
                                singleReceiptImg.setVisibility(View.GONE);
                                signRl.setVisibility(View.VISIBLE);
                            }
                            //已签名
                            commotBtn.setText("已签名(点击可重签)");
                            commotBtn.setBackgroundResource(R.drawable.blue_btn_20_bg);
                            commotBtn.setClickable(true);
                        }else if(mDetailData.parentConfirm == 1){//知晓
                            signRl.setVisibility(View.GONE);
                            commotBtn.setText("已提交");
                            commotBtn.setBackgroundResource(R.drawable.blue2_btn_20_bg);
                            commotBtn.setClickable(false);
                        }
                    }else {
                        // Not yet confirmed: requirement 1 offers the acknowledge button,
                        // requirement 2 shows the class and student name with a sign prompt, and
                        // any other value hides the confirmation area.
                        if (mDetailData.parentConfirm == 1) {//知晓
                            confirmRl.setVisibility(View.VISIBLE);
                            //知晓
                            commotBtn.setBackgroundResource(R.drawable.blue_btn_20_bg);
                            commotBtn.setClickable(true);
                            commotBtn.setText("已知晓");
                            signRl.setVisibility(View.GONE);
                        }else if(mDetailData.parentConfirm == 2){//签名
                            StudentBean bean = GlobalMessageData.instance().getStudentBean();
                            calssStudentName.setText("　　"+bean.getClassName()+" "+bean.empName);
                            calssStudentName.setVisibility(View.VISIBLE);
                            confirmRl.setVisibility(View.VISIBLE);
                            // 签名专用
                            commotBtn.setBackgroundResource(R.drawable.blue_btn_20_bg);
                            commotBtn.setClickable(true);
                            commotBtn.setText("点击此处签名");
                            signRl.setVisibility(View.VISIBLE);
                            sign_text.setText("　　签名:");
                        }else{
                            confirmRl.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Teacher viewers follow the same rules as parents, using teacherConfirm and
                    // without the class and student name line; a tap on signIv is turned off.
                    if (mDetailData.isconfirm == 1) {
                        confirmRl.setVisibility(View.VISIBLE);
                        signIv.setClickable(false);// 屏蔽重新签名点击事件
                        if (mDetailData.teacherConfirm == 2) {
                            // 已签名
                            commotBtn.setText("已签名(点击可重签)");
                            commotBtn.setBackgroundResource(R.drawable.blue_btn_20_bg);
                            commotBtn.setClickable(true);
                            if (mDetailData.confirmpic != null && !mDetailData.confirmpic.isEmpty()) {
                                // 显示签名图片
                                ImageUtils.loadRoundImage(this, SizeUtils.dp2px(0), mDetailData.confirmpic, 0, singleReceiptImg);
                                singleReceiptImg.setVisibility(View.VISIBLE);
                                signRl.setVisibility(View.INVISIBLE);
                            }else {
                                singleReceiptImg.setVisibility(View.GONE);
                                signRl.setVisibility(View.VISIBLE);
                            }
                        }else if(mDetailData.teacherConfirm == 1 ){
                                    signRl.setVisibility(View.GONE);
                                    commotBtn.setText("已提交");
                                    commotBtn.setBackgroundResource(R.drawable.blue2_btn_20_bg);
                                    commotBtn.setClickable(false);
                        }
                    }else{
                        if (mDetailData.teacherConfirm == 1) {
                            //知晓
                            confirmRl.setVisibility(View.VISIBLE);
                            commotBtn.setBackgroundResource(R.drawable.blue_btn_20_bg);
                            commotBtn.setClickable(true);
                            commotBtn.setText("已知晓");
                            signRl.setVisibility(View.GONE);
                        }else if(mDetailData.teacherConfirm == 2){
                            //需要签名的
                            confirmRl.setVisibility(View.VISIBLE);
                            // 签名专用
                            commotBtn.setBackgroundResource(R.drawable.blue_btn_20_bg);
                            commotBtn.setClickable(true);
                            commotBtn.setText("点击此处签名");
                            signRl.setVisibility(View.VISIBLE);
                        }else{
                            confirmRl.setVisibility(View.GONE);
                        }
                    }

                }

            }
            m_chlv = (HorizontalListView) findViewById(R.id.notify_detail_classname_hlv1);
            setTouchUnDealView(m_chlv);
            studentUnreadView = (TextView) findViewById(R.id.student_name_unread);
            // Unread count for publishers is totalreachnum minus isreadnum, floored at 0; for
            // example 30 reached and 32 read shows 0 instead of -2.
            CampusReleaseClassAdapter adapter = new CampusReleaseClassAdapter(this, mDetailData.classBeans);
            if (mEditable || mDeleteable){
                int unreadpeople = mDetailData.totalreachnum-mDetailData.isreadnum;
                if (unreadpeople<0){
                    unreadpeople = 0;
                }
                unreadTv.setText(unreadpeople + "人未读");
            }
            // The first class is shown at start, and tapping a class in the horizontal list
            // replaces both titles and both name grids; classBeans must not be null here, since
            // its size is read.
            if (mDetailData.classBeans.size()>0){
                unread_title.setText(mDetailData.classBeans.get(0).className+" 未读" + mDetailData.classBeans.get(0).unReadStudentLists.size()+"人:");
                read_title.setText(mDetailData.classBeans.get(0).className+" 已读" + mDetailData.classBeans.get(0).readStudentLists.size()+"人:");
                setUnreadView(mDetailData.classBeans.get(0).unReadStudentLists);
                setReadView(mDetailData.classBeans.get(0).readStudentLists);
            }
            adapter.setOnItemListener(new CampusReleaseClassAdapter.OnItemListener() {
                @Override
                public void onItemClick(int position) {
                    unread_title.setText(mDetailData.classBeans.get(position).className + " 未读" + mDetailData.classBeans.get(position).unReadStudentLists.size()+"人:");
                    read_title.setText(mDetailData.classBeans.get(position).className+" 已读" + mDetailData.classBeans.get(position).readStudentLists.size()+"人:");
                    setUnreadView(mDetailData.classBeans.get(position).unReadStudentLists);
                    setReadView(mDetailData.classBeans.get(position).readStudentLists);
                }
            });
            m_chlv.setAdapter(adapter);
        }
    }

    private void initData() {
        // The reviewer check runs only for the non-parent role; it returns early unless setData
        // chose reviewer mode.
        if (!GlobalMessageData.instance().getUserType()) {
            //根据审核用户id和当前用户id比较，若相等显示审核区域
            getNewSchoolAuditTeacherUrl();
        }
        if (mDetailData != null) {
            LogHelper.d("mDetailData.linkurl:" + mDetailData.linkurl);
            // 加载详情内容
            boolean isNullContent = true;
            // Four cases. A usable content file with a usable link loads the file and shows the
            // link text. A content file alone loads it without the link text. When both are null
            // or "null", the web area is hidden. Otherwise the link itself is loaded, and that is
            // the only case where move gestures are held back from the web view.
            if (mDetailData.contentfileurl != null && !mDetailData.contentfileurl.isEmpty() && !mDetailData.contentfileurl.equals("null") && mDetailData.linkurl != null && !mDetailData.linkurl.isEmpty() && !mDetailData.linkurl.equals("null")){
                mWebView.loadUrl(mDetailData.contentfileurl);
                richTextRl.setVisibility(View.VISIBLE);
                linkContentTv.setText(mDetailData.linkurl);
                isWebViewTouch = false;
                isNullContent = false;
            }else if(mDetailData.contentfileurl != null && !mDetailData.contentfileurl.isEmpty() && !mDetailData.contentfileurl.equals("null")){
                mWebView.loadUrl(mDetailData.contentfileurl);
                richTextRl.setVisibility(View.GONE);
                isWebViewTouch = false;
                isNullContent = false;
            }else if((mDetailData.contentfileurl == null || mDetailData.contentfileurl.equals("null")) && (mDetailData.linkurl == null || mDetailData.linkurl.equals("null"))){
                richTextRl.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                mWebRl.setVisibility(View.GONE);
                isWebViewTouch = false;
            }else{
                isWebViewTouch = true;
                mWebView.loadUrl(mDetailData.linkurl);
                richTextRl.setVisibility(View.GONE);
                isNullContent = false;
            }
            //加载补充文件
            mPicLists.clear();
            // Attachments are copied into the shared list and the grid is refreshed. With none,
            // the file area is hidden, and "no content" is shown only when no web content was
            // loaded either.
            if(mDetailData.extraResList != null && mDetailData.extraResList.size() >0) {
                for(int i = 0; i < mDetailData.extraResList.size(); i++) {
                    mPicLists.add(mDetailData.extraResList.get(i));
                }
                mFileAdapter.notifyDataSetChanged();
            }else{
                extraFileRl.setVisibility(View.GONE);
                if(isNullContent){
                    reportToast("无内容！");
                }
            }
        }
        // Counts and the like icon are refreshed last, after mDetailData has been applied to the
        // other views.
        this.initGivelikeView();
    }

    /** 显示点赞和阅读信息 */
    private void initGivelikeView() {
        // With no reachable readers (totalreachnum 0 or below), the like, read and unread counts
        // are all hidden. Publishers see the read count, a like count such as "，5人点赞" and the
        // unread line but not the like button; other viewers keep the like button and lose the
        // read count.
        if (mDetailData != null) {
            mGivelikeTv.setText(String.valueOf(mDetailData.praisenum));
            mReadNumTv.setText(String.valueOf(mDetailData.isreadnum)+"人阅读");
            if (mDetailData.totalreachnum <= 0) {// 无人可阅读
                mGivelikeTv.setVisibility(View.GONE);
                mReadNumTv.setVisibility(View.GONE);
                unreadTv.setVisibility(View.GONE);
            } else {
                if(mEditable || mDeleteable){
                    likeNumTv.setText("，" + String.valueOf(mDetailData.praisenum) + "人点赞");
                    likeNumTv.setVisibility(View.VISIBLE);
                    unreadTv.setVisibility(View.VISIBLE);
                    mGivelikeTv.setVisibility(View.GONE);
                }else {
                    mReadNumTv.setVisibility(View.GONE);
                }
            }
        }
        // The icon reflects ispraise: the liked drawable for 1 and the unliked one for any other
        // value, including when the detail has not loaded.
        if (mDetailData != null && mDetailData.ispraise == 1) {
            //已赞
            mGivelikeTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.publishcontent_givelike), null,null,null);
        } else {
            mGivelikeTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.publishcontent_ungivelike), null,null,null);
        }
    }

    /** 点赞发布内容 */
    private void giveLikePublishContent() {
        // A like is sent only while ispraise is not 1, so when called from here likeRequest takes
        // its increment path; liking is one-way on this screen.
        if (mDetailData != null) {
            if (mDetailData.ispraise == 1) {// 已点赞
                return;
            }
            likeRequest(1, 0);
        }
    }

    /** 审核内容 */
    private void checkContent(boolean flag, String failReason) {
        // Approval is sent as "1" and rejection as "0" along with the reason; when the callback
        // runs, the screen returns refresh true and closes.
        String status = flag ? "1" : "0";
        CampusReleaseViewModel.checkNewSchoolPublishContent(this, String.valueOf(mDetailData.id), status, failReason, new CommonCallBack() {
        	public void callback(Object obj) {
        		Intent intent = new Intent();
                intent.putExtra("refresh", true);
                setResult(RESULT_OK, intent);
                finish();
        	}
		});
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the three views registered in onCreate;
        // other views are ignored.
        if (v == mAuditNotBtn) {// 审核不通过
            // 输入审核失败原因
            showEditDialog();
        } else if (v == mAuditBtn) {// 审核通过
            checkContent(true, null);
        } else if (v == mGivelikeTv) {// 点赞
            giveLikePublishContent();
        }
    }

    /**
     * The text entered in the dialog becomes the rejection reason passed to checkContent.
     */
    private void showEditDialog() {
        CommonEditDialog dialog = new CommonEditDialog(this, true);
        dialog.setOnBtnClickListener(new CommonEditDialog.OnBtnClickListener() {
			
			@Override
			public void onBtnClick(String failReason) {
				checkContent(false, failReason);
			}
		});
        dialog.show();
    }


    /**
     * The popup drops down below the tapped title button. Listeners are re-attached on each call
     * through the given view, and the local deleteMeun and modifyMeun hide the fields of the same
     * name inside this method. Modify starts editing before dismissing; delete dismisses and then
     * asks for confirmation; share only dismisses.
     */
    private void showPopupMenu(View view, View v) {
        meunWindow.showAsDropDown(v);
        View unreadMeun = view.findViewById(R.id.meun_unread_item);
        unreadMeun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unreadRemindRequest();
                meunWindow.dismiss();
            }
        });
        View deleteMeun = view.findViewById(R.id.meun_delete_item);
        deleteMeun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	meunWindow.dismiss();
            	showDeleteDialog();
            }
        });
        View modifyMeun = view.findViewById(R.id.meun_modify_item);
        modifyMeun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	startEditActivity();
            	meunWindow.dismiss();
            }
        });
        View shareMeun = view.findViewById(R.id.meun_share_item);
        shareMeun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                meunWindow.dismiss();
            }
        });

    }

    /**
     * Each student name goes into a map under the key "text", which SimpleAdapter binds to name_tv
     * in each cell; an empty list leaves an empty grid.
     */
    private void setUnreadView(final List<TeacherNotifyStudentBean> temStudent){
        ArrayList<HashMap<String, Object>> meumList =new ArrayList<HashMap<String, Object>>();
        for(int i = 0; i < temStudent.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", temStudent.get(i).studentName);
            meumList.add(map);
        }
        SimpleAdapter simpleAdapter =new SimpleAdapter(this,meumList, R.layout.student_name_gv_item,new String[]{"text"},new int[]{R.id.name_tv});
        unread_gv.setAdapter(simpleAdapter);
    }
    /**
     * Same mapping as setUnreadView, using the second item layout and grid.
     */
    private void setReadView(final List<TeacherNotifyStudentBean> temStudent){
        ArrayList<HashMap<String, Object>> meumList =new ArrayList<HashMap<String, Object>>();
        for(int i = 0; i < temStudent.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("text", temStudent.get(i).studentName);
            meumList.add(map);
        }
        SimpleAdapter simpleAdapter =new SimpleAdapter(this,meumList, R.layout.student_name_gv_item_2,new String[]{"text"},new int[]{R.id.name_tv_2});
        unread_gv_2.setAdapter(simpleAdapter);
        // The scroll is posted so it runs after the new grid content has been laid out; called
        // directly, it would scroll over the old height.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // 将滚动条滚动到最底部（注意最后一个参数）
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    /**打开文件*/
    private void openFile(int position) {
        // A non-zero fileId marks a remote file, which is downloaded before opening unless it is
        // an image. A zero id marks a local path, opened straight away. Images in either case go
        // to the preview screen.
        ImageResBean bean = mPicLists.get(position);
        if (bean.fileId != 0){//判断id是否为0，不为0联网下载再浏览，否则直接浏览
            if (bean.type.equals("image")){
                //显示大图
                startPreviewActivity(position);
            }else {
                //联网下载再浏览
                downloadFile(bean, position);
            }
        }else{
            if (bean.type.equals("image")){
                //显示大图
                startPreviewActivity(position);
            }else {
                //浏览本地文件
                File file = new File(mPicLists.get(position).content);
                Log.e("run",file.getAbsolutePath());
                // The file is opened through a file Uri with the attachment's fileType as MIME
                // type; when no app can handle it, a toast appears instead of a crash.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), bean.fileType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShortToast("无法打开此类型文件");
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * 触发图片预览
     */
    public void startPreviewActivity(int position) {
        // Collects the contents of all image attachments, skipping the "add_pic" placeholder, and
        // opens the viewer at the tapped image's index. For example, attachments [document, image
        // A, image B] and a tap on position 2 give the list [A, B] and position 1. indexOf returns
        // -1 if the tapped content is absent and the first match if it occurs twice.
        ArrayList<String> picArrayList = new ArrayList<>();
        String bigUrl = mPicLists.get(position).content;
        for (int i = 0; i < mPicLists.size(); i++) {
            if (mPicLists.get(i).type.equals("image")) {
                //添加
                String content = mPicLists.get(i).content;
                if(content == null || !content.equals("add_pic")){
                    picArrayList.add(mPicLists.get(i).content);
                }
            }
        }
        Intent mIntent = new Intent(this, EvtatorPicPreviewActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("position", picArrayList.indexOf(bigUrl));
        mBundle.putStringArrayList("images", picArrayList);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    /**
     * 下载文件
     */
    private void downloadFile(ImageResBean bean, final int position) {
        final String fileUrl = bean.content;
        // Only URLs starting with "http" are downloaded; anything else only shows an error toast.
        if (!fileUrl.startsWith("http")) {
            ToastUtils.showShortToast("文件地址异常");
            return;
        }
        final DownloadCircleProgressDialog dialog = new DownloadCircleProgressDialog(this);
        dialog.show();
        final SharedPreferences sharedPreferences = getSharedPreferences("privacy", MODE_PRIVATE);
        // The local name is firstId_fileId_baseName; with firstId still 0, fileId 57 and name
        // "docs/a.pdf" it is "0_57_a.pdf". After a failure, firstId is replaced by the current
        // time, so the next attempt writes to a new name.
        final String fileName = sharedPreferences.getLong("firstId",0)+"_"+bean.fileId+"_"+baseName(bean.name);
        DownloadUtil.get().download(fileUrl, DownloadUtil.getNotifyDir().getAbsolutePath(), fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                LogHelper.d(bean.fileType);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), bean.fileType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShortToast("无法打开此类型文件");
                    e.printStackTrace();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onDownloading(int progress) {
                LogHelper.d("Downloading::" + progress);
                if (dialog != null) {
                    dialog.SetCurrent(progress);
                }
            }

            @Override
            public void onDownloadFailed(Exception e) {
                sharedPreferences.edit().putLong("firstId",new Date().getTime()).apply();
                File fileToDelete = new File(DownloadUtil.getNotifyDir().getAbsolutePath()+"/"+fileName);
                if (fileToDelete.exists()){
                    fileToDelete.delete();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.showShortToast("下载文件失败！");
                LogHelper.e("Exception::" + e.getMessage());
            }
        });
    }

    /**取文件名的最后一段，去掉目录部分*/
    private static String baseName(String name) {
        // Returns the last path segment, e.g. "a/b/c.pdf" gives "c.pdf"; null stays null, so the
        // file name then ends in "null".
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**提交知晓和签名请求*/
    private void confirmRequest(int confirmType, int imageId) {
        // The parent role sends the student's sid and the other role authenobjData's sid, plus the
        // global user id. In this screen type 0 marks a read and type 3 an acknowledgement.
        String mUserId;
        if (GlobalMessageData.instance().getUserType()) {
            mUserId = "" + GlobalMessageData.instance().getStudentBean().sid;
        } else {
            mUserId = "" + InfoReleaseApplication.authenobjData.sid;
        }
        CampusReleaseViewModel.ReadAndConfirmContent(this, String.valueOf(mDetailData.id), mUserId,confirmType, GlobalMessageData.instance().getUserid(), imageId, new CommonCallBack() {
            public void callback(Object obj) {
                // Types 3 and 4 lock the button as submitted. isConfirm is set for every type,
                // including the automatic read of type 0, so the caller is told to refresh after a
                // plain read as well.
                if (confirmType == 3 || confirmType == 4) {//知晓或者签名
                    //隐藏修改提交时间和签名图(不让点击)
                    signIv.setClickable(false);
                    commotBtn.setText("已提交");
                    commotBtn.setBackgroundResource(R.drawable.blue2_btn_20_bg);
                    commotBtn.setClickable(false);
                }
                isConfirm = true;
            }
        });
    }
    /**提交重签名请求*/
    private void confirmRequest2(int imageId,final String path) {
        // Always sends type 4 with the uploaded image id. The callback shows the local signature
        // file and sets isconfirm to 1, which turns on the re-sign prompt on the receipt image,
        // and leaves the button clickable for signing again.
        String mUserId;
        if (GlobalMessageData.instance().getUserType()) {
            mUserId = "" + GlobalMessageData.instance().getStudentBean().sid;
        } else {
            mUserId = "" + InfoReleaseApplication.authenobjData.sid;
        }
        CampusReleaseViewModel.ReadAndConfirmContent(this, String.valueOf(mDetailData.id), mUserId,4, GlobalMessageData.instance().getUserid(), imageId, new CommonCallBack() {
            public void callback(Object obj) {
                ImageUtils.loadRoundImage(CampusReleaseDetailActivity.this, SizeUtils.dp2px(0), path, 0, singleReceiptImg);
                mDetailData.isconfirm = 1;
                singleReceiptImg.setVisibility(View.VISIBLE);
                signRl.setVisibility(View.INVISIBLE);

                //已签名
                commotBtn.setText("已签名(点击可重签)");
                commotBtn.setBackgroundResource(R.drawable.blue_btn_20_bg);
                commotBtn.setClickable(true);
                isConfirm = true;
            }
        });
    }

    /**提交点赞请求*/
    private void likeRequest(int confirmType, int imageId) {
        // Sends the given type (1 from giveLikePublishContent) with the same user ids as
        // confirmRequest.
        String mUserId;
        if (GlobalMessageData.instance().getUserType()) {
            mUserId = "" + GlobalMessageData.instance().getStudentBean().sid;
        } else {
            mUserId = "" + InfoReleaseApplication.authenobjData.sid;
        }
        //点赞
        CampusReleaseViewModel.ReadAndConfirmContent(this, String.valueOf(mDetailData.id), mUserId,confirmType, GlobalMessageData.instance().getUserid(), imageId, new CommonCallBack() {
            public void callback(Object obj) {
                // The like state changes only when the callback receives null; a non-null result
                // leaves it as it is. Otherwise it toggles, and a decrement is floored at 0, so a
                // count of 0 stays 0.
                if(obj!=null){
                }else {
                    if (mDetailData.ispraise == 1) {
                        //已赞
                        mDetailData.praisenum -= 1;
                        if (mDetailData.praisenum < 0) {
                            mDetailData.praisenum = 0;
                        }
                        mDetailData.ispraise = 0;
                    }else{
                        //未赞
                        mDetailData.praisenum += 1;
                        mDetailData.ispraise = 1;
                    }
                    initGivelikeView();
                    isPraise = true;
                }
            }
        });
    }
    /**提醒未读人员*/
    private void unreadRemindRequest() {
        // Asks for a reminder to the unread readers of this content; nothing on screen changes
        // afterwards.
        CampusReleaseViewModel.unreadRemindContent(this, String.valueOf(mDetailData.id), new CommonCallBack() {
            public void callback(Object obj) {
                // 通知未读人员
            }
        });
    }

    /** 判断审核用户id和当前用户id比较，若相等显示审核区域 */
    private void getNewSchoolAuditTeacherUrl() {
        // Runs only in reviewer mode with loaded data. The review area is hidden only when the
        // reviewer list is non-empty and does not contain the current user; a null or empty list
        // leaves it visible.
        if (!mCheckAuthor || mDetailData == null){
            return;
        }
        boolean needShow = false;
        if (mDetailData.checkuserlist != null){
            for (int j = 0; j < mDetailData.checkuserlist.size(); j++) {
                if (mDetailData.checkuserlist.get(j).userId == GlobalMessageData.instance().getUserid()) {
                    needShow = true;
                    break;
                }
            }

        }
        if(mDetailData.checkuserlist != null && mDetailData.checkuserlist.size() > 0 && !needShow){
            //当前不是审核用户
            mCheckView.setVisibility(View.GONE);
        }
        // A publisher viewing their own pending content also gets the title menu, always without
        // the unread-reminder item, since reminders apply only to published content.
        if(mDetailData.userId == GlobalMessageData.instance().getUserid()){
            //当前用户为发布人
            setTitleNextImageBtnClickListener(R.drawable.icon_title_meun, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    meunView.findViewById(R.id.meun_unread_item).setVisibility(View.GONE);
                    showPopupMenu(meunView, v);
                }
            });

        }
    }



    /**
     * isPraise, isConfirm and mNeedRefresh start false, are set by the like, confirm and edit
     * paths, and are reported to the caller under is_Praise, is_Confirm and refresh.
     */
    private boolean isPraise;
    private boolean isConfirm;
    private boolean mNeedRefresh;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (mDetailData != null) {
            intent.putExtra("publish_id", mDetailData.id);
        }
        intent.putExtra("is_Praise", isPraise);
        intent.putExtra("is_Confirm", isConfirm);
        intent.putExtra("refresh", mNeedRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * gridview的列表适配器
     */
    class GvAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<String> adapterDatas = new ArrayList<String>();

        public GvAdapter(List<String> datas) {
            this.adapterDatas = datas;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return adapterDatas != null ? adapterDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return adapterDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell is inflated only when no recycled view is offered; a recycled view keeps
            // its holder, and only the text is rebound.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_name_gv_item, parent, false);
                viewHolder.name_text = (TextView) convertView.findViewById(R.id.name_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name_text.setText(adapterDatas.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView name_text;

        }
    }
}
