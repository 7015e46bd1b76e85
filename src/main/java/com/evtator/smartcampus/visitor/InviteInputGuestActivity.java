/*
 * Collects an invitee's name and phone number and hands them back to the screen that started it
 * for a result. The confirm button checks that both fields are filled and that
 * UtilHelper.checkPhoneNumValid accepts the number. It then sets RESULT_OK with the extras "name"
 * and "phone_number" and closes. The back button closes without setting a result, so the caller
 * receives the default cancelled code.
 */
package com.evtator.smartcampus.visitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.utils.UtilHelper;

public class InviteInputGuestActivity extends BaseActivity {

    private EditText mEditName;
    private EditText mEditPhoneNumber;

    private static final String TAG = "InviteInputGuestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_input_guest_layout);

        initView();
    }

    private void initView() {
        mEditName = (EditText) findViewById(R.id.edit_invite_name);
        mEditPhoneNumber = (EditText) findViewById(R.id.edit_invite_phone_number);

        // mBackListener is a field inherited from BaseActivity; it is assigned here before it is
        // attached to the back button below.
        mBackListener = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // The slide transition is applied only on this back path; the confirm path
                // finishes with the default animation.
                overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left ,com.evtator.smartband.R.animator.slide_out_right);
            }
        };

        ImageView backView = (ImageView)findViewById(R.id.back_btn);
        TextView titleView = (TextView)findViewById(R.id.title_view);
        titleView.setText("添加访客");
        backView.setOnClickListener(mBackListener);

        findViewById(com.evtator.smartband.R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEditName.getText().toString();
                String phoneNumber = mEditPhoneNumber.getText().toString();

                // isEmpty rejects only zero-length text, so a name made of spaces passes.
                if (name.isEmpty()) {
                    reportToast("请输入受邀人姓名");
                    return;
                }

                if (phoneNumber.isEmpty()) {
                    reportToast("请输入受邀人手机号码");
                    return;
                }

                // On false the screen stays open, and this method shows nothing to the user.
                if (UtilHelper.checkPhoneNumValid(phoneNumber,InviteInputGuestActivity.this) == false) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("name",name);
                intent.putExtra("phone_number",phoneNumber);
                setResult(Activity.RESULT_OK,intent);

                finish();

            }
        });

    }

}
