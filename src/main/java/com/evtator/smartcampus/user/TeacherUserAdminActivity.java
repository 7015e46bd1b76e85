/*
 * Teacher variant of the user-admin screen: adds a role-choice entry, shows hire and party-joining
 * dates from the application's login data, and offers three honor entries that open
 * HonorViewActivity. The teacher's sid is fetched asynchronously when the screen is created,
 * behind a progress dialog. Honor taps work only once that sid has arrived; until then they show
 * an alert instead. The tap counter picks which alert text is shown.
 */
package com.evtator.smartcampus.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtator.inforelease.UserAdminActivity;
import com.evtator.inforelease.widget.SettingItem;
import com.evtator.smartband.R;
import com.evtator.smartcampus.SmartCampusApplication;

public class TeacherUserAdminActivity extends UserAdminActivity implements View.OnClickListener{
	
	SettingItem hireDateItem;
    SettingItem partyDateItem;
    SettingItem personalHonorItem;
    SettingItem classHonorItem;
    SettingItem partyHonorItem;
    /**
     * Stays null until the sid lookup succeeds. It is also null after a failed lookup, which sends
     * honor taps down the alert path.
     */
    String teacherId = null;
    /**
     * Counts honor taps made while no sid is known; it is reset to 0 when an honor screen opens.
     */
    int alertCount = 0;
    
    /**
     * Values sent as the int "honor_type" extra to tell HonorViewActivity which list to show.
     */
    public static final int PERSONAL_HONOR = 1;
    public static final int CLASS_HONOR = 2;
    public static final int PARTY_HONOR = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertCount = 0;
		
		//角色选择
		final SettingItem changeruleItem = (SettingItem)findViewById(R.id.changerule);
		changeruleItem.setMoreClicked(true);
		changeruleItem.setName("角色选择");
        changeruleItem.setVisibility(View.VISIBLE);
        changeruleItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                UserHelper.showChangeRuleDialog(TeacherUserAdminActivity.this);
			}
        	
        });
        
        //入职时间
        hireDateItem = (SettingItem)findViewById(R.id.ruaivijw_item);
        hireDateItem.setMoreClicked(false);
        hireDateItem.setName("入职时间");
        // Dates are read once from the shared login data at creation and are not refreshed later.
        hireDateItem.setInfo(SmartCampusApplication.authenobjData.hireDate);
        
        //入党时间
        partyDateItem = (SettingItem)findViewById(R.id.rudhvijw_item);
        partyDateItem.setMoreClicked(false);
        partyDateItem.setName("入党时间");
        partyDateItem.setInfo(SmartCampusApplication.authenobjData.partyDate);
        
        //个人荣誉
        personalHonorItem = (SettingItem)findViewById(R.id.gerfrsyu_item);
        personalHonorItem.setMoreClicked(true);
        personalHonorItem.setName("个人荣誉");
        personalHonorItem.setOnClickListener(this);
        
        //班级荣誉
        classHonorItem = (SettingItem)findViewById(R.id.bjjirsyu_item);
        classHonorItem.setMoreClicked(true);
        classHonorItem.setName("班级荣誉");
        classHonorItem.setOnClickListener(this);
        
        //党员荣誉
        partyHonorItem = (SettingItem)findViewById(R.id.dhyprsyu_item);
        partyHonorItem.setMoreClicked(true);
        partyHonorItem.setName("党员荣誉");
        partyHonorItem.setOnClickListener(this);
        
        showProgressDialog();
		GlobalUserInfo.instance.getTeacherId(new GlobalUserInfo.GetTeacherSidResult() {
			
			@Override
			public void successResult(int teacher_sid) {
				hideProgressDialog();
				teacherId = String.valueOf(teacher_sid);
			}
			
			@Override
			public void failResult(String message) {
				hideProgressDialog();
				reportToast("查询老师信息失败:" + message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the view check; taps on any view other than the three honor
		// items return without using it.
		Intent intent = new Intent(this, HonorViewActivity.class);
		if(v == personalHonorItem)
		{
			intent.putExtra("honor_type", PERSONAL_HONOR);
		}else if (v == classHonorItem) {
			intent.putExtra("honor_type", CLASS_HONOR);
		}else if (v == partyHonorItem) {
			intent.putExtra("honor_type", PARTY_HONOR);
		}else {
			return;
		}

        // Example: the first tap before the sid arrives shows the please-wait alert and sets the
        // count to 1. The second and later taps show the contact-admin alert, and the count keeps
        // rising.
        if (teacherId == null) {
            if (alertCount == 0) {
                showAlert(this,"获取教师数据，请稍等。");
                alertCount++;
            }
            else {
                showAlert(this,"数据获取失败，如反复出现，请联系管理员。");
                alertCount++;
            }
        }
        else {
        	alertCount = 0;
        	// The sid is passed as a String, while honor_type is passed as an int.
        	intent.putExtra("teacher_sid", teacherId);
        	startActivity(intent);
        }
	}
}
