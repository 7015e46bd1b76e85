/*
 * Shows a dialog with quota details for issuing items, with the dialog built in onCreate and
 * filled from the IssueQuotaInfo passed to the constructor. It has three rows: issued this week,
 * issued this month, and negative ones issued today. Each row shows a label, the count issued, and
 * a limit, where a limit of 0 shows as unlimited. The confirm button only dismisses the dialog.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.flower.IssueQuotaInfo;

public class QuotaInfoDialog extends Dialog {
	/**
	 * May be null, in which case only the title is set and the three rows keep whatever text the
	 * layout gives them.
	 */
	private IssueQuotaInfo mQuotaInfo;
	
	public QuotaInfoDialog(@NonNull Context context, IssueQuotaInfo quotaInfo) {
        super(context, R.style.CustomDialog);
        mQuotaInfo = quotaInfo;
        // Touching outside does not close it, so it closes through the confirm button or the back
        // key.
        setCanceledOnTouchOutside(false);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the row ids come from com.evtator.edurelease.R, while the dialog style
        // and the confirm button id come from com.evtator.smartband.R.
        setContentView(com.evtator.edurelease.R.layout.dialog_quota_info_layout);
        initView();
	}


	private void initView(){
		TextView tv_quota_title = (TextView)findViewById(com.evtator.edurelease.R.id.quota_title);
		TextView tv_week_1 = (TextView)findViewById(com.evtator.edurelease.R.id.week_1);
		TextView tv_week_2 = (TextView)findViewById(com.evtator.edurelease.R.id.week_2);
		TextView tv_week_3 = (TextView)findViewById(com.evtator.edurelease.R.id.week_3);
		TextView tv_month_1 = (TextView)findViewById(com.evtator.edurelease.R.id.month_1);
		TextView tv_month_2 = (TextView)findViewById(com.evtator.edurelease.R.id.month_2);
		TextView tv_month_3 = (TextView)findViewById(com.evtator.edurelease.R.id.month_3);
		TextView tv_dayNegative_1 = (TextView)findViewById(com.evtator.edurelease.R.id.day_negative_1);
		TextView tv_dayNegative_2 = (TextView)findViewById(com.evtator.edurelease.R.id.day_negative_2);
		TextView tv_dayNegative_3 = (TextView)findViewById(com.evtator.edurelease.R.id.day_negative_3);
		
		TextView confirm_btn = (TextView)findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
		tv_quota_title.setText(MenuType.MENU_FLOWER_TITLE + "配额信息");
		
		// The row texts are written only when quota data exists, so a null quota leaves no crash
		// and no partial row.
		if(mQuotaInfo != null){
			tv_week_1.setText(MenuType.MENU_FLOWER_TITLE + "本周已颁发");
			tv_week_2.setText(mQuotaInfo.issueWeekNum + "" );
			// For example, issueWeekNum 3 and weekMaxNum 5 show "3" and "/限5", while weekMaxNum 0
			// shows "/无限制". The month and daily negative rows follow the same rule.
			tv_week_3.setText(mQuotaInfo.weekMaxNum == 0 ? "/无限制" : "/" + "限" + mQuotaInfo.weekMaxNum);
			
			tv_month_1.setText(MenuType.MENU_FLOWER_TITLE + "本月已颁发");
			tv_month_2.setText(mQuotaInfo.issueMonthNum + "" );
			tv_month_3.setText(mQuotaInfo.monthMaxNum == 0 ? "/无限制" : "/" + "限" + mQuotaInfo.monthMaxNum);
			
			tv_dayNegative_1.setText("负面" + MenuType.MENU_FLOWER_TITLE  + "今日已颁发");
			tv_dayNegative_2.setText(mQuotaInfo.issueDayNegativeNum + "" );
			tv_dayNegative_3.setText(mQuotaInfo.dayMaxNegativeNum == 0 ? "/无限制" : "/" + "限" + mQuotaInfo.dayMaxNegativeNum);
		}
		
	}
}
