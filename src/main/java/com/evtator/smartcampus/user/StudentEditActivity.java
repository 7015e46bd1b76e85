/*
 * Edits one student passed in the "student" extra. The fields are filled from the bean, save sends
 * name, sex and birthday through SmartCampusUrlUtils, and only after the server accepts the edit
 * are the new values written into the bean. The updated bean then goes back as the "student"
 * result with RESULT_OK.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import org.json.JSONObject;

/**
 * 宝娃编辑：改宝娃的姓名、性别、生日，保存后把改好的"student"交回宝娃列表(RESULT_OK)。
 */
public class StudentEditActivity extends CustomTitleActivity {
	private StudentBean mStudent;
	private EditText mNameEt;
	private EditText mBirthdayEt;
	private RadioGroup mSexRg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_edit);
		initTitleBar(R.string.student_edit_title);
		// The extra must be present, because the fields below read from it straight away.
		mStudent = (StudentBean) getIntent().getSerializableExtra("student");
		mNameEt = (EditText) findViewById(R.id.et_student_name);
		mBirthdayEt = (EditText) findViewById(R.id.et_student_birthday);
		mSexRg = (RadioGroup) findViewById(R.id.rg_student_sex);
		mNameEt.setText(mStudent.empName);
		mBirthdayEt.setText(mStudent.getDayBirthday());
		// A stored sex of 1 checks male and 0 checks female; any other value leaves both buttons
		// unchecked.
		if (mStudent.sex == 1) {
			mSexRg.check(R.id.rb_student_male);
		} else if (mStudent.sex == 0) {
			mSexRg.check(R.id.rb_student_female);
		}
		findViewById(R.id.btn_student_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final String name = mNameEt.getText().toString().trim();
		if (name.isEmpty()) {
			ToastUtils.showShortToast(R.string.student_name_empty);
			return;
		}
		final String birthday = mBirthdayEt.getText().toString().trim();
		int checked = mSexRg.getCheckedRadioButtonId();
		// With no button checked, the original value is sent unchanged; for example, a stored 2
		// with nothing picked stays 2.
		final int sex = checked == R.id.rb_student_male ? 1 : checked == R.id.rb_student_female ? 0 : mStudent.sex;
		// The birthday is sent as typed, after trimming, with no format check here.
		String url = SmartCampusUrlUtils.getEditStudentInfoUrl(String.valueOf(mStudent.sid), mStudent.groupId, name, sex, birthday);
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// The bean is changed only inside onSuccess, so a failed request leaves the
				// caller's data as it was.
				mStudent.empName = name;
				mStudent.sex = sex;
				mStudent.birthday = birthday;
				Intent data = new Intent();
				data.putExtra("student", mStudent);
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			@Override
			public void onError(String error) {
			}
		});
	}
}
