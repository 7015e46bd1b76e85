/*
 * Shows the card screen for one child and wires its two buttons. The child comes from the intent,
 * or else from the first entry of the app's shared student list. The apply button passes the
 * child's name, id and the signed-in parent's phone to the application screen. The band button
 * hides the card layout and puts a band fragment in its container.
 */
package com.evtator.smartcampus.studentcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.MyBundleName;

/**
 * 校园卡管理: the child's card (apply for one, then pay for it) and the band manager. Opened from the
 * parent's main menu with the child (STUDENT_BEAN), and from the pay result screen without one,
 * when the parent's first child is taken.
 */
public class CardManageActivity extends CustomTitleActivity {

    private StudentBean mStudentBean;
    private View mCardLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manage);
        initTitleBar(getString(R.string.card_manage_title));

        mStudentBean = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
        // Without a StudentBean in the intent, index 0 of the shared list is used. The null and
        // empty checks keep get(0) from throwing when no children are loaded; then mStudentBean
        // stays null, and the name view and the apply extras are left out.
        if (mStudentBean == null && SmartCampusApplication.mStudentDatas != null
                && !SmartCampusApplication.mStudentDatas.isEmpty()) {
            mStudentBean = SmartCampusApplication.mStudentDatas.get(0);
        }

        mCardLayout = findViewById(R.id.card_ll);
        TextView studentTv = (TextView) findViewById(R.id.student_name_tv);
        if (mStudentBean != null) {
            studentTv.setText(mStudentBean.empName);
        }
        findViewById(R.id.apply_card_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ApplicationCardActivity takes these in the family version when it has none saved.
                Intent intent = new Intent(CardManageActivity.this, ApplicationCardActivity.class);
                if (mStudentBean != null) {
                    intent.putExtra(MyBundleName.STUDENT_CARD_NAME, mStudentBean.empName);
                    // sid is sent as text through String.valueOf, so the receiving screen must
                    // read STUDENT_ID as a String.
                    intent.putExtra(MyBundleName.STUDENT_ID, String.valueOf(mStudentBean.sid));
                }
                if (InfoReleaseApplication.authenobjData != null) {
                    intent.putExtra(MyBundleName.PARENT_PHONE, InfoReleaseApplication.authenobjData.phoneNum);
                }
                startActivity(intent);
            }
        });
        findViewById(R.id.band_manage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding card_ll lets band_container take the space; this class never shows it
                // again, and every tap replaces it with a new fragment instance.
                mCardLayout.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.band_container, new BandManageFragment()).commit();
            }
        });
    }
}
