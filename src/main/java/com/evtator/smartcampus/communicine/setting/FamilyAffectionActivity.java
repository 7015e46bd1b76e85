/*
 * Shows and edits a student's family phone entries. initView builds the list and a footer holding
 * an all-visible switch and a partial-visibility row, then initData loads the entries through
 * FamilyAffectionViewModel into mDatas, which the adapter shares. Tapping a row opens
 * FamilyAffectionAddActivity to edit an entry, and the title button opens it to add one (request
 * 102); the partial row opens FamilyAffectionSetActivity (request 101); swipe-delete asks for
 * confirmation before a server delete. Entries with a positive userId belong to parents using the
 * app and cannot be edited or deleted here, and the footer is re-derived from the beans'
 * teacher_visible flags after each change.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.inforelease.widget.SettingItem;
import com.evtator.inforelease.widget.SwipeMenu;
import com.evtator.inforelease.widget.SwipeMenuCreator;
import com.evtator.inforelease.widget.SwipeMenuItem;
import com.evtator.inforelease.widget.SwitchSettingItem;
import com.evtator.inforelease.widget.swipemenulistview.SwipeMenuPullToRefreshListView;

import java.util.ArrayList;

public class FamilyAffectionActivity extends FamilyBaseActivity {

	/**
	 * Shared with mAdapter by reference, so a change here shows in the list only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<FamilyAffectionBean> mDatas = new ArrayList<FamilyAffectionBean>();
	SwipeMenuPullToRefreshListView mListView;
	private SettingItem mPhoneSwitchItem = null;
	private SwitchSettingItem mAllVisibleItem = null;
	FamilyAffectionAdapter mAdapter = null;
	private View mFootView = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familyaffection);
		initTitleBar("亲情号管理");
		setTitleNextImageBtnClickListener(com.evtator.smartband.R.drawable.ic_add, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startFamilyAffectionAddActivity();
			}
		});
        // initView must run first because it creates mAdapter, and initData calls
        // notifyDataSetChanged on it right away.
        initView();
		initData();
	}

	private void startFamilyModifyActivity(int position){
		if(mDatas.size() == 0){
			return;
		}

		// Guards against the shifted position from the row click listener, which can fall outside
		// mDatas.
		if(position < 0 || position >= mDatas.size()){
			return;
		}

		FamilyAffectionBean bean = mDatas.get(position);
		// A positive userId marks a parent who uses the app, and such an entry is refused here.
		if(bean.userId > 0){
			reportToast("使用app的家长的亲情号不可修改");
			return;
		}
		Intent it = new Intent(FamilyAffectionActivity.this, FamilyAffectionAddActivity.class);
		it.putExtra("student_id",mStudentId);
		it.putExtra("FamilyAffectionAddBean",bean);
		// Request code 102 is handled in onActivityResult, which reloads the list only when the
		// result carries refresh=true.
		startActivityForResult(it,102);
	}

    private void startFamilyAffectionAddActivity() {
		FamilyAffectionBean bean = new FamilyAffectionBean();
		// A new entry starts visible to teachers when all current ones are, so adding it keeps the
		// all-visible switch on; with an empty list isAllTeacherVisible is false and the bean's
		// default is kept.
		if(isAllTeacherVisible()){
			bean.teacher_visible = 1;
		}
		Intent it = new Intent(FamilyAffectionActivity.this, FamilyAffectionAddActivity.class);
		it.putExtra("student_id",mStudentId);
		it.putExtra("FamilyAffectionAddBean",bean);
		startActivityForResult(it,102);
    }

	private void initData() {
		// Empties the rows before the async load, so the callback appends to a cleared list and a
		// reload does not duplicate entries.
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		FamilyAffectionViewModel.getFamilyaffectionList(this, mStudentId, new FamilyAffectionViewModel.Callback() {
			@Override
			public void callback(Object data) {
				// The callback's data is cast unchecked to the entry list.
				ArrayList<FamilyAffectionBean> results = (ArrayList<FamilyAffectionBean>)data;
				mDatas.addAll(results);
				updateData();
			}
		});
	}

	private void initTestData(){
		FamilyAffectionBean data = new FamilyAffectionBean();
		data.id = 0;
		data.relation = "爸爸";
		data.teacher_visible = 0;
		data.portraitUrl = "";
		data.phone = "18818818888";
		mDatas.add(data);
		data = new FamilyAffectionBean();
		data.relation = "妈妈";
		data.phone = "18818818888";
		mDatas.add(data);
		mDatas.add(data);
		mDatas.add(data);
		mDatas.add(data);
		mDatas.add(data);
		mDatas.add(data);
		mDatas.add(data);
		mDatas.add(data);
		mDatas.add(data);
	}

	private void updateData(){
		mAdapter.notifyDataSetChanged();
		updateVisibleItems();
	}

	private void updateVisibleItems() {
		// When everything is visible, the switch is on and the partial row is blanked and made
		// unclickable; otherwise the row lists the visible relations and can open the selection
		// screen.
		if(isAllTeacherVisible()){
			mAllVisibleItem.setSwitchState(true);
			String visibleStr = "";
			mPhoneSwitchItem.setInfo(visibleStr);
			mPhoneSwitchItem.setMoreClicked(false);
			mPhoneSwitchItem.setClickable(false);
		}else{
			String visibleStr = getTeacherVisibleStr();
			mAllVisibleItem.setSwitchState(false);
			mPhoneSwitchItem.setInfo(visibleStr);
			mPhoneSwitchItem.setMoreClicked(true);
			mPhoneSwitchItem.setClickable(true);
		}
	}

	private void initListView(){
		mAdapter = new FamilyAffectionAdapter(this, mDatas, false);
		// Pull-to-refresh is switched off, so the list reloads only through initData.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.getRefreshableView().setSwipeDirection(1);
		mListView.getRefreshableView().setAdapter(mAdapter);
		SwipeMenuCreator creator = new SwipeMenuCreator(){
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem delItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				delItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				delItem.setWidth(DensityUtil.dip2px(FamilyAffectionActivity.this, 90));
				delItem.setTitleColor(0xffffffff);
				// set item title
				delItem.setTitle("删除");
				// set item title fontsize
				delItem.setTitleSize(18);
				// add to menu
				menu.addMenuItem(delItem);
			}
		};
		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The click position is reduced by one before indexing mDatas; any result
						// outside 0..size-1 is dropped by startFamilyModifyActivity's bounds
						// check.
						startFamilyModifyActivity(position - 1);
					}
				});
		mListView.getRefreshableView().setMenuCreator(creator);
		mListView
				.getRefreshableView()
				.setOnMenuItemClickListener(
						new com.evtator.inforelease.widget.SwipeMenuListView.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(int position,
														   SwipeMenu menu, int index) {
								// Closes the open swipe menu before the dialog appears; this
								// position is passed on without the shift used for row clicks.
								mListView.getRefreshableView().smoothCloseMenu();
								showDeleteConfirmDialog(position);
								return false;
							}
						});
	}

	private void deleteFamilyAffection(final int position){
		if(position < 0 || position >= mDatas.size()){
			return;
		}
		FamilyAffectionBean data = mDatas.get(position);
		if(data == null){
			return;
		}

		// The row is removed only after the server callback, using the position captured when the
		// dialog was shown.
		FamilyAffectionViewModel.delFamilyaffection(this, data.id, new FamilyAffectionViewModel.Callback() {
			@Override
			public void callback(Object data) {
				mDatas.remove(position);
				updateData();
			}
		});
	}

	private void showDeleteConfirmDialog(final int position) {

				if (mDatas == null || mDatas.size() == 0) {
					return;
				}

				if(position < 0 || position > mDatas.size() - 1) {
					return;
				}
				final FamilyAffectionBean data = mDatas.get(position);
				if(data.userId > 0){
					reportToast("使用app的家长的亲情号不可删除");
					return;
				}
				CallAlertDialog.showCallAlertDialog(this,
						"确认删除" + data.relation + "的亲情号", "确认", true, true, null,
						new CallAlertDialog.CallAlertDialogListener() {
							@Override
							public void onConfirm(Dialog dialog) {
								dialog.dismiss();
								deleteFamilyAffection(position);
							}

							@Override
							public void onCancel(Dialog dialog) {
								dialog.dismiss();
							}
						}
				);
	}

	/**
	 * flag is 1 to make the entries visible to teachers and 0 to hide them, and the whole list is
	 * sent in one call.
	 */
	private void setAllTeacherVisible(final int flag) {
		if (mDatas == null || mDatas.size() == 0) {
			return;
		}
		// true only when every entry belongs to a parent using the app
		boolean allUserLogin = true;
		for(FamilyAffectionBean bean:mDatas) {
			if (bean.userId <= 0) {
				allUserLogin = false;
			}
		}

		// If every entry is an app user, this switch has nothing it may change, so it refuses.
		if(allUserLogin){
			reportToast("使用app的家长的亲情号不可修改");
			return;
		}

		FamilyAffectionViewModel.setAllFamilyaffection(this, flag, mDatas, new FamilyAffectionViewModel.Callback() {
			@Override
			public void callback(Object data) {
				for(FamilyAffectionBean bean:mDatas){
					// App-user entries are forced to visible whatever the flag, e.g. flag 0 on
					// [app user, non-user] gives flags [1, 0], so the all-visible switch then
					// reads off.
					bean.teacher_visible = bean.userId > 0 ? 1 : flag;
				}
				updateVisibleItems();
			}
		});

		// Runs before the server replies, so the footer is re-derived from the unchanged beans
		// until the callback updates them.
		updateVisibleItems();
	}

	/**
	 * An empty list counts as not all visible, and a single 0 flag makes the result false.
	 */
	private boolean isAllTeacherVisible(){
		if (mDatas == null || mDatas.size() == 0) {
			return false;
		}

		for(FamilyAffectionBean bean:mDatas){
			if(bean.teacher_visible == 0){
				return false;
			}
		}
		return true;
	}

	public String getTeacherVisibleStr() {
		String teacherVisibleStr = "";
		if (mDatas == null || mDatas.size() == 0) {
			return teacherVisibleStr;
		}
		// Joins the relations of visible entries with commas in list order, e.g. relations X, Y, Z
		// with flags 1, 0, 1 give "X,Z"; with no visible entry the result is "".
		for(FamilyAffectionBean bean:mDatas) {
			if (bean.teacher_visible == 1) {
				if(!teacherVisibleStr.isEmpty()){
					teacherVisibleStr += ("," + bean.relation);
				}else{
					teacherVisibleStr += bean.relation;
				}
			}
		}
		return  teacherVisibleStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				// The set screen returns the whole edited list, which replaces mDatas in place, so
				// the adapter keeps the same list object.
				ArrayList<FamilyAffectionBean> datas = data.getParcelableArrayListExtra("FamilyAffectionBeans");
				mDatas.clear();
				mDatas.addAll(datas);
				updateVisibleItems();
			}
		}else if(requestCode == 102){
			// On Android the result Intent can be null, for example when the add screen is closed
			// with Back; only an explicit refresh=true triggers a reload.
			if(data != null) {
				boolean needRefresh = data.getBooleanExtra("refresh", false);
				if (needRefresh) {
					showProgressDialog();
					// Shows the progress dialog and reloads after a fixed 2000 ms delay; initData
					// clears the list and fetches it again.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							initData();
						}
					},2000);
				}
			}
		}
	}

    private void startFamilyAffectionSetActivity() {

		Intent it = new Intent(FamilyAffectionActivity.this,FamilyAffectionSetActivity.class);
		Bundle bundle = new Bundle();
		// Sends the current entries as a parcelable list under the same key the 101 result is read
		// back from.
		bundle.putParcelableArrayList("FamilyAffectionBeans", mDatas);
    	it.putExtras(bundle);
		startActivityForResult(it, 101);
    	
	}

	private void initView(){
		setTouchUnDealView(findViewById(com.example.tpns.R.id.content));
		mListView = (SwipeMenuPullToRefreshListView)findViewById(R.id.listview);
		mFootView = getLayoutInflater().inflate(R.layout.footview_familyaffection, null, false);
		// The footer is added before initListView sets the adapter; older ListView versions reject
		// footers added after setAdapter.
		mListView.getRefreshableView().addFooterView(mFootView);
		mAllVisibleItem = (SwitchSettingItem)mFootView.findViewById(R.id.allVisibleItem);
		mAllVisibleItem.updateName("所有亲情号对老师可见");
		mAllVisibleItem.setOnSwitchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler flips the switch state itself and then applies the new state to the
				// entries.
				mAllVisibleItem.setSwitchState(!mAllVisibleItem.getSwitchState());
				if(mAllVisibleItem.getSwitchState()){
					setAllTeacherVisible(1);
				}else{
					setAllTeacherVisible(0);
				}
			}
		});

		mPhoneSwitchItem = (SettingItem)mFootView.findViewById(R.id.familyPhoneItem);
		mPhoneSwitchItem.setName("部分亲情号对老师可见");
		mPhoneSwitchItem.setInfoMaxWidth(DensityUtil.dip2px(this, 120));
		mPhoneSwitchItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFamilyAffectionSetActivity();
			}
		});

		// Needs mListView found above, and creates mAdapter before onCreate calls initData.
		initListView();
	}
}
