/*
 * Shows a student's billing records in month sections of a sticky-header list, fetched from the
 * server a few months at a time. onCreate requests the current month and the two before it. Each
 * successful response appends month summaries to mMonthData and their cost entries to mItemDatas,
 * the same list the adapter displays. While no month is picked, older months load automatically
 * when fewer than 12 records are shown and when the list comes to rest at its last row, up to
 * twelve months in all. Picking a month in the dialog clears both lists, requests that single
 * month and stops further paging.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.DatePickerUtil;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AccountDetailActivity extends FamilyBaseActivity{

	private StickyListHeadersListView mListView;
	private PayDetailSectionAdapter mAdapter = null;
	/**
	 * Flat list of cost entries across all loaded months, shared by reference with the adapter, so
	 * each change needs notifyDataSetChanged before it shows.
	 */
	private List<PayListMapBean> mItemDatas = new ArrayList<PayListMapBean>();
	/**
	 * One summary per month loaded so far, in response order; its size is checked against the
	 * twelve-month cap and its last entry is where the next batch starts.
	 */
	private List<PayStatisticlistMapBean> mMonthData = new ArrayList<PayStatisticlistMapBean>();
	private View mEmptyLayout = null;
	private TextView mEmptyTipView = null;
	/**
	 * Month picked in the dialog as yyyy-MM; null while browsing recent months, and any non-null
	 * value turns off both automatic and scroll paging.
	 */
	private String mSelectMonth = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		initTitleBar("账单明细");
		mListView = (StickyListHeadersListView) findViewById(R.id.listview);
		mEmptyLayout = findViewById(R.id.empty_layout);
		mEmptyLayout.setVisibility(View.INVISIBLE);
		mEmptyTipView = (TextView) findViewById(R.id.emptyTip);
		Button selectBtn = (Button) findViewById(R.id.selectTimeBtn);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker takes a zero-based month, hence the minus one on the one-based month
				// from getMonth.
				showMonthDialog(PayStatisticlistMapBean.getYear(mSelectMonth), PayStatisticlistMapBean.getMonth(mSelectMonth) - 1);
			}
		});
		initListView();
		// The current month and the two before it.
		String[] currMonth = getLastMonthDatas(new Date(),3);
		getDetailData(currMonth);
	}

	private void showEmptyResult(){
		if(mItemDatas.size() == 0){
			mEmptyLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			// The tip names the month only when one was picked in the dialog.
			if(mSelectMonth != null && !mSelectMonth.isEmpty())
				mEmptyTipView.setText("没有找到"+mSelectMonth+"的相关记录");
			else
				mEmptyTipView.setText("没有找到相关记录");
		}else {
			mEmptyLayout.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds month keys as yyyy-MM strings, newest first: slot 0 is the month of date and each
	 * later slot is TimeUtils.getLastMonth of the previous one, so month = 3 gives three keys and
	 * month = 1 skips the loop; month must be at least 1 because slot 0 is always written.
	 */
	private String[] getLastMonthDatas(Date date,int month){
		String[] monthDate = new String[month];
		//获取月份
	    Date startMonth = date;
	    //转成日期型字符串
	    monthDate[0] = TimeUtils.date2String(startMonth, "yyyy-MM");
		if(month > 1) {
			for (int i = 0; i < month - 1; i++) {
				//上个月
				startMonth = TimeUtils.getLastMonth(startMonth);
				monthDate[i + 1] = TimeUtils.date2String(startMonth, "yyyy-MM");
			}
		}
		return monthDate;
	}

	private void getDetailData(String[] currMonth){
		String requestUrl = SmartCampusUrlUtils.getSmartphoneRecordUrl(String.valueOf(mStudentId),currMonth);
		showProgressDialog();
		Net.instance().getJson(this, requestUrl, null, new Net.JsonListener()
		{
			@Override
			public void onSuccess(JSONObject json)
			{
				hideProgressDialog();
				JSONArray jsonArray = json.optJSONArray("datas");
				if(jsonArray != null)
				{
					for(int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonData = jsonArray.optJSONObject(i);
						PayStatisticlistMapBean payStatisticlistData = new PayStatisticlistMapBean(jsonData);
						JSONArray jsonItemArray = jsonData.optJSONArray("costdatas");
						// The summary is kept even when it has no cost entries, so empty months
						// still count toward the cap and still move the paging start back.
						mMonthData.add(payStatisticlistData);
						if(jsonItemArray != null && jsonItemArray.length() != 0) {
							for (int j = 0; j < jsonItemArray.length(); j++) {
								JSONObject jsonItemData = jsonItemArray.optJSONObject(j);
								if (jsonItemData != null) {
									PayListMapBean detailData = new PayListMapBean(jsonItemData);
									// Links each entry back to the month summary it came from.
									detailData.mMonthData = payStatisticlistData;
									mItemDatas.add(detailData);
								}
							}
						}
					}
				}
				showEmptyResult();
				mAdapter.notifyDataSetChanged();
				// Keeps requesting older batches until at least 12 records are shown or the month
				// cap is reached; for example, three months holding 5 records trigger another
				// request.
				if(mItemDatas.size() < 12 && mSelectMonth == null){
					getMoreData();
				}
			}

			@Override
			public void onError(String error)
			{
				// On error the lists stay as they were and no further batch is requested.
				hideProgressDialog();
			}
		}, true);
	}

	private void initData() {
		for (int i = 0; i < 4; i++) {
			PayStatisticlistMapBean listMapBean = new PayStatisticlistMapBean();
			listMapBean.mMonth = "2020-0"+(i + 1);
			listMapBean.mCosume = "消费:100.00";
			listMapBean.mRecharge = "充值:20.00";
			PayListMapBean setData = new PayListMapBean();
			setData.mContent = "视频电话-爸爸";
			setData.mStartTime = i+1 + "-09 14:00";
			setData.mLengthTime = "时长:2分30秒";
			mItemDatas.add(setData);
			mItemDatas.add(setData);
			setData = new PayListMapBean();
			setData.mContent = "账户充值";
			setData.mStartTime = i+1 + "-07 11:00";
			setData.mLengthTime = "";
			mItemDatas.add(setData);
			mItemDatas.add(setData);
			mItemDatas.add(setData);
		}

	}

	private void setSelectMonth(String month){
		mSelectMonth = month;
		// Both lists are emptied and the adapter refreshed before the request, so rows of the
		// previous range disappear even if the request fails.
		mItemDatas.clear();
		mMonthData.clear();
		String[] MonthData = new String[1];
		MonthData[0] = mSelectMonth;
		mAdapter.notifyDataSetChanged();
		getDetailData(MonthData);
	}
	private void setSelectMonth(int year,int month){
		// Zero-padded to the same yyyy-MM form getLastMonthDatas produces; (2021, 3) becomes
		// "2021-03".
		setSelectMonth(String.format("%04d-%02d",year,month));
	}
	private void showMonthDialog(int year,int snowMonth){
		DatePickerUtil.showMonthSelectDialog(this, year, snowMonth, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, so a picked March (2) is passed on as 3.
				setSelectMonth(year,monthOfYear+1);
			}
		});
	}
	/**
	 * Returns false only when twelve months are already loaded; otherwise true, even when nothing
	 * could be requested.
	 */
	public boolean getMoreData(){
		if(mMonthData.size() >= 12) {
			reportToast("仅展示最近一年的记录，更多记录可通过选择时间查找");
			return false;
		}else if(!mMonthData.isEmpty()) {
			// Steps back from the last month loaded; nothing is requested while none is loaded.
			PayStatisticlistMapBean data = mMonthData.get(mMonthData.size() - 1);
			if (data != null) {
				Date startMonth = TimeUtils.string2Date(data.mMonth,"yyyy-MM");
				if(startMonth != null){
					// Batches are three months, shrunk near the cap so the total stops at twelve:
					// with 10 months loaded, 12 - 10 = 2 more are requested.
					int getMonthCount = 3;
					if(mMonthData.size()>9)
						getMonthCount = 12 - mMonthData.size();
					// Starts one month before the oldest loaded month, so no month is fetched
					// twice.
					String[] currMonth = getLastMonthDatas(TimeUtils.getLastMonth(startMonth),getMonthCount);
					getDetailData(currMonth);
				}
			}
		}
		return true;
	}

	private void initListView() {
		// The adapter receives mItemDatas itself; later appends and clears show after
		// notifyDataSetChanged.
		mAdapter = new PayDetailSectionAdapter(this, mItemDatas);
		mAdapter.setOnMonthSelectListener(new PayDetailSectionAdapter.OnMonthSelectListener() {
			@Override
			public void onMonthSelect(PayStatisticlistMapBean data) {
				// Tapping a month header opens the picker at that month.
				showMonthDialog(data.getYear(),data.getMonth()-1);
			}
		});
		mListView.setAdapter(mAdapter);
		// The served list has no loading-more listener: the end is reached when the list comes to
		// rest with its last row shown.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages only once scrolling has stopped with the last row on screen.
				if(scrollState != SCROLL_STATE_IDLE || view.getLastVisiblePosition() < view.getCount() - 1)
					return;
				// A single picked month has nothing older to page to.
				if(mSelectMonth != null)
					return;
				getMoreData();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setBackgroundColor(Color.parseColor("#f2f2f2"));
	}
}
