/*
 * Entry menu for visitor invitations. Invite guests and invite parents both open
 * InviteParentsActivity, with function_type 2 and 1 respectively, and the records button opens
 * InviteRecordsActivity. The back button does not close this screen; it opens SigninCodeActivity,
 * which falls back to codeType 0 without a "type" extra and so shows the school code. All screens
 * are started with plain startActivity, so no result comes back here.
 */
package com.evtator.smartcampus.visitor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.MenuType;

public class InviteVisitorActivity extends BaseActivity {

    private Dialog mShareDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_visitor_layout);

        initView();
    }

    private void initView() {
        // mBackListener is inherited from BaseActivity; replacing it here redirects the back
        // button, and because finish is never called on this path, this screen stays beneath the
        // code page.
        mBackListener = new View.OnClickListener() {
            public void onClick(View v) {
                // 返回按钮打开签到二维码页面
                Intent intent = new Intent(InviteVisitorActivity.this, SigninCodeActivity.class);
                startActivity(intent);
            }
        };

        ImageView backView = (ImageView)findViewById(R.id.back_btn);
        TextView titleView = (TextView)findViewById(R.id.title_view);
        titleView.setText(MenuType.MENU_INVITE_VISITOR_TITLE);
        backView.setOnClickListener(mBackListener);

        findViewById(R.id.btn_invite_guests).setOnClickListener(new View.OnClickListener() {
            //邀请来宾
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteVisitorActivity.this, InviteParentsActivity.class);
                // function_type selects the mode InviteParentsActivity opens in; the records
                // screen passes 9 to open a single record.
                intent.putExtra("function_type",2);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_invite_parents).setOnClickListener(new View.OnClickListener() {
            //邀请家长
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteVisitorActivity.this, InviteParentsActivity.class);
                intent.putExtra("function_type",1);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_invite_records).setOnClickListener(new View.OnClickListener() {
            //邀访记录
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(InviteVisitorActivity.this, InviteRecordsActivity.class);
                startActivity(intent);
            }
        });

    }


}
