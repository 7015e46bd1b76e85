/*
 * Lists classes grouped by grade for one lesson on one date, and attaches each class's inspection
 * record. The constructor takes the date, group id and lesson, and reads the manager flag and sid
 * from the application's auth data. After the view is built, initDatas loads the grade nodes in
 * one of two ways: it reuses the host ClassInspectionActivity's list, or it fetches the classes
 * through GradeNode.getClassList. getRecords then clears every class's record, fetches the records
 * for the date and lesson, and binds them by class id before handing the list to the adapter.
 * Tapping a class starts InspectClassEvaluateActivity for a result, and updateRecords repeats the
 * record fetch afterwards.
 */
package com.evtator.smartcampus.classInspection.fragment.insptor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.classInspection.ClassInspectionActivity;
import com.evtator.smartcampus.classInspection.InspectClassEvaluateActivity;
import com.evtator.smartcampus.classInspection.adapter.ClassTreeListAdapter;
import com.evtator.smartcampus.classInspection.data.ClassInspectionRecord;
import com.evtator.smartcampus.classInspection.data.ClassTreeNode;
import com.evtator.smartcampus.classInspection.data.GradeNode;
import com.evtator.smartcampus.classInspection.data.SchoolTime;
import com.evtator.smartcampus.classInspection.listener.OnDataObtainedListener;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.widgets.Toast;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class InspectorClassListFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "InspectorClassListFragment";
	
	/**
	 * The request code is used with the host activity's startActivityForResult, so the result
	 * reaches the activity's onActivityResult rather than this fragment.
	 */
	public static final int RESULT_FOR_EVALUATEACTIVITY = 100; 
	
	/**
	 * Chooses reportType 2 over 1 in getRecords, and is passed on to GradeNode.getClassList.
	 */
	private boolean isManager;
	
	ClassTreeListAdapter mAdapter;
	
	/**
	 * initDatas replaces this whole list, and the empty list is what the adapter first receives.
	 */
	private ArrayList<GradeNode> mDatas = new ArrayList<GradeNode>();
	
	private Calendar mCalendar;
	private SchoolTime.Lesson mLesson;
	private int mSId;
	private String mGroupId;
	/**
	 * Defaults to this fragment, so the back button removes it unless setTitleBackBtnClickListener
	 * has swapped the listener before initView runs.
	 */
	private View.OnClickListener mBackListener = this;
	
	public InspectorClassListFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public InspectorClassListFragment(Calendar c, String groupId, SchoolTime.Lesson lesson) {
		// The date, group id and lesson are held only in fields, so a fragment built through the
		// empty constructor has none of them.
		isManager = InfoReleaseApplication.authenobjData.isInspectorClassManager;
		mCalendar = c;
		mGroupId = groupId;
		mLesson = lesson;
		mSId = InfoReleaseApplication.authenobjData.sid;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, 
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.class_inspection_class_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mLesson == null) {
			// Recreated by the system through the empty constructor without its lesson
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		initView(getView());
		initDatas();
	}
	
	public void initView(View root) {
		EvtatorTitleBar titlebar = (EvtatorTitleBar) root.findViewById(com.evtator.smartband.R.id.titlebar);
		titlebar.setCenterTitle(mLesson.name);
		titlebar.hideSpinnerView();
		titlebar.setRightRl(0);
		titlebar.findViewById(com.evtator.smartband.R.id.backTitleView).setOnClickListener(mBackListener);
		
		TextView calendarTitle = (TextView) root.findViewById(R.id.calendar_title);
		String[] dayOfWeek = new String[]{
	            "日", "一", "二", "三", "四", "五", "六"
	        };
		// dayOfWeek is indexed by getWeek() from 0 to 6. For example, month 3, day 5 and week 2
		// yield "3月5日， 星期二".
		String title = String.format("%d月%d日， 星期%s", mCalendar.getMonth(), mCalendar.getDay(), dayOfWeek[mCalendar.getWeek()]);
		calendarTitle.setText(title);
		
		RecyclerView recyclerView = (RecyclerView) root.findViewById(com.evtator.smartband.R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		
		mAdapter = new ClassTreeListAdapter(getActivity(), mDatas);
		recyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickedListener(new ClassTreeListAdapter.OnClassNodeClickListener() {
			@Override
			public void onClassNodeClicked(ClassTreeNode node) {
				Intent intent = new Intent(getActivity(), InspectClassEvaluateActivity.class);
				intent.putExtra(InspectClassEvaluateActivity.UESR_TYPE, 1);
				// The record id and subject extras are added only for a class that already has a
				// record; for other classes they are absent.
				if (node.getRecord() != null) {
					intent.putExtra(InspectClassEvaluateActivity.INSPECT_RECORD_ID, node.getRecord().getRid());
					intent.putExtra(InspectClassEvaluateActivity.SUBJECT_NAME, node.getRecord().getSubject());
				}
				// Uses the same format as getRecords. Month 3 and day 5 become "03" and "05", and
				// a year shorter than four digits is padded with spaces.
				intent.putExtra(InspectClassEvaluateActivity.LESSON_DATE, String.format("%4d-%02d-%02d", 
						mCalendar.getYear(), mCalendar.getMonth(), mCalendar.getDay()));
				// Sunday (0) is passed on as 7
				intent.putExtra(InspectClassEvaluateActivity.WEEK, mCalendar.getWeek() == 0 ? 7:mCalendar.getWeek());
				intent.putExtra(InspectClassEvaluateActivity.CLASS_NAME, node.getClassName());
				intent.putExtra(InspectClassEvaluateActivity.CLASS_ID, node.getGroupId());
				intent.putExtra(InspectClassEvaluateActivity.LESSON, mLesson.lessonId);
				intent.putExtra(InspectClassEvaluateActivity.LESSON_DESC, mLesson.name);
				getActivity().startActivityForResult(intent, RESULT_FOR_EVALUATEACTIVITY);
			}
		});
	}

	/**
	 * The title bar's back button runs this listener instead of onClick; set before the view is
	 * made.
	 */
	public void setTitleBackBtnClickListener(View.OnClickListener listener) {
		mBackListener = listener;
	}

	/**
	 * Removes the fragment with no animation; goBack does the same with a slide-right animation.
	 */
	@Override
	public void onClick(View v) {
		getActivity().getSupportFragmentManager()
        	.beginTransaction()
        	.remove(this)
        	.commit();
	}
	
	public void goBack() {
		getActivity().getSupportFragmentManager()
        	.beginTransaction()
        	.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out)
        	.remove(this)
        	.commit();
	}
	
	public void initDatas() {
		// In the first branch getRecords shows the dialog again, and only its callback hides it.
		// In the else branch the class-list callback hides it, then getRecords shows it again.
		showProgressDialog();
		if (getActivity().getClass() == ClassInspectionActivity.class) {
			// This shares the activity's ArrayList by reference, so clearRecords and setRecord
			// change the activity's own nodes.
			mDatas = ((ClassInspectionActivity)getActivity()).gradeNodes;
			getRecords();
		} else {
			GradeNode.getClassList(mSId, mGroupId, isManager, new OnDataObtainedListener<GradeNode>() {
				@Override
				public void onDataObtained(GradeNode data, String error) {
				}
				
				@Override
				public void onDatasObtained(ArrayList<GradeNode> datas, String error) {
					hideProgressDialog();
					// When error and datas are both null, nothing is shown and the dialog stays
					// hidden.
					if (error == null && datas != null) {
						mDatas = datas;
						getRecords();
					}
					else if (error != null) {
						Toast.makeText(getActivity(), error, 3000).show();
					}
				}
			});
		}
	}
	
	/**
	 * Clearing first keeps a record from an earlier fetch off any class that is missing from the
	 * new result.
	 */
	private void clearRecords() {
		for (int i = 0; i < mDatas.size(); i++) {
			for (ClassTreeNode child: mDatas.get(i).getChildren())
				child.setRecord(null);
		}
	}
	
	public void updateRecords() {
		getRecords();
	}
	
	private void getRecords() {
		clearRecords();
		showProgressDialog();
		String lessonDate = String.format("%4d-%02d-%02d", 
				mCalendar.getYear(), mCalendar.getMonth(), mCalendar.getDay());
		int reportType = isManager? 2:1;
		ClassInspectionRecord.getClassInspectionRecord(lessonDate, mSId, 
				GlobalData.instance().getSchoolId(), mLesson.lessonId, reportType, 
				new OnDataObtainedListener<ClassInspectionRecord>() {
			
			@Override
			public void onDataObtained(ClassInspectionRecord data, String error) {
			}
			
			@Override
			public void onDatasObtained(ArrayList<ClassInspectionRecord> datas, String error) {
				hideProgressDialog();
				if (error == null && datas != null) {
					bindClassList(datas);
				}
				else if (error != null) {
					Toast.makeText(getActivity(), error, 3000).show();
					mAdapter.setDatas(mDatas);
				}
			}
		});
	}
	
	/**
	 * A grade's isInspector becomes true only when at least one of its classes received a record
	 * in this pass.
	 */
	private void bindClassList(ArrayList<ClassInspectionRecord> datas) {
		for (int i = 0; i < mDatas.size(); i++) {
			GradeNode node = mDatas.get(i);
			boolean result = bindClassList(node.getChildren(), datas);
			node.isInspector = result;
		}
		mAdapter.setDatas(mDatas);
	}
	
	/**
	 * Every record is checked against every class. If two records share class id 7, the class with
	 * id 7 ends up with the later one. The method returns true if any class matched.
	 */
	private boolean bindClassList(ArrayList<ClassTreeNode> classes, ArrayList<ClassInspectionRecord> records) {
		boolean result = false;
		for (ClassInspectionRecord record : records) {
			for (ClassTreeNode child: classes) {
				if (child.getGroupId() == record.getClassId()) {
					child.setRecord(record);
					result = true;
				}
			}
		}
		return result;
	}
}
