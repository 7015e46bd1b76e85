/*
 * Builds a flat checklist of grades and classes from the global group list, restores the selection
 * passed in the launching intent, and returns the chosen classes and individually picked people as
 * the activity result. Each grade is a header row followed by its class rows, and the parallel
 * lists mClassBeans, mNameDatas and mCheckStates share one index per row. Whole-class choices sit
 * in allSelClassIds and partial ones in unAllSelClassIds, with the picked people kept in
 * mStaffInfos. Ticking a row, the select-all box, or a result from the per-class picker updates
 * these lists, then re-syncs grade headers and the select-all box. The title button turns checked
 * class rows into CampusClassInfo entries.
 */
package com.evtator.smartcampus.campusrelease;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.notify.NotifyClassBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.view.CheckItemAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CampusReleaseSelectClassActicity extends CustomTitleActivity {

	private static final String TAG = "CampusReleaseSelectClassActicity";
	private ListView classLv;
	private CheckBox allCheckBox;
	private CheckItemAdapter mClassAdapter;
	/**
	 * Filled by getClassListData with one entry per mClassBeans row, so index i in this list,
	 * mCheckStates and mClassBeans refers to the same row.
	 */
	private List<String> mNameDatas = new ArrayList<String>();
	private List<Boolean> mCheckStates = new ArrayList<Boolean>();
	/**
	 * Set to true just before code changes allCheckBox itself, so its listener consumes the flag
	 * and returns without marking rows or touching the id lists.
	 */
	private boolean isCancelAll;
	/**
	 * Rows in display order: each grade header (isGrade true, classId set to the grade's pid as a
	 * string) is followed by its classes, whose gradeId holds that same pid string.
	 */
	private List<NotifyClassBean> mClassBeans = new ArrayList<NotifyClassBean>();
	
	/**
	 * Class ids are strings, matching NotifyClassBean.classId, so integer group ids are turned
	 * into strings before any lookup here.
	 */
	private List<String> allSelClassIds = new ArrayList<String>();
	private List<String> unAllSelClassIds = new ArrayList<String>();
	/**
	 * People picked one by one inside a class; each entry is filed under its class through
	 * groupId.
	 */
	private ArrayList<StaffInfo> mStaffInfos = new ArrayList<StaffInfo>();
	/**
	 * Starts as the selection passed in by the caller and is rebuilt from the checked rows when
	 * the user confirms.
	 */
	private ArrayList<CampusClassInfo> mCampusClassInfos = new ArrayList<CampusClassInfo>();
	
	/**
	 * Row whose picker is open; -1 means none is pending, and onActivityResult then ignores the
	 * result.
	 */
	private int mSelClassPosition = -1;
	private ArrayList<String> mGradeList=new ArrayList<String>();
	/**
	 * Aligned by index with mGradeList: entry i holds every GroupInfo whose pid is
	 * mGradeList.get(i).
	 */
	private ArrayList<List<GroupInfo>> mGradeGroupInfoList=new ArrayList<List<GroupInfo>>();
	/**
	 * Read from the intent; value 1 narrows the group list in getClassListData and makes the
	 * sid_list extra get loaded and forwarded to the picker.
	 */
	private int functionType = 0;
	private ArrayList<Integer> sidList = new ArrayList<Integer>();
	private int mSelGradePosition;
	/**
	 * When true, tapping a row only shows a toast, so classes can be taken whole but never partly.
	 */
	private boolean unsupport_expand = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_release_select_class_layont);
		// initView must run first because initData sets allCheckBox and classLv, which initView
		// looks up and wires.
		initView();
		initData();
	}

	private void initView() {
		initTitleBar("选择班级");
		// On confirm, each checked class row becomes a CampusClassInfo, and grade rows are
		// skipped. isAll stays true unless the id is in unAllSelClassIds; then selNum counts that
		// class's mStaffInfos entries, e.g. three people picked in class 12 give "(3人)".
		setTitleNextBtnClickListener("确定",
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Rebuilt from scratch, so a class that arrived in the intent but is now
						// unchecked is dropped from the result.
						mCampusClassInfos.clear();
						if(mClassAdapter != null && mClassAdapter.getCheckState() != null) {
							List<Boolean> checkStates = mClassAdapter.getCheckState();
							// Uses the adapter's check-state list with mClassBeans indices,
							// relying on both having one entry per row.
							for(int i =0;i<mClassBeans.size();i++) {
								if(!mClassBeans.get(i).isGrade) {//非年级
									if(checkStates.get(i)) {//选中的班级
										CampusClassInfo campusClassInfo=new CampusClassInfo();
										campusClassInfo.groupId=Integer.valueOf(mClassBeans.get(i).classId);
										campusClassInfo.classname=mClassBeans.get(i).className;
										campusClassInfo.isAll=true;
										if(allSelClassIds.contains(mClassBeans.get(i).classId)) {
											campusClassInfo.isAll=true;
											campusClassInfo.selNum="";
										}
										// Tested after the whole-class case, so an id present in
										// both lists ends up marked as partial.
										if(unAllSelClassIds.contains(mClassBeans.get(i).classId)){
											int selPersonCont=0;
											for(int n=0;n<mStaffInfos.size();n++) {
												if(Integer.valueOf(mClassBeans.get(i).classId)==mStaffInfos.get(n).groupId) {
													selPersonCont++;
												}
											}
											campusClassInfo.isAll=false;
											campusClassInfo.selNum="("+selPersonCont+"人)";
										}
										mCampusClassInfos.add(campusClassInfo);
									}
										
								}
							}
						}
						
						Intent intent = new Intent();
						// The caller receives the rebuilt class list together with the current
						// per-person picks.
						intent.putExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS, mCampusClassInfos);
						intent.putExtra(CampuserBundleKeyName.ACTION_STAFF_INFOS, mStaffInfos);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
		classLv = (ListView) findViewById(R.id.listview);
		allCheckBox = (CheckBox) findViewById(R.id.all_check_box);
		// Select-all marks or clears every row in the adapter and drops all per-person picks.
		// Checking it puts every row id, headers included, into allSelClassIds and takes it out of
		// unAllSelClassIds, while unchecking empties both lists.
		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A change made by code rather than the user: reset the flag and leave the rows as
				// they are.
				if(isCancelAll) {
					isCancelAll = false;
					return;
				}
				if(mClassAdapter != null) {
					mClassAdapter.setAllSelected(isChecked);
					// Done in both directions because whole-class or nothing leaves no per-person
					// picks.
					mStaffInfos.clear();
					if(isChecked) {
						for(int j = 0;j<mClassBeans.size();j++) {
							if(!allSelClassIds.contains(mClassBeans.get(j).classId)) {
								allSelClassIds.add(mClassBeans.get(j).classId);
								
								if(unAllSelClassIds.contains(mClassBeans.get(j).classId)) {
									unAllSelClassIds.remove(mClassBeans.get(j).classId);
								}
							}
						}
							
					}else {
						allSelClassIds.clear();
						unAllSelClassIds.clear();
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Reads the caller's selection, builds the rows, wires the adapter callbacks, then replays the
	 * incoming selection onto the rows and the grade headers.
	 */
	private void initData() {
		Intent intent = getIntent();
		if(intent!=null){
			functionType = intent.getIntExtra("function_type",0);
			if(functionType == 1){
				sidList = intent.getIntegerArrayListExtra("sid_list");
			}
			// Both casts yield null when the extra is absent; such nulls are replaced by empty
			// lists below so later loops need no null checks.
			mCampusClassInfos = (ArrayList<CampusClassInfo>) intent.getSerializableExtra(CampuserBundleKeyName.ACTION_CLASS_INFOS);
			mStaffInfos = (ArrayList<StaffInfo>) intent.getSerializableExtra(CampuserBundleKeyName.ACTION_STAFF_INFOS);
			unsupport_expand = intent.getBooleanExtra(CampuserBundleKeyName.ACTION_UNSUPPORT_EXPAND, false);
			if(mCampusClassInfos!=null){
				// Incoming entries are sorted by isAll into the two id lists, with ids stringified
				// to match classId.
				for(int c=0;c<mCampusClassInfos.size();c++){
					if(mCampusClassInfos.get(c).isAll){
						allSelClassIds.add(""+mCampusClassInfos.get(c).groupId);
					}
					else {
						unAllSelClassIds.add(mCampusClassInfos.get(c).groupId+"");
					}
				}
			}
			else {
				mCampusClassInfos = new ArrayList<CampusClassInfo>();
			}
			
			if(mStaffInfos==null) {
				mStaffInfos = new ArrayList<StaffInfo>();
			}
			
		}
		
		// Must run before the adapter is built, since the adapter receives these lists. With no
		// groups it returns early and the list stays empty.
		getClassListData();
		mClassAdapter = new CheckItemAdapter(this,mNameDatas, mCheckStates, mClassBeans,null);
		// The adapter gets the same list objects, and the fields are re-assigned after each change
		// before refreshing.
		mClassAdapter.mStaffInfos = mStaffInfos;
		mClassAdapter.unAllSelClassIds=unAllSelClassIds;
		mClassAdapter.allSelClassIds=allSelClassIds;
		// Toggle callback for row p. The new state is the opposite of the stored one and is
		// written to mCheckStates before any linkage runs.
		mClassAdapter.setOnCheckListener(new CheckItemAdapter.OnCheckListener() {
			
			@Override
			public void onCheckListener(int p) {
				final int position = p;
				
				boolean isChecked = !mCheckStates.get(position);//是否是勾选操作
				// Unchecking any row clears select-all; isCancelAll keeps the box's listener from
				// unchecking every row as well.
				if(!isChecked) {
					if(allCheckBox.isChecked()) {
						isCancelAll = true;
						allCheckBox.setChecked(false);
					}
				}
				mCheckStates.set(position, isChecked);
				
				NotifyClassBean classBean = mClassBeans.get(position);
				// A grade row gathers every row whose gradeId equals its classId. Checking adds
				// those ids to allSelClassIds (and out of unAllSelClassIds), unchecking removes
				// them from both, then their per-person picks are dropped and the rows are set
				// together.
				if(classBean.isGrade){
                    List<Integer> selectGradePos = new ArrayList<>();
                    for(int k = 0;k<mClassBeans.size();k++){
                        if(isChecked){
                            //勾选
                            if(mClassBeans.get(position).classId.equals(mClassBeans.get(k).gradeId)){
                                    if(!allSelClassIds.contains(mClassBeans.get(k).classId)){
                                        allSelClassIds.add(mClassBeans.get(k).classId);
                                        //移除可能出现的重复情况
                                        if(unAllSelClassIds.contains(mClassBeans.get(k).classId)){
                                            unAllSelClassIds.remove(mClassBeans.get(k).classId);
                                        }
                                    }
                                    selectGradePos.add(k);
                            }

                        }else{
                            //去勾选
                            if(mClassBeans.get(position).classId.equals(mClassBeans.get(k).gradeId)){
                                    if(allSelClassIds.contains(mClassBeans.get(k).classId)){
                                        allSelClassIds.remove(mClassBeans.get(k).classId);
                                    }
                                    if(unAllSelClassIds.contains(mClassBeans.get(k).classId)){
                                        unAllSelClassIds.remove(mClassBeans.get(k).classId);
                                    }
                                    selectGradePos.add(k);
                            }

                        }
                    }
                    // Per-person picks of each affected class are discarded, since the class is
                    // now either whole or unselected.
                    for(int m = 0;m<selectGradePos.size();m++){
                          clearSelectData(mClassBeans.get(selectGradePos.get(m)).classId);
                    }
                    mClassAdapter.setItemListSelected(selectGradePos,isChecked);

                    // Only grade rows are tested; when all of them are checked, select-all is
                    // turned on without triggering its listener.
                    if(isChecked) {
                        boolean isAllSelected = true;
                        for(int b = 0;b<mClassBeans.size();b++) {
                            if(mClassBeans.get(b).isGrade) {
                                if(!mCheckStates.get(b).booleanValue()){
                                    isAllSelected = false;
                                }
                            }
                        }

                        if(isAllSelected){
                            if(!allCheckBox.isChecked()) {
                                isCancelAll = true;
                                allCheckBox.setChecked(true);
                            }
                        }
                    }
				}else{
				    int selectPos = -1;
				    String classString = mClassBeans.get( position).gradeId;
					// Drops any staff entries filed under this row's grade id before the grade
					// linkage below.
					clearSelectData(mClassBeans.get(position).gradeId);
				    // Checking a class: if no row of the same grade is still unchecked, the header
				    // (the row whose classId equals the grade id) is checked too. E.g. grade "5"
				    // with "51" already checked and "52" now ticked checks header "5"; the ticked
				    // row already counts because mCheckStates was set above.
				    if(isChecked){
                        boolean isAllThisGradeSelected = true;
                        //勾选,班级勾选->年级勾选
                        for(int k = 0;k<mClassBeans.size();k++){
                            if (classString != null) {
                                if (mClassBeans.get(k).gradeId!= null&& mClassBeans.get(k).gradeId.equals(classString) && mCheckStates.get(k)==false) {

                                    isAllThisGradeSelected = false;
                                }
                                if (mClassBeans.get(k).classId.equals(classString)) {
                                    selectPos = k;
                                }
                            }
                        }
                        //当前选中班级选中后是否使得年级也被选中
                        if(isAllThisGradeSelected) {
                            mClassAdapter.setItemSelected(selectPos, isChecked);
                            if (!allSelClassIds.contains(mClassBeans.get(selectPos).classId)) {
                                allSelClassIds.add(mClassBeans.get(selectPos).classId);
                            }
                        }

						// Repeats the grade test while skipping rows whose gradeId equals their
						// own classId, so a header carrying its own id as gradeId cannot hold back
						// its own check.
						boolean isAllSelectedThisGrade = true;
						int selClassPos = -1;
                        for(int a = 0;a<mClassBeans.size();a++){
                            if(mClassBeans.get(a).classId.equals(classString)) {
                                selClassPos = a;
                            }

                            if(mClassBeans.get(a).gradeId!=null&&!mClassBeans.get(a).gradeId.equals(mClassBeans.get(a).classId)&&mClassBeans.get(a).gradeId.equals(classString)) {
                                if(!mCheckStates.get(a).booleanValue()){
									isAllSelectedThisGrade = false;
								}
                            }
                        }

                        if(isAllSelectedThisGrade) {
                            mClassAdapter.setItemSelected(selClassPos, isChecked);
                        }
                    }else{
                        //去勾选，需要使年级和班级均取消勾选
                        for(int a = 0;a<mClassBeans.size();a++){
                            if(mClassBeans.get(position).gradeId!=null&& mClassBeans.get(a).classId.equals(mClassBeans.get(position).gradeId)) {
                                    mClassAdapter.setItemSelected(a, isChecked);
                                    if (!allSelClassIds.contains(mClassBeans.get(a).classId)) {
                                        clearSelectData(mClassBeans.get(position).classId);
                                        if(unAllSelClassIds.contains(mClassBeans.get(position).classId)){
                                            unAllSelClassIds.remove(mClassBeans.get(position).classId);
                                        }
                                    } else {
                                    	if(unAllSelClassIds.contains(mClassBeans.get(position).classId)){
                                            unAllSelClassIds.remove(mClassBeans.get(position).classId);
                                        }
										allSelClassIds.remove(mClassBeans.get(a).classId);
                                    }

                            }
                        }
                    }

                    // The class's own id follows the new state in allSelClassIds.
                    if(isChecked) {
                        if (!allSelClassIds.contains(mClassBeans.get(position).classId)) {
                            allSelClassIds.add(mClassBeans.get(position).classId);
                        }
                    }else{
                        if (allSelClassIds.contains(mClassBeans.get(position).classId)) {
                            allSelClassIds.remove(mClassBeans.get(position).classId);
                        }
                    }
                    mClassAdapter.setItemSelected(position, isChecked);
                }
				mClassAdapter.mStaffInfos = mStaffInfos;
				mClassAdapter.unAllSelClassIds=unAllSelClassIds;
				mClassAdapter.allSelClassIds=allSelClassIds;
				mClassAdapter.notifyDataSetChanged();
				
				// Any toggle ending with every row checked turns select-all on quietly; turning it
				// off is handled above when a row is unchecked.
				boolean isAllSelected = true;
				for (int i = 0; i < mCheckStates.size(); i++) {
					if(!mCheckStates.get(i).booleanValue()){
						isAllSelected = false;
					}
				}
				
				if(isAllSelected){
					if(!allCheckBox.isChecked()) {
						isCancelAll = true;
						allCheckBox.setChecked(true);
					}
				}
			}
		});
		// Tapping a row opens the picker for that class, unless unsupport_expand is set.
		mClassAdapter.setOnClickListener(new CheckItemAdapter.OnClickListener() {
			@Override
			public void onClickListener(int p) {
				final int position = p;
				
				if(unsupport_expand) {
					reportToast("仅支持全勾选操作！");
					LogHelper.d("unsupport_expand");
					return ;
				}
				boolean isAll = false;
				boolean isClassAll = false;
				//查找选择该班级时保存的导出数据
				if(mCampusClassInfos!=null) {
					// isClassAll comes from the caller's original entry for this class, if any.
					for (int i = 0; i < mCampusClassInfos.size(); i++) {
						if(mCampusClassInfos.get(i).groupId==Integer.valueOf(mClassBeans.get(position).classId)){
							isClassAll = mCampusClassInfos.get(i).isAll;
						}
					   if(mCampusClassInfos.get(i).groupId==Integer.valueOf(mClassBeans.get(position).getGradeId())) {
						   mSelGradePosition = i;
					   }
					}
				}
				
				//查找选择该班级时保存的子项数据
				List<Integer> selStaffIds = new ArrayList<>();
				// The people already picked for this class are passed along so the picker can
				// preselect them.
				if(mStaffInfos!= null){
					for (int k = 0; k < mStaffInfos.size(); k++) {
						if(mClassBeans.get(position).classId.equals(String.valueOf(mStaffInfos.get(k).groupId))) {
							selStaffIds.add(mStaffInfos.get(k).sid);
						}
					}
				}

				// Whole-class only when the class is not marked partial and is either in
				// allSelClassIds or came in as whole. A class in unAllSelClassIds is always sent
				// as partial.
				isAll = !(unAllSelClassIds.contains(mClassBeans.get(position).classId)) && (allSelClassIds.contains(mClassBeans.get(position).classId) || isClassAll);
				
				// Remembered so onActivityResult knows which row the returned picks belong to.
				mSelClassPosition = position;
				
				Intent nIntent = new Intent(CampusReleaseSelectClassActicity.this,CampusReleaseSelectTeacherActicity.class);
				nIntent.putExtra(CampuserBundleKeyName.ACTION_TEACHER_TYPE, CampuserBundleKeyName.STUDENT);
				nIntent.putExtra(CampuserBundleKeyName.ACTION_CLASS_ID, mClassBeans.get(position).classId);
				nIntent.putExtra(CampuserBundleKeyName.ACTION_IS_ALL,isAll);
				nIntent.putIntegerArrayListExtra(CampuserBundleKeyName.ACTION_TEACHER_IDS, (ArrayList<Integer>)selStaffIds);
				nIntent.putExtra("function_type",functionType);
				nIntent.putIntegerArrayListExtra("sid_list",sidList);
				
				// Request code 1 is the one onActivityResult accepts.
				startActivityForResult(nIntent, 1);
			}
		});
		classLv.setAdapter(mClassAdapter);
		
		//根据班级ID对比所有班级信息重新初始化选择的班级
		if(mCampusClassInfos!=null) {
			List<Integer> selGroupIds = new ArrayList<>();
			for (int k = 0; k < mCampusClassInfos.size(); k++) {
				selGroupIds.add(mCampusClassInfos.get(k).groupId);
				for(int g = 0;g<mClassBeans.size();g++) {
					if(mClassBeans.get(g).classId != null&&mClassBeans.get(g).classId.equals(""+mCampusClassInfos.get(k).groupId)) {
						mClassAdapter.setItemSelected(g, true);
					}
				}
			}
			
			//更新年级信息
			for(int t=0;t<mClassBeans.size();t++){
				if(mClassBeans.get(t).isGrade){
					List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
					for (int g = 0;g<mGradeGroupInfoList.size();g++) {
						// get(0) is safe because getClassListData creates each grade list while
						// adding its first element.
						if(Integer.valueOf(mClassBeans.get(t).gradeId)==mGradeGroupInfoList.get(g).get(0).getPid()){
							groupInfos=mGradeGroupInfoList.get(g);
						}
					}
					boolean isAllSelected = true;
					for(int p=0;p<groupInfos.size();p++){
						if(!selGroupIds.contains(groupInfos.get(p).getId())){
							isAllSelected=false;
						}
					}
					if(isAllSelected){
						mClassAdapter.setItemSelected(t, true);
					}
				}
			}
			
			
			mClassAdapter.mStaffInfos = mStaffInfos;
			mClassAdapter.unAllSelClassIds=unAllSelClassIds;
			mClassAdapter.allSelClassIds=allSelClassIds;
			mClassAdapter.notifyDataSetChanged();
			// Select-all is switched on quietly when the restored state has every row checked.
			boolean isAllSelected = true;
			for (int j = 0; j < mClassAdapter.getCheckState().size(); j++) {
				if (!mClassAdapter.getCheckState().get(j).booleanValue()) {
					isAllSelected = false;
				}
			}
			
			if (isAllSelected) {
				if (!allCheckBox.isChecked()) {
					isCancelAll = true;
					allCheckBox.setChecked(true);
				}
			}
		}
	}
	
	/**
	 * Removes every staff entry whose groupId equals the id parsed as an integer. The iterator's
	 * remove allows deleting while looping without a ConcurrentModificationException.
	 */
	private void clearSelectData(String id) {
		Iterator<StaffInfo> infoIt = mStaffInfos.iterator();
		while(infoIt.hasNext()){
			StaffInfo info=infoIt.next();
			if(info.groupId==Integer.valueOf(id)){
				infoIt.remove();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void getClassListData() {
	    List<GroupInfo> mGroupInfos;
	    if (GlobalData.instance().getGroupInfos() == null || GlobalData.instance().getGroupInfos().size() == 0) {
			reportToast("班级列表为空");
			return;
	    }

	    if (functionType == 1) {
	        List<GroupInfo> groupInfos = GlobalData.instance().getAllGroupInfos();
	        mGroupInfos = new ArrayList<>();
	        for (int i = 0; i < groupInfos.size(); i++) {
	            if (groupInfos.get(i).getEduCatalog() == 13) {
	                mGroupInfos.add(groupInfos.get(i));
                }
            }
        } else
	        mGroupInfos = GlobalData.instance().getGroupInfos();
		mClassBeans.clear();
		mGradeGroupInfoList.clear();
		mGradeList.clear();
		List<GroupInfo> gradeGroupInfos;
		// Groups by pid in first-seen order. E.g. A(pid 5), B(pid 6), C(pid 5) give mGradeList
		// ["5","6"] and rows: header 5, A, C, header 6, B.
		for(GroupInfo info:mGroupInfos){
			//判断当前班级是否已经存在对应的年级
			Integer grade=info.getPid();
			// Using the same index for mGradeList and mGradeGroupInfoList keeps the two aligned.
			int existIndex = mGradeList.indexOf(String.valueOf(grade));
			if(existIndex <0){
				gradeGroupInfos=new ArrayList<GroupInfo>();
				mGradeList.add(String.valueOf(grade));
				mGradeGroupInfoList.add(gradeGroupInfos);
			}else {
				gradeGroupInfos = mGradeGroupInfoList.get(existIndex);
			}
			gradeGroupInfos.add(info);
		}
		
		for (int i = 0; i < mGradeList.size(); i++) {
			List<GroupInfo> groupInfos=mGradeGroupInfoList.get(i);
			if(groupInfos!=null&&groupInfos.size()>0) {
				// The header takes its name and pid from the first class of the grade. Its classId
				// is the pid string, which class rows use as gradeId to find it.
				NotifyClassBean gradeBean = new NotifyClassBean(groupInfos.get(0).getParentName(),String.valueOf(groupInfos.get(0).getPid()),true,false,groupInfos.get(0).getGradeLevel());
				mClassBeans.add(gradeBean);
				for (int j = 0; j < groupInfos.size(); j++) {
					NotifyClassBean classBean = new NotifyClassBean(groupInfos.get(j).getName(), String.valueOf(groupInfos.get(j).getId()),false, groupInfos.get(j).getParentName(),String.valueOf(groupInfos.get(j).getPid()),groupInfos.get(j).getGradeLevel());
					mClassBeans.add(classBean);
				}
			}
		}

		// Names and initial check states are rebuilt from the beans so they stay aligned with
		// mClassBeans.
		mNameDatas.clear();
		mCheckStates.clear();
		for(NotifyClassBean bean : mClassBeans) {
			mNameDatas.add(bean.className);
			mCheckStates.add(bean.isChecked);
		}
	}
	
	/**
	 * Merges the picker's answer into the pending row, only for request 1 with RESULT_OK and data.
	 * Whole-class moves the id to allSelClassIds and marks the incoming entry whole. Otherwise the
	 * id goes to unAllSelClassIds only when people were returned, else the row is unchecked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
			if(mSelClassPosition != -1) {
				ArrayList<Integer> selStaffIds = data.getIntegerArrayListExtra(CampuserBundleKeyName.ACTION_TEACHER_IDS);
				if(selStaffIds == null) {
					selStaffIds = new ArrayList<Integer>();
				}
				boolean isAll = data.getBooleanExtra(CampuserBundleKeyName.ACTION_IS_ALL, false);
				String class_id = data.getStringExtra(CampuserBundleKeyName.ACTION_CLASS_ID);
				
				// The row is checked first, and it may be unchecked again below when nothing was
				// picked.
				mClassAdapter.setItemSelected(mSelClassPosition,true);
				mClassAdapter.notifyDataSetChanged();
				
				if (isAll){
					if (!allSelClassIds.contains(class_id)) {
						allSelClassIds.add(class_id);
					}
					
					if(unAllSelClassIds.contains(class_id)) {
						unAllSelClassIds.remove(class_id);
					}
					
					//处理导出所需要的数据
					for(int i = 0;i<mCampusClassInfos.size();i++) {
						if(mCampusClassInfos.get(i).groupId==Integer.valueOf(class_id)) {
							mCampusClassInfos.get(i).isAll=true;
							mClassBeans.get(mSelClassPosition).isAll = true;
						}
					}
				}else {
					if (allSelClassIds.contains(class_id)) {
						allSelClassIds.remove(class_id);
					}
					if(!unAllSelClassIds.contains(class_id)) {
						if(selStaffIds.size() > 0) {
							unAllSelClassIds.add(class_id);
						}else {
							mClassBeans.get(mSelClassPosition).isAll = false;
							mClassAdapter.setItemSelected(mSelClassPosition, false);
						}
					} else{
						if(selStaffIds.size() == 0){
							unAllSelClassIds.remove(class_id);
							mClassBeans.get(mSelClassPosition).isAll = false;
							mClassAdapter.setItemSelected(mSelClassPosition, false);
						}
					}
					
					//处理导出所需的数据逻辑
					for(int n = 0;n<mCampusClassInfos.size();n++) {
						if(mCampusClassInfos.get(n).groupId==Integer.valueOf(class_id)) {
							mCampusClassInfos.get(n).isAll=false;
						}
					}
					
					//处理子项部分选中的情况
					Iterator<StaffInfo> staffInfoIt = mStaffInfos.iterator();
					while(staffInfoIt.hasNext()){
						StaffInfo info=staffInfoIt.next();
						if(info.groupId==Integer.valueOf(class_id)){
							staffInfoIt.remove();
						}
					}
					for (int j = 0; j < selStaffIds.size(); j++) {
						StaffInfo mStaffInfo = new StaffInfo();
						mStaffInfo.groupId = Integer.valueOf(class_id);
						mStaffInfo.sid = selStaffIds.get(j);
						mStaffInfos.add(mStaffInfo);
					}
				}

				// The row ends unchecked only when the picker returned neither whole-class nor any
				// person.
				boolean checkOrUnCheck = false;
                if(!isAll&&selStaffIds.size() == 0){
                    checkOrUnCheck = false;
                }else{
                    checkOrUnCheck = true;
                }

                mCheckStates.set(mSelClassPosition, checkOrUnCheck);
                //考虑联动
                NotifyClassBean bean = mClassBeans.get(mSelClassPosition);
                String classString = bean.gradeId;
                // The same grade linkage as in the toggle callback, driven by the picker's
                // outcome.
                clearSelectData(bean.gradeId);
                if(checkOrUnCheck) {
                    //勾选就需要联动
                    boolean isAllThisGradeSelected = true;
                    int selPos = -1;
                    for(int k = 0;k<mClassBeans.size();k++){
                        if (classString != null) {
                            if (mClassBeans.get(k).gradeId!= null&& mClassBeans.get(k).gradeId.equals(classString) && mCheckStates.get(k)==false) {

                                isAllThisGradeSelected = false;
                            }
                            if (mClassBeans.get(k).classId.equals(classString)) {
                                selPos = k;
                            }
                        }
                    }
                    if(isAllThisGradeSelected) {
                        mClassAdapter.setItemSelected(selPos, checkOrUnCheck);
                        if (!allSelClassIds.contains(mClassBeans.get(selPos).classId)) {
                            allSelClassIds.add(mClassBeans.get(selPos).classId);
                        }
                    }

                    boolean isAllSelectedThisGrade = true;
                    int selClassPos = -1;
                    for(int a = 0;a<mClassBeans.size();a++){
                        if(mClassBeans.get(a).classId.equals(classString)) {
                            selClassPos = a;
                        }

                        if(mClassBeans.get(a).gradeId!=null&&!mClassBeans.get(a).gradeId.equals(mClassBeans.get(a).classId)&&mClassBeans.get(a).gradeId.equals(classString)) {
                            if(!mCheckStates.get(a).booleanValue()){
                                isAllSelectedThisGrade = false;
                            }
                        }
                    }

                    if(isAllSelectedThisGrade) {
                        mClassAdapter.setItemSelected(selClassPos, checkOrUnCheck);
                    }
                }else{
                    for(int a = 0;a<mClassBeans.size();a++){
                        if(mClassBeans.get(mSelClassPosition).gradeId!=null&& mClassBeans.get(a).classId.equals(mClassBeans.get(mSelClassPosition).gradeId)) {
                                mClassAdapter.setItemSelected(a, checkOrUnCheck);
                                if (!allSelClassIds.contains(mClassBeans.get(a).classId)) {
                                    clearSelectData(mClassBeans.get(mSelClassPosition).classId);
                                    if(unAllSelClassIds.contains(mClassBeans.get(mSelClassPosition).classId)){
                                        unAllSelClassIds.remove(mClassBeans.get(mSelClassPosition).classId);
                                    }
									allSelClassIds.remove(mClassBeans.get(a).classId);
                                }

                        }
                    }
                }

                // The class's own id follows the returned isAll flag in allSelClassIds.
                if(isAll){
                    if (!allSelClassIds.contains(mClassBeans.get(mSelClassPosition).classId)) {
                        allSelClassIds.add(mClassBeans.get(mSelClassPosition).classId);
                    }
                }else{
                    if (allSelClassIds.contains(mClassBeans.get(mSelClassPosition).classId)) {
                        allSelClassIds.remove(mClassBeans.get(mSelClassPosition).classId);
                    }
                }


				mClassAdapter.setItemSelected(mSelClassPosition, checkOrUnCheck);
				mClassAdapter.mStaffInfos = mStaffInfos;
				mClassAdapter.unAllSelClassIds=unAllSelClassIds;
				mClassAdapter.allSelClassIds=allSelClassIds;
				mClassAdapter.notifyDataSetChanged();
				// Cleared so a later result is not applied to this row again.
				mSelClassPosition = -1;
				//当选中状态变化时需要重新判断全选
				List<Boolean> selState = mClassAdapter.getCheckState();
				boolean isAllSelected = true;
				for (int i = 0; i < selState.size(); i++) {
					if (!selState.get(i)) {
						isAllSelected = false;
					}
				}
				if (isAllSelected) {
					if (!allCheckBox.isChecked()) {
						isCancelAll = true;
						allCheckBox.setChecked(true);
					}
				} else {
					if (allCheckBox.isChecked()) {
						isCancelAll = true;
						allCheckBox.setChecked(false);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

}
