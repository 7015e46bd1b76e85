/*
 * Displays one notification passed in the launching intent, lists its attachments in a grid, and
 * lets a parent confirm it. onCreate reads the user id and prepares the download directory, then
 * runs initView before initData, which needs the views found there. Confirming sends the
 * notification id, the pending sids from confirmSids and the user id to the server. Success
 * finishes with RESULT_OK so the caller can update its list; leaving any other way finishes with
 * RESULT_CANCELED. Attachments open either as an image preview or through an ACTION_VIEW intent,
 * after a download for files stored on the server.
 */
package com.evtator.smartcampus.notify;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.EditPicAdapter;
import com.evtator.inforelease.widget.ImageResBean;
import com.evtator.inforelease.widget.EvtatorImagesActivity;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.DownloadUtil;
import com.evtator.smartcampus.view.NoScrollGridView;

import java.io.File;

import org.json.JSONObject;

public class FamilyNotifyDetailActivity extends EvtatorImagesActivity{
    final static String TAG = FamilyNotifyDetailActivity.class.getSimpleName();
    /**
     * Holds this activity itself, assigned in onCreate.
     */
    CustomTitleActivity m_context;
    
    /**
     * User id of the logged-in account as text, sent as the uid of the confirm request.
     */
    String loginId;
    
    TextView title_tv;
    TextView time_tv;
    TextView detail_tv;
    TextView confirm_tv;
    
    NoScrollGridView      m_phlv;
    NotifyBean notifyBean;
    
    /**
     * Built once in initDialog and shown from the back button while confirmSids still has sids.
     */
    AlertDialog.Builder m_adb;
      
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_notify_detail);
        m_context = this;
        
        // Reads the user id from application-wide login data, which must already be set when this
        // activity starts.
        loginId = String.valueOf(InfoReleaseApplication.authenobjData.userId);
        DownloadUtil.initNotifyDir(this);

        initView();
        initData();
    }
    
    /**
     * The positive button reuses confirm_tv's click listener through callOnClick, so it sends the
     * same request as the confirm button; that listener is set in initData, which runs before the
     * user can press back. The negative button leaves without confirming.
     */
    void initDialog(){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("提示");
        adb.setMessage("是否知晓此通知内容？");
        adb.setPositiveButton("已知晓", new DialogInterface.OnClickListener() {       

            @Override
            public void onClick(DialogInterface dialog, int which) {
               confirm_tv.callOnClick();               
            }
        });
        adb.setNegativeButton("退出", new DialogInterface.OnClickListener() {
           
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        m_adb = adb;
    }
    
    void initView(){
        initTitleBar(R.string.notify_detail_title);
        setMoveBackEnable(false);
       
        initDialog();
        
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While notifyBean is still null the back button does nothing. An empty
                // confirmSids means nothing is left to confirm, so it closes at once; otherwise
                // the user is asked first.
                if(notifyBean!=null){
                    if(notifyBean.confirmSids.isEmpty()){
                        setResult(RESULT_CANCELED);
                        finish();
                    }else{
                        m_adb.create();
                        m_adb.show();
                    }
                }
            }
        });
        
        title_tv = (TextView)findViewById(R.id.notify_title_tv1);
        time_tv = (TextView)findViewById(R.id.notify_time_tv1);
        detail_tv = (TextView)findViewById(R.id.notify_detail_tv1);
        confirm_tv = (TextView)findViewById(R.id.confirm_tv1);
        m_phlv = (NoScrollGridView)findViewById(R.id.notify_detail_picture_hlv1);
    }
    
    void initData(){
        Intent intent = getIntent();
        // The bean must be in the "bean" extra; the title comes from it, while the content and
        // time come from the separate "detail" and "time" string extras.
        notifyBean = (NotifyBean)intent.getSerializableExtra("bean");
        String title = notifyBean.title;
        String content = intent.getStringExtra("detail");
        String time = intent.getStringExtra("time");
        title_tv.setText(title);
        detail_tv.setText(content);
        time_tv.setText(time);
        // Each attachment is copied into the inherited mPicLists: resid becomes fileId, content is
        // kept, and param goes through setParam.
        for (NotifyPicBean pic: notifyBean.picBeans) {
            ImageResBean imageResBean = new ImageResBean();
            imageResBean.fileId = pic.resid;
            imageResBean.content = pic.content;
            imageResBean.setParam(pic.param);
            mPicLists.add(imageResBean);
        }        
        // The adapter shows mPicLists itself, so a grid position equals an index in mPicLists,
        // which openFile relies on.
        mAdapter = new EditPicAdapter(this, mPicLists);
        m_phlv.setAdapter(mAdapter);
        m_phlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                openFile(position);
            }           
        });
        
        // With no sids left the button is drawn disabled and only closes; otherwise it posts the
        // confirmation for every sid in confirmSids at once.
        if(notifyBean.confirmSids.isEmpty()){
            confirm_tv.setBackgroundResource(R.drawable.shape_family_notify_confirm_disabled);
            confirm_tv.setOnClickListener(new View.OnClickListener() {
               
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }else{
            confirm_tv.setBackgroundResource(R.drawable.shape_family_notify_confirm);
            confirm_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sids = notifyBean.confirmSids;
                    String id = String.valueOf(notifyBean.id);
                    getFamilyNotifyDetailConfirm(id,sids,loginId);
                }
            });          
        }
    }
    
    /**
     * The response body is not read: any success ends the screen with RESULT_OK. On error a toast
     * is shown and the screen stays open, so the user can try again.
     */
    void getFamilyNotifyDetailConfirm(String id,String sids,String uid){
        String url = SmartCampusUrlUtils.getSchoolNotifyConfirm(id,sids,uid);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject resp) {
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onError(String err) {
                reportToast(err);
            }
        });
    }
    
    /**
     * Chooses among four cases. A nonzero fileId with type "image" opens the preview; a nonzero
     * fileId with another type is downloaded first. A zero fileId with type "image" also previews;
     * with another type, content is treated as a local path and opened directly.
     */
    private void openFile(int position) {
        ImageResBean fileInfo = mPicLists.get(position);
        if(fileInfo.fileId != 0){
            if (fileInfo.type.equals("image")) {
                startPreviewActivity(position);
            } else {
                downloadFile(fileInfo, position);
            }
        }else{
            if(fileInfo.type.equals("image")){
                startPreviewActivity(position);
            }else{
                File file = new File(mPicLists.get(position).content);
                Log.e("run",file.getAbsolutePath());
                // Asks another app to show the file with its MIME type fileType; if no app handles
                // it, the exception is only printed and nothing opens.
                Intent intent = new Intent(Intent.ACTION_VIEW); 
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(file); 
                intent.setDataAndType(uri, fileInfo.fileType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The progress dialog is shown before the request and hidden in both callbacks. The URL is
     * taken from content and the file is saved in the notify directory that onCreate set up.
     */
    private void downloadFile(final ImageResBean bean,final int position){
        showProgressDialog();
        String url = bean.content;
        String fileName = url.substring(url.lastIndexOf("/") + 1,url.length());
        DownloadUtil.get().download(url,DownloadUtil.getNotifyDir().getAbsolutePath(),fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.e("run",bean.fileType);
                Intent intent = new Intent(Intent.ACTION_VIEW); 
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(file); 
                intent.setDataAndType(uri, bean.fileType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // The dialog is hidden only after the viewer launch has been tried.
                hideProgressDialog();
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                hideProgressDialog();
                // The toast is posted through mHandler so that it runs on that handler's thread,
                // not in the download callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast("下载文件失败！");
                    }
                });
                Log.e("run", "Exception::"+e.getMessage());
            }
        });
    }
}
