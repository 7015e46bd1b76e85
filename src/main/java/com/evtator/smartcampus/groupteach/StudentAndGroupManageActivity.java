/*
 * Hosts a bottom bar with a group-management tab, a student-list tab and an exit tab, swapping
 * fragments in one content area. onCreate reads class ids, class names and a setting-access flag
 * from the launching intent. It decides whether the user is a head teacher and opens the group tab
 * or the student tab to match the flag. A click clears and re-highlights the bar items, then
 * initFragment hides both fragments and adds or shows the chosen one, handing the group fragment
 * the class data each time. Activity results are forwarded only to the fragments that are visible.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.common.BaseFragmentActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.student.StudentListFragment;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StudentAndGroupManageActivity extends BaseFragmentActivity implements View.OnClickListener, StudentListFragment.FragmentInteraction {
	
	private StudentListFragment studentFragment;
	private GroupManageFragment groupManageFragment;
	private int mClassIds[] = null;
	private String mClassNames[] = null;
	/**
	 * When true, the group tab opens first instead of the student tab.
	 */
	private boolean isSetingAccess = false;
	/**
	 * Passed to the group fragment each time its tab is chosen.
	 */
	private boolean isHeadTeacher = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_student_and_group_manage);
		mClassIds = getIntent().getIntArrayExtra(MyBundleName.CLASS_IDS);
		mClassNames = getIntent().getStringArrayExtra(MyBundleName.CLASS_NAMES);
		isSetingAccess = getIntent().getBooleanExtra(MyBundleName.SETING_ACCESS, false);
		GlobalMessageData.instance().setClassStudentChange(false);
		if (InfoReleaseApplication.authenobjData != null) {
			String[] headTeacherClasses = InfoReleaseApplication.authenobjData.headTeacherClasses;
			List<GroupInfo> currentClassGroupInfo = GlobalData.instance().getGroupInfos2();
			// The empty default keeps contains() false when the account lists no head-teacher
			// classes.
			List<String> classAdminTeacherId = new ArrayList<>();
			if (headTeacherClasses != null) {
				classAdminTeacherId = Arrays.asList(headTeacherClasses);
			}
			// The user counts as head teacher if any group id from GlobalData, turned into a
			// string, appears in the account's head-teacher class list; once set, the flag stays
			// true.
			for (int i = 0; i < currentClassGroupInfo.size(); i++) {
				if (classAdminTeacherId.contains(currentClassGroupInfo.get(i).getId()+"")) {
					isHeadTeacher = true;
				}
			}
		}
		init();
		if (isSetingAccess) {
			setMenuItemSelect(R.id.bottom_ll_group, true);
			initFragment(R.id.bottom_ll_group);
		}else {
			setMenuItemSelect(R.id.bottom_ll_student_manage, true);
			initFragment(R.id.bottom_ll_student_manage);
		}
	}

	private void init() {
		findViewById(R.id.bottom_ll_group).setOnClickListener(this);
		findViewById(R.id.bottom_ll_student_manage).setOnClickListener(this);
		findViewById(R.id.bottom_ll_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// For the other tabs all three items are cleared first, so only the clicked one ends up
		// highlighted.
		if (v.getId() != R.id.bottom_ll_exit) {//退出时不做item选中处理
			setMenuItemSelect(R.id.bottom_ll_group, false);
			setMenuItemSelect(R.id.bottom_ll_student_manage, false);
			setMenuItemSelect(R.id.bottom_ll_exit, false);
			setMenuItemSelect(v.getId(), true);
		}
		initFragment(v.getId());
	}
	
	private void setMenuItemSelect(int id, boolean selected) {
		View v = findViewById(id);
		if (v == null) {
			return;
		}
		// Each tab must be a LinearLayout whose first child is the icon and whose second child is
		// the label, or these casts fail.
		LinearLayout ll = (LinearLayout) v;

		ImageView bottomBtn = (ImageView) ll.getChildAt(0);
		TextView bottomText = (TextView) ll.getChildAt(1);

		if (id == R.id.bottom_ll_group) {
			if (!selected) {
				bottomBtn
						.setImageResource(R.drawable.ic_bottom_btn_group_manage);
			} else {
				bottomBtn
						.setImageResource(R.drawable.ic_bottom_btn_group_manage_press);
			}
		} else if (id == R.id.bottom_ll_student_manage) {
			if (!selected) {
				bottomBtn
						.setImageResource(R.drawable.ic_bottom_btn_student_manage);
			} else {
				bottomBtn
						.setImageResource(R.drawable.ic_bottom_btn_student_manage_press);
			}
		}else if (id == R.id.bottom_ll_exit) {
			// The exit icon is the same in both states, so only the label color below marks its
			// selection.
			if (!selected) {
				bottomBtn
						.setImageResource(com.evtator.smartband.R.drawable.menu_exit);
			} else {
				bottomBtn
						.setImageResource(com.evtator.smartband.R.drawable.menu_exit);
			}
		}

		if (selected) {
			bottomText
					.setTextColor(getResources().getColor(R.color.bottom_text_press_blue_color));
		} else {
			bottomText.setTextColor(getResources().getColor(R.color.bottom_text_blue_color));
		}
	}
	
	private void initFragment(int id) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		if (id != R.id.bottom_ll_exit) {//退出时不需要隐藏fragment
			if (studentFragment != null) {
				transaction.hide(studentFragment);
			}
			if(groupManageFragment != null){
				transaction.hide(groupManageFragment);
			}
		}
		if (id == R.id.bottom_ll_group) {
			// Each fragment is created on its first selection and only shown afterwards, so it
			// keeps its state across tab switches.
			if (groupManageFragment == null) {
				groupManageFragment = new GroupManageFragment();
				transaction.add(com.evtator.smartband.R.id.fl_content, groupManageFragment,
						"statistics");
			} else {
				transaction.show(groupManageFragment);
			}
			// These fields are assigned on every selection, before commit, so the fragment always
			// holds the current class data and head-teacher flag.
			groupManageFragment.mClassIds = mClassIds;
			groupManageFragment.mClassNames = mClassNames;
			groupManageFragment.isHeadTeacher = isHeadTeacher;
		}else if (id == R.id.bottom_ll_student_manage) {
			if (studentFragment == null) {
				studentFragment = new StudentListFragment();
				transaction.add(com.evtator.smartband.R.id.fl_content, studentFragment, "home");
			} else {
				transaction.show(studentFragment);
			}
			studentFragment.setFamilyVersion(false);
			studentFragment.mAppType = 7;
		} else if (id == R.id.bottom_ll_exit) {
			// finish is called while the transaction is still open; the commit below still runs.
			this.finish();
		}
		transaction.commit();
	}

	@Override
	public void process(Boolean refresh) {
		if (refresh) {
			
		}
		
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only fragments that are visible at this moment, meaning the selected tab, receive the
		// result.
		List<Fragment> fragmentsList = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragmentsList) {
			if (fragment != null && fragment.isVisible())
				fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	

}
