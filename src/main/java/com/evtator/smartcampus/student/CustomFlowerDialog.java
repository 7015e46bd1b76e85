/*
 * Shows a full-width dialog for awarding badges to one or more students. It has a badge grid that
 * can be filtered by a praise, criticism or behavior tab and by a badge-type picker, count and
 * score steppers, and a pop-up menu. setMinAndMax merges badge data from BadgeInfoUtil with the
 * behavior list in GlobalMessageData, and getBadgeTypes groups the result by badgeId. The visible
 * grid ends with a null entry that works as a manage or behavior-record tile. Steppers, tabs and
 * the picker only change local state; every other action goes to the OnMenuClickedListener.
 * Setters read by initView must be called before the dialog is first shown, and upData can reload
 * the badges later.
 */
package com.evtator.smartcampus.student;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartband.R;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.groupteach.MyGridView;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.flower.Badge;
import com.evtator.smartcampus.flower.BadgeInfo;
import com.evtator.smartcampus.flower.BadgeInfoUtil;
import com.evtator.smartcampus.flower.BadgeRemarkBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.SchoolConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomFlowerDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Callbacks for the owner. The cancel button and the background tap only call
	 * onDismissBtnClicked, so closing from those controls is left to the listener.
	 */
	public interface OnMenuClickedListener {
		void onManageMenuClicked();
		void onQueryMenuClicked();
		void onRedeemMenuClicked();
		void onMandateMenuClicked();
		void onOtherFlowerMenuClicked();
		void onDismissBtnClicked();
		void onSlarmbellMenuClicked();
		/**
		 * Receives the tapped badge, the current count in the action slot, and the score resolved
		 * by the grid click handler.
		 */
		void onAwardClicked(BadgeInfo flower, int action, int score);
		void onAwardBehavior(BadgeInfo badgeInfo);/**< 授予行为*/
		void onBehaviorRecord();/**< 行为记录*/
		void onAuditClicked(boolean isWithdraw);	
	}
	
	/**
	 * Current tab: 0 praise, 1 criticism, 2 behavior. It decides which entries getTypeFlowers
	 * keeps and what a grid tap reports.
	 */
	private  int  mFlowerType = 0;
	private ImageView typeImg;
	private MyGridView flowerGv;
	private GridView typeGv;
	private LinearLayout menuLl;
	private RelativeLayout flowerListRl;
	private RelativeLayout flowerTypeListRl;
	private View menuLlBg;
	private ImageView add_btn;
	private ImageView subtract_btn;
	private ImageView score_add_btn;
	private ImageView score_subtract_btn;
	private TextView count_text;
	private TextView score_text;
	private TextView typeText;
	private CustomFlowerGridAdapter flowerAdapter;
	private TextView menu_query;
	private TextView menu_redeem;
	private TextView menu_mandate;
	private TextView menu_audit;
	private TextView menu_slarmbell;
	private ArrayList<BadgeInfo> flowers = new ArrayList<BadgeInfo>();
	/**
	 * True while the type picker grid is shown instead of the badge grid. It is kept in step by
	 * selectFlowerType.
	 */
	private boolean mbadgeType = false;
	/**
	 * Index 0 holds every badge and behavior. Each later index holds the entries that share one
	 * badgeId, in HashMap order.
	 */
	private List<ArrayList<BadgeInfo>> badgeTypes = new ArrayList<ArrayList<BadgeInfo>>();;
	private Context mContext;
	private String mandateMenuStr = "授权代理";
	private boolean isParentIssueAudit;/**< 家长是否有审核权*/
	public boolean auditType;/**<	家长审核类型<br>
	@n			- true:家长拥有审核权
	@n			-false:无审核权
	 */
	
	private String typeName = "全部类型";/**< 选择框的名字*/
	/**
	 * Index into badgeTypes of the picked type; 0 means all types.
	 */
	private int typePosition = 0;/**< 选中的类型*/
	private boolean isHideMenu = false;
	private TextView nameView;
	private ArrayList<StudentBean> mStudentBeans;
	/**
	 * 909 marks a score that has not been adjusted, so a grid tap uses the badge's own bonuspoint.
	 * switchFlowerType resets the score to this marker.
	 */
	private int score = 909;/**< 积分值*/
	/**
	 * Kept between 1 and 100 by the count steppers.
	 */
	private int count = 1;/**< 奖励数量*/
	/**
	 * Set together with mFlowerType in switchFlowerType. A value of 0 gives the score range
	 * 0..999; any other value gives -999..0.
	 */
	private int mBadgeTypes = 0;/**< 当前选择的是哪一个类型的徽章*/
	private boolean isMultiType = false;
	private OnMenuClickedListener mOnMenuClickedListener = null;/**< 菜单监听事件*/
	/**
	 * Whether the pop-up menu is visible; showMenuList flips it.
	 */
	private boolean isMenuListShow;/**< 是否菜单显示*/
	private TextView behaviorRecordText;
	private View behaviorRecordLine;
	private TextView praiseText;
	private View praiseLine;
	private TextView criticismText;
	private View criticismLine;
	
	/**
	 * The audit flags decide in initView whether the audit menu item shows and which label it
	 * gets. auditType is also passed to onAuditClicked.
	 */
	public CustomFlowerDialog(@NonNull Context context,boolean isParentIssueAudit_,boolean auditType_) {
		super(context, R.style.CustomDialog);
		mContext = context;
		isParentIssueAudit = isParentIssueAudit_;
		auditType = auditType_;
		count = 1;
		score = 909;
		isMultiType = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.evtator.edurelease.R.layout.custom_flower_dialog);
		this.setCanceledOnTouchOutside(true);
		Window dialogWindow = this.getWindow();
		// Removing the decor padding, matching the parent width and clearing the window background
		// make the layout span the whole screen width.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		// Runs after setContentView, because initView looks up views in that layout.
		initView();
	}
	
	/**
	 * 初始化视图控件
	 */
	private void initView() {
		RelativeLayout dialog_rl = (RelativeLayout)findViewById(com.evtator.edurelease.R.id.dialog_rl);
		// A tap on the outer layout reports onDismissBtnClicked, the same as the cancel button.
		dialog_rl.setOnClickListener(this);

		ImageView title_cancel_btn = (ImageView)findViewById(com.evtator.edurelease.R.id.title_cancel_btn);
		nameView = (TextView) findViewById(com.evtator.edurelease.R.id.student_name);
		ImageView menu_btn = (ImageView) findViewById(com.evtator.edurelease.R.id.menu_btn);
		
		typeText = (TextView) findViewById(com.evtator.edurelease.R.id.type_text);
		typeImg = (ImageView) findViewById(com.evtator.edurelease.R.id.type_img);
		flowerGv = (MyGridView) findViewById(com.evtator.edurelease.R.id.flowerGv);
		typeGv = (GridView) findViewById(com.evtator.edurelease.R.id.typeGv);
		flowerListRl = (RelativeLayout) findViewById(com.evtator.edurelease.R.id.flower_list_rl);
		flowerTypeListRl = (RelativeLayout) findViewById(com.evtator.edurelease.R.id.flower_type_list_rl);
		
		RelativeLayout praiseTypeBtn = (RelativeLayout) findViewById(com.evtator.edurelease.R.id.praise_type_btn);
		RelativeLayout criticismTypeBtn = (RelativeLayout) findViewById(com.evtator.edurelease.R.id.criticism_type_btn);
		praiseText = (TextView) findViewById(com.evtator.edurelease.R.id.praise_text);
		praiseLine = findViewById(com.evtator.edurelease.R.id.praise_line);
		criticismText = (TextView) findViewById(com.evtator.edurelease.R.id.criticism_text);
		criticismLine = findViewById(com.evtator.edurelease.R.id.criticism_line);
		RelativeLayout behaviorRecordBtn = (RelativeLayout) findViewById(com.evtator.edurelease.R.id.behavior_record_btn);
		behaviorRecordText = (TextView) findViewById(com.evtator.edurelease.R.id.behavior_record_text);
		behaviorRecordLine = findViewById(com.evtator.edurelease.R.id.behavior_record_line);
		
		typeText.setText(typeName);
		
		menuLl = (LinearLayout) findViewById(com.evtator.edurelease.R.id.menu_ll);
		menuLlBg = findViewById(com.evtator.edurelease.R.id.menu_ll_bg);
		TextView menu_manage = (TextView) findViewById(com.evtator.edurelease.R.id.menu_manage);/**< 花朵管理*/
		menu_query = (TextView) findViewById(com.evtator.edurelease.R.id.menu_query);
		menu_redeem = (TextView) findViewById(com.evtator.edurelease.R.id.menu_redeem);
		menu_mandate = (TextView) findViewById(com.evtator.edurelease.R.id.menu_mandate);
		TextView menu_behavior_record = (TextView) findViewById(com.evtator.edurelease.R.id.menu_behavior_record);
		
		menu_behavior_record.setOnClickListener(this);
		behaviorRecordBtn.setOnClickListener(this);
		menu_manage.setOnClickListener(this);
		menu_query.setOnClickListener(this);
		menu_redeem.setOnClickListener(this);
		menu_mandate.setOnClickListener(this);
		menu_audit = (TextView) findViewById(com.evtator.edurelease.R.id.menu_audit);
		menu_audit.setOnClickListener(this);
		
		subtract_btn = (ImageView) findViewById(com.evtator.edurelease.R.id.subtract_btn);
		add_btn = (ImageView) findViewById(com.evtator.edurelease.R.id.add_btn);
		count_text =(TextView) findViewById(com.evtator.edurelease.R.id.count_text);
		subtract_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
	
		score_subtract_btn = (ImageView) findViewById(com.evtator.edurelease.R.id.score_subtract_btn);
		score_add_btn = (ImageView) findViewById(com.evtator.edurelease.R.id.score_add_btn);
		score_text = (TextView) findViewById(com.evtator.edurelease.R.id.score_text);
		score_subtract_btn.setOnClickListener(this);
		score_add_btn.setOnClickListener(this);
		
		TextView all_flower = (TextView) findViewById(com.evtator.edurelease.R.id.all_flower);
		all_flower.setOnClickListener(this);
		
		/** 行为版时显示行为记录入口 **/
		if(GlobalData.instance().getIssueType() == 1) {
			menu_behavior_record.setVisibility(View.VISIBLE);
			behaviorRecordBtn.setVisibility(View.VISIBLE);
		}
		
		// The label reflects the current grant: with auditType true the item offers to withdraw
		// audit rights, otherwise to grant them.
		if (isParentIssueAudit) {
			menu_audit.setVisibility(View.VISIBLE);
			if (auditType) {
				menu_audit.setText("取消审核授权");
			}else {
				menu_audit.setText("授权家长审核");
			}
		}else {
			menu_audit.setVisibility(View.GONE);
		}
		
		menu_slarmbell = (TextView) findViewById(com.evtator.edurelease.R.id.menu_slarmbell);
		int slarmBell = GlobalData.instance().getSlarmBell();
		// The alarm bell item gets a click listener only when the setting is 1, so otherwise it
		// never reports a click.
		if (slarmBell == 1) {
			menu_slarmbell.setOnClickListener(this);
			menu_slarmbell.setVisibility(View.VISIBLE);
		}
		
		SchoolConfigBean scBean = GlobalData.instance().getSchoolConfig();
		// Non-empty aliases from the school config replace the praise and criticism tab labels.
		if (scBean != null) {
			if (scBean.positiveBadgeAlias != null && !scBean.positiveBadgeAlias.isEmpty()) {
				praiseText.setText(""+scBean.positiveBadgeAlias);
			}
			if (scBean.negativeBadgeAlias != null && !scBean.negativeBadgeAlias.isEmpty()) {
				criticismText.setText(""+scBean.negativeBadgeAlias);
			}
		}		
		
		all_flower.setText("全部");
		// mandateMenuStr and isHideMenu are read only here, so setMenu and hideMenu take effect
		// only if they are called before onCreate.
		menu_mandate.setText(mandateMenuStr);
		/** 当需要隐藏时候，隐藏不需要的操作**/
		if (isHideMenu) {
			menu_query.setVisibility(View.GONE);
			menu_redeem.setVisibility(View.GONE);
			menu_mandate.setVisibility(View.GONE);
		}
		/** 多人授予时，不需要显示的菜单**/
		if (isMultiType) {
			menu_query.setVisibility(View.GONE);
			menu_redeem.setVisibility(View.GONE);
			menu_mandate.setVisibility(View.GONE);
			menu_audit.setVisibility(View.GONE);
		}
		
		
		title_cancel_btn.setOnClickListener(this);
		menu_btn.setOnClickListener(this);
		typeText.setOnClickListener(this);
		typeImg.setOnClickListener(this);
		praiseTypeBtn.setOnClickListener(this);
		criticismTypeBtn.setOnClickListener(this);
		menuLlBg.setOnClickListener(this);
		
		// Needs the views found above, because it binds both grids and their click handlers.
		initData();
		
		// Joins names with commas and no trailing comma: names A and B give "A,B". A null or empty
		// list leaves the label empty. setStudentBean repeats this for calls made after creation.
		String nameStr = "";
		if (mStudentBeans != null) {
			for (int i = 0; i < mStudentBeans.size(); i++) {
				if (i == mStudentBeans.size()-1) {
					nameStr = nameStr + mStudentBeans.get(i).empName;
				}else {
					nameStr = nameStr + mStudentBeans.get(i).empName + ",";
				}				
			}
		}
		nameView.setText(nameStr);
	}
	
	
	/**
	 * Starts on the praise tab with all types picked. The grid shows the custom flowers from
	 * setMinAndMax that have prop 0 and are not behaviors, with position 0 highlighted in the
	 * picker.
	 */
	public void initData() {
		flowers.clear();
		ArrayList<BadgeInfo> mFlowers = setMinAndMax();
		flowers.addAll(getTypeFlowers(0, mFlowers));
		// The trailing null tile acts as the manage entry. The click handler treats the last
		// position as that tile, and setEditScore skips it.
		flowers.add(null);
		flowerAdapter = new CustomFlowerGridAdapter(mContext, flowers);
		flowerAdapter.mFlowerType = 0;
		flowerGv.setAdapter(flowerAdapter);
		flowerGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// On the last position the behavior tab opens the behavior record and any other
				// tab opens manage.
				if (position == flowers.size() - 1) {
					if (mOnMenuClickedListener != null) {
						if (mFlowerType == 2) {
							mOnMenuClickedListener.onBehaviorRecord();
						}else {
							mOnMenuClickedListener.onManageMenuClicked();
						}
					}
					return;
				}
				
				if(mFlowerType == 2) {
					if (mOnMenuClickedListener != null) {
						mOnMenuClickedListener.onAwardBehavior(flowers.get(position));
					}
				}else {
					if (mOnMenuClickedListener != null) {
						// If the score is the 909 marker, the badge's bonuspoint is used and
						// stored in score. Otherwise score_text is used when non-empty, else
						// bonuspoint. Example: on praise, pressing + twice makes the text "2", so
						// tapping a badge with bonuspoint 5 awards 2.
						if (score == 909) {
							score = flowers.get(position).bonuspoint;
						}else {
							//用于获取标板上调整后的积分
							String editText = (String) score_text.getText();
							if (editText != null && !editText.isEmpty()) {
								score = Integer.valueOf(editText);
							}else {
								score = flowers.get(position).bonuspoint;
							}
						}
							mOnMenuClickedListener.onAwardClicked(flowers.get(position), count, score);
					}
				}
			}
		});
		
		badgeTypes.clear();
		// Replaces the field with a freshly built list, and the type adapter below is created on
		// that list.
		badgeTypes = getBadgeTypes();
		
		final CustomFlowerTypeAdapter typeAdapter = new CustomFlowerTypeAdapter(mContext, badgeTypes);
		typeAdapter.positionTag = 0;
		typeGv.setAdapter(typeAdapter);
		typeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typePosition = position;
				typeAdapter.positionTag = position;
				typeAdapter.notifyDataSetChanged();
				
				if(position == 0) {
					switchFlowerType(0,position);
					typeName = "全部类型";
				}else if(badgeTypes.get(position).size() > 0) {
					switchFlowerType(
							badgeTypes.get(position).get(0).isBehavior ? 2 : 
								badgeTypes.get(position).get(0).prop,position);
					typeName = badgeTypes.get(position).get(0).badgeName;
				}
				
				// The picker is open while the user taps it (mbadgeType true), so this call closes
				// it and shows the new name.
				selectFlowerType(!mbadgeType);
			}
		});
		
	}
	
	/**
	 * 以badgeId分类
	 * 
	 * @return
	 */
	private List<ArrayList<BadgeInfo>> getBadgeTypes() {
		// Example: entries with badgeIds 3, 7, 3 give [all entries, [first, third], [second]]. The
		// two groups come out in HashMap order.
		List<ArrayList<BadgeInfo>> badgeTypes = new ArrayList<ArrayList<BadgeInfo>>();
		ArrayList<BadgeInfo> flowerList = setMinAndMax();
		ArrayList<BadgeInfo> behaviorList = GlobalMessageData.instance().getBehaviorList();
		// With a null list there are no groups at all, not even the all-types entry at index 0.
		if (flowerList == null) {
			return badgeTypes;
		}
		if (behaviorList != null) {
			// setMinAndMax returns a new list, so appending the behaviors here does not change the
			// list held by GlobalMessageData.
			flowerList.addAll(behaviorList);
		}
		
		Map<Integer, ArrayList<BadgeInfo>> binter = new HashMap<Integer, ArrayList<BadgeInfo>>();
		
		for (int i = 0; i < flowerList.size(); i++) {
			// Groups entries by badgeId; the first entry with a given id creates its list.
			if (binter.containsKey(flowerList.get(i).badgeId)) {
				ArrayList<BadgeInfo> mList = binter.get(flowerList.get(i).badgeId);
				mList.add(flowerList.get(i));
				binter.put(flowerList.get(i).badgeId, mList);
			}else {
				ArrayList<BadgeInfo> mList = new ArrayList<BadgeInfo>();
				mList.add(flowerList.get(i));
				binter.put(flowerList.get(i).badgeId, mList);
			}
		}
		// The merged list goes first, so picker position 0 means all types.
		badgeTypes.add(flowerList);
		for (ArrayList<BadgeInfo> mList :binter.values()) {
			  badgeTypes.add(mList);
		}
		return badgeTypes;
    }
	
	/**
	 * Returns an empty list for null input or for a type other than 0, 1 or 2. It also resets
	 * temporaryBonuspoint on every input entry, including dropped ones, which undoes setEditScore
	 * adjustments.
	 */
	private ArrayList<BadgeInfo> getTypeFlowers(int type, ArrayList<BadgeInfo> flowers) {
		if (flowers == null) {
			return new ArrayList<BadgeInfo>();
		}
		ArrayList<BadgeInfo> results = new ArrayList<BadgeInfo>();
		for (int i=0; i<flowers.size(); i++) {
			flowers.get(i).temporaryBonuspoint = flowers.get(i).bonuspoint;
			if (type == 0) {//表扬
				if (flowers.get(i).prop == 0 && !flowers.get(i).isBehavior) {
					results.add(flowers.get(i));
				}
			}else if (type == 1) {//批评
				if (flowers.get(i).prop == 1 && !flowers.get(i).isBehavior) {
					results.add(flowers.get(i));
				}
			}else if (type == 2) {//行为
				if (flowers.get(i).isBehavior) {
					results.add(flowers.get(i));
				}
			}
		}
		return results;		
	}
	
	/**
	 * Before onCreate nameView is null, so the list is only stored and initView shows it later.
	 */
	public void setStudentBean(ArrayList<StudentBean> studentBeans) {
		mStudentBeans = studentBeans;
		
		if (nameView != null) {
			String nameStr = "";
			if (mStudentBeans != null) {
				for (int i = 0; i < mStudentBeans.size(); i++) {
					if (i == mStudentBeans.size()-1) {
						nameStr = nameStr + mStudentBeans.get(i).empName;
					}else {
						nameStr = nameStr + mStudentBeans.get(i).empName + ",";
					}				
				}
			}
			nameView.setText(nameStr);
		}		
	}
	
	/**
	 * Sets the label of the mandate menu item, which is applied only when initView runs.
	 */
	public void setMenu(String menuStr) {
		mandateMenuStr = menuStr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.evtator.edurelease.R.id.title_cancel_btn:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onDismissBtnClicked();
			}
			break;
		case com.evtator.edurelease.R.id.type_text:
		case com.evtator.edurelease.R.id.type_img:
			// Toggles the type picker open or closed.
			selectFlowerType(!mbadgeType);
			break;
		case com.evtator.edurelease.R.id.praise_type_btn:
			// Tabs filter the currently picked type group. For example, picking a praise group and
			// then the criticism tab leaves only the null tile.
			switchFlowerType(0,typePosition);
			break;
		case com.evtator.edurelease.R.id.criticism_type_btn:
			switchFlowerType(1,typePosition);
			break;
		case com.evtator.edurelease.R.id.behavior_record_btn:
			switchFlowerType(2,typePosition);
			break;
		case com.evtator.edurelease.R.id.subtract_btn:
			// Keeps count within 1..100. A press at either bound does nothing.
			if (count>1) {
				count--;
				count_text.setText(String.valueOf(count));
			}
			break;
		case com.evtator.edurelease.R.id.add_btn:
			if (count < 100) {
				count ++;
				count_text.setText(String.valueOf(count));
			}
			break;

		case com.evtator.edurelease.R.id.score_add_btn:{
			/**
			 * 关于积分的增减
			 * */
			if (score == 909) {
				score = 0;
			}
			if (mBadgeTypes == 0) {//表扬类型badge
				if (score >= 999) {
					ToastUtils.showShortToast("表扬类"+MenuType.MENU_FLOWER_TITLE+"最高分值为999");
					return;
				}
			}else {
				if (score >= 0) {// 其他非表扬类badge
					ToastUtils.showShortToast("批评类"+MenuType.MENU_FLOWER_TITLE+"最高分值为0");
					return;
				}
			}
			score ++;
			score_text.setText(score+"");
			// Shows the adjusted score on every badge in the grid.
			setEditScore(score);
			break;
		}
		
		
		case com.evtator.edurelease.R.id.score_subtract_btn:{
			// From a reset, - on praise stops at 0 with a toast, while - on criticism or behavior
			// gives -1.
			if (score == 909) {
				score = 0;
			}
			if (mBadgeTypes == 0) {//表扬类型badge
				if (score <=  0) {
					ToastUtils.showShortToast("表扬类"+MenuType.MENU_FLOWER_TITLE+"最低分值为0");
					return;
				}
			}else {
				if (score <=  -999) {// 其他非表扬类badge
					ToastUtils.showShortToast("批评类"+MenuType.MENU_FLOWER_TITLE+"最低分值为-999");
					return;
				}
			}
			score --;
			score_text.setText(score+"");
			setEditScore(score);
			break;
		}
		case com.evtator.edurelease.R.id.dialog_rl:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onDismissBtnClicked();
			}
			break;
		case com.evtator.edurelease.R.id.menu_btn:
			// Passes the current state, so the menu button toggles the menu.
			showMenuList(isMenuListShow);
			break;
		case com.evtator.edurelease.R.id.menu_manage:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onManageMenuClicked();
			}
			break;
		case com.evtator.edurelease.R.id.menu_slarmbell:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onSlarmbellMenuClicked();
			}
			break;
		case com.evtator.edurelease.R.id.menu_ll_bg:
			// A tap on the menu backdrop always closes the menu.
			showMenuList(true);
			break;
		case com.evtator.edurelease.R.id.all_flower:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onOtherFlowerMenuClicked();
			}
			break;
		case com.evtator.edurelease.R.id.menu_mandate:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onMandateMenuClicked();
			}
			break;
		case com.evtator.edurelease.R.id.menu_query:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onQueryMenuClicked();
			}
			break;
		case com.evtator.edurelease.R.id.menu_redeem:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onRedeemMenuClicked();
			}
			break;
		case com.evtator.edurelease.R.id.menu_behavior_record:
			if (mOnMenuClickedListener != null) {
				mOnMenuClickedListener.onBehaviorRecord();
			}
			break;
		case com.evtator.edurelease.R.id.menu_audit:
			if (mOnMenuClickedListener != null) {
				// Passes the current auditType, so the listener knows whether to grant or
				// withdraw.
				mOnMenuClickedListener.onAuditClicked(auditType);
			}
			break;
		default:
			break;
		}
	}
	
	//设置分数
	private void setEditScore(int score_) {
		for (int i=0; i<flowers.size(); i++) {
			// 末尾的管理入口项为null
			if (flowers.get(i) != null) {
				flowers.get(i).temporaryBonuspoint = score_;
			}
		}
		flowerAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 打开或关闭 菜单列表
	 * @param isMenuShow
	 */
	private void showMenuList(boolean isMenuShow) {
		if (isMenuShow) {
			menuLl.setVisibility(View.GONE);
			menuLlBg.setVisibility(View.GONE);
		}else {
			menuLl.setVisibility(View.VISIBLE);
			menuLlBg.setVisibility(View.VISIBLE);
		}
		isMenuListShow = !isMenuShow;
	}
	
	/**
	 * 打开关闭类型选择框
	 * @param type 
	 *  - True :选择框展开
	 *  -False :选择框关闭
	 */
	private void selectFlowerType(boolean type){
		if(type) {
			typeImg.setImageResource(com.evtator.edurelease.R.drawable.blue_arrow_up);
			flowerListRl.setVisibility(View.GONE);
			flowerTypeListRl.setVisibility(View.VISIBLE);
		}else {
			typeImg.setImageResource(com.evtator.edurelease.R.drawable.blue_arrow_down);
			flowerListRl.setVisibility(View.VISIBLE);
			flowerTypeListRl.setVisibility(View.GONE);
		}
		typeText.setText(typeName);
		mbadgeType = type;
	}
	
	/**
	 * Reloads the badge data while keeping the current tab (mFlowerType) and, if possible, the
	 * picked type. It then rebinds both grids with the same click handling as initData.
	 */
	public void upData() {
		// selectedId is null when all types is picked, when the index is out of range, or when the
		// group is empty.
		Integer selectedId = (typePosition > 0 && typePosition < badgeTypes.size() && badgeTypes.get(typePosition).size() > 0)
				? badgeTypes.get(typePosition).get(0).badgeId : null;
		badgeTypes.clear();
		badgeTypes = getBadgeTypes();
		int newPosition = 0;
		// Starts at 1 because index 0 is the all-types list. badgeIds are map keys in
		// getBadgeTypes, so at most one group matches.
		for (int i = 1; i < badgeTypes.size(); i++) {
			if (selectedId != null && badgeTypes.get(i).size() > 0 && selectedId.equals(badgeTypes.get(i).get(0).badgeId)) {
				newPosition = i;
			}
		}
		// When a match is found, typeName keeps its earlier label.
		if (newPosition == 0) {
			typeName = "全部类型";
			typeText.setText(typeName);
		}
		typePosition = newPosition;
		flowers.clear();
		// The previous selection is looked up again by badgeId in the freshly rebuilt badgeTypes;
		// if it is gone, "all types" is selected.
		flowers.addAll(getTypeFlowers(mFlowerType,badgeTypes.get(typePosition)));
		// Appends the null manage tile again.
		flowers.add(null);
		flowerAdapter = new CustomFlowerGridAdapter(mContext, flowers);
		flowerAdapter.mFlowerType = mFlowerType;
		flowerGv.setAdapter(flowerAdapter);
		flowerGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == flowers.size() - 1) {
					if (mOnMenuClickedListener != null) {
						if (mFlowerType == 2) {
							mOnMenuClickedListener.onBehaviorRecord();
						}else {
							mOnMenuClickedListener.onManageMenuClicked();
						}
					}
					return;
				}
				
				if(mFlowerType == 2) {
					if (mOnMenuClickedListener != null) {
						mOnMenuClickedListener.onAwardBehavior(flowers.get(position));
					}
				}else {
					if (mOnMenuClickedListener != null) {
						if (score == 909) {
							score = flowers.get(position).bonuspoint;
						}else {
							//用于获取标板上调整后的积分
							String editText = (String) score_text.getText();
							if (editText != null && !editText.isEmpty()) {
								score = Integer.valueOf(editText);
							}else {
								score = flowers.get(position).bonuspoint;
							}
							
						}
							mOnMenuClickedListener.onAwardClicked(flowers.get(position), count, score);
					}
				}
				
			}
		});
		
		final CustomFlowerTypeAdapter typeAdapter = new CustomFlowerTypeAdapter(mContext, badgeTypes);
		// Restores the picker highlight at the recalculated position.
		if(typePosition != 0) {//非全部类型(需要记录上次选中状态)
			typeAdapter.positionTag = typePosition;
		}else {//当前选中为全部类型时
			typeAdapter.positionTag = 0;
		}
		typeGv.setAdapter(typeAdapter);
		typeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typePosition = position;
				typeAdapter.positionTag = position;
				typeAdapter.notifyDataSetChanged();
				
				if(position == 0) {
					switchFlowerType(0,position);
					typeName = "全部类型";
				}else if(badgeTypes.get(position).size() > 0) {
					switchFlowerType(
							badgeTypes.get(position).get(0).isBehavior ? 2 : 
								badgeTypes.get(position).get(0).prop,position);
					typeName = badgeTypes.get(position).get(0).badgeName;
				}
				
				selectFlowerType(!mbadgeType);
			}
		});
	}
	
	/**标记行为记录类型,badge切换 -> switchFlowerType
	 * flowerType  0:表扬  1:批评  2:行为 
	 * **/
	private void switchFlowerType(int flowerType,int typeIndex){
		mBadgeTypes = flowerType;
		score = 909;
		score_text.setText("");
	    // Highlights one tab and greys the other two. A flowerType other than 0, 1 or 2 leaves the
	    // colors unchanged.
	    if (flowerType == 0) {//表扬
	    	behaviorRecordText.setTextColor(mContext.getResources().getColor(R.color.text2));
	    	behaviorRecordLine.setBackgroundResource(com.evtator.edurelease.R.color.transparent);
			criticismText.setTextColor(mContext.getResources().getColor(R.color.text2));
			criticismLine.setBackgroundResource(com.evtator.edurelease.R.color.transparent);
			praiseText.setTextColor(mContext.getResources().getColor(com.evtator.edurelease.R.color.blue1));
			praiseLine.setBackgroundResource(com.evtator.edurelease.R.color.blue1);
		}else if (flowerType == 1) {//批评
			behaviorRecordText.setTextColor(mContext.getResources().getColor(R.color.text2));
			behaviorRecordLine.setBackgroundResource(com.evtator.edurelease.R.color.transparent);
			praiseText.setTextColor(mContext.getResources().getColor(R.color.text2));
			praiseLine.setBackgroundResource(com.evtator.edurelease.R.color.transparent);
			criticismText.setTextColor(mContext.getResources().getColor(com.evtator.edurelease.R.color.blue1));
			criticismLine.setBackgroundResource(com.evtator.edurelease.R.color.blue1);
		}else if (flowerType == 2) {//行为
			criticismText.setTextColor(mContext.getResources().getColor(R.color.text2));
			criticismLine.setBackgroundResource(com.evtator.edurelease.R.color.transparent);
			praiseText.setTextColor(mContext.getResources().getColor(R.color.text2));
			praiseLine.setBackgroundResource(com.evtator.edurelease.R.color.transparent);
			behaviorRecordText.setTextColor(mContext.getResources().getColor(com.evtator.edurelease.R.color.blue1));
			behaviorRecordLine.setBackgroundResource(com.evtator.edurelease.R.color.blue1);
		}
	    
	    mFlowerType = flowerType;
		flowers.clear();
		// typeIndex must be a valid index into badgeTypes. The flowers list is refilled in place,
		// so the bound adapter only needs notifyDataSetChanged.
		flowers.addAll(getTypeFlowers(mFlowerType,badgeTypes.get(typeIndex)));
		flowers.add(null);
		flowerAdapter.mFlowerType = mFlowerType;
		flowerAdapter.notifyDataSetChanged();
	}
	
	
	public void setOnMenuClickedListener(OnMenuClickedListener listener) {
		// Each callback site checks for null, so without a listener the menu and grid actions do
		// nothing.
		mOnMenuClickedListener = listener;
	}
	
	public void hideMenu() {
		// Read only by initView, so it hides the query, redeem and mandate items only when called
		// before the dialog is first shown.
		isHideMenu = true;
	}
	
	public void setEditMenu() {	
		
	}
	
	public View getView() {
		// Looks up the main_b view in the dialog's content layout.
		return findViewById(com.evtator.edurelease.R.id.main_b);
	}
	
	/**
	 *  为自定义flowers 和 behaviorList 赋值标版最大最小分值  setMinAndMax
	 * @return
	 */
	private ArrayList<BadgeInfo> setMinAndMax() {
		// Collects the remarks of every Badge. It copies the min and max bonus points to each
		// custom flower and each behavior with the same badgeTitleId; when several remarks match,
		// the last one wins. The behavior list is updated in place and stored back into
		// GlobalMessageData. Only the custom flowers are returned.
		ArrayList<Badge> flowers = BadgeInfoUtil.getFlowerList();
		ArrayList<BadgeInfo> mFlowers = new ArrayList<BadgeInfo>();
		mFlowers.addAll(BadgeInfoUtil.getCustomFlowers());
		
		ArrayList<BadgeInfo> behaviorList = GlobalMessageData.instance().getBehaviorList();
		
		// With no flower list it returns an empty list before touching the behaviors, so
		// getBadgeTypes then holds only the behavior entries.
		if (flowers == null) {
			return new ArrayList<BadgeInfo>();
		}
		List<BadgeRemarkBean> badgeRremarkbean = new ArrayList<BadgeRemarkBean>();
		for (int i = 0; i < flowers.size(); i++) {
			if (flowers.get(i).badgeRemarkList != null) {
				badgeRremarkbean.addAll(flowers.get(i).badgeRemarkList);
			}
		}
		
		for (int i = 0; i < mFlowers.size(); i++) {
			for (int j = 0; j < badgeRremarkbean.size(); j++) {
				if(badgeRremarkbean.get(j).badgeTitleId==mFlowers.get(i).badgeTitleId){
					mFlowers.get(i).setMinAndMax(badgeRremarkbean.get(j).minBonuspoint,badgeRremarkbean.get(j).maxBonuspoint);
				}
			}
		}
		
		if (behaviorList != null) {
			for (int i = 0; i < behaviorList.size(); i++) {
				for (int j = 0; j < badgeRremarkbean.size(); j++) {
					if(badgeRremarkbean.get(j).badgeTitleId==behaviorList.get(i).badgeTitleId){
						behaviorList.get(i).setMinAndMax(badgeRremarkbean.get(j).minBonuspoint,badgeRremarkbean.get(j).maxBonuspoint);
					}
				}
			}
			GlobalMessageData.instance().setBehaviorList(behaviorList);
		}
		return mFlowers;
	
	}
}
