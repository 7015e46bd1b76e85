/*
 * Shows one student's contention tasks in a pull-to-refresh list and routes each tap to a detail
 * screen. onCreate reads the student from the launching intent and calls getContentionTaskData,
 * whose success callback replaces mDatas and redraws the adapter. The first successful load also
 * starts a one-minute timer that redraws the rows through the handler. Rows with way 2 open
 * AutotaskDetailsActivity; other rows open TaskDetailActivity with extras chosen by task state,
 * and an OK result from it reloads the list. The title button opens a popup menu for ranking and
 * medal history, and the timer is stopped in onStop and onDestroy and restarted in onRestart.
 */
package com.evtator.smartcampus.medalcontention;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.DataResponse.ErrorListener;
import com.evtator.inforelease.util.DataResponse.Listener;
import com.evtator.inforelease.util.DataResponse.SessionInvalidListener;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.SchoolConfigBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The adapter, the click listener and the timer callbacks all read the fields below. Everything
 * runs on the main thread except the TimerTask body, which only posts a message.
 */
public class ContentionTaskListActivity extends CustomTitleActivity {

	private PullToRefreshListView mTaskListView = null;
	/**
	 * Each successful load replaces this list as a whole, and the adapter and the click listener
	 * read it. It stays null until the first load succeeds, and getCount treats null as an empty
	 * list.
	 */
	private ArrayList<ContentionTaskBean> mDatas = null;
	/**
	 * Stays -1 when the intent has no studentId extra. That value is still sent as the string "-1"
	 * in the request and passed on to each screen opened from here.
	 */
	private int mStudentId = -1;
	private boolean mIsParent = false;
	private TaskListAdapter mAdapter = null;
	private Timer mTaskTimer;
	/**
	 * Kept so closeTaskTimer can cancel the task together with its Timer.
	 */
	private TimerTask timerTask;
	/**
	 * Null when the launching intent had no studentName; the way-2 click path then falls back to
	 * the student name held globally.
	 */
	private String student_name;

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * messages posted from the timer thread are handled on the main thread, where the adapter may
	 * be touched. Only what == 3 is acted on; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3://刷新任务列表
				if(mAdapter!=null){
					LogHelper.e("mAdapter.notifyDataSetChanged()");
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contention_task);
		// Missing extras fall back to -1, false and null respectively.
		mStudentId = getIntent().getIntExtra("studentId", -1);
		mIsParent = getIntent().getBooleanExtra("contentionFromParent", false);
		student_name = getIntent().getStringExtra("studentName");
		
		mTaskListView = (PullToRefreshListView)findViewById(R.id.listview);
		mAdapter = new TaskListAdapter(this);
		mTaskListView.setAdapter(mAdapter);
		// Only pulling from the top is enabled, so onPullUpToRefresh is not expected in normal
		// use; it just ends any refresh state.
		mTaskListView.setMode(Mode.PULL_FROM_START);
		mTaskListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws the visible rows before the tap is handled.
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				
				// The pull-to-refresh list puts its header row at position 0, so item positions
				// are shifted down by one: position 1 maps to mDatas index 0.
				ContentionTaskBean data = mDatas.get(position-1);
				
				// way 2 tasks skip the state logic. They are started without a result request, so
				// returning from them does not reload the list.
				if(data.way == 2) {
					Intent intent = new Intent(ContentionTaskListActivity.this,AutotaskDetailsActivity.class);
					intent.putExtra("taskId", data.taskId);
					// Uses the name from this screen's intent first and falls back to the student
					// bean held by GlobalMessageData.
					intent.putExtra("studentName", student_name==null?GlobalMessageData.instance().getStudentBean().empName:student_name);
					intent.putExtra("medalName", data.medalname);
					intent.putExtra("sId", mStudentId);
					startActivity(intent);
				} else {
				    // Only a task still open for answering that also carries a time limit needs
				    // the confirmation dialog. Every other case opens the detail screen directly.
				    if(data.getState() == ContentionTaskBean.STATE_TO_ANSWER && !data.isMaxAnswerTimeEmpty()){
						showAnswerTimeTipDialog(data);
					}else{
						startTaskDetailActivity(data);
					}
				}
			}
		});
		mTaskListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing false keeps the minute timer from being started again; only the load
				// from onCreate passes true.
				getContentionTaskData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mTaskListView.onRefreshComplete();
			}			
		});
		
		mTaskListView.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
		
		// A non-empty parentshomepagename from the school config replaces the default title. A
		// null config, or a null or empty name, falls back to the fixed title.
		SchoolConfigBean schoolConfig = GlobalData.instance().getSchoolConfig();
		if(schoolConfig != null) {
		    if(schoolConfig.parentshomepagename!=null && !schoolConfig.parentshomepagename.isEmpty()) {
		        initTitleBar(schoolConfig.parentshomepagename);
		    }else {
		        initTitleBar("任务列表");
		    }
		}else {
            initTitleBar("任务列表");
        }
        // Adds a title-bar button that opens the query popup menu anchored to that button.
        setTitleNextBtnClickListener("查询", new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
		
		// The initial load passes true, so only its success starts the refresh timer. If it fails,
		// no timer runs until onRestart.
		getContentionTaskData(true);
	}
	
	/**
	 * Asks for confirmation before a timed task starts; maxAnswerTime fills the %s in the message,
	 * so a value of 30 shows 30 minutes. Only the positive button opens the task, and the negative
	 * button just closes the dialog.
	 */
	private void showAnswerTimeTipDialog(final ContentionTaskBean data){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(String.format("当前任务限时 %s 分钟完成，答题后不能退出，只能答题一次，超过答题时间会被扣分," +
								"是否开始任务计时?", data.maxAnswerTime));
		builder.setPositiveButton("立即开始", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startTaskDetailActivity(data);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Maps the task state to flag extras for TaskDetailActivity. The finished and not-answered
	 * states set taskShowAnswer and taskShowGetScore plus the state under STATE_TYPE.
	 * STATE_ANSWERED_PART and STATE_ANSWERED set only taskModifyAnswer and add no STATE_TYPE. A
	 * state matching no branch gets just the common extras added at the end.
	 */
	private void startTaskDetailActivity(ContentionTaskBean data){
		Intent intent = new Intent(ContentionTaskListActivity.this,TaskDetailActivity.class);
		int state = data.getState();			
		if(state == ContentionTaskBean.STATE_NOT_BEGIN) {
			intent.putExtra("taskOnlyBrowse", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_NOT_BEGIN);	
		} else if(state == ContentionTaskBean.STATE_OVER_END) {
			intent.putExtra("taskShowAnswer", true);
			intent.putExtra("taskShowGetScore", true);	
			intent.putExtra("taskEnd", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_OVER_END);
		} else if(state == ContentionTaskBean.STATE_TO_ANSWER) {
			intent.putExtra("taskOnlyBrowse", false);	
			// maxAnswerTime is stored as a string, so once it is non-empty it must hold a plain
			// integer; Integer.parseInt throws on anything else, such as "30.5".
			if(!data.isMaxAnswerTimeEmpty()){
				LogHelper.d("time:" + data.maxAnswerTime);
				intent.putExtra("taskAnswerTime", Integer.parseInt(data.maxAnswerTime));
			}
			intent.putExtra("taskModifyAnswer", true);
			intent.putExtra("taskModifyScore", false);
			intent.putExtra("taskShowAnswer", false);
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_TO_ANSWER);	
		} else if(state == ContentionTaskBean.STATE_ANSWERED_PART) {
			intent.putExtra("taskModifyAnswer", true);
		} else if(state == ContentionTaskBean.STATE_ANSWERED) {
			intent.putExtra("taskModifyAnswer", true);
		} else if(state == ContentionTaskBean.STATE_FINISH) {
			intent.putExtra("taskShowAnswer", true);
			intent.putExtra("taskShowGetScore", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_FINISH);	
		} else if(state == ContentionTaskBean.STATE_TO_ANSWER_NOT) {
			intent.putExtra("taskShowAnswer", true);
			intent.putExtra("taskShowGetScore", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_TO_ANSWER_NOT);	
		} else if(state == ContentionTaskBean.STATE_ANSWERED_NOT) {
			intent.putExtra("taskShowAnswer", true);
			intent.putExtra("taskShowGetScore", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_ANSWERED_NOT);	
		} else if(state == ContentionTaskBean.STATE_ANSWERED_PART_NOT) {
			intent.putExtra("taskShowAnswer", true);
			intent.putExtra("taskShowGetScore", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_ANSWERED_PART_NOT);	
		} else if(state == ContentionTaskBean.STATE_ANSWERED_FINISH_1) {
			intent.putExtra("taskShowAnswer", true);
			intent.putExtra("taskShowGetScore", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_ANSWERED_FINISH_1);	
		}  else if(state == ContentionTaskBean.STATE_ANSWERED_FINISH_2) {
			intent.putExtra("taskShowAnswer", true);
			intent.putExtra("taskShowGetScore", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_ANSWERED_FINISH_2);	
		} else if(state == ContentionTaskBean.STATE_ANSWERED_FINISH_3) {
			intent.putExtra("taskShowAnswer", true);
			intent.putExtra("taskShowGetScore", true);	
			intent.putExtra(ContentionTaskBean.STATE_TYPE, ContentionTaskBean.STATE_ANSWERED_FINISH_3);	
		}
		
		// taskId is text in the bean but is sent as an int, so a non-numeric id throws
		// NumberFormatException before the screen opens.
		intent.putExtra("taskId", Integer.parseInt(data.taskId));
		intent.putExtra("studentId", mStudentId);
		intent.putExtra("taskName", data.name);
		// Always sent as true, whatever value this screen was started with.
		intent.putExtra("contentionFromParent", true);
		// Request code 0 is the value onActivityResult checks before reloading.
		startActivityForResult(intent,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.d("requestCode:"+requestCode + ",resultCode:"+resultCode);
		
		// Only an OK result for request 0 reloads the list; a detail screen closed with back
		// returns RESULT_CANCELED and leaves the list as it is. The reload passes false, so the
		// timer is not restarted.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			getContentionTaskData(false);
		}
	}
		
	/**
	 * Shows the progress dialog, then asks ContentionTaskBean to fetch the student's tasks. All
	 * three outcomes (success, error and invalid session) hide the dialog and end the
	 * pull-to-refresh animation, so neither stays on screen. Only success changes mDatas.
	 */
	private void getContentionTaskData(final boolean isInit){
		this.showProgressDialog();
		ContentionTaskBean.getContentionTaskData(String.valueOf(mStudentId), this, new Listener<ArrayList<ContentionTaskBean>>() {
			
			@Override
			public void onResponse(final ArrayList<ContentionTaskBean> datas) {
				hideProgressDialog();
				mTaskListView.onRefreshComplete();
				mDatas = datas;	
				// The adapter reads mDatas directly, so swapping the reference and notifying is
				// enough to redraw.
				mAdapter.notifyDataSetChanged();	
				if(isInit) {
					startTaskTimer();
				}
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On error the previous mDatas stays on screen unchanged.
				hideProgressDialog();
				mTaskListView.onRefreshComplete();
			}
		}, new SessionInvalidListener() {	
			@Override
			public void onSessionInvalidResponse() {
				hideProgressDialog();
				mTaskListView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Inner, non-static adapter that reads the activity's mDatas on each call instead of holding
	 * its own copy.
	 */
	class TaskListAdapter extends BaseAdapter {

		private Context mContext = null;
		
		public TaskListAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// With no data yet, whether before the first load or because none has succeeded, the
			// list shows empty.
			if(mDatas == null) {
				return 0;
			}
			
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds one row, reusing a recycled view and its ViewHolder when one is given. Because
		 * rows are recycled, the state branches set visibility and text explicitly instead of
		 * relying on a fresh layout.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = View.inflate(mContext, R.layout.contention_task_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.mainTextView = (TextView) convertView.findViewById(R.id.mainTextView);
                holder.subTextView = (TextView) convertView.findViewById(R.id.subTextView);
                holder.rightBtn = (TextView) convertView.findViewById(R.id.rightBtn);
                holder.answerStatusTv= (TextView) convertView.findViewById(R.id.answer_status_tv);
				holder.dateTextView =(TextView) convertView.findViewById(R.id.dateTextView);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // Here position is the adapter position with no header offset, unlike in onItemClick.
	        ContentionTaskBean data = mDatas.get(position);
	        
			// Glide shows the default contention drawable while the icon loads and also when
			// loading fails.
			Glide.with(mContext).load(data.icon)
					.placeholder(R.drawable.default_contention)
					.error(R.drawable.default_contention)
					.into(holder.imageView);
	        
	        // For example, a task named Reading with questionnum 5 and totalScore 20 reads
	        // Reading(5题共20分), or Reading(20分) when way is 2, which shows no question count.
	        String mainTextStr = "";
	        if(data.way != 2) {
	        	mainTextStr = String.format("%s(%s题共%s分)", data.name, data.questionnum, data.totalScore);
	        }else {
	        	mainTextStr = data.name+"("+data.totalScore+"分)";
	        }
	        
            holder.mainTextView.setText(mainTextStr);
                       
            String subTextStr = "";
			String dateTextStr = "";
            int state = data.getState();

            // White is the default text colour; only the not-begun state overrides it with blue.
            holder.rightBtn.setTextColor(Color.WHITE);

			// Both dates are reformatted from yyyy-MM-dd to MM-dd, which drops the year, and
			// joined by 至.
			dateTextStr = "任务有效期: " + TimeUtils.convertDate(data.startDate, "yyyy-MM-dd", "MM-dd")
					+ "至" + TimeUtils.convertDate(data.endDate, "yyyy-MM-dd", "MM-dd");
            if(data.way != 2){
				// A begin time of exactly 00:00:00 means no daily time window, so only the date
				// range is shown. Otherwise the times are appended as HH:mm-HH:mm; for example,
				// 08:30:00 and 17:00:00 add " 08:30-17:00".
				if(data.beginTime.equals("00:00:00"))
					dateTextStr+="";
                else
					dateTextStr += " " + TimeUtils.convertDate(data.beginTime, "HH:mm:ss", "HH:mm")
							+ "-" + TimeUtils.convertDate(data.endTime, "HH:mm:ss", "HH:mm");

                // The submit time is shown only when it is non-null, non-empty and not the literal
                // text null.
                if(data.submitTime!=null && !data.submitTime.isEmpty() && !data.submitTime.equals("null")){
                    subTextStr = "答题时间: "+data.submitTime;
                    holder.subTextView.setText(subTextStr);
                    holder.subTextView.setVisibility(View.VISIBLE);
                }else{
                    holder.subTextView.setVisibility(View.GONE);
                }

                // subTextStr is reused here: after the submit time goes into the view, the
                // variable becomes the completion summary shown later in answerStatusTv. For
                // example, donenum 3 and getscore 12 give 完成3题得12分. For way 2 it stays empty.
                subTextStr = String.format("完成%s题得%s分", data.donenum, data.getscore);
            }else{
            	holder.subTextView.setVisibility(View.GONE);
			}
			// A task that has not begun shows only its date range. The button reads 未开始 for normal
			// tasks and 查看 for way 2.
			if(state == ContentionTaskBean.STATE_NOT_BEGIN) {
				holder.dateTextView.setVisibility(View.VISIBLE);
                holder.subTextView.setVisibility(View.GONE);
                holder.answerStatusTv.setVisibility(View.GONE);
				holder.dateTextView.setText(dateTextStr);
                holder.rightBtn.setTextColor(Color.parseColor("#18b1ed"));
				if(data.way != 2)
                    holder.rightBtn.setText("未开始");
				else
					holder.rightBtn.setText("查看");
                holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_apply_btn_blue_shape);
			} else if(state == ContentionTaskBean.STATE_OVER_END) {
                holder.dateTextView.setVisibility(View.GONE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
                // Normal tasks prefix the medal text with a comma because it follows the score
                // summary. Way 2 tasks have no summary, so the medal text stands alone, and
                // without a medal the status view is hidden.
                String medalStr="";
                if(data.way != 2){
                    if(data.isgetmedal == 1){
                        medalStr = "，获得"+data.medalname;
                    }
                }else{
					holder.dateTextView.setVisibility(View.VISIBLE);
					holder.dateTextView.setText(dateTextStr);
                    if(data.isgetmedal ==1)
                        medalStr = "获得"+data.medalname;
                    else
                        holder.answerStatusTv.setVisibility(View.GONE);
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
                holder.rightBtn.setText("已结束");
                holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
			}else if(state == ContentionTaskBean.STATE_TO_ANSWER) {
				holder.dateTextView.setVisibility(View.VISIBLE);
                holder.subTextView.setVisibility(View.GONE);
                holder.answerStatusTv.setVisibility(View.GONE);
				holder.dateTextView.setText(dateTextStr);
				if(data.way != 2)
                	holder.rightBtn.setText("去答题");
				else
					holder.rightBtn.setText("查看");
                holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
                // A time limit re-shows the sub view that was just hidden, so the limit notice
                // takes the place of any submit time.
                if(!data.isMaxAnswerTimeEmpty()){
                    holder.subTextView.setVisibility(View.VISIBLE);
					holder.subTextView.setText("当前任务限时 "+data.maxAnswerTime+" 分钟完成,只能答题一次");
				}
			} else if(state == ContentionTaskBean.STATE_TO_ANSWER_NOT) {
				holder.dateTextView.setVisibility(View.VISIBLE);
                holder.subTextView.setVisibility(View.GONE);
                holder.answerStatusTv.setVisibility(View.GONE);
				holder.dateTextView.setText(dateTextStr);
				if(data.way != 2){
					holder.rightBtn.setText("去答题");
					holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
				}else{
					holder.rightBtn.setText("查看");
					holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
				}
            } else if(state == ContentionTaskBean.STATE_ANSWERED) {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(dateTextStr);
                String medalStr="";
				if(data.way != 2){
					if(data.isgetmedal == 1)
						medalStr = "，获得"+data.medalname;
                    holder.rightBtn.setText("全部完成");
                    holder.rightBtn.setBackgroundResource(com.evtator.smartband.R.drawable.meeting_item_btn_blue_shape);
                }else {
					if(data.isgetmedal ==1)
						medalStr = "获得"+data.medalname;
					else
						holder.answerStatusTv.setVisibility(View.GONE);
                    holder.rightBtn.setText("查看");
                    holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
            } else if(state == ContentionTaskBean.STATE_ANSWERED_NOT) {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(dateTextStr);
                String medalStr="";
				if(data.way != 2){
					if(data.isgetmedal == 1)
						medalStr = "，获得"+data.medalname;
                    holder.rightBtn.setText("全部完成");
                    holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
                }else{
					if(data.isgetmedal ==1)
						medalStr = "获得"+data.medalname;
					else
						holder.answerStatusTv.setVisibility(View.GONE);
                    holder.rightBtn.setText("查看");
                    holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
            } else if(state == ContentionTaskBean.STATE_ANSWERED_PART) {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(dateTextStr);
                String medalStr="";
				if(data.way != 2){
					if(data.isgetmedal == 1)
						medalStr = "，获得"+data.medalname;
                    holder.rightBtn.setText("部分完成");
                }else{
					if(data.isgetmedal ==1)
						medalStr = "获得"+data.medalname;
					else
						holder.answerStatusTv.setVisibility(View.GONE);
                    holder.rightBtn.setText("查看");
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
                holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
            } else if(state == ContentionTaskBean.STATE_ANSWERED_PART_NOT) {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(dateTextStr);
                String medalStr="";
				if(data.way != 2){
					if(data.isgetmedal == 1)
						medalStr = "，获得"+data.medalname;
                    holder.rightBtn.setText("部分完成");
                    holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
                }else{
					if(data.isgetmedal ==1)
						medalStr = "获得"+data.medalname;
					else
						holder.answerStatusTv.setVisibility(View.GONE);
                    holder.rightBtn.setText("查看");
                    holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
            } else if(state == ContentionTaskBean.STATE_FINISH) {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(dateTextStr);
                String medalStr="";
				if(data.way != 2){
					if(data.isgetmedal == 1)
						medalStr = "，获得"+data.medalname;
                    holder.rightBtn.setText("已完成");
                    holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
                }else{
					if(data.isgetmedal == 1)
						medalStr = "获得"+data.medalname;
					else
						holder.answerStatusTv.setVisibility(View.GONE);
                    holder.rightBtn.setText("查看");
                    holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
            } else if(state == ContentionTaskBean.STATE_ANSWERED_FINISH_1) {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(dateTextStr);
                String medalStr="";
				if(data.way != 2){
					if(data.isgetmedal == 1)
						medalStr = "，获得"+data.medalname;
                    holder.rightBtn.setText("部分完成");
                    holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
                }else{
					if(data.isgetmedal ==1)
						medalStr = "获得"+data.medalname;
					else
						holder.answerStatusTv.setVisibility(View.GONE);
                    holder.rightBtn.setText("查看");
                    holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
            } else if(state == ContentionTaskBean.STATE_ANSWERED_FINISH_2) {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(dateTextStr);
                String medalStr="";
				if(data.way != 2){
					if(data.isgetmedal == 1)
						medalStr = "，获得"+data.medalname;
                    holder.rightBtn.setText("全部完成");
                    holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
                }else{
					if(data.isgetmedal ==1)
						medalStr = "获得"+data.medalname;
					else
						holder.answerStatusTv.setVisibility(View.GONE);
                    holder.rightBtn.setText("查看");
                    holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
            } else if(state == ContentionTaskBean.STATE_ANSWERED_FINISH_3) {
                holder.dateTextView.setVisibility(View.VISIBLE);
                holder.answerStatusTv.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(dateTextStr);
                String medalStr="";
				if(data.way != 2){
					if(data.isgetmedal == 1)
						medalStr = "，获得"+data.medalname;
                    holder.rightBtn.setText("去答题");
                    holder.rightBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
                }else{
					if(data.isgetmedal ==1)
						medalStr = "获得"+data.medalname;
					else
						holder.answerStatusTv.setVisibility(View.GONE);
                    holder.rightBtn.setText("查看");
                    holder.rightBtn.setBackgroundResource(R.drawable.orange_corner_rectangle_shape);
                }
                holder.answerStatusTv.setText(subTextStr+medalStr);
            }
	        
	        return convertView;
		}		
	}
	
	/**
	 * Caches a row's child views on the row through setTag, so getView skips findViewById when it
	 * recycles the row.
	 */
	private static class ViewHolder {
        TextView mainTextView;
        TextView subTextView;
        TextView rightBtn;
        ImageView imageView;
        TextView answerStatusTv;
		TextView dateTextView;
    }

    /**
     * Turns on icons in a popup menu by calling the hidden setOptionalIconsVisible of the
     * framework's internal MenuBuilder through reflection. Any failure, such as the class or
     * method being absent, is printed and ignored, and the menu then shows without icons.
     */
    private void setIconEnable(Menu menu, boolean enable)
    {
        try {
            Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);

            //MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
            m.invoke(menu, enable);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Inflates the query menu, retitles its second item and shows the menu under the clicked title
	 * button.
	 */
	private void showPopupMenu(View v){
        PopupMenu popupMenu = new PopupMenu(this, v);
        //PopupMenu 自身并没有MenuInflater实例，因此需要通过该方法获取并填充菜单。
         
        /** 第一个参数是填充菜单的XML文件 ，第二个参数是上面方法返回的Menu实例实。*/
		popupMenu.getMenuInflater().inflate(R.menu.contention_task_menu, popupMenu.getMenu());
        // getItem(1) needs the menu resource to have at least two items; otherwise it throws.
        popupMenu.getMenu().getItem(1).setTitle("获章情况");
        setIconEnable(popupMenu.getMenu(), true);
         

        //设置 PopupMenu 的菜单项点击监听
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId())
			    {
			        case R.id.item1:{
			            startTaskScoreRankingActivity();
			            break;
			        }
			        case R.id.item2:{
			            startMedalHistoryActivity();
			            break;
			        }
			        default:
			            break;
			    }
				// Returning false reports the click as not consumed by this listener.
				return false;
			}
        });

        //显示菜单
        popupMenu.show();
    }

    /**
     * groupId is passed through from this screen's own intent and defaults to 0.
     */
    void startTaskScoreRankingActivity() {
        Intent intent = new Intent(this, TaskScoreRankingActivity.class);
        intent.putExtra("groupId", getIntent().getIntExtra("groupId", 0));
        intent.putExtra("studentId", mStudentId);
        startActivity(intent);
    }

    void startMedalHistoryActivity() {
        Intent intent = new Intent(this, MedalHistoryActivity.class);
        // gradeLevel is passed through from this screen's own intent and defaults to 3.
        intent.putExtra("gradeLevel", getIntent().getIntExtra("gradeLevel", 3));
        intent.putExtra("studentId", mStudentId);
        startActivity(intent);
    }

	@Override
	protected void onStop() {
		// Stops the redraw timer while the screen is not visible.
		closeTaskTimer();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// Starts the timer even if no load has succeeded yet. Its ticks then redraw an empty list,
		// which getCount handles.
		startTaskTimer();
		super.onRestart();
	}

	/**
	 * Each call closes any running timer first and then creates a new Timer, so at most one is
	 * running. onStop closes the timer and onRestart starts it
	 * again, so the pair stays balanced.
	 */
	public void startTaskTimer(){
		closeTaskTimer();
		mTaskTimer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		};
		// The first run fires at once, then every 60 * 1000 ms, which is one minute. Each run only
		// posts message 3, so the redraw happens on the main thread and rebuilds rows from the
		// current mDatas without fetching anything.
		mTaskTimer.schedule(timerTask,0,60*1000);
	}
	
	/**
	 * Cancelling the Timer stops future runs and ends its thread, and purge drops cancelled tasks
	 * from its queue. Nulling both fields makes a second call a no-op, so calling it from
	 * onDestroy after onStop is harmless.
	 */
	public void closeTaskTimer(){
		if (mTaskTimer != null) {
			mTaskTimer.cancel();
			mTaskTimer.purge();
			mTaskTimer = null;
		}
		if (timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeTaskTimer();
	}
}
