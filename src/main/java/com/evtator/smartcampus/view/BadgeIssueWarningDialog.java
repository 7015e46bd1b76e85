/*
 * Shows one message in a dialog with no title, built from badge_issue_warning_dialog; the message
 * is held from construction until onCreate puts it into warning_msg.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.evtator.edurelease.R;

/**
 * 颁发小红花的结果提示(如超出配额的提醒)，点外面关闭
 */
public class BadgeIssueWarningDialog extends Dialog {
	private String mMsg;

	public BadgeIssueWarningDialog(Context context, String msg) {
		super(context);
		mMsg = msg;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.badge_issue_warning_dialog);
		((TextView) findViewById(R.id.warning_msg)).setText(mMsg);
	}
}
