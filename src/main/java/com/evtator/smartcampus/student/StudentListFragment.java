/*
 * Loads a class's students, sorts them by surname pinyin with an index bar, and reacts to taps
 * according to mAppType, which the host sets before the view is created. Awards go through
 * CustomFlowerDialog, which calls back into the OnMenuClickedListener methods here. mAwardStudents
 * records who the open dialog acts on; the callbacks either read its first entry or join all of
 * its ids. The shake feature keeps an accelerometer listener registered while its popup is open,
 * and each shake picks a random student not yet shown. The flower library lives in BadgeInfoUtil's
 * static state and is refilled whenever a class is chosen.
 */
package com.evtator.smartcampus.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.inforelease.widget.EvtatorSpinner;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.flower.Badge;
import com.evtator.smartcampus.flower.BadgeInfo;
import com.evtator.smartcampus.flower.BadgeInfoUtil;
import com.evtator.smartcampus.flower.BadgeRemarkBean;
import com.evtator.smartcampus.flower.ImportTemplateActivity;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.view.IndexBarView;
import com.evtator.smartcampus.view.InitialIndexGridView;
import com.evtator.smartcampus.view.ShakePopWin;
import com.evtator.smartcampus.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartcampus.webViewWrapper.WebBusinessType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 一个班的学生(按姓氏拼音排)：班级在上方选。点学生时按mAppType：选学生的功能(4、5)把学生交回，
 * 综合评价(3)打开学生的评价，其余打开颁发小红花的对话框；小红花可多选学生一起颁发，也可摇一摇随机点名。
 * 小红花库(BadgeInfoUtil)随班级取来，常用小红花为空时取库里的全部评语。
 */
public class StudentListFragment extends BaseFragment implements OnStudentBeanChangeListener,
		CustomFlowerDialog.OnMenuClickedListener {

	/**
	 * The host hears of each award, so that it can refresh what depends on the students.
	 */
	public interface FragmentInteraction {
		void process(Boolean refresh);
	}

	/**
	 * Request code for the evaluation screen; its result updates the student's parent-audit flag.
	 */
	static final int REQUEST_OPINION = 3;
	/**
	 * Request code for the template import; its result adds the chosen flowers and saves them.
	 */
	static final int REQUEST_IMPORT_TEMPLATE = 10;
	/** 综合评价：授权家长审核的类型 */
	static final int AUDIT_TYPE_OPINION = 2;
	/** 小红花：授权家长审核的类型 */
	static final int AUDIT_TYPE_FLOWER = 1;
	/** 摇一摇的加速度(m/s²)，超过才算摇了一下 */
	static final float SHAKE_ACCELERATION = 15f;
	/** 一次摇动中传感器会多次超过阈值，这段时间(毫秒)内只算摇了一下 */
	static final long SHAKE_INTERVAL_MS = 1000;

	/**
	 * Public so the host can set it before the fragment is added. onCreateView copies it into the
	 * adapter, and the adapter does not see later changes.
	 */
	public int mAppType = 0;
	/**
	 * In the parent version the user's own children are shown, the class spinner is hidden and
	 * mCurClass stays null.
	 */
	private boolean isFamilyVersion = false;
	private FragmentInteraction mInteraction;

	/**
	 * Shared with the adapter by reference and only refilled in place, so the adapter always sees
	 * the current students.
	 */
	private final ArrayList<StudentBean> mStudentList = new ArrayList<>();
	/**
	 * In the same order as the spinner entries, so a spinner position indexes this list directly.
	 */
	private final List<GroupInfo> mClassList = new ArrayList<>();
	private GroupInfo mCurClass;
	private NewStudentListViewAdapter mAdapter;
	private PullToRefreshInitialIndexGridView mGridView;
	private IndexBarView mIndexBarView;
	private Button mMultiBtn;
	private Button mAwardBtn;

	private CustomFlowerDialog mFlowerDialog;
	/**
	 * The students the current dialog or evaluation screen acts on; the award and menu callbacks
	 * read this list.
	 */
	private ArrayList<StudentBean> mAwardStudents = new ArrayList<>();
	private ShakePopWin mShakePopWin;
	private SensorManager mSensorManager;
	private final Random mRandom = new Random();

	public void setFamilyVersion(boolean familyVersion) {
		isFamilyVersion = familyVersion;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host is told about awards only if the activity implements FragmentInteraction.
		if (context instanceof FragmentInteraction) {
			mInteraction = (FragmentInteraction) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_student_list, container, false);
		mGridView = view.findViewById(R.id.student_gv);
		mAdapter = new NewStudentListViewAdapter(getActivity(), mStudentList, true, this);
		mAdapter.mAppType = mAppType;
		mGridView.setAdapter(mAdapter);
		// Pull-down reloads the class. Pull-up has nothing to load, so it just ends the refresh
		// animation.
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<InitialIndexGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<InitialIndexGridView> refreshView) {
				getStudentList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<InitialIndexGridView> refreshView) {
				mGridView.onRefreshComplete();
			}
		});
		// Inflated against the grid only to get layout parameters, not attached. setStudents gives
		// it data and installs it on the grid.
		mIndexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, mGridView.getRefreshableView(), false);

		mMultiBtn = view.findViewById(R.id.multi_select_btn);
		mAwardBtn = view.findViewById(R.id.multi_award_btn);
		View shakeBtn = view.findViewById(R.id.shake_btn);
		// 只有颁发小红花时才能多选和摇一摇
		if (mAppType == 0) {
			// Whether multi-select is on is read from the award button's visibility, so a tap
			// flips the mode.
			mMultiBtn.setOnClickListener(v -> setMultiSelect(mAwardBtn.getVisibility() != View.VISIBLE));
			// Position -1 is not used for type 1, which takes the selected students instead.
			mAwardBtn.setOnClickListener(v -> showCustomFlowerDialog(-1, false, 1));
			shakeBtn.setOnClickListener(v -> showShakePopWin());
		} else {
			mMultiBtn.setVisibility(View.GONE);
			shakeBtn.setVisibility(View.GONE);
		}

		EvtatorSpinner classSpinner = view.findViewById(R.id.class_spinner);
		if (isFamilyVersion) {
			// 家长版：列出自己的孩子(排序用副本，不动孩子的顺序)
			classSpinner.setVisibility(View.GONE);
			// No flower library is fetched in this mode, and calls that need a class fall back to
			// the student's own groupId.
			if (SmartCampusApplication.mStudentDatas != null) {
				setStudents(new ArrayList<>(SmartCampusApplication.mStudentDatas));
			}
			return view;
		}
		List<String> names = new ArrayList<>();
		if (GlobalData.instance().getGroupInfos() != null) {
			mClassList.addAll(GlobalData.instance().getGroupInfos());
		}
		for (GroupInfo info : mClassList) {
			names.add(info.getName());
		}
		classSpinner.setData(names);
		classSpinner.setOnItemSelectedListener(position -> selectClass(position));
		// With no classes the list stays empty; otherwise the first class loads at once.
		if (mClassList.isEmpty()) {
			reportToast(getString(R.string.no_class_student_list));
		} else {
			selectClass(0);
		}
		return view;
	}

	/**
	 * Leaving multi-select clears every isSelect flag, so the next round starts with nothing
	 * selected. The button label switches between cancel and multi-select.
	 */
	private void setMultiSelect(boolean multi) {
		if (!multi) {
			for (StudentBean bean : mStudentList) {
				bean.isSelect = false;
			}
		}
		mAdapter.enableMultiSelector(multi);
		mAdapter.notifyDataSetChanged();
		mAwardBtn.setVisibility(multi ? View.VISIBLE : View.GONE);
		mMultiBtn.setText(multi ? R.string.cancel : R.string.multi_select);
	}

	/**
	 * position must be a valid index into mClassList.
	 */
	void selectClass(int position) {
		mCurClass = mClassList.get(position);
		getStudentList();
		// 小红花库按班级取
		if (mAppType != 3 && mAppType != 4 && mAppType != 5) {
			getFlowerList();
		}
	}

	/**
	 * 当前班级的学生，按姓氏拼音排
	 */
	void getStudentList() {
		// With no class, as in the parent version, a pull-down only ends the refresh.
		if (mCurClass == null) {
			mGridView.onRefreshComplete();
			return;
		}
		showProgressDialog();
		String url = SmartCampusUrlUtils.getClassStudentListUrl(String.valueOf(mCurClass.getId()));
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				hideProgressDialog();
				// The refresh ends in both outcomes. Null entries in "students" are skipped.
				mGridView.onRefreshComplete();
				ArrayList<StudentBean> students = new ArrayList<>();
				JSONArray array = json.optJSONArray("students");
				for (int i = 0; array != null && i < array.length(); i++) {
					if (array.optJSONObject(i) != null) {
						students.add(new StudentBean(array.optJSONObject(i)));
					}
				}
				setStudents(students);
			}

			@Override
			public void onError(String errorMsg) {
				hideProgressDialog();
				mGridView.onRefreshComplete();
				reportToast(errorMsg);
			}
		});
	}

	/**
	 * Sets each student's pinyin key and sorts the list. It then builds one initial per student
	 * and records the positions where a new initial begins: for sorted initials L, L, W, Z, the
	 * sections start at 0, 2 and 3.
	 */
	private void setStudents(List<StudentBean> students) {
		List<String> initials = new ArrayList<>();
		List<Integer> sectionPositions = new ArrayList<>();
		for (StudentBean bean : students) {
			String pinyin = PinyinUtils.getSurnamePinyin(bean.empName).toUpperCase();
			// 不以字母开头的排在最后
			bean.pinyin = pinyin.isEmpty() || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z' ? "#" : pinyin;
		}
		Collections.sort(students, new PinyinStudentComparator());
		for (int i = 0; i < students.size(); i++) {
			String initial = students.get(i).pinyin.substring(0, 1);
			// initials.get(i - 1) always exists, because an initial is appended on every pass.
			if (i == 0 || !initial.equals(initials.get(i - 1))) {
				sectionPositions.add(i);
			}
			initials.add(initial);
		}
		mStudentList.clear();
		mStudentList.addAll(students);
		mAdapter.notifyDataSetChanged();
		// The index bar receives the same per-student initials and section starts, bound to the
		// grid.
		mIndexBarView.setData(mGridView.getRefreshableView(), initials, sectionPositions);
		mGridView.getRefreshableView().setIndexBarView(mIndexBarView);
	}

	/**
	 * 当前班级的小红花库；常用小红花为空时，库里每种小红花的评语都作常用
	 */
	void getFlowerList() {
		// Requests the current class's library. Callers ensure mCurClass is set: selectClass sets
		// it first, and showCustomFlowerDialog checks it.
		String url = SmartCampusUrlUtils.getFamilyBadgeListUrl(String.valueOf(mCurClass.getId()), 0);
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				ArrayList<Badge> badges = new ArrayList<>();
				JSONArray array = response.optJSONArray("datas");
				for (int i = 0; array != null && i < array.length(); i++) {
					badges.add(new Badge(array.optJSONObject(i)));
				}
				// The library is replaced as a whole. If the custom set is still empty, the
				// library's remarks fill it.
				BadgeInfoUtil.setFlowerList(badges);
				if (BadgeInfoUtil.getCustomFlowers().isEmpty()) {
					addAllFlowers();
				}
				// An open dialog is refreshed so it shows flowers that arrived after it opened.
				if (mFlowerDialog != null && mFlowerDialog.isShowing()) {
					mFlowerDialog.upData();
				}
			}

			@Override
			public void onError(String errorMsg) {
				reportToast(errorMsg);
			}
		});
	}

	/**
	 * 库里每种小红花的每条评语作为一朵常用小红花(已有的不重复加)
	 */
	private void addAllFlowers() {
		// Each library remark is filled in place with its badge's id, name, image and prop before
		// it is added. A pair of badge id and title id already present is skipped, so a second
		// call adds nothing.
		if (BadgeInfoUtil.getFlowerList() == null) {
			return;
		}
		for (Badge badge : BadgeInfoUtil.getFlowerList()) {
			if (badge.badgeRemarkList == null) {
				continue;
			}
			for (BadgeRemarkBean remark : badge.badgeRemarkList) {
				if (hasCustomFlower(badge.id, remark.badgeTitleId)) {
					continue;
				}
				remark.badgeId = badge.id;
				remark.badgeName = badge.name;
				remark.imgUrl = badge.imgUrl;
				remark.prop = badge.prop;
				BadgeInfoUtil.addCustomFlower(remark);
			}
		}
	}

	private boolean hasCustomFlower(int badgeId, int badgeTitleId) {
		// Linear search over the custom flowers, matching both ids.
		for (BadgeInfo info : BadgeInfoUtil.getCustomFlowers()) {
			if (info.badgeId == badgeId && info.badgeTitleId == badgeTitleId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClicked(StudentBean studentBean, int position, View view) {
		Activity activity = getActivity();
		// Picking mode 4 returns the whole StudentBean with RESULT_OK.
		if (mAppType == 4) {
			Intent intent = new Intent();
			intent.putExtra(MyBundleName.STUDENT_BEAN, studentBean);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else if (mAppType == 5) {
			Intent intent = new Intent();
			intent.putExtra("empName", studentBean.empName);
			intent.putExtra("sid", String.valueOf(studentBean.sid));
			activity.setResult(1, intent);
			activity.finish();
		} else if (mAppType == 3) {
			// The student is kept in mAwardStudents, so the evaluation result can update its
			// parent-audit flag.
			mAwardStudents.clear();
			mAwardStudents.add(studentBean);
			// The evaluation screen is started by class name. "remark_url" is copied from the
			// host's own intent and may be null.
			Intent intent = new Intent().setClassName(activity, "com.evtator.smartcampus.family.ColligateOpinionActivity");
			intent.putExtra(MyBundleName.STUDENT_BEAN, studentBean);
			// 消息打开时带来的评价页(MessageUtil.REMARK_URL)
			intent.putExtra("remark_url", activity.getIntent().getStringExtra("remark_url"));
			intent.putExtra("is_teacher_audit", true);
			intent.putExtra("isParentIssueAudit", GlobalData.instance().getParentIssue() == 1);
			startActivityForResult(intent, REQUEST_OPINION);
		} else {
			// All other modes, including 0 and 36, open the award dialog for the tapped position.
			showCustomFlowerDialog(position, false, 0);
		}
	}

	@Override
	public void onSelect(StudentBean studentBean, int position) {
	}

	/**
	 * 颁发小红花的对话框。type 0：给一个学生，position 是他在列表(isShake 时在摇一摇的名单)里的位置；
	 * type 1：给多选的学生。
	 */
	public void showCustomFlowerDialog(final int position, final boolean isShake, int type) {
		mAwardStudents = new ArrayList<>();
		if (type == 1) {
			for (StudentBean bean : mStudentList) {
				if (bean.isSelect) {
					mAwardStudents.add(bean);
				}
			}
			if (mAwardStudents.isEmpty()) {
				reportToast(getString(R.string.select_student_first));
				return;
			}
		} else {
			// For a shake pick, position indexes the popup's picked list, not mStudentList.
			mAwardStudents.add(isShake ? mShakePopWin.mDataList.get(position) : mStudentList.get(position));
		}
		// The parent-audit state is passed on only for a single student; with several students it
		// is always false.
		boolean parentsAudit = mAwardStudents.size() == 1 && mAwardStudents.get(0).isParentsAudit;
		mFlowerDialog = new CustomFlowerDialog(getActivity(), GlobalData.instance().getParentIssue() == 1, parentsAudit);
		mFlowerDialog.setStudentBean(mAwardStudents);
		// A multi-student award hides the menu, because the menu callbacks here use only the first
		// student.
		if (type == 1) {
			mFlowerDialog.hideMenu();
		}
		mFlowerDialog.setOnMenuClickedListener(this);
		mFlowerDialog.setOnDismissListener(dialog -> {
			// After a shake pick, closing the dialog calls setUnClick on the popup for that
			// position.
			if (isShake && mShakePopWin != null) {
				mShakePopWin.setUnClick(position);
			}
		});
		mFlowerDialog.show();
		// Fetches the library on demand if it has not arrived yet; the open dialog is refreshed
		// when it does.
		if (BadgeInfoUtil.getFlowerList() == null && mCurClass != null) {
			getFlowerList();
		}
	}

	/**
	 * 摇一摇：打开时点一个学生，之后每摇一下手机再点一个(不重复)
	 */
	void showShakePopWin() {
		// Nothing happens for an empty class.
		if (mStudentList.isEmpty()) {
			return;
		}
		mShakePopWin = new ShakePopWin(getActivity());
		mShakePopWin.setDatas(this, BadgeInfoUtil.getCustomFlowers());
		mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// The listener stays registered while the popup is open; both the popup's dismiss listener
		// and onDestroy unregister it.
		mSensorManager.registerListener(mShakeListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		mShakePopWin.setOnDismissListener(() -> mSensorManager.unregisterListener(mShakeListener));
		mShakePopWin.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		// The first student is picked at once, before any shake.
		pickShakeStudent();
	}

	void pickShakeStudent() {
		// Students already shown are removed using StudentBean's equals. With 30 students and 2
		// shown, the pick is uniform over the other 28.
		List<StudentBean> rest = new ArrayList<>(mStudentList);
		rest.removeAll(mShakePopWin.mDataList);
		// Once every student has been shown, a shake only shows a toast.
		if (rest.isEmpty()) {
			reportToast(getString(R.string.shake_all_picked));
			return;
		}
		mShakePopWin.setStartAnim();
		mShakePopWin.addStudent(rest.get(mRandom.nextInt(rest.size())));
	}

	/**
	 * A single field used by every shake popup, so mLastShakeTime carries over from one popup to
	 * the next.
	 */
	private final SensorEventListener mShakeListener = new SensorEventListener() {
		private long mLastShakeTime;

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// The vector length minus gravity estimates the extra acceleration. x 0, y 9.8 and z
			// 25 give about 26.85 - 9.81 = 17.0, which is above 15, so it counts as a shake.
			if (Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH > SHAKE_ACCELERATION) {
				// Event timestamps are in nanoseconds, so the 1000 ms window becomes
				// 1,000,000,000. A stored time of 0 means no shake has happened yet.
				if (mLastShakeTime != 0 && event.timestamp - mLastShakeTime < SHAKE_INTERVAL_MS * 1000000L) {
					return;
				}
				mLastShakeTime = event.timestamp;
				pickShakeStudent();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Joins the sids with commas and no trailing comma, for example 12,15,20. The result is empty
	 * when there are no target students.
	 */
	private String studentIds() {
		StringBuilder sb = new StringBuilder();
		for (StudentBean bean : mAwardStudents) {
			sb.append(sb.length() > 0 ? "," : "").append(bean.sid);
		}
		return sb.toString();
	}

	/**
	 * One request awards the flower to every target student at once. remark and resId are sent
	 * only when present, and "count" carries action.
	 */
	@Override
	public void onAwardClicked(BadgeInfo flower, int action, int score) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("studentIds", studentIds()));
		params.add(new BasicNameValuePair("badgeId", String.valueOf(flower.badgeId)));
		params.add(new BasicNameValuePair("title", flower.badgeTitle));
		if (flower.badgeRemark != null) {
			params.add(new BasicNameValuePair("remark", flower.badgeRemark));
		}
		params.add(new BasicNameValuePair("bonuspoint", String.valueOf(score)));
		params.add(new BasicNameValuePair("count", String.valueOf(action)));
		params.add(new BasicNameValuePair("issueRole", "0"));
		if (flower.badgeTitleId > 0) {
			params.add(new BasicNameValuePair("resId", String.valueOf(flower.badgeTitleId)));
		}
		showProgressDialog();
		Net.instance().getJson(SmartCampusUrlUtils.getBadugeIssueURl(1), params, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// Success closes the dialog, ends multi-select if it is active, reloads the class
				// and tells the host to refresh.
				hideProgressDialog();
				reportToast(getString(R.string.award_flower_success, MenuType.MENU_FLOWER_TITLE));
				BadgeInfoUtil.isDataChange = true;
				mFlowerDialog.dismiss();
				if (mAwardBtn.getVisibility() == View.VISIBLE) {
					setMultiSelect(false);
				}
				getStudentList();
				if (mInteraction != null) {
					mInteraction.process(true);
				}
			}

			@Override
			public void onError(String errorMsg) {
				hideProgressDialog();
				reportToast(errorMsg);
			}
		});
	}

	@Override
	public void onManageMenuClicked() {
		// 从学校的模板导入常用小红花
		Intent intent = new Intent(getActivity(), ImportTemplateActivity.class);
		// The current custom set is passed along; the result comes back under
		// REQUEST_IMPORT_TEMPLATE.
		intent.putExtra(MyBundleName.BADGE_INFO_LIST, BadgeInfoUtil.getCustomFlowers());
		startActivityForResult(intent, REQUEST_IMPORT_TEMPLATE);
	}

	@Override
	public void onOtherFlowerMenuClicked() {
		// Fills the custom set from the library, then redraws the open dialog.
		addAllFlowers();
		mFlowerDialog.upData();
	}

	@Override
	public void onQueryMenuClicked() {
		// 学生的小红花统计(网页)
		StudentBean student = mAwardStudents.get(0);
		// The URL is built from the stored teacher account, the first target student and the
		// class. When no class is chosen, it falls back to the student's groupId.
		UserInfoData userInfoData = new UserInfoData(getActivity());
		String url = SmartCampusUrlUtils.getBadgeStatistics(userInfoData.getTeacherName(), userInfoData.getTeacherPwd(),
				student.sid, student.empName, "teacher", mCurClass == null ? (int) student.groupId : mCurClass.getId(),
				null, MenuType.MENU_FLOWER_TITLE, 3);
		Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
		intent.putExtra("CommonWebViewActivity.URL", url);
		intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
		intent.putExtra("CommonWebViewActivity.TYPE", WebBusinessType.CZY);
		intent.putExtra("CommonWebViewActivity.TYPE_TITLE", getString(R.string.statistics_chart));
		startActivity(intent);
	}

	@Override
	public void onAuditClicked(final boolean isWithdraw) {
		final StudentBean student = mAwardStudents.get(0);
		// isWithdraw true cancels the authorization; the flower audit type is used.
		mandateAudit(student, isWithdraw, AUDIT_TYPE_FLOWER);
	}

	/**
	 * 授权(或取消授权)学生的家长审核
	 */
	private void mandateAudit(final StudentBean student, final boolean isCancel, int type) {
		// Falls back to the student's own group in the parent version.
		String groupId = String.valueOf(mCurClass == null ? student.groupId : mCurClass.getId());
		String url = isCancel ? SmartCampusUrlUtils.getParentissueCancelUrl(student.sid, groupId, type)
				: SmartCampusUrlUtils.getParentissueAddUrl(student.sid, groupId, type);
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				// The flag is updated only on success, so the next dialog for this student opens
				// in the new state.
				student.isParentsAudit = !isCancel;
				reportToast(getString(isCancel ? R.string.cancel_mandate_success : R.string.mandate_success));
				if (mFlowerDialog != null) {
					mFlowerDialog.dismiss();
				}
			}

			@Override
			public void onError(String errorMsg) {
				hideProgressDialog();
				reportToast(errorMsg);
			}
		});
	}

	@Override
	public void onDismissBtnClicked() {
		mFlowerDialog.dismiss();
	}

	@Override
	public void onRedeemMenuClicked() {
		// These menu entries only report that the feature is not available here.
		notAvailable();
	}

	@Override
	public void onMandateMenuClicked() {
		notAvailable();
	}

	@Override
	public void onSlarmbellMenuClicked() {
		notAvailable();
	}

	@Override
	public void onAwardBehavior(BadgeInfo badgeInfo) {
		notAvailable();
	}

	@Override
	public void onBehaviorRecord() {
		notAvailable();
	}

	private void notAvailable() {
		reportToast(getString(R.string.new_menu_code));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data change nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_OPINION && !mAwardStudents.isEmpty()) {
			// Only the first target student, the one the evaluation screen was opened for, is
			// updated. The flag defaults to false when absent.
			mAwardStudents.get(0).isParentsAudit = data.getBooleanExtra("is_parents_audit", false);
		} else if (requestCode == REQUEST_IMPORT_TEMPLATE) {
			@SuppressWarnings("unchecked")
			ArrayList<BadgeInfo> imported = (ArrayList<BadgeInfo>) data.getSerializableExtra("badge_infos");
			if (imported == null || imported.isEmpty()) {
				return;
			}
			// Each imported flower joins the custom set. The whole set is then saved, and an open
			// dialog is redrawn.
			for (BadgeInfo info : imported) {
				BadgeInfoUtil.addCustomFlower(info);
			}
			saveCustomFlowers();
			if (mFlowerDialog != null && mFlowerDialog.isShowing()) {
				mFlowerDialog.upData();
			}
		}
	}

	/**
	 * 常用小红花存为用户数据(键为"badge"加学校id)
	 */
	private void saveCustomFlowers() {
		List<NameValuePair> pairs = new ArrayList<>();
		// The entire custom set is sent as one string. The local set is already updated, so
		// success only shows a toast.
		pairs.add(new BasicNameValuePair("data", BadgeInfoUtil.badgeDatasToString()));
		Net.instance().getJson(UrlUtils.setUserDataUrl("badge" + GlobalUtil.instance().getSchoolId()), pairs, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				reportToast(getString(R.string.save_custom_flower_success, MenuType.MENU_FLOWER_TITLE));
			}

			@Override
			public void onError(String errorMsg) {
				reportToast(errorMsg);
			}
		});
	}

	@Override
	public void onDestroy() {
		// The shake popup may still be open, so the accelerometer listener is removed here as
		// well.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mShakeListener);
		}
		super.onDestroy();
	}
}
