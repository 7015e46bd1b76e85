/*
 * Shows and manages student groups for each class a teacher can pick. Class names and ids come in
 * with the launching intent, and getSocietyGroupListData appends temporary and society classes
 * from the server to the same lists that feed the class spinner. Picking a class or a category tab
 * sets mGroupType, myGroupId and myClassId. Those fields drive a chain of requests:
 * getStudentListData loads the class's students, and getClassGroupData loads the groups, rebuilds
 * each student's team list and fills the shared adapter. The create, edit, delete and clear-points
 * actions read the same fields, so a class must be selected before they run.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.EvtatorSpinner;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.view.CategoryGroupView;
import com.evtator.smartcampus.view.CategoryViewAdapter;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, both add buttons and the menu icon through one onClick.
 */
public class NewGroupManageActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = "GroupManageActivity";
	
	private EvtatorSpinner classSelView;
	private CategoryGroupView mCategoryGroupView;
	private RecyclerView recyclerRv;
	private NewGroupManageListAdapter mAdapter;
	private RelativeLayout defaultRl;
	private TextView defaultAddText;
	private RelativeLayout defaultAddBtn;
	private TextView defaultAddBtnText;
	private RelativeLayout itemAddBtn;
	private TextView itemAddBtnText;
	private ImageView menuBtn;
	
	/**
	 * Raw intent extras; either may be null, in which case the matching list below stays empty
	 * until the server lists arrive.
	 */
	private int[] mClassIds = null;
	private String[] mClassNames = null;
	/**
	 * Parallel lists: the spinner shows mClassNameList, and a spinner position is used directly as
	 * an index into mClassIdList. Intent classes come first, then temporary classes, then society
	 * classes.
	 */
	private List<String> mClassNameList = new ArrayList<String>();
	private List<Integer> mClassIdList = new ArrayList<Integer>();
	/**
	 * Kept index-aligned: the group id at index i belongs to the temporary class id at index i.
	 */
	private List<String> temporaryClassNameList = new ArrayList<String>();
	private List<Integer> temporaryClassIdList = new ArrayList<Integer>();
	private List<Integer> temporaryGroupIdList = new ArrayList<Integer>();
	private List<String> societyClassNameList = new ArrayList<String>();
	private List<Integer> societyClassIdList = new ArrayList<Integer>();
	
	private List<GroupManageInfoBean> groupInfoBeans = new ArrayList<GroupManageInfoBean>();
	private ArrayList<StudentBean> studentDataList = new ArrayList<StudentBean>();
	
	private int mGroupType = 0;//0:公共小组，1:我的小组，2:临时小组，3:社团小组
	/**
	 * Remembers the last category tab (0 or 1) so that reselecting an ordinary class restores it
	 * after a temporary or society class changed mGroupType.
	 */
	private int myGroupType = 0;
	
	/**
	 * For an ordinary class this holds the class id; for a temporary class it holds the server's
	 * groupid. Zero means nothing is selected yet, which getSocietyGroupListData checks when
	 * choosing a default.
	 */
	private int myGroupId = 0;
	/**
	 * Used instead of myGroupId for temporary and society requests.
	 */
	private int myClassId = 0;
	
	/**
	 * Class ids as strings, so every check converts myGroupId with String.valueOf before calling
	 * contains.
	 */
	private List<String> headTeacherClasses = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_group_manage_layout);
		
		mClassIds = this.getIntent().getIntArrayExtra(MyBundleName.CLASS_IDS);
		mClassNames = this.getIntent().getStringArrayExtra(MyBundleName.CLASS_NAMES);
		
		if(mClassNames != null){
			//把班级名称格式化
			for(int i = 0; i < mClassNames.length; ++i){
				// Names longer than 14 characters are cut to their first 14 plus "...", so a
				// 20-character name is shown as 17 characters.
				if(mClassNames[i].length() > 14){
					mClassNameList.add(mClassNames[i].substring(0,14)+"...");
				} else{
					mClassNameList.add(mClassNames[i]);
				}
			}
		}
		if(mClassIds != null){
			for(int i = 0; i < mClassIds.length; ++i){
				mClassIdList.add(mClassIds[i]);
			}
		}
		
		if( InfoReleaseApplication.authenobjData.headTeacherClasses != null) {
			// Arrays.asList returns a fixed-size view of the array; it is only searched with
			// contains.
			headTeacherClasses = Arrays.asList(InfoReleaseApplication.authenobjData.headTeacherClasses);
		}

		// initView must run first because initData and the network callbacks use the views it
		// looks up.
		initView();
		initData();
	}
	
	private void initView(){
		ImageView backBtn = (ImageView) findViewById(com.evtator.smartband.R.id.back_btn);
		menuBtn = (ImageView) findViewById(R.id.iv_menu);
		backBtn.setOnClickListener(this);
		menuBtn.setOnClickListener(this);
		
		classSelView = (EvtatorSpinner) findViewById(R.id.tv_class_ll);
		classSelView.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int pos) {
				// Temporary ids are tested before society ids, so an id found in both lists is
				// treated as temporary.
				if(temporaryClassIdList.contains(mClassIdList.get(pos))){//选择临时班
					mCategoryGroupView.setVisibility(View.GONE);
					itemAddBtnText.setText("创建临时小组");
					menuBtn.setVisibility(View.VISIBLE);
					mGroupType = 2;
					// indexOf finds the class in the temporary list, and the same index reads the
					// parallel group id list.
					myGroupId = temporaryGroupIdList.get(temporaryClassIdList.indexOf(mClassIdList.get(pos)));
					myClassId = temporaryClassIdList.get(temporaryClassIdList.indexOf(mClassIdList.get(pos)));
				}else if(societyClassIdList.contains(mClassIdList.get(pos))){//选择社团班
					itemAddBtn.setVisibility(View.GONE);
					mCategoryGroupView.setVisibility(View.GONE);
					menuBtn.setVisibility(View.GONE);
					mGroupType = 3;
					myClassId = societyClassIdList.get(societyClassIdList.indexOf(mClassIdList.get(pos)));
					
				}else{//选择普通班
					// For an ordinary class the class id doubles as the group key, and the type
					// comes from the remembered tab.
					myGroupId = mClassIdList.get(pos);
					mCategoryGroupView.setVisibility(View.VISIBLE);
					mGroupType = myGroupType;
					//非班主任的班级不能创建公共小组，直接隐藏按钮
					if(myGroupType == 0)
					{
						// Only a head teacher of this class may create public groups, so the add
						// button and menu are hidden otherwise.
						if( headTeacherClasses.contains(String.valueOf(myGroupId))) {
							itemAddBtnText.setText("创建公共小组");
							menuBtn.setVisibility(View.VISIBLE);
							itemAddBtn.setVisibility(View.VISIBLE);
						}else{
							menuBtn.setVisibility(View.GONE);
							itemAddBtn.setVisibility(View.GONE);
						}
					}else {
						itemAddBtnText.setText("创建我的小组");
						menuBtn.setVisibility(View.VISIBLE);
						itemAddBtn.setVisibility(View.VISIBLE);
					}
				}
				// Society classes go straight to groups by myClassId. Temporary classes load
				// students with cardType 1 and the class id. Ordinary classes load by myGroupId
				// through the one-argument overload.
				if(mGroupType == 3){
					getClassGroupData();
				} else if(mGroupType == 2){
					getStudentListData(-1, 1, myClassId);
				} else {
					getStudentListData(myGroupId);
				}
			}
		});
		classSelView.setOnPopWindowObserver(new CommonSpinnerView.OnPopWindowObserver() {
			
			@Override
			public void onPopWindowShow() {
			}
			@Override
			public void onPopWindowHide() {
				
			}
		});
		
		mCategoryGroupView = (CategoryGroupView)findViewById(R.id.category_view);
		ArrayList<String> categoryList = new ArrayList<>();
		categoryList.add("公共小组");
		categoryList.add("我的小组");
		// Two tabs, each half the screen width.
		mCategoryGroupView.initData(categoryList, screenWidth()/2);
		mCategoryGroupView.setOnItemClickListener(new CategoryViewAdapter.OnItemClickListener() {
			@Override
			public boolean onClick(int pos) {
				// Switching tabs reloads only the groups and reuses the students already in
				// studentDataList.
				myGroupType = pos;
				mGroupType = pos;
				if(mGroupType == 0) {
					itemAddBtnText.setText("创建公共小组");
				} else {
					itemAddBtnText.setText("创建我的小组");
				}
				getClassGroupData();
				return true;
			}
		});
		
		defaultRl = (RelativeLayout)findViewById(R.id.group_manage_default_rl);
		defaultAddText = (TextView)findViewById(R.id.group_manage_null_text);
		defaultAddBtn = (RelativeLayout) findViewById(R.id.add_group_btn);
		defaultAddBtn.setOnClickListener(this);
		defaultAddBtnText = (TextView)findViewById(R.id.add_text);
		itemAddBtn = (RelativeLayout)findViewById(R.id.list_add_item);
		itemAddBtnText = (TextView)findViewById(R.id.add_text2);
		itemAddBtn.setOnClickListener(this);
		
		recyclerRv = (RecyclerView) findViewById(R.id.recycler_rv);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerRv.setLayoutManager(layoutManager);
	}
	
	private void initData(){
		// Defaults to the first intent class; if there is none, myGroupId stays 0 and a default is
		// chosen after the server lists arrive.
		if(mClassIdList.size() > 0){
			myGroupId = mClassIdList.get(0);
		}
		classSelView.setData(mClassNameList);
		
		// Temporary and society classes are fetched next. The selected class's students are loaded
		// after that, or a default class is picked when no class ids were passed in.
		getSocietyGroupListData();
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button id comes from a different R class than the other views.
		if (id == com.evtator.smartband.R.id.back_btn) {
			finish();
		} else if (id == R.id.add_group_btn || id == R.id.list_add_item) {
			// Position -1 opens GroupInfoActivity with no existing group, which means "create
			// new".
			startGroupInfoActivity(-1);
		} else if (id == R.id.iv_menu) {
			showPopupMenu(v);
		}
	}
	

	/**
	 * 获取临时班级和社团班级列表
	 */
	public void getSocietyGroupListData(){
		// The temporary and society lists are cleared and then rebuilt from this response.
		temporaryClassNameList.clear();
		temporaryClassIdList.clear();
		temporaryGroupIdList.clear();
		societyClassNameList.clear();
		societyClassIdList.clear();
		
		// A single request returns both the temporary class list and the society list.
		String url = SmartCampusUrlUtils.getCommonClassAndSocietyGroupListUrl(InfoReleaseApplication.authenobjData.sid, GlobalData.instance().getSchoolId());
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject response) {
				JSONObject datasObj = response.optJSONObject("datas");
				if(datasObj != null){
					JSONArray array1 = datasObj.optJSONArray("commonclasslist");
					if(array1 != null){
						int size = array1.length();
						for(int i = 0; i < size; ++i){
							JSONObject obj = (JSONObject) array1.opt(i);
							if(obj != null){
								// Each entry is added to its own parallel lists and also to the
								// spinner's name and id lists, which keeps the spinner positions
								// aligned with mClassIdList.
								temporaryClassNameList.add(obj.optString("name"));
								temporaryClassIdList.add(obj.optInt("id"));
								temporaryGroupIdList.add(obj.optInt("groupid"));
								
								String className = obj.optString("name");
								//把班级名称格式化
								if(className != null){
									if(className.length() > 14){
										mClassNameList.add(className.substring(0,14)+"...");
									} else{
										mClassNameList.add(className);
									}
								}
								
								mClassIdList.add(obj.optInt("id"));
							}
						}
					}
					
					JSONArray array = datasObj.optJSONArray("societylist");
					if(array != null){
						int size = array.length();
						for(int i = 0; i < size; ++i){
							JSONObject obj = (JSONObject) array.opt(i);
							if(obj != null){
								societyClassNameList.add(obj.optString("name"));
								societyClassIdList.add(obj.optInt("id"));
								
								String className = obj.optString("name");
								//把班级名称格式化
								if(className != null){
									if(className.length() > 14){
										mClassNameList.add(className.substring(0,14)+"...");
									} else{
										mClassNameList.add(className);
									}
								}
								
								mClassIdList.add(obj.optInt("id"));
							}
						}
					}
					// Refreshes the spinner so the appended classes appear after the intent
					// classes.
					classSelView.setData(mClassNameList);
					
					// With no intent class, the first temporary class is chosen, otherwise the
					// first society class; if neither exists, a toast reports that the user has no
					// classes or groups.
					if(myGroupId == 0){
						if(temporaryClassIdList.size() > 0){
							mGroupType = 2;
							mCategoryGroupView.setVisibility(View.GONE);
							itemAddBtnText.setText("创建临时小组");
							menuBtn.setVisibility(View.VISIBLE);
							myGroupId = temporaryGroupIdList.get(0);
							myClassId = temporaryClassIdList.get(0);
							getStudentListData(-1, 1, myClassId);
						} else if(societyClassIdList.size() > 0) {
							itemAddBtn.setVisibility(View.GONE);
							mCategoryGroupView.setVisibility(View.GONE);
							menuBtn.setVisibility(View.GONE);
							mGroupType = 3;
							myClassId = societyClassIdList.get(0);
							getClassGroupData();
						} else { 
							ToastUtils.showLongToast("用户未关联任何班级和分组");
							hideProgressDialog();
						}
					} else {
						// An intent class was already selected, so its students load next and the
						// progress dialog stays open until that chain ends.
						getStudentListData(myGroupId);
					}
				} else {//没有数据走到这里
					// When the response has no data, the spinner keeps only the intent classes.
					classSelView.setData(mClassNameList);
					
					if(myGroupId != 0){
						getStudentListData(myGroupId);
					} else {
						hideProgressDialog();
					}
				}
			}
			@Override
			public void onError(String errorMsg) {
				// A failed request falls back the same way as a response with no data.
				classSelView.setData(mClassNameList);
				if(myGroupId != 0){
					getStudentListData(myGroupId);
				} else {
					hideProgressDialog();
				}
			}
		});	
	}
	
	/**
	 * 获取该班级的所有同学
	 */
	public void getStudentListData(int groupid){
		// Ordinary classes use cardType 0 and class id -1.
		getStudentListData(groupid, 0, -1);
	}
	public void getStudentListData(int groupid, int cardType, int classId){
		String url = SmartCampusUrlUtils.getGroupStudentListUrl(groupid, cardType, classId);
		// Cleared before the request so that a failed request leaves the list empty.
		studentDataList.clear();
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject response) {
				JSONArray datasArray = response.optJSONArray("datas");
				if(datasArray != null){
					int size = datasArray.length();
					for(int i = 0; i < size; ++i){
						JSONObject obj = (JSONObject) datasArray.opt(i);
						if(obj != null){
							StudentBean studentBean = new StudentBean(obj);
							// The team entries parsed here are replaced later by
							// refreshStudentList once the groups are loaded.
							JSONArray teamArray= obj.optJSONArray("studentTeam");
							for( int j = 0; teamArray != null && j < teamArray.length(); j++){
								JSONObject teamObj = (JSONObject)teamArray.opt(j);
								if(teamObj != null){
									StudentBean.studentTeam teambean = studentBean.new studentTeam(teamObj);
									studentBean.teamList.add(teambean);
								}
							}
							studentDataList.add(studentBean);
						}
					}
				}
				// Groups are fetched only when the class has students. Otherwise the shared group
				// list is emptied and the empty-state layout is shown.
				if(studentDataList.size() > 0){
					getClassGroupData();
				} else{
					if(mAdapter != null){//如果为空则把小组列表清空
						groupInfoBeans.clear();
						mAdapter.notifyDataSetChanged();
					}
					setShowInfo();
					hideProgressDialog();
				}
				
			}
			@Override
			public void onError(String errorMsg) {
				if(mAdapter != null){//如果为空则把小组列表清空
					groupInfoBeans.clear();
					mAdapter.notifyDataSetChanged();
				}
				setShowInfo();
				hideProgressDialog();
			}
		});		
	}
	
	/**
	 * Fills the empty-state layout. Its text and button depend on mGroupType, and for public
	 * groups the create button appears only in head-teacher classes.
	 */
	private void setShowInfo(){
		itemAddBtn.setVisibility(View.GONE);
		defaultRl.setVisibility(View.VISIBLE);
		defaultAddText.setText("还没有小组，开始创建吧～");
		switch(mGroupType){
			case 0:
				if(headTeacherClasses.contains(String.valueOf(myGroupId))){
			    	defaultAddBtnText.setText("创建公共小组");
			    	menuBtn.setVisibility(View.VISIBLE);
				    defaultAddBtn.setVisibility(View.VISIBLE);
				}
		    	else{
		    		menuBtn.setVisibility(View.GONE);
		    		defaultAddText.setText("还没有小组～");
			    	defaultAddBtn.setVisibility(View.GONE);
			    }
		    	break;
		    case 1:
		    	menuBtn.setVisibility(View.VISIBLE);
		    	defaultAddBtn.setVisibility(View.VISIBLE);
		    	defaultAddBtnText.setText("创建我的小组");
		    	break;
		    case 2:
		    	menuBtn.setVisibility(View.VISIBLE);
		    	defaultAddBtn.setVisibility(View.VISIBLE);
		    	defaultAddBtnText.setText("创建临时小组");
		    	break;
			case 3:
				defaultAddText.setText("还没有小组～");
				defaultAddBtn.setVisibility(View.GONE);
				menuBtn.setVisibility(View.GONE);
		    	break;
		    default:	
		    	break;
		}
	}
	
	public void getClassGroupData(){
		groupInfoBeans.clear();
		String url ="";
		// Public and personal groups are keyed by myGroupId; temporary and society groups are
		// keyed by myClassId.
		if(mGroupType == 0 || mGroupType == 1){
			url = SmartCampusUrlUtils.getGroupManageInfo(String.valueOf(myGroupId), null, mGroupType,null);
		}else{
			url = SmartCampusUrlUtils.getGroupManageInfo(null, null, mGroupType, String.valueOf(myClassId));
		}
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				JSONArray array = response.optJSONArray("datas");
				// Stays 0 unless this is a public-group list in a class the user does not head,
				// and is then passed on to the adapter.
				int userType = 0;// 0:班主任  1：科任老师
				if(array!= null){
					if(array != null && array.length() > 0){
						for(int i = 0; i< array.length(); i++){
							JSONObject obj = (JSONObject) array.opt(i);
							if(obj != null){
								GroupManageInfoBean groupManageInfoBean = new GroupManageInfoBean(obj);
								groupInfoBeans.add(groupManageInfoBean);
							}
						}
						
					}
					// Runs before the list is reversed; each matching student gets one team entry
					// per group in server order.
					refreshStudentList();
				}
				
				if(groupInfoBeans.size() > 0){
					if(mGroupType == 3){
						itemAddBtn.setVisibility(View.GONE);
						menuBtn.setVisibility(View.GONE);
					}else if(mGroupType == 0){
						if(headTeacherClasses.contains(String.valueOf(myGroupId))){
					    	itemAddBtn.setVisibility(View.VISIBLE);
					    	menuBtn.setVisibility(View.VISIBLE);
					    }else{
					    	userType = 1;
					    	itemAddBtn.setVisibility(View.GONE);
					    	menuBtn.setVisibility(View.GONE);
					    }
					}else{
						itemAddBtn.setVisibility(View.VISIBLE);
						menuBtn.setVisibility(View.VISIBLE);
					}
					defaultRl.setVisibility(View.GONE);
					
					//倒序
					Collections.reverse(groupInfoBeans);
				} else{
					setShowInfo();
				}
				// The adapter is built once around groupInfoBeans. Later loads only update its
				// type fields and notify it, because clear and add already changed the shared
				// list.
				if(mAdapter == null){
					mAdapter = new NewGroupManageListAdapter(NewGroupManageActivity.this, groupInfoBeans, mGroupType, userType);
					mAdapter.setOnItemClickDeleteListener(new NewGroupManageListAdapter.OnItemClickDeleteListener() {
						@Override
						public void onItemClickListener(int pos) {
							// Editing is allowed for personal groups, temporary groups and public
							// groups of a head-teacher class; society groups never open.
							if(mGroupType == 1 || mGroupType == 2 || (mGroupType == 0 && headTeacherClasses.contains(String.valueOf(myGroupId)))) {
								startGroupInfoActivity(pos);
							}
						}

						@Override
						public void onDeleteListener(int pos) {
							showInquiryDialog(pos);
						}
					});
					recyclerRv.setAdapter(mAdapter);
				} else{
					mAdapter.mGroupType = mGroupType;
					mAdapter.userType = userType;
					mAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onError(String errorMsg) {
				// The list was already cleared at the start of this method, so the notify shows an
				// empty list.
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				setShowInfo();
				hideProgressDialog();
			}
		});
	}
	
	/**
	 * 更新学生列表中的team属性值
	 */
	private void refreshStudentList(){
		if(studentDataList == null || studentDataList.size() == 0){
			return;
		}
		//先把每个学生的team置空，然后再根据小组信息添加team
		for(int i = 0; i < studentDataList.size(); ++i){
			studentDataList.get(i).teamList.clear();
		}
		
		for(int i = 0; i < groupInfoBeans.size(); ++i){
			GroupManageInfoBean groupInfoBean = groupInfoBeans.get(i);
			for(int j = 0; j < groupInfoBean.memberBeans.size(); ++j){
				GroupManageMemberBean groupManageMemberBean = groupInfoBean.memberBeans.get(j);
				for(int k = 0; k < studentDataList.size(); ++k){
					// Students and members are matched by sid. A student in two groups gets two
					// team entries, each with the role taken from that group's member record.
					if(studentDataList.get(k).sid == groupManageMemberBean.sid){
						StudentBean.studentTeam team = studentDataList.get(k).new studentTeam(groupInfoBean.id, groupInfoBean.name, groupManageMemberBean.role);
						// Makes sure a team list exists before a team is added to it.
						if(studentDataList.get(k).teamList == null){
							studentDataList.get(k).teamList = new ArrayList<>();
						} 
						studentDataList.get(k).teamList.add(team);
					}
				}
			}
		}
	}
	
	private void startGroupInfoActivity(int pos){
		Intent intent = null;
		GroupManageInfoBean mGroupInfoBean = null;
		
		// A negative position leaves the group bean null, which tells GroupInfoActivity to create
		// a new group.
		if(pos > -1){
			mGroupInfoBean = groupInfoBeans.get(pos);
		}

		intent = new Intent(this, GroupInfoActivity.class);
		Bundle bundle = new Bundle();
        // Passes the whole student list and the current keys; the result comes back to
        // onActivityResult with request code 1.
        bundle.putSerializable("studentbeanlist",studentDataList);
        bundle.putSerializable("groupinfobean",mGroupInfoBean);
        bundle.putInt("groupid", myGroupId);
        bundle.putInt("classId", myClassId);
        bundle.putInt("groupType", mGroupType);
        intent.putExtras(bundle);
        startActivityForResult(intent,1);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the child activity closes without setting a result.
        if(data == null){
        	return;
        }
        
        Bundle bundle = data.getExtras();
        boolean refresh = bundle.getBoolean("refresh");
       
        if(refresh){
        	// If no students were loaded, the whole chain is reloaded; otherwise only the groups
        	// are refetched and the students' teams rebuilt.
        	if(studentDataList == null || studentDataList.size() == 0){
        		getStudentListData(myGroupId);
        	} else{
        		//只刷新分组数据
        		getClassGroupData();
        	}
        }
    }

	private void showPopupMenu(View view) {
		// 这里的view代表popupMenu需要依附的view
		PopupMenu popupMenu = new PopupMenu(this, view);
		// 获取布局文件
		popupMenu.getMenuInflater().inflate(R.menu.team_manager_list_menu, popupMenu.getMenu());
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Both menu actions need at least one group, so an empty list shows a toast
				// instead.
				if(groupInfoBeans.size() == 0){//如果该班级的小组数量为0，则直接返回
					reportToast("当前分组为空!");
					return false;
				}
				// Delete-all maps to -1 and clear-points maps to -2, the sentinel values
				// showInquiryDialog expects.
				if (item.getItemId() == R.id.btn_team_manager_deleteall) {
					showInquiryDialog(-1);
				} else if (item.getItemId() == R.id.btn_team_manager_clear) {
					showInquiryDialog(-2);
				}
				return false;
			}
		});
		popupMenu.show();
	}
	
	public int screenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * delIndex is -2 to clear points, -1 to delete every group, or a position in groupInfoBeans to
	 * delete one group. The confirm button reads "确定" only for clearing points.
	 */
	private void showInquiryDialog(final int delIndex) {
		String classType = "公共小组";
		if(mGroupType == 0){
			classType = "公共小组";
		} else if(mGroupType == 1){
			classType = "我的小组";
		} else if(mGroupType == 2){
			classType = "临时小组";
		}else if(mGroupType == 3){
			classType = "社团小组";
		}
		String inquiry = "";
		if(delIndex == -2){
			inquiry = "确定将"+classType+"的积分全部清零吗？";
		} else if(delIndex == -1){
			inquiry = "确认删除所有"+classType+"吗？";
		} else{
			inquiry = "确认删除该小组吗？";
		}
		 CommonSimpleDialog dialog = null;
		 dialog = new CommonSimpleDialog(this, inquiry, "取消", delIndex == -2 ? "确定" : "删除", new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
			    if(delIndex == -2){
			    	clearAllTeamBonuspoint();
			    } else {
					int size = groupInfoBeans.size();
					String groupIds = "";
					if(delIndex == -1){//全部删除
						// Joins the group ids with commas; groups with ids 5, 8 and 9 become
						// "5,8,9".
						for(int i = 0; i < size; ++i){
							if(i == 0){
								groupIds += groupInfoBeans.get(i).id;
							}else{
								groupIds += ","+groupInfoBeans.get(i).id;
							}
						}
					} else{
						groupIds += groupInfoBeans.get(delIndex).id;
					}
					getDeleteGroup(groupIds);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 删除分组
	 */
	public void getDeleteGroup(String groupIds){
		// The server deletes every listed group in one request, and on success the groups are
		// reloaded so the list matches.
		String url =  SmartCampusUrlUtils.getGroupDelete(groupIds, mGroupType);
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				reportToast("删除成功");
				getClassGroupData();
			}
			@Override
			public void onError(String errorMsg) {
				hideProgressDialog();
			}
		});
	}
	
	/**
	 * 清空所有分组的积分值
	 */
	public void clearAllTeamBonuspoint(){
		// Does nothing when there are no groups.
		if(groupInfoBeans.size() == 0){
			return;
		}
		String url = "";
 		// Temporary groups are cleared by class id with group -1; the other types by myGroupId
 		// with class -1.
 		if(mGroupType == 2){
 			url = SmartCampusUrlUtils.getGroupPointClearUrl(-1, mGroupType, myClassId);
 		} else{
 			url = SmartCampusUrlUtils.getGroupPointClearUrl(myGroupId, mGroupType, -1);
 		}
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				// Nothing is reloaded after points are cleared; only a toast confirms it.
				reportToast("成功清空积分! ");
			}
			
			@Override
			public void onError(String errorMsg) {
				hideProgressDialog();
			}
		});
	}
}
