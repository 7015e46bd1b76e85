package com.evtator.smartcampus.studentcard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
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
        if (mStudentBean == null && SmartCampusApplication.mStudentDatas != null
                && !SmartCampusApplication.mStudentDatas.isEmpty()) {
            mStudentBean = SmartCampusApplication.mStudentDatas.get(0);
        }

        mCardLayout = findViewById(R.id.card_ll);
        TextView studentTv = (TextView) findViewById(R.id.student_name_tv);
        if (mStudentBean != null) {
            studentTv.setText(mStudentBean.empName);
        }
    }
}
