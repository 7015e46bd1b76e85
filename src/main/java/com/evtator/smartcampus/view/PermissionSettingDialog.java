/*
 * A two-button dialog that sends the user to a permission setting, in one of two modes set by the
 * constructor's type. Type 0 keeps the inflated texts, and its right button opens a web page from
 * SmartCampusUrlUtils with an ACTION_VIEW intent. Type 1 hides the close button, sets its own
 * title, content and button texts, and calls setNotificationPermission(true) on UserInfoData. Its
 * right button opens the notification settings through NotificationsUtils. Button clicks go to an
 * optional OnBtnClickedListener.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.NotificationsUtils;

public class PermissionSettingDialog extends Dialog implements View.OnClickListener{
    public interface OnBtnClickedListener{
        public void onLeftBtnClicked();
        public void onRightBtnClicked();
        public void onCancleBtnClicked();
    }

    private Context mContext = null;
    private String mUrl = null;
    private int mType = 0;  // 0 : 打开权限，1：通知权限
    private OnBtnClickedListener listener = null;

    public PermissionSettingDialog(Context context,String url, int type) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mUrl = url;
        mType = type;

        // A touch outside cancels the dialog without calling any listener method.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.evtator.edurelease.R.layout.permission_setting_dialog);

        initView();
    }

    private void initView(){
        ImageView closeBtn = findViewById(R.id.close_btn);
        TextView leftBtn = findViewById(R.id.left_btn);
        TextView rightBtn = findViewById(R.id.right_btn);

        closeBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        TextView content = findViewById(com.evtator.edurelease.R.id.title_content);
        TextView title = findViewById(com.example.tpns.R.id.title);
        // Only type 1 changes the views here; any other type keeps the layout as inflated.
        if (mType == 1) {
            closeBtn.setVisibility(View.GONE);
            title.setText("消息推送已关闭");
            content.setText("通知权限未开启，请点击“设置”按钮，配置通知权限");
            leftBtn.setText("取消");
            rightBtn.setText("设置");
            UserInfoData userInfoData = new UserInfoData(mContext);
            // This runs while the views are set up, before any button is clicked.
            userInfoData.setNotificationPermission(true);
        }
    }

    public void setListener(OnBtnClickedListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
                if(listener != null){
                    listener.onCancleBtnClicked();
                }
                dismiss();
        } else if (id == R.id.left_btn) {
                if(mType == 0) {
                    if (listener != null) {
                        listener.onLeftBtnClicked();
                    }
                }
                dismiss();
        } else if (id == R.id.right_btn) {
                if(listener != null){
                    listener.onRightBtnClicked();
                }
                if(mType == 0) {
                    Uri uri = Uri.parse(SmartCampusUrlUtils.getPermissionSetUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } else {
                    NotificationsUtils.toNotificationSetting(mContext);
                }
        }
    }
}
