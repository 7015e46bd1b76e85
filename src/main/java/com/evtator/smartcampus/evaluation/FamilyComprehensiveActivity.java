/*
 * Shows a family member the web page for a student's comprehensive evaluation and runs the
 * evaluation actions around it. onCreate reads the student from the launching intent, loads that
 * student's opinion page into a WebView and builds three popup windows. Each onResume fetches the
 * overall remark data into orb, and updateOverallRemarkList copies it into the student, the unread
 * badge and the self and parent remark fields. The menu popup opens the invite, classmate, self,
 * parent and honor screens, passing the student along with time windows and remarks from orb, and
 * it refuses while hasError is set by a failed fetch. The share button either shares the page URL
 * through a filtered chooser or, after in-page navigation, offers to share it or save a
 * full-length screenshot into the public Pictures folder.
 */
package com.evtator.smartcampus.evaluation;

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
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.widgets.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FamilyComprehensiveActivity extends CustomTitleActivity {
    /**
     * Student read from the launching intent; when it is null the page load and the remark fetch
     * are both skipped.
     */
    StudentBean mStudent;
    View popView;
    PopupWindow mPopupWindow;
    /**
     * Latest overall remark data from the server, replaced on each successful fetch and read by
     * the evaluate handlers for their begin and end times.
     */
    OverallRemarkBean orb;
    private WebView webView;
    View sharePopView;
    PopupWindow mSharePopupWindow;
    /**
     * Content of the type-1 remark in orb; stays null until such a remark arrives.
     */
    String selfRemark;
    /**
     * Starts empty and is overwritten only by a type-2 remark whose evaluator is the logged-in
     * user.
     */
    String parentRemark = "";
    /**
     * Set when the last remark fetch failed and cleared on success; the classmate, self, parent
     * and honor handlers refuse to open while it is true.
     */
    boolean hasError = false;
    View shareView;
    PopupWindow mShareWindow;

    /**
     * Walks the WebView history first and only closes the activity once there is no earlier page
     * to return to.
     */
    void onBackButtonClick(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Must run before setContentView creates the WebView, so that draw() renders the whole
            // document and viewShot captures the full page rather than just the visible part.
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_family_conprehensive);

        String title = MenuType.MENU_COLLIGATE_OPINION_TITLE;
        int maxTitleLength = 8;
        // Caps the title at eight characters, so a ten-character title keeps only its first eight.
        if (title != null && title.length() > maxTitleLength) {
            title = MenuType.MENU_COLLIGATE_OPINION_TITLE.substring(0, maxTitleLength);
        }
        initTitleBar(title);

        mStudent = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);

        // Title bar wiring: back, share and menu each route to a handler below.
        setTitleBackBtnClickListener(this::onBackButtonClick);
        setTitleRightImageBtn1(R.drawable.ic_share, this::onShareButtonClick);
        setTitleNextImageBtnClickListener(R.drawable.ic_menu, this::onMenuButtonClick);

        webView = findViewById(R.id.webView1);
        ProgressBar progressBar = findViewById(R.id.progressBarLoading);
        progressBar.setMax(100);

        //设置自适应屏幕，两者合用
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        webView.getSettings().setJavaScriptEnabled(true);
        //缩放操作
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSavePassword(false);

        // Without a student nothing is loaded, and the user only sees a toast shown for 1500 ms.
        if (mStudent != null) {
            webView.loadUrl(SmartCampusUrlUtils.getStudentOpinionWebUrl(String.valueOf(mStudent.sid)));
        }else{
            Toast.makeText(this,"获取学生信息失败",1500).show();
        }

        // 链接在当前WebView中打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself, which builds the history
                // that the back and share handlers depend on.
                return false;
            }
        });
        popView = getLayoutInflater().inflate(R.layout.pop_evaluation_menu, null);
        // Menu popup is 160 dp wide, converted with dip2px; outside touches dismiss it.
        mPopupWindow = new PopupWindow(popView, dip2px(160), LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);

        sharePopView = getLayoutInflater().inflate(R.layout.pop_share_evaluation_menu, null);
        mSharePopupWindow = new PopupWindow(sharePopView, dip2px(120), LinearLayout.LayoutParams.WRAP_CONTENT);
        mSharePopupWindow.setOutsideTouchable(true);

        shareView = getLayoutInflater().inflate(R.layout.pop_share_menu, null);
        // Share panel spans the full width and wraps its height.
        mShareWindow = new PopupWindow(shareView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from an evaluation screen refreshes the counts
        // and remarks.
        getOverallRemarkList();
    }

    void updateOverallRemarkList() {
        if (mStudent == null) {
            return;
        }

        // Copies invitation data into mStudent because that object is what the menu handlers pass
        // on to the next screens.
        mStudent.evaluateInvitedCnt = orb.evaluateInvitedCnt;
        mStudent.evaluateInvitedList = orb.evaluateInvitedList;
        mStudent.evaluateInviteCnt = orb.evaluateInviteCnt;
        mStudent.evaluateInviteList = orb.evaluateInviteList;
        mStudent.evaluateInvitedNotRemarkCnt = orb.evaluateInvitedNotRemarkCnt;

        TextView tv = popView.findViewById(R.id.tv_stu_eval_count);
        // Badge shows how many invitations are still without a remark; INVISIBLE keeps its layout
        // slot, so the menu row does not shift.
        if (mStudent.evaluateInvitedNotRemarkCnt > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(mStudent.evaluateInvitedNotRemarkCnt));
        } else {
            tv.setVisibility(View.INVISIBLE);
        }

        // A later remark of the same kind overwrites an earlier one; remarks of other types, or
        // type-2 remarks by other evaluators, are ignored.
        for (OverallRemarkListBean b : orb.remarkList) {
            if (b.type == 1) {
                selfRemark = b.content;
            } else if (b.type == 2 && b.evaluatorUserId == SmartCampusApplication.authenobjData.userId) {
                parentRemark = b.content;
            }
        }
    }

    void getOverallRemarkList() {
        if (mStudent == null) {
            return;
        }
        // Both callbacks below hide this dialog again.
        showCountProgressDialog();
        String url = SmartCampusUrlUtils.getStudentOverallRemarkList(mStudent.sid, 0, null);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // orb must be assigned before updateOverallRemarkList runs, because that method
                // reads it.
                orb = new OverallRemarkBean(result);
                hasError = false;
                updateOverallRemarkList();
                hideCountProgressDialog();
            }

            @Override
            public void onError(String error) {
                hideCountProgressDialog();
                PLog.e(error);
                ToastUtils.showShortToast(error);
                // orb keeps whatever the previous successful fetch stored; the flag stops the menu
                // handlers from relying on it.
                hasError = true;
            }
        },true);
    }

    void dimBehind(PopupWindow popupWindow) {

        // The root of the content view is the popup's own window view, whose layout params are
        // WindowManager params; that only holds once the popup is shown, so callers invoke this
        // right after showAsDropDown.
        View container = popupWindow.getContentView().getRootView();
        Context context = this;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // Adds the dim flag and updates the window, so everything behind the popup is dimmed to
        // half strength.
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        wm.updateViewLayout(container, p);
    }

    void onMenuButtonClick(View v) {
        // Ignores repeat taps while the menu is already open.
        if (mPopupWindow.isShowing()) {
            return;
        }

        showPopupMenu(popView, v);
    }

    void onShareButtonClick(View v) {
        // On the first page the URL is shared directly; after following links, a menu offers
        // sharing the current URL or saving the page as an image.
        if (webView.canGoBack()) {
            showSharePopupMenu(sharePopView, v);
        } else {
            shareText(this, webView.getUrl());
        }
    }

    public void shareText(Context context, String shareContent) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        textIntent.setType("text/plain");

        // Only activities that accept a plain-text send are candidates, and with none the method
        // returns without any message.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(textIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfo.isEmpty()) {
            return;
        }

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        for (ResolveInfo info : resInfo) {
            ActivityInfo activityInfo = info.activityInfo;
            String packageName = activityInfo.packageName;
            //活的包管理器
            PackageManager packageManager = ((Activity) context).getApplication().getPackageManager();
            //过滤应用（微信、QQ 过滤微博、短信等）
            if (packageName.contains("com.tencent.mm") || packageName.contains("com.tencent.mobileqq")) {
                // Each kept target gets an explicit package and class before being wrapped with
                // its label and icon, so the chooser lists exactly these targets.
                textIntent.setPackage(packageName);
                textIntent.setClassName(packageName, activityInfo.name);
                targetedShareIntents.add(new LabeledIntent(textIntent, packageName, info.loadLabel(packageManager), info.icon));
            }
        }
        //没有安装微信或者QQ
        if (targetedShareIntents.size() == 0) {
            // Reached when no resolved activity matched either of the two package strings.
            reportToast("没有安装微信或者QQ，无法分享。");
            return;
        }
        // The first kept intent becomes the chooser's main target and the rest go in as initial
        // intents; with one match the extra array is empty.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "请选择分享平台");
        if (chooserIntent == null) {
            return;
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            // Shown if the chooser cannot be started.
            reportToast(com.evtator.smartband.R.string.no_shared_app);
        }
    }

    void onWeChatButtonClick(View v) {
        // Share panel buttons only close the panel.
        mShareWindow.dismiss();
    }

    void onQQButtonClick(View v) {
        mShareWindow.dismiss();
    }

    void onCancelButtonClick(View v) {
        mShareWindow.dismiss();
    }

    /**
     * Shows and dims the panel, then attaches the button listeners again on each show.
     */
    private void showSharePanel(View shareView, View button) {
        mShareWindow.showAsDropDown(button);
        dimBehind(mShareWindow);
        shareView.findViewById(R.id.ib_wechat).setOnClickListener(this::onWeChatButtonClick);
        shareView.findViewById(R.id.ib_qq).setOnClickListener(this::onQQButtonClick);
        shareView.findViewById(R.id.b_cancel).setOnClickListener(this::onCancelButtonClick);
    }

    void onInviteClassmateClick(View v) {
        // Passes mStudent, which carries the invitation counts and lists copied in by
        // updateOverallRemarkList.
        Intent intent = new Intent(getActivity(), InviteEvaluationActivity.class);
        intent.putExtra(MyBundleName.STUDENT_BEAN, mStudent);
        startActivity(intent);
        mPopupWindow.dismiss();
    }

    void onEvaluateClassmateClick(View v) {
        if (hasError) {
            ToastUtils.showShortToast(R.string.platform_error_retry);
            return;
        }

        Intent intent = new Intent(getActivity(), EvaluateClassmateActivity.class);
        intent.putExtra(MyBundleName.STUDENT_BEAN, mStudent);

        // Classmate evaluation window comes from the last fetched orb.
        intent.putExtra(MyBundleName.BEGIN_TIME, orb.classmateRemarkBeginTime);
        intent.putExtra(MyBundleName.END_TIME, orb.classmateRemarkEndTime);
        startActivity(intent);
        mPopupWindow.dismiss();
    }

    public void onSelfEvaluateClick(View v) {
        if (hasError) {
            ToastUtils.showShortToast(R.string.platform_error_retry);
            return;
        }

        Intent intent = new Intent(getActivity(), EvaluateSelfActivity.class);
        intent.putExtra(MyBundleName.STUDENT_BEAN, mStudent);
        intent.putExtra(MyBundleName.BEGIN_TIME, orb.selfRemarkBeginTime);
        intent.putExtra(MyBundleName.END_TIME, orb.selfRemarkEndTime);
        // Passes the existing self remark, which is null if none has been received yet.
        intent.putExtra(MyBundleName.SELF_REMARK, selfRemark);
        startActivity(intent);
        mPopupWindow.dismiss();
    }

    public void onParentEvaluateClick(View v) {
        if (hasError) {
            ToastUtils.showShortToast(R.string.platform_error_retry);
            return;
        }

        Intent intent = new Intent(getActivity(), EvaluateByParentActivity.class);
        intent.putExtra(MyBundleName.STUDENT_BEAN, mStudent);
        intent.putExtra(MyBundleName.BEGIN_TIME, orb.parentRemarkBeginTime);
        intent.putExtra(MyBundleName.END_TIME, orb.parentRemarkEndTime);
        // parentRemark is empty when the current user has not written one.
        intent.putExtra(MyBundleName.PARENT_REMARK, parentRemark);
        startActivity(intent);
        mPopupWindow.dismiss();
    }

    public void onStudentHonorClick(View v) {
        if (hasError) {
            ToastUtils.showShortToast(R.string.platform_error_retry);
            return;
        }

        Intent intent = new Intent(getActivity(), StudentHonorActivity.class);
        // Honor screen receives only the student id and the fixed user type "family".
        intent.putExtra(MyBundleName.STUDENT_ID, mStudent.sid);
        intent.putExtra("user_type", "family");
        startActivity(intent);
        mPopupWindow.dismiss();
    }

    private void showPopupMenu(View popView, View button) {

        // Show first, then dim, in the order dimBehind requires.
        mPopupWindow.showAsDropDown(button);
        dimBehind(mPopupWindow);

        popView.findViewById(R.id.rl_invite_eval).setOnClickListener(this::onInviteClassmateClick);
        popView.findViewById(R.id.rl_evaluate_classmate).setOnClickListener(this::onEvaluateClassmateClick);
        popView.findViewById(R.id.rl_self_evaluate).setOnClickListener(this::onSelfEvaluateClick);
        popView.findViewById(R.id.rl_parent_evaluate).setOnClickListener(this::onParentEvaluateClick);
        popView.findViewById(R.id.rl_person_honor).setOnClickListener(this::onStudentHonorClick);
    }

    private void showSharePopupMenu(View popView, View button) {
        mSharePopupWindow.showAsDropDown(button);
        dimBehind(mSharePopupWindow);

        popView.findViewById(R.id.rl_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSharePopupWindow.dismiss();
                        // Shares whatever page the WebView currently shows, not the starting URL.
                        shareText(FamilyComprehensiveActivity.this, webView.getUrl());
                    }
                }
        );
        popView.findViewById(R.id.rl_save).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSharePopupWindow.dismiss();
                        // saveImage appends the ".jpg" extension itself
                        String fileName = "bitmap_" + (new Date()).getTime();
                        // Captures the full page height rather than only the visible area, and
                        // writes it to the Pictures folder.
                        saveImage(fileName, viewShot(webView));
                    }
                }
        );
    }

    private int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 160 dp at density 1.5 gives
        // 240.5, stored as 240, and at density 2 gives 320.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the open menu first, then the share panel, then steps back in page history,
        // and only falls through to the default behaviour when none of these applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            //如果有菜单打开、关闭菜单
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                return true;
            }
            if (mShareWindow.isShowing()) {
                mShareWindow.dismiss();
                return true;
            }

            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns this activity as the context for building Intents.
     */
    Activity getActivity() {
        return this;
    }

    /**
     * 获取webview整个长度的图片
     */
    public Bitmap viewShot(WebView webView) {
        // Height is the content height scaled to screen pixels and rounded: 2000 content units at
        // scale 1.5 give 3000 pixels, while the width stays the view's current width.
        float scale = webView.getScale();
        int width = webView.getWidth();
        int height = (int) (webView.getContentHeight() * scale + 0.5);
        // ARGB_8888 takes four bytes per pixel, so a tall page produces a large bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }

    public void saveImage(String bitmapName, Bitmap bmp) {
        // Targets the shared Pictures directory; the concatenation with an empty string turns the
        // returned File into a path string.
        File appDir = new File("" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (!appDir.exists()) {
            // Creates the directory only when it is missing, and only one level deep.
            appDir.mkdir();
        }
        File file = new File(appDir, bitmapName + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100; the stream is flushed and closed before the success toast.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            ToastUtils.showShortToast("成功保存长图到相册，请到相册中查看.");
            Uri uri = Uri.fromFile(file);
            // Media scan broadcast asks the system to index the new file so the gallery lists it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            // Failures are only printed, and the user gets no toast in that case.
            e.printStackTrace();
        }
    }
}
