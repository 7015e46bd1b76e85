/*
 * Shows the class-inspection screen with a calendar view, scrolled to the current date, under a
 * title bar. Its layout is inflated in onCreateView, and the views are bound once the activity
 * exists. The title bar's back button finishes the host activity. The data hooks initDatas and
 * refreshDatas are empty.
 */
package com.evtator.smartcampus.classInspection.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haibin.calendarview.Calendar;
import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.classInspection.view.InspectorCalendarView;

public class LessonSelectFragment extends BaseFragment {
	public InspectorCalendarView mCalendarView;
	public Calendar mCalendar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, 
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.class_inspection_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the layout inflated in onCreateView, so the views are bound here,
		// after super, and before initDatas runs.
		initView(getView());
		initDatas();
	}
	
	public void initView(View root) {
		mCalendarView = (InspectorCalendarView)root.findViewById(R.id.mycalendar);
		mCalendarView.scrollToCurrent();
		
		// The title bar and back-button ids come from the com.evtator.smartband R class, while the
		// calendar id comes from the edurelease R class.
		EvtatorTitleBar titlebar = (EvtatorTitleBar) root.findViewById(com.evtator.smartband.R.id.titlebar);
		titlebar.setCenterTitle("巡课");
		titlebar.hideSpinnerView();
		
		titlebar.findViewById(com.evtator.smartband.R.id.backTitleView) .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
	public void initDatas() {
	}
	
	public void refreshDatas() {
	}
}
