/*
 * Reuses StudentLeaveActivity's loading and binding for one child. It supplies its own layout and
 * a list URL built from the child's sid, and adds a form. Submitting the form sends the start, end
 * and reason, then reloads the list. The child comes from the Intent that started the screen.
 */
package com.evtator.smartcampus.leave;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;

import org.json.JSONObject;

/**
 * 家长给孩子请假：填开始、结束时间和事由提交，下面列出孩子的请假。
 */
public class FamilyLeaveActivity extends StudentLeaveActivity {
	private StudentBean mStudentBean;
	private EditText mStartEdit;
	private EditText mEndEdit;
	private EditText mReasonEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, because the base onCreate already calls getLeaveListUrl,
		// which needs mStudentBean.
		mStudentBean = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
		super.onCreate(savedInstanceState);
		// The form views exist only after super.onCreate has set the layout returned by
		// getLayoutId.
		mStartEdit = (EditText) findViewById(R.id.leave_start_et);
		mEndEdit = (EditText) findViewById(R.id.leave_end_et);
		mReasonEdit = (EditText) findViewById(R.id.leave_reason_et);
		findViewById(R.id.leave_submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLeave();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_family_leave;
	}

	@Override
	protected String getLeaveListUrl() {
		return SmartCampusUrlUtils.getStudentLeaveListUrl(String.valueOf(mStudentBean.sid), null);
	}

	private void submitLeave() {
		String start = mStartEdit.getText().toString().trim();
		String end = mEndEdit.getText().toString().trim();
		String reason = mReasonEdit.getText().toString().trim();
		// All three fields are required after trimming. If any is blank, a toast shows and nothing
		// is sent.
		if (start.isEmpty() || end.isEmpty() || reason.isEmpty()) {
			reportToast(getString(R.string.leave_input_empty));
			return;
		}
		showProgressDialog();
		Net.instance().getJson(SmartCampusUrlUtils.getStudentLeaveAddUrl(mStudentBean.sid, start, end, reason), new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				// Only the reason is cleared, so start and end stay filled for another request.
				// The list is then reloaded to show the new leave.
				mReasonEdit.setText("");
				reportToast(getString(R.string.leave_submit_done));
				getLeaveList();
			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				reportToast(error);
			}
		});
	}
}
