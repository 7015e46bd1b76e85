/*
 * Shows one notice's title, time, text and attachment grid, and lets a parent confirm having read
 * it. The notice comes from a serialized extra or, when that is absent, from a server query by
 * notice id; both paths end in setViewData. A confirm request returns RESULT_OK and closes the
 * screen. Tapping an attachment previews an image, downloads a remote file into the notify folder
 * before opening it, or opens a local file with an ACTION_VIEW intent.
 */
package com.evtator.smartcampus.notify;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EditPicAdapter;
import com.evtator.inforelease.widget.ImageResBean;
import com.evtator.inforelease.widget.EvtatorImagesActivity;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.DownloadUtil;
import com.evtator.smartcampus.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyDetailActivity extends EvtatorImagesActivity {
    /**
     * Intent extra key under which a caller may pass a ready NotifyBean, which skips the network
     * fetch.
     */
    public static final String INTENT_NOTIFY_BEAN_BUNDLE_NAME = "notify_bean";
    /**
     * Stays null until the extra is read or the fetch succeeds; the back button does nothing while
     * it is null.
     */
    NotifyBean notifyBean;
    TextView confirm_tv;
    TextView title_tv;
    TextView time_tv;
    TextView detail_tv;
    NoScrollGridView m_phlv;
    String loginId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_notify_detail);
        // Without login data the method returns after setting the layout, so the views are never
        // bound and no notice is loaded.
        if (InfoReleaseApplication.authenobjData == null) {
            return;
        }
        loginId = String.valueOf(InfoReleaseApplication.authenobjData.userId);
        // The notify folder is prepared here, before downloadFile or its failure handler calls
        // getNotifyDir.
        DownloadUtil.initNotifyDir(this);
        initView();
        initData();
    }

    /**
     * The positive button triggers confirm_tv's own click listener, so it sends the same confirm
     * request as tapping the button; the negative button leaves without confirming.
     */
    void showConfirmDialog() {
        showMessageConfirmAlert("是否知晓此通知内容？", "已知晓", "退出", new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirm_tv.callOnClick();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    void initView() {
        initTitleBar(R.string.notify_detail_title);
        setMoveBackEnable(false);
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty confirmSids means confirming is still possible, so leaving asks
                // first; otherwise the screen closes with RESULT_CANCELED.
                if (notifyBean != null) {
                    if (notifyBean.confirmSids == null || notifyBean.confirmSids.isEmpty()) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        showConfirmDialog();
                    }
                }
            }
        });

        title_tv = (TextView)findViewById(R.id.notify_title_tv1);
        time_tv = ((TextView)findViewById(R.id.notify_time_tv1));
        detail_tv = (TextView)findViewById(R.id.notify_detail_tv1);
        confirm_tv = (TextView)findViewById(R.id.confirm_tv1);
        m_phlv = (NoScrollGridView) findViewById(R.id.notify_detail_picture_hlv1);
    }
	
    void initData() {
        Intent intent = getIntent();
        notifyBean = (NotifyBean)intent.getSerializableExtra(INTENT_NOTIFY_BEAN_BUNDLE_NAME);
        if (notifyBean == null) {
            // With no id extra this asks for notice 0.
            getNotifyDetail(intent.getIntExtra(MessageUtil.INFORM_ID, 0));
        } else {
            setViewData();
        }
    }

    private void getNotifyDetail(int notifyId) {
        showProgressDialog();
        String sids = "";
        // Joins every cached student sid with commas, for example sids 3, 7 and 9 give "3,7,9";
        // with no students sids stays empty.
        ArrayList<StudentBean> studentBeans = SmartCampusApplication.mStudentDatas;
        if (studentBeans.size() > 0) {
            sids = String.valueOf(studentBeans.get(0).sid);
            for (int i=1; i<studentBeans.size(); i++) {
                sids += "," + String.valueOf(studentBeans.get(i).sid);
            }
        }
        String notifyListUrl = SmartCampusUrlUtils.getSchoolNotifyParentList(sids, notifyId);
        Net.instance().getJson((notifyListUrl), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                JSONArray datas = response.optJSONArray("datas");
                // Only the first returned entry is used; an empty or missing array is treated like
                // a deleted notice and closes the screen.
                if (datas != null && datas.length() > 0) {
                    notifyBean = new NotifyBean(datas.optJSONObject(0));
                    setViewData();
                } else {
                    ToastUtils.showLongToast("获取通知失败，通知可能已删除");
                    NotifyDetailActivity.this.finish();
                }
            }

            @Override
            public void onError(String err) {
                hideProgressDialog();
                ToastUtils.showLongToast("获取通知失败，通知可能已删除");
                NotifyDetailActivity.this.finish();
            }
        }, false);
    }

    private void setViewData() {
        title_tv.setText(notifyBean.title);
        detail_tv.setText(notifyBean.content);
        time_tv.setText(notifyBean.createTime);
        // Each attachment becomes an ImageResBean appended to the inherited mPicLists, the same
        // list the adapter displays and openFile indexes by grid position.
        for (NotifyPicBean bean: notifyBean.picBeans) {
            ImageResBean imgBean = new ImageResBean();
            imgBean.fileId = bean.resid;
            imgBean.content = bean.content;
            imgBean.setParam(bean.param);
            mPicLists.add(imgBean);
        }
        mAdapter = new EditPicAdapter(this, mPicLists);
        m_phlv.setAdapter(mAdapter);
        m_phlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(position);
            }
        });

        String sids = notifyBean.confirmSids;
        // Three cases: confirm 0 hides the confirm area (INVISIBLE keeps its space), no pending
        // sids shows a disabled button, and otherwise the button sends the confirm request.
        if (notifyBean.confirm == 0) {
            findViewById(R.id.confirm_ll).setVisibility(View.INVISIBLE);
        } else if (sids == null || sids.isEmpty()) {
            confirm_tv.setBackgroundResource(R.drawable.shape_family_notify_confirm_disabled);
            confirm_tv.setEnabled(false);
        } else {
            confirm_tv.setBackgroundResource(R.drawable.shape_family_notify_confirm);
            confirm_tv.setEnabled(true);
            confirm_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fields are read when the button is clicked, so the request uses the bean's
                    // values at that moment.
                    String confirmSids = notifyBean.confirmSids;
                    String notifyId = String.valueOf(notifyBean.id);
                    getFamilyNotifyDetailConfirm(notifyId, confirmSids, loginId);
                }
            });
        }
    }

    void getFamilyNotifyDetailConfirm(String notifyId, String sids, String loginId) {
        String url = SmartCampusUrlUtils.getSchoolNotifyConfirm(notifyId, sids, loginId);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // RESULT_OK tells the caller this notice was confirmed.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String err) {
                // On failure the screen stays open so the user can try again.
                reportToast(err);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK coming back for request code 1 is passed up to this screen's caller, and
        // this screen closes too.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**打开文件
     */
    private void openFile(int position) {
        ImageResBean fileBean1 = mPicLists.get(position);
        // A non-zero fileId marks a server attachment whose content is a download URL; a zero
        // fileId means content holds a local file path.
        if (fileBean1.fileId != 0) {
            if (fileBean1.type.equals("image")) {
                startPreviewActivity(position);
            } else {
                downloadFile(fileBean1, position);
            }
        } else {
            if (fileBean1.type.equals("image")) {
                startPreviewActivity(position);
            } else {
                // Opens the local path with the attachment's MIME type; a missing handler app only
                // shows a toast.
                File f = new File(mPicLists.get(position).content);
                Log.e("run", f.getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(f), fileBean1.fileType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShortToast("无法打开此类型文件");
                    e.printStackTrace();
                }
            }
        }
    }

    private void downloadFile(final ImageResBean bean, int post) {
        final DownloadCircleProgressDialog downloadCircleProgressDialog = new DownloadCircleProgressDialog(this);
        downloadCircleProgressDialog.show();
        String mUrl = bean.content;
        // Only the last path segment of the name is kept, so "docs/plan.pdf" is saved as
        // "plan.pdf"; a null name is passed on as null.
        final String filename = bean.name == null ? null : new File(bean.name).getName();
        // Every download goes to the notify folder set up in onCreate, and the listener below
        // drives the progress dialog.
        DownloadUtil.get().download(mUrl, DownloadUtil.getNotifyDir().getAbsolutePath(), filename, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                LogHelper.d(bean.fileType);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The saved file is opened with the MIME type stored on the attachment.
                intent.setDataAndType(Uri.fromFile(file), bean.fileType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShortToast("无法打开此类型文件");
                    e.printStackTrace();
                }
                // The dialog is dismissed only after the viewer intent has been sent, whether or
                // not an app accepted it.
                if (downloadCircleProgressDialog != null) {
                    downloadCircleProgressDialog.dismiss();
                }
            }
            @Override
            public void onDownloading(int progress) {
                LogHelper.d("Downloading::" + progress);
                if (downloadCircleProgressDialog != null) {
                    // Each progress value reported by DownloadUtil is shown in the circular
                    // dialog.
                    downloadCircleProgressDialog.SetCurrent(progress);
                }
            }
            @Override
            public void onDownloadFailed(Exception e) {
                //删除临时文件
                File f = new File(DownloadUtil.getNotifyDir().getAbsolutePath() + "/" + filename);
                // Removes any partial file at the same folder and name used for the download, so a
                // later try does not find a broken copy.
                if (f.exists()) {
                    f.delete();
                }
                if (downloadCircleProgressDialog != null) {
                    downloadCircleProgressDialog.dismiss();
                }
                ToastUtils.showShortToast("下载文件失败！");
                LogHelper.e("Exception::" + e.getMessage());
            }
        });
    }
}
