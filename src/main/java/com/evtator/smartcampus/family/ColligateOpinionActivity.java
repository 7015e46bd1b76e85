/*
 * Shows a student's comprehensive evaluation page in a WebView and adds title-bar actions for
 * sharing it, saving a long screenshot, opening the student's honor page, and toggling whether the
 * student's parent may audit class honors. onCreate reads the student, an optional page URL and
 * the audit flags from the launching Intent, wires up the buttons and loads the page. Back
 * handling steps through the web history before leaving the screen. When an audit toggle has
 * succeeded, isUpdate makes both exit paths return RESULT_OK with the new is_parents_audit value.
 * Sharing goes straight out on the first page, but after navigation it first goes through a small
 * popup.
 */
package com.evtator.smartcampus.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.evaluation.StudentHonorActivity;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ColligateOpinionActivity extends CustomTitleActivity {
    private WebView webView;
    /**
     * Set from the launch Intent. Together with isParentIssueAudit and a non-null student, it
     * decides whether the audit toggle icon is shown.
     */
    private boolean is_teacher_audit;
    private StudentBean studentBean;
    private boolean isParentIssueAudit;
    private ImageView image_3;
    /**
     * Becomes true only after a successful audit change. Both back paths read it to decide whether
     * to return RESULT_OK with the updated flag.
     */
    private boolean isUpdate = false;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any WebView is created so that viewShot can draw the whole document and
        // not just its visible part; the call exists from API 21 on.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_colligate_opinion);
        studentBean = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
        String remakrUrl = getIntent().getStringExtra(MessageUtil.REMARK_URL);
        is_teacher_audit = getIntent().getBooleanExtra("is_teacher_audit", false);
        String title = MenuType.MENU_COLLIGATE_OPINION_TITLE;
        // Titles longer than six characters are cut to their first six plus "..", so an
        // eight-character title shows six characters and two dots.
        if (MenuType.MENU_COLLIGATE_OPINION_TITLE != null && MenuType.MENU_COLLIGATE_OPINION_TITLE.length() > 6){
            title = MenuType.MENU_COLLIGATE_OPINION_TITLE.substring(0,6)+"..";
        }
        initTitleBar(title);
        isParentIssueAudit = getIntent().getBooleanExtra("isParentIssueAudit",false);
        // The title back button steps back through web history first. Only on the first page does
        // it set the result (when isUpdate is true) and finish, matching onBackPressed.
        setTitleBackBtnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (isUpdate){
                    Intent intent = new Intent();
                    intent.putExtra("is_parents_audit",studentBean.isParentsAudit);
                    setResult(RESULT_OK,intent);
                }
                finish();
            }
        });
        View nextView = LayoutInflater.from(this).inflate(R.layout.honor_title_next_btn,null);
        ImageView iv1 = (ImageView)nextView.findViewById(R.id.image_1);
        ImageView iv2 = (ImageView)nextView.findViewById(R.id.image_2);
        image_3 = nextView.findViewById(R.id.image_3);
        iv1.setBackgroundResource(R.drawable.ic_share);
        iv2.setBackgroundResource(R.drawable.ic_honor_btn);
        iv2.setVisibility(View.VISIBLE);
        // The third icon appears only for a teacher audit with parent issue audit enabled and a
        // known student, and its icon reflects the current grant state.
        if (is_teacher_audit && isParentIssueAudit && studentBean != null){
            image_3.setVisibility(View.VISIBLE);
            if (studentBean.isParentsAudit){//已授权
                image_3.setBackgroundResource(R.drawable.ic_honore_audit);
            }else {
                image_3.setBackgroundResource(R.drawable.ic_honore_un_audit);
            }
        }
        iv1.setOnClickListener(this::onShareButtonClick);
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a student there is no id to pass, so the click is ignored.
                if (studentBean == null) return;
                Intent intent = new Intent(ColligateOpinionActivity.this,StudentHonorActivity.class);
                intent.putExtra(MyBundleName.STUDENT_ID,studentBean.sid);
                intent.putExtra(MyBundleName.STUDENT_NAME,studentBean.empName);
                intent.putExtra("user_type","teacher");
                intent.putExtra("is_teacher_audit",is_teacher_audit);
                startActivity(intent);
            }
        });
        image_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmPopup();
            }
        });
        setTitleNextImageRlLayout(nextView);
        // Both popups are built once here and reused. The second one is 120 dp wide and closes
        // when touched outside.
        shareView = getLayoutInflater().inflate(R.layout.pop_share_menu,null);
        mShareWindow = new PopupWindow(shareView,
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        sharePopView = getLayoutInflater().inflate(R.layout.pop_share_evaluation_menu,null);
        mSharePopupWindow = new PopupWindow(sharePopView, SizeUtils.dp2px(120),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mSharePopupWindow.setOutsideTouchable(true);
        // webView must be assigned before any back press or share click, because those handlers
        // dereference it.
        webView = findViewById(R.id.webView1);
        ProgressBar pb = (ProgressBar)findViewById(R.id.progressBarLoading);
        pb.setMax(100);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSavePassword(false);
        // An explicit remark URL takes precedence; otherwise the page URL is built from the
        // student id. With no student nothing loads and only a toast is shown.
        if (studentBean != null){
            if (remakrUrl != null) webView.loadUrl(remakrUrl);
            else webView.loadUrl(SmartCampusUrlUtils.getStudentOpinionWebUrl(String.valueOf(studentBean.sid)));
        }else {
            Toast.makeText(ColligateOpinionActivity.this,"获取学生信息失败",1500).show();
        }
        // Returning false keeps links inside this WebView. This builds the history that the back
        // handlers and onShareButtonClick check through canGoBack.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 由当前webview自行加载url
                return false;
            }

        });

    }

    /**
     * Builds the question from the current grant state: if access is granted it asks to revoke,
     * and if not it asks to grant. Only "是" triggers mandateAudit, while "否" does nothing. It is
     * reached only through image_3, which is shown only for a non-null student.
     */
    private void showConfirmPopup(){
        String title = "";
        if (studentBean.isParentsAudit){
            title = "是否撤销"+studentBean.empName+"家长对本班学生【个人荣誉】审核权限的授予？";
        }else {
            title = "是否将本班的学生【个人荣誉】审核权限授予" + studentBean.empName + "家长？";
        }
        CommonSimpleDialog simpleDialog = new CommonSimpleDialog(this,title,
                "否", "是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确认
                mandateAudit(studentBean.isParentsAudit,studentBean.sid,studentBean.groupId+"");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
            }
        },3);
        simpleDialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also walks the web history first, then falls through to the
        // default handling, which reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    PopupWindow mShareWindow;
    View shareView;
    /**
     * On the first page, with no history, the current URL is shared directly. After navigating, a
     * dropdown offers either sharing or saving a screenshot.
     */
    void onShareButtonClick(View v){
        if (webView.canGoBack()){
            showSharePopupMenu(sharePopView,v);
        }else {
            shareText(ColligateOpinionActivity.this,webView.getUrl());
        }
    }

    /**
     * Queries the apps that handle a plain-text send and keeps only those whose package name
     * contains one of the two listed identifiers. Each one is wrapped in a LabeledIntent with its
     * label and icon. If none match, a toast is shown and nothing is launched.
     */
    public void shareText(Context context, String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.isEmpty()) {
            return;
        }

        List<Intent> targets = new ArrayList<>();
        for (ResolveInfo info : activities) {
            ActivityInfo act = info.activityInfo;
            // context must be an Activity, or this cast throws.
            PackageManager packageManager = ((Activity) context)
                    .getApplication().getPackageManager();
            if(act.packageName.contains("com.tencent.mm") ||
                    act.packageName.contains("com.tencent.mobileqq") ) {
                shareIntent.setPackage(act.packageName);
                shareIntent.setClassName(act.packageName, act.name);
                targets.add(new LabeledIntent(shareIntent, act.packageName,
                        info.loadLabel(packageManager), info.icon));
            }
        }

        if (targets.size() == 0) {
            reportToast("没有安装微信或者QQ，无法分享。");
            return;
        }
        // The first target becomes the chooser's main intent and the rest are passed as extra
        // initial intents, so with two matches both are offered and with one only that one.
        Intent chooser = Intent.createChooser(targets.remove(0), "请选择分享平台");
        if (chooser == null) {
            return;
        }
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targets.toArray(new Parcelable[] {}));
        try {
            startActivity(chooser);
        } catch (android.content.ActivityNotFoundException e) {
            reportToast(com.evtator.smartband.R.string.no_shared_app);
        }
    }

    /**
     * isCancel is the grant state before the change: true calls the cancel URL and false calls the
     * add URL. Only on success are the icon, studentBean.isParentsAudit and isUpdate changed. On
     * error only the progress dialog is hidden, and the state stays as it was.
     */
    private void mandateAudit(final boolean isCancel,int userId,String groupId){
        showProgressDialog();
        String url;
        if (isCancel) {
            url = SmartCampusUrlUtils.getParentissueCancelUrl(userId,groupId, 2);
        } else {
            url = SmartCampusUrlUtils.getParentissueAddUrl(userId,groupId, 2);
        }
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject rspObject) {
                if (isCancel) {
                    ToastUtils.showShortToast("取消授权成功");
                    image_3.setBackgroundResource(R.drawable.ic_honore_un_audit);
                    studentBean.isParentsAudit = false;//未授权
                    isUpdate = true;
                } else {
                    ToastUtils.showShortToast("授权成功");
                    image_3.setBackgroundResource(R.drawable.ic_honore_audit);
                    studentBean.isParentsAudit = true;//授权
                    isUpdate = true;
                }
                hideProgressDialog();
            }
            @Override
            public void onError(String message) {
                hideProgressDialog();
            }
        }, true);
    }

    @Override
    public void onBackPressed() {
        // Returns the changed grant state to the caller only if an audit change succeeded on this
        // screen.
        if (isUpdate){
            Intent intent = new Intent();
            intent.putExtra("is_parents_audit",studentBean.isParentsAudit);
            setResult(RESULT_OK,intent);
        }
        super.onBackPressed();
    }

    private PopupWindow mSharePopupWindow;
    private View sharePopView;
    /**
     * Shows the dropdown under the tapped icon and dims the rest of the screen. The click
     * listeners are set again on every show and replace the previous ones.
     */
    private void showSharePopupMenu(View view, View viewTag) {
        mSharePopupWindow.showAsDropDown(viewTag);
        dimBehind(mSharePopupWindow);
        view.findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSharePopupWindow.dismiss();
                shareText(ColligateOpinionActivity.this,webView.getUrl());
            }
        });
        view.findViewById(R.id.rl_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSharePopupWindow.dismiss();
                // The name uses the current epoch milliseconds, so repeated saves do not overwrite
                // each other.
                String name = "bitmap_" + (new Date()).getTime() + ".jpg";
                saveImage(name,viewShot(webView));
            }
        });
    }

    /**
     * Takes the root view of the popup window, whose layout params are window params only once the
     * popup is showing, so this must be called after showAsDropDown. It adds the dim flag at 50%
     * and pushes the change to the window manager.
     */
    public void dimBehind(PopupWindow popupWindow) {
        View container = popupWindow.getContentView().getRootView();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Writes the bitmap as a full-quality JPEG into the public Pictures directory, naming it
     * bitName plus a .jpg suffix. It then broadcasts a media scan so gallery apps list the file.
     * An IOException is printed and no toast is shown.
     */
    public void saveImage(String bitName, Bitmap bitmap) {
        File file = new File(""+ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(file,bitName+".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            ToastUtils.showShortToast("成功保存长图到相册，请到相册中查看.");
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the bitmap to the full scaled content height rather than the visible area: a content
     * height of 1000 at scale 1.5 gives (int)(1500 + 0.5) = 1500 pixels. Drawing all of it relies
     * on enableSlowWholeDocumentDraw having been called in onCreate.
     */
    public Bitmap viewShot(WebView webView) {
        float scale = webView.getScale();
        int webViewHeight = (int) (webView.getContentHeight() * scale + 0.5);

        Bitmap bmp = Bitmap.createBitmap(webView.getWidth(), webViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        webView.draw(canvas);
        return bmp;
    }

}
