/*
 * Shows one class's student ranking for a chosen medal and lets the teacher award or revoke that
 * medal for single students or in bulk. onCreate reads the class id, name and grade level from the
 * intent and wires the views. initDatas then fetches the medal list, puts in-use medals first,
 * fills the spinner and loads the first medal's ranking through getStudentMedalRankData. That
 * method sets the header column weights from the medal's way, clears mDatas and requests the
 * ranking; the adapter reads mDatas and medalWay so that rows line up with the header. Award and
 * revoke requests reload the ranking when they succeed, and the spinner's selected index is used
 * throughout as an index into mMedalBeans.
 */
package com.evtator.smartcampus.medalcontention;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.DataResponse;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.EvtatorSpinner;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.CommonHintDialog;
import com.evtator.smartcampus.view.CommonSimpleDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassRankingStaticsActivity extends BaseActivity {
	private ListView mListView = null;
	private int mGroupId = -1;
	private String mClassName = null;
	/**
	 * Ranking rows for the current medal. It is null until a ranking response arrives and is set
	 * to null again on each reload, and the adapter then reports zero rows.
	 */
	private ArrayList<StudentMedalRankBean> mDatas;
	/**
	 * Medal list in the order shown by the spinner: all in-use medals come first, then the rest.
	 * Spinner positions index this list directly.
	 */
	private ArrayList<MedalBean> mMedalBeans;
	private ClassRankingAdapter mAdapter;
	private EvtatorSpinner spinnerView;
	private CommonHintDialog	hintDialog;
	/**
	 * Medal whose ranking is shown. It stays null until initDatas gets a non-empty list, and
	 * getStudentMedalRankData, showBatchAwardDialog and showHintDialog read it without a null
	 * check.
	 */
	private MedalBean mMedalBean;
	/**
	 * Id of the medal whose ranking was last requested. It is passed on as contentionId when the
	 * points statistics screen is opened.
	 */
	private String mMedalId;//奖章id
	private int gradeIndex;
	/**
	 * Header cells whose layout weights getStudentMedalRankData swaps per medal way. The fourth
	 * one is a TextView, not a RelativeLayout.
	 */
	private RelativeLayout rlWeight1, rlWeight2, rlWeight3, rlWeight5;
	private TextView rlWeight4;
	private UserInfoData mUserInfoData;
	/**
	 * Way of the current medal. A value of 2 selects the five-column layout in both the header and
	 * the rows, and any other value collapses the badge-score column to weight 0.
	 */
	private int medalWay=0;
	private ImageView helpIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDatas = null;
		mAdapter = null;
		mMedalBeans=null;
		mMedalBean = null;
		// If groupId is absent, -1 is kept and is sent in the request URLs as the string "-1".
		mGroupId = getIntent().getIntExtra("groupId", -1);//班级id
		mClassName = getIntent().getStringExtra("className");//班级名称
		gradeIndex = getIntent().getIntExtra("gradeLevel", 0);
		setContentView(R.layout.activity_classranking_statics);

		// The spinner must be found before initTitleBar runs, because initTitleBar attaches its
		// selection listener.
		spinnerView = (EvtatorSpinner) findViewById(com.evtator.smartband.R.id.class_spinner);
		spinnerView.setSpinnerWidth(SizeUtils.dp2px(140));
		TextView classNameTv = (TextView) findViewById(R.id.class_name_tv);
		initTitleBar();

		rlWeight1 = (RelativeLayout) findViewById(R.id.stat_title_rl1);
		rlWeight2 = (RelativeLayout) findViewById(R.id.stat_title_rl3);
		rlWeight3 = (RelativeLayout) findViewById(R.id.stat_title_rl5);
		rlWeight4 = (TextView) findViewById(R.id.stat_title_tv3);
		rlWeight5 = (RelativeLayout) findViewById(R.id.stat_title_rl4);
         //帮助提示控件
		helpIv = (ImageView)findViewById(R.id.award_medal_help);
		mUserInfoData = new UserInfoData(this);
		// The help overlay shows only while the stored flag is 0. Tapping it stores the flag
		// through setAwardMedalHelp, so it is not shown on later visits.
		if(mUserInfoData.getAwardMedalHelp()==0) {
			helpIv.setVisibility(View.VISIBLE);
			helpIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mUserInfoData.setAwardMedalHelp();
					helpIv.setVisibility(View.GONE);
				}
			});
		}
		if(mClassName != null)
			classNameTv.setText(mClassName);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ClassRankingAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View parentView, int position, long id) {
				startContentionDetailActivity(position);
			}
		});
		// Header cell taps open explanation dialogs: type 7 for the first cell, type 9 for the
		// badge-score cell, and a validity-period dialog for the fourth cell.
		setMoveBackEnable(true);
		RelativeLayout rlWeightStat1 = (RelativeLayout) findViewById(R.id.stat_title_rl1);
		rlWeightStat1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showHintDialog(7, 0);
			}
		});
		RelativeLayout rlWeightStat2 = (RelativeLayout) findViewById(R.id.stat_title_rl5);
		rlWeightStat2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showHintDialog(9, 0);
			}
		});
		RelativeLayout rlWeightStat3 = (RelativeLayout) findViewById(R.id.stat_title_rl4);
		rlWeightStat3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showHintDialog2();
			}
		});
		// Runs last, after the spinner listener and the adapter exist, because its response
		// handler feeds both.
		initDatas();
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses the help overlay and records it as seen. Only a second press leaves
		// the screen.
		if(helpIv.getVisibility()==View.VISIBLE){
			mUserInfoData.setAwardMedalHelp();
			helpIv.setVisibility(View.GONE);
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * Loads the class's medal list. Medals with inuse == 1 keep their server order at the front
	 * and the others follow. Example: A(inuse 0), B(1), C(1) becomes [B, C, A]. An absent "datas"
	 * array gives an empty list and an error popup.
	 */
	private void initDatas(){
		String url = SmartCampusUrlUtils.getMedalListUrl(String.valueOf(mGroupId));
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				hideProgressDialog();
				//返回数据 排序
				JSONArray jsonArray = json.optJSONArray("datas");
				ArrayList<MedalBean> tlist=new ArrayList<MedalBean>();
				ArrayList<MedalBean> hlist=new ArrayList<MedalBean>();
				ArrayList<MedalBean> Lastlist=new ArrayList<MedalBean>();
				for(int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					if(jsonObject == null){
						continue;
					}
                    MedalBean item=new MedalBean(jsonObject);
					if(item.inuse==1){
						tlist.add(item);
					}else {
						hlist.add(item);
					}
				}
				Lastlist.addAll(tlist);
				Lastlist.addAll(hlist);
				mMedalBeans=Lastlist;
				if(mMedalBeans!=null&&mMedalBeans.size()!=0){
					ArrayList<String> contentionNames = new ArrayList<String>();
					int size1=0;
					for (int i = 0; i < mMedalBeans.size(); i++) {
						if(mMedalBeans.get(i).inuse==1){
							size1++;
						}
						contentionNames.add(mMedalBeans.get(i).name);
					}
					// The count of in-use medals, which are the leading entries of the list, is
					// passed as the first argument. With [B, C, A] that count is 2.
					spinnerView.setTab(size1,0,0,1);
					spinnerView.setData(contentionNames);
					if(mMedalBeans.size() > 0) {
						// Selecting the first entry here does not go through the spinner listener,
						// so the ranking is requested directly.
						mMedalBean = mMedalBeans.get(0);
						getStudentMedalRankData();
					}
				}else {
					showHintPopWin(3,"获取"+ MenuType.MENU_CONTENTION_TITLE+"列表为空");
				}
			}

			@Override
			public void onError(String description) {
				hideProgressDialog();
				showHintPopWin(3,description);;
			}
		},false);
	}

	/**
	 * Requires mMedalBean to be set. The header weights sum to 1.0 in both branches:
	 * 0.22+0.15+0.15+0.21+0.27 for way 2, and 0.25+0.2+0+0.25+0.3 otherwise. Weight 0 with width 0
	 * hides the badge-score cell. getView applies the same weights to the matching row cells, so
	 * changing one set means changing both.
	 */
	private void getStudentMedalRankData(){
		String medalID = mMedalBean.medalId;
		medalWay=mMedalBean.way;
		if(medalWay==2){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 0.22f;
			rlWeight1.setLayoutParams(params);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params2.weight = 0.15f;
			rlWeight2.setLayoutParams(params2);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params3.weight = 0.15f;
			rlWeight3.setLayoutParams(params3);
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params4.weight = 0.21f;
			rlWeight4.setLayoutParams(params4);
			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params5.weight = 0.27f;
			rlWeight5.setLayoutParams(params5);
		}else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 0.25f;
			rlWeight1.setLayoutParams(params);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params2.weight = 0.2f;
			rlWeight2.setLayoutParams(params2);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params3.weight = 0f;
			rlWeight3.setLayoutParams(params3);
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params4.weight = 0.25f;
			rlWeight4.setLayoutParams(params4);
			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
			params5.weight = 0.3f;
			rlWeight5.setLayoutParams(params5);
		}
		mMedalId = medalID;
		// Clearing the rows before the request empties the list, so rows from the previously
		// selected medal are not shown while the new ranking loads.
		mDatas = null;
		mAdapter.notifyDataSetChanged();
		// The callback swaps in the new list and refreshes the adapter. Award, revoke and activity
		// results all refresh the screen through this path.
		StudentMedalRankBean.getStudentMedalRankData(String.valueOf(mGroupId), medalID, this, new DataResponse.Listener<ArrayList<StudentMedalRankBean>>() {
			@Override
			public void onResponse(ArrayList<StudentMedalRankBean> result) {
				mDatas = result;
				mAdapter.notifyDataSetChanged();
			}
		});
	}


	private void initTitleBar() {
		ImageView backBtn = (ImageView) findViewById(R.id.back);
		TextView autoAwardBtn = (TextView) findViewById(R.id.auto_award_btn);
		TextView pointStatisticsBtn = (TextView) findViewById(R.id.point_statistics_btn);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClassRankingStaticsActivity.this.finish();
			}
		});
		autoAwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBatchAwardDialog();
			}
		});
		pointStatisticsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startToActivity(1);
			}
		});

		// The position indexes mMedalBeans directly. This relies on initDatas building the spinner
		// names from that list in the same order.
		spinnerView.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				showProgressDialog();
				mMedalBean = mMedalBeans.get(position);
				getStudentMedalRankData();
			}
		});
	}

	/**
	 * Only index 1 opens a screen (points statistics), and it is passed the class, the current
	 * medal id and the grade level.
	 */
	private void  startToActivity(int index){
		if(index == 1){
			Intent intent = new Intent(ClassRankingStaticsActivity.this, IntegralStatisticsActivity.class);
			intent.putExtra("groupId", mGroupId);
			intent.putExtra("className", mClassName);
			intent.putExtra("contentionId", mMedalId);
			intent.putExtra("gradeLevel", gradeIndex);
			startActivity(intent);
		}
	}

	/**
	 * Caches the row views once per inflated row. tv4 holds the badge score and tv5 is a layout
	 * cell, not a text view.
	 */
	private static class ViewHolder {
		TextView tv1, tv2, tv3, tv4, button;
		RelativeLayout tv5;
	}

	/**
	 * Draws rows straight from the activity's mDatas and medalWay. getItem returns null, so click
	 * handlers work by position instead.
	 */
	class ClassRankingAdapter extends BaseAdapter {
		private Context mContext = null;

		public ClassRankingAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Weights are set on recycled rows too, not just new ones. A recycled row still
			// carries the weights of the medal that was shown when it was created, and medalWay
			// may have changed since.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.contention_class_ranking_item, null);
				viewHolder.tv1 = (TextView) convertView.findViewById(R.id.stat_tv1);
				viewHolder.tv2 = (TextView) convertView.findViewById(R.id.stat_tv2);
				viewHolder.tv4 = (TextView) convertView.findViewById(R.id.stat_tv4);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.stat_tv3);
				viewHolder.tv5 = (RelativeLayout) convertView.findViewById(R.id.stat_tv5);
				viewHolder.button = (TextView) convertView.findViewById(R.id.button);
				if(medalWay==2){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params.weight = 0.22f;
					viewHolder.tv1.setLayoutParams(params);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params2.weight = 0.15f;
					viewHolder.tv2.setLayoutParams(params2);
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params4.weight = 0.15f;
					viewHolder.tv4.setLayoutParams(params4);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params3.weight = 0.21f;
					viewHolder.tv3.setLayoutParams(params3);
					LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params5.weight = 0.27f;
					viewHolder.tv5.setLayoutParams(params5);
				}else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params.weight = 0.25f;
					viewHolder.tv1.setLayoutParams(params);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params2.weight = 0.2f;
					viewHolder.tv2.setLayoutParams(params2);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params3.weight = 0f;
					viewHolder.tv4.setLayoutParams(params3);
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params4.weight = 0.25f;
					viewHolder.tv3.setLayoutParams(params4);
					LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params5.weight = 0.3f;
					viewHolder.tv5.setLayoutParams(params5);
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				if(medalWay==2){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params.weight = 0.22f;
					viewHolder.tv1.setLayoutParams(params);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params2.weight = 0.15f;
					viewHolder.tv2.setLayoutParams(params2);
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params4.weight = 0.15f;
					viewHolder.tv4.setLayoutParams(params4);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params3.weight = 0.21f;
					viewHolder.tv3.setLayoutParams(params3);
					LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params5.weight = 0.27f;
					viewHolder.tv5.setLayoutParams(params5);
				}else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params.weight = 0.25f;
					viewHolder.tv1.setLayoutParams(params);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params2.weight = 0.2f;
					viewHolder.tv2.setLayoutParams(params2);
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params3.weight = 0f;
					viewHolder.tv4.setLayoutParams(params3);
					LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params4.weight = 0.25f;
					viewHolder.tv3.setLayoutParams(params4);
					LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
					params5.weight = 0.3f;
					viewHolder.tv5.setLayoutParams(params5);
				}
			}

			StudentMedalRankBean bean = mDatas.get(position);
			// The top three ranks get their own text colours and every other rank is black.
			if(bean.rank == 1) {
				viewHolder.tv1.setTextColor(Color.rgb(255, 0, 0));
			}else if(bean.rank == 2){
				viewHolder.tv1.setTextColor(Color.rgb(255, 104, 0));
			}else if(bean.rank == 3){
				viewHolder.tv1.setTextColor(Color.rgb(255, 204, 0));
			}else {
				viewHolder.tv1.setTextColor(Color.BLACK);
			}
			// Shows class rank over grade rank, for example rank 2 and graderank 15 display as
			// "2/15".
			viewHolder.tv1.setText(bean.rank + "/" + bean.graderank);
			viewHolder.tv2.setText(bean.score);
			viewHolder.tv4.setText(bean.badgeScore+"");
			viewHolder.tv3.setText(bean.studentname);


			// isgetmedal == 1 means the medal is already awarded, so the button offers revoke. Any
			// other value offers award.
			if (bean.isgetmedal == 1) {
				viewHolder.button.setText("撤销");
				viewHolder.button.setBackgroundResource(R.drawable.meeting_item_btn_repeal_shape);
			} else {
				viewHolder.button.setText("颁章");
				viewHolder.button.setBackgroundResource(com.evtator.smartband.R.drawable.meeting_item_btn_blue_shape);
			}
			final int pos = position;
			// The listener is replaced on every bind, so a recycled row's button acts on its
			// current position.
			viewHolder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					awardContention(pos);
				}
			});

			return convertView;
		}

	}

	/**
	 * Builds one GET URL carrying a medalid/sid pair for each student. Example: medal 5 with sids
	 * 11 and 12 gives "?medalid=5&sid=11&medalid=5&sid=12". An empty list would leave a bare "?",
	 * which batchAwardContentions prevents by returning early. On success the ranking is reloaded
	 * so the buttons reflect the new state.
	 */
	private void awardMedal(ArrayList<StudentMedalRankBean> array, String medalid) {
		String urlString = SmartCampusUrlUtils.getMedalAwardUrl()+"?";
		int size = 0;
		for(StudentMedalRankBean bean : array) {
			if(size == 0) {
				urlString += "medalid="+medalid;
			}else {
				urlString += "&medalid="+medalid;
			}
			urlString += "&sid="+bean.sid;
			size++;
		}
		LogHelper.d("urlString:"+urlString);
		showProgressDialog();
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				hideProgressDialog();
				getStudentMedalRankData();
			}

			@Override
			public void onError(String description) {
				hideProgressDialog();
				showHintPopWin(0,description);
			}
		},false);
	}

	/**
	 * Revokes the medal from the student at pos in mDatas, then reloads the ranking. Failures show
	 * the type 1 popup.
	 */
	private void repealMedal(int pos,String medalid) {
		String urlString = SmartCampusUrlUtils.getMedalRepealUrl(mDatas.get(pos).sid, medalid);
		showProgressDialog();
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject json) {
				hideProgressDialog();
				getStudentMedalRankData();
			}

			@Override
			public void onError(String description) {
				hideProgressDialog();
				showHintPopWin(1,description);
			}
		},false);
	}

    /**
     * Type 0 is an award failure and type 1 a revoke failure; both use a fixed title with the
     * message as content. Type 3 uses the message as the title and hides the content. Type 2
     * leaves the layout's texts unchanged.
     */
    private void showHintPopWin(int type,String string){
		View msgHintView = LayoutInflater.from(this).inflate(R.layout.msg_confirm_hint_view, null);
		TextView confirmBtn = (TextView) msgHintView.findViewById(com.evtator.smartband.R.id.confirm_btn);
		TextView dialog_title = (TextView) msgHintView.findViewById(com.evtator.smartband.R.id.dialog_title);
		TextView dialog_content = (TextView) msgHintView.findViewById(R.id.dialog_content);
		if(type==0){
			dialog_title.setText("颁章失败");
			dialog_content.setText(string);
		}else if(type==1) {
			dialog_title.setText("撤销失败");
			dialog_content.setText(string);
		}else if(type == 2){

		}else if(type == 3)
		{
			dialog_title.setText(string);
			dialog_content.setVisibility(View.GONE);
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});

		// Each call stores a new dialog in hintDialog, and the confirm listener reads that field
		// when it is tapped.
		hintDialog = new CommonHintDialog(ClassRankingStaticsActivity.this, msgHintView,false);
		hintDialog.show();
	}

	/**
	 * For a medal of way 2, opens the auto-task detail screen. Otherwise it opens the task detail
	 * screen with a result request, and the score can be edited there only while the student has
	 * not received the medal. sid and the medal id are parsed as integers, so they must be numeric
	 * strings.
	 */
	private void startContentionDetailActivity(int position) {
		StudentMedalRankBean studentInfo = mDatas.get(position);
		if(studentInfo.way == 2){
			int medalIndex = spinnerView.getSelIndex();
			String medalName = mMedalBeans.get(medalIndex).name;
			Intent intent = new Intent(ClassRankingStaticsActivity.this, AutotaskDetailsActivity.class);
			intent.putExtra("medalId", studentInfo.medalid);
			intent.putExtra("sId",Integer.valueOf(studentInfo.sid));
			intent.putExtra("studentName", studentInfo.studentname);
			intent.putExtra("medalName",medalName);
			startActivity(intent);
		}else {
			Intent intent = new Intent(ClassRankingStaticsActivity.this, TaskDetailActivity.class);
			if(studentInfo.isgetmedal == 0) {
				intent.putExtra("taskOnlyBrowse", false);
				intent.putExtra("taskModifyAnswer", false);
				intent.putExtra("taskModifyScore", true);
				intent.putExtra("taskShowAnswer", true);
			}else {
				intent.putExtra("taskOnlyBrowse", false);
				intent.putExtra("taskModifyAnswer", false);
				intent.putExtra("taskModifyScore", false);
				intent.putExtra("taskShowAnswer", true);
			}

			int index = spinnerView.getSelIndex();
			String conId = mMedalBeans.get(index).medalId;
			intent.putExtra("taskName", mMedalBeans.get(index).name);
			intent.putExtra("contentionId", Integer.parseInt(conId));
			intent.putExtra("studentId", Integer.parseInt(mDatas.get(position).sid));
			intent.putExtra("contentionFromParent", false);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Request code 0 comes only from the task detail screen. When it returns OK, the ranking for
	 * the spinner's current medal is reloaded; the bounds check skips the reload if that index is
	 * outside the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode ==0&& resultCode == RESULT_OK) {
			//activity关闭刷新数据
			int index = spinnerView.getSelIndex();
			if(mMedalBeans!=null&&index >= 0 && index<mMedalBeans.size()) {
				mMedalBean= mMedalBeans.get(index);
				getStudentMedalRankData();
			}
		}
	}

	/**
	 * -1 means a field was left empty, and both empty stops with a toast. Only students without
	 * the medal are considered. If a rank is given, both rank <= limit and score > threshold must
	 * hold; otherwise only the score test applies. Example: score -1 and rank 3 selects ranks 1 to
	 * 3 with any non-negative score. Example: score 80 with no rank selects scores of 81 and
	 * above.
	 */
	private void batchAwardContentions(int score,int rank) {
		if(score == -1&&rank==-1) {
			reportToast("请输入颁章条件");
			return;
		}
		ArrayList<StudentMedalRankBean> array = new ArrayList<StudentMedalRankBean>();
		int size = mDatas.size();
		for(int i = 0; i < size; i++) {
			StudentMedalRankBean bean = mDatas.get(i);
			if(bean.isgetmedal == 0) {
				if(rank>=0)
				{
					// bean.score is a string and is parsed on each test, so a non-integer score
					// throws here.
					if(bean.rank<=rank&&Integer.parseInt(bean.score) > score) {
						array.add(bean);
					}
				}
				else if(score>=0)
				{
					if(Integer.parseInt(bean.score) > score) {
						array.add(bean);
					}
				}
			}
		}
		if(array.size() == 0) {
			reportToast("没有学生达到颁章条件");
			return;
		}
		int index = spinnerView.getSelIndex();
		String medalid = mMedalBeans.get(index).medalId;
		awardMedal(array, medalid);
	}

	/**
	 * Only medals with auto issue type 0 get the input dialog. Types 1 to 3 are awarded
	 * automatically and instead show the rules dialog (type 8). Type 2 maps to text variant 1
	 * (score and rank), type 1 to variant 2 (score only) and type 3 to variant 3 (rank only).
	 */
	private void showBatchAwardDialog() {
		if(mDatas == null||mDatas.size() == 0) {
			reportToast("没有学生达到颁章条件");
			return;
		}

		MedalBean bean=mMedalBean;
		if(bean.getAutoIssueType() == 0) {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_batch_award, null, false);
			final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
			dialog.setCancelable(false);
			dialog.show();

			// Width is set after show() because the dialog window's attributes are applied once it
			// is displayed.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width= DensityUtil.dip2px(this,300);
			dialog.getWindow().setAttributes(lp);

			TextView titleTv = (TextView) dialogView.findViewById(R.id.titleTv);
			titleTv.setText("请输入自动颁章条件");
			final MultipleEditText integralMtv = (MultipleEditText) dialogView.findViewById(R.id.scoreMultiEditText);
			integralMtv.setPrefixString("1.积分达到  ");
			integralMtv.setSuffixString("  分以上");
			integralMtv.setOnlyAcceptNumber();
			final MultipleEditText rankingMultiEditText = (MultipleEditText) dialogView.findViewById(R.id.rankingMultiEditText);
			rankingMultiEditText.setPrefixString("2.积分排班级前  ");
			rankingMultiEditText.setSuffixString("  名");
			rankingMultiEditText.setOnlyAcceptNumber();

			Button sureBtn = (Button) dialogView.findViewById(R.id.confirmBtn);
			sureBtn.setText("确定");
			sureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

					String score = integralMtv.getEditText();
					String rank = rankingMultiEditText.getEditText();

					// An empty or blank field becomes the -1 sentinel, which batchAwardContentions
					// reads as "no condition".
					if(score==null||score.trim().isEmpty())
					{
						score="-1";
					}
					if(rank==null||rank.trim().isEmpty())
					{
						rank="-1";
					}

					int scoreIndex = Integer.parseInt(score);
					int rankIndex = Integer.parseInt(rank);
					batchAwardContentions(scoreIndex,rankIndex);
				}
			});
			Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
		else if(bean.getAutoIssueType() == 2){
			showHintDialog(8,1);

		}else if(bean.getAutoIssueType() == 1){
			showHintDialog(8,2);
		}
		else if(bean.getAutoIssueType() == 3){
			showHintDialog(8,3);
		}
	}

	/**
	 * Toggles the medal for one student: revoke if it is already awarded, otherwise award it
	 * through the same path as a one-element batch.
	 */
	private void awardContention(int pos) {
		if(mDatas.get(pos).isgetmedal == 1) {
			int index = spinnerView.getSelIndex();
			repealMedal(pos, mMedalBeans.get(index).medalId);
		}else {
			ArrayList<StudentMedalRankBean> array = new ArrayList<StudentMedalRankBean>();
			array.add(mDatas.get(pos));
			int index = spinnerView.getSelIndex();
			awardMedal(array, mMedalBeans.get(index).medalId);
		}
	}

	/**
	 * startDate and enddate are expected as 8-character strings split 4/2/2 into year, month and
	 * day; any other length leaves that part out of the period text. tv4 adds delayDay + 1 days to
	 * the formatted end date, so a delay of 3 moves it 4 days, and an unusable end date passes an
	 * empty string to dateAddDay.
	 */
	private void showHintDialog2() {
		if(mMedalBean == null){
			return;
		}
		String startDate = mMedalBean.startDate;
		String enddate = mMedalBean.enddate;
		String tv1 = "";
		if(startDate.length() == 8){
			tv1 += startDate.substring(0,4)+"年"+ startDate.substring(4,6)+"月"+startDate.substring(6)+"日";
			tv1 += "-";
		}
		String tv2 = "";
		if(enddate.length() == 8){
			tv2 = enddate.substring(0,4)+"年"+ enddate.substring(4,6)+"月"+enddate.substring(6)+"日";
			tv1 += tv2;
		}
		String tv3 = mMedalBean.delayDay+ "天内";
		String tv4 = TimeUtils.dateAddDay(tv2,mMedalBean.delayDay + 1 );
		String tv5 = "【" + mMedalBean.name+"】"+"对应的任务有效期为"+tv1+"，"+"任务结束后"+tv3+"可以手动复核结果并调整获章学生名单，"+tv4+"会给确定获章的学生家长推送消息";
		// Both click listeners are empty, so the dialog's buttons only close it if
		// CommonSimpleDialog does that itself. The final 10 is passed through as the dialog type.
		CommonSimpleDialog dialog = new CommonSimpleDialog(ClassRankingStaticsActivity.this,tv1,tv3,tv4,tv5,mMedalBean.name,new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		},new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		},10);
		dialog.show();
	}

	/**
	 * Type 7 explains how the ranking is computed, type 9 explains the badge-score column, and
	 * type 8 lists the current medal's automatic award rules using text variant type2. Other types
	 * leave both texts empty.
	 */
	private void showHintDialog(int type,int type2) {
		String tv1="";
		String tv2="";
		if(type == 7) {
			tv1 = "积分排行取得分和完成时间来进行综合判断。";
			tv2 = "我知道了";
		}else if(type == 8){
			if(type2 == 1)
			{
				tv1 = "1.积分达到 "+mMedalBean.issueScore + " 分以上(包含" + mMedalBean.issueScore +"分);2.积分排 "+ mMedalBean.autoIssueTypeName+" 前 "+mMedalBean.issueNum +" 名;3.任务结束三天后，系统自动颁章";
			}else if(type2 == 2){
				tv1 = "1.积分达到 "+mMedalBean.issueScore + " 分以上(包含" + mMedalBean.issueScore +"分);2.任务结束三天后，系统自动颁章";
			}else if(type2 == 3){
				tv1 = "1.积分排 "+mMedalBean.autoIssueTypeName+" 前 "+mMedalBean.issueNum +" 名;2.任务结束三天后，系统自动颁章";
			}
			tv2 = "关闭";
		}else if(type == 9){
			tv1 = "该徽章是依据有效期内学生获得关联维度下的小红花积分而进行评选。此处显示截止至昨天，学生获得关联维度下的小红花总积分（准确积分详见“>”）。";
			tv2 = "我知道了";
		}
		  // Both type and type2 are passed to the dialog along with the texts. As in
		  // showHintDialog2, the listeners do nothing.
		  CommonSimpleDialog dialog = new CommonSimpleDialog(ClassRankingStaticsActivity.this,tv1,tv2,"",new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {

			  }
		  },new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {

			  }
		  },type,type2);
		dialog.show();
	}
}
