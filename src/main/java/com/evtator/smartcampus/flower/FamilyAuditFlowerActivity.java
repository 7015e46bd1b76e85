/*
 * Shows a pull-to-refresh list of badge issue records where the user can approve, reject, revoke
 * or edit them. The launching intent picks one of three modes: a filtered audit list, the detail
 * rows of one batch issue, or the detail rows of a behavior record. In every mode the rows live in
 * mStudentBadges, the list that RecentIssuedListAdapter draws. The loaders fill that list, and
 * each server action changes it on success and sets isUp. Edits go from showPopWin through
 * popOnClickListener, which uploads any new attachments before modifyRemark or modifyBehavior
 * sends the change. On leaving, isUp decides whether a result, rebuilt from the rows that remain,
 * goes back to the caller.
 */
package com.evtator.smartcampus.flower;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.plan.create.pictureAdd.PictureAddActivity;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.CompressVideoUtils;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.NewMediaSelectActivity;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.flower.RecentIssuedListAdapter.onClickListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.FileUtils;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.view.CommonEditDialog;
import com.evtator.smartcampus.view.CommonEditDialog.OnBtnClickListener;
import com.evtator.smartcampus.view.CommonSimpleDialog;
import com.evtator.smartcampus.view.RimlessSpinner;
import com.evtator.smartcampus.view.SoftKeyBoardListener;
import com.evtator.smartcampus.view.VideoAndPicPreviewActivity;
import com.evtator.widgets.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长颁发徽章或审核
 *
 */
public class FamilyAuditFlowerActivity extends CustomTitleActivity implements OnClickListener  {

	private static String TAG = FamilyAuditFlowerActivity.class.getSimpleName();
    /**
     * Record read from the "bundle" extra, and set only when that extra is present. The batch and
     * behavior paths read bonus limits, status and teacher details from it, and the back paths
     * write the remaining rows and recounted summary fields back into it as the result.
     */
    private StudentBadge batchStudentBadge;
	private PullToRefreshListView mListView;
	private RecentIssuedListAdapter mAdapter;
	/**
	 * Last page number requested by getPatriarchIssuedBadgeList. A pull-up asks for m_iPage + 1,
	 * which that method turns into a cursor based on the id of the last loaded row.
	 */
	private int m_iPage;
	/**
	 * Group ids copied from the intent, in audit mode only, and passed as they are into every
	 * audit list URL.
	 */
	private String auditGroupIds;
	/**
	 * Rows shown on screen. The adapter is built on this same list object, so the loaders and the
	 * success callbacks change it in place and then call notifyDataSetChanged. Only getBehavior
	 * replaces the reference, with the list the server returns.
	 */
	private ArrayList<StudentBadge> mStudentBadges = new ArrayList<StudentBadge>();
    /**
     * Set true after any successful approve, reject, revoke or edit. Both back paths hand a result
     * to the caller only when it is true; otherwise they just finish.
     */
    private boolean isUp = false;
	/**
	 * True while the list shows checkboxes. Batch approve, reject, revoke and modify read the
	 * checked ids from the adapter's checkStatus map, and the edit callbacks use this flag to pick
	 * the batch request over the single-row one.
	 */
	private boolean isMultiSelect = false;// 是否处于批量模式
	private RelativeLayout multiSelectRl;//批量操作界面
	private ImageView allCheckBox;
	private TextView allCheckText;
    private BadgeInfo mBadgeInfo;
    private NewBadgeEditPopWin takePhotoPopWin;
    private TextView studentNameTv;
    /**
     * Its presence alone switches the activity into batch mode in onCreate. It is also the key
     * getBatchData uses to fetch the batch detail rows.
     */
    private String mBatchNumber = null;//批次号
    private boolean isBatch = false;
    /**
     * Follows the select-all checkbox. A tap on the box flips it, and the adapter's onAllSelect
     * callback sets it, so it stays in step when rows are checked one by one.
     */
    private boolean isAllChecked ;
    /**
     * Student name filter sent with the audit list request. An empty string means no filter.
     */
    private String studentNameStr = "";
    /**
     * Status filter for the audit list. It starts at "3", which matches the status spinner's first
     * selected index 2 (待审核), so the first load and the spinner agree.
     */
    private String mStatus = "3";
    /**
     * Time filter for the audit list. The time spinner maps index i to i + 2, so this start value
     * "2" matches its first entry, 本周.
     */
    private String mTimeType = "2";
    private WindowManager.LayoutParams popLayoutParams;
    /**
     * Row index that the single-row edit popup works on. modifyRemark and modifyBehavior read the
     * row's id from it, and modifyRemark also swaps the updated row into this index.
     */
    private int clickItemPosition;
    /**
     * Copied from the incoming record. It only takes effect inside the isBatch branches, so
     * behavior mode also needs a batch number in the intent.
     */
    private boolean isBehavior = false;
    /**
     * The "function_type" extra, -1 when absent. In behavior mode, only value 1 (with a suitable
     * status) shows the batch button; the value is also handed to the adapter.
     */
    private int functionType = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_audit_flower);

        // The record must be read before initView, because the title text, the batch button and
        // the behavior status check all depend on isBehavior and on its fields.
        if(null != getIntent() && getIntent().getBundleExtra("bundle") != null ){
            batchStudentBadge = (StudentBadge) getIntent().getBundleExtra("bundle").getSerializable("student_badges");
            isBehavior = batchStudentBadge.isBehavior;
        }
		if (getIntent() != null) {
            mBatchNumber = getIntent().getStringExtra("batchNumber");
            functionType = getIntent().getIntExtra("function_type",-1);
        }
        // Only the batch number decides batch mode. Without it the screen is the audit list, even
        // when a behavior record was passed.
        if (mBatchNumber != null) {
            //批量家长颁发徽章
            isBatch = true;
        }
		// initView must run first: the loaders started by initData use mListView, multiSelectRl
		// and the checkbox views that it looks up. The keyboard listener is attached last and only
		// acts once a popup exists.
		initView();
		initData();
		initSoftKeyBoard();//初始化软键盘高低变化控制
	}
	
	/**
	 * Sets up the title, buttons and list mode for the current mode. The filter bar and its
	 * spinners are built only in audit mode.
	 */
	private void initView() {
        if(isBatch){
            if(isBehavior){  initTitleBar("行为记录详情");}
            else { initTitleBar("颁发详情"); }
        }  else{ initTitleBar("家长颁发审核"); }
		setTitleBackground(getResources().getDrawable(R.color.blue1));
		setTitleBackBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a change the activity finishes without calling setResult, so the caller
				// gets the default cancelled result.
				if (isUp) {
                    // Behavior mode returns the remaining rows and takes the remark from the first
                    // one. This relies on at least one row remaining, which cancelBehavior ensures
                    // by closing the screen itself when the list empties.
                    if(isBehavior) {
                        batchStudentBadge.batchIssueDetail = mStudentBadges;
                        batchStudentBadge.badgeRemarkBean = batchStudentBadge.batchIssueDetail.get(0).badgeRemarkBean;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("student_badges", batchStudentBadge);
                        intent.putExtra("bundle", bundle);
                        setResult(RESULT_OK, intent);
                    }else{
                        if (isBatch) {
                            // 将当前批量情况带回上一界面使用
                            batchStudentBadge.batchIssueDetail = mStudentBadges;
                            // With one row left, the batch collapses into a single record: that
                            // row's remark, bonus, student and id are copied up and isBatch is
                            // cleared, so the caller can treat it as an ordinary issue.
                            if (batchStudentBadge.batchIssueDetail.size() == 1) {
                                //只剩一条记录
                                batchStudentBadge.badgeRemarkBean = batchStudentBadge.batchIssueDetail.get(0).badgeRemarkBean;
                                batchStudentBadge.bonusPoint = batchStudentBadge.batchIssueDetail.get(0).bonusPoint;
                                batchStudentBadge.batchStudentIdList.clear();
                                batchStudentBadge.batchStudentList.clear();
                                batchStudentBadge.batchStudentList.add(batchStudentBadge.batchIssueDetail.get(0).student);
                                batchStudentBadge.batchStudentIdList.add(mStudentBadges.get(0).student.sid);
                                batchStudentBadge.student = batchStudentBadge.batchIssueDetail.get(0).student;
                                batchStudentBadge.isBatch = false;
                                batchStudentBadge.id = batchStudentBadge.batchIssueDetail.get(0).id;
                            } else {
                                //有删有留
                                batchStudentBadge.batchStudentIdList.clear();
                                batchStudentBadge.batchStudentList.clear();
                                // Rebuilds the caller's preview lists from the rows left, keeping
                                // at most four distinct student ids. For example, rows with sids
                                // 10, 10, 11, 12, 13, 14 give the list 10, 11, 12, 13. The first
                                // row also supplies the summary remark, bonus, student and id.
                                for (int i = 0; i < mStudentBadges.size(); i++) {
                                    if (i == 0) {
                                        batchStudentBadge.badgeRemarkBean = batchStudentBadge.batchIssueDetail.get(0).badgeRemarkBean;
                                        batchStudentBadge.bonusPoint = batchStudentBadge.batchIssueDetail.get(0).bonusPoint;
                                        batchStudentBadge.student = batchStudentBadge.batchIssueDetail.get(0).student;
                                        batchStudentBadge.id = batchStudentBadge.batchIssueDetail.get(0).id;
                                    }
                                    if ((batchStudentBadge.batchStudentIdList.size() < 4) && (!batchStudentBadge.batchStudentIdList.contains(mStudentBadges.get(i).student.sid))) {
                                        batchStudentBadge.batchStudentIdList.add(mStudentBadges.get(i).student.sid);
                                        batchStudentBadge.batchStudentList.add(mStudentBadges.get(i).student);
                                    }
                                }
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("student_badges", batchStudentBadge);
                            intent.putExtra("bundle", bundle);
                            setResult(RESULT_OK, intent);
                        } else {
                            // Audit mode only tells the caller that something changed, with no
                            // data attached.
                            setResult(RESULT_OK);
                        }
                    }
				}
				finish();
			}
		});
        // In behavior mode the batch button appears only when the record's status is neither 6 nor
        // 0 and function_type is 1. Every other mode always gets it.
        if(isBehavior){
            if((batchStudentBadge.status != 6)&&(batchStudentBadge.status != 0)&&(functionType == 1)){
                setTitleNextBtnClickListener("批量", new NextBtnClick());
            }
        }else{
            setTitleNextBtnClickListener("批量", new NextBtnClick());
        }

        multiSelectRl = (RelativeLayout) findViewById(R.id.multi_select_rl);
		TextView btn_cancel = (TextView) findViewById(R.id.cancelBtn);
		TextView btn_modify = (TextView) findViewById(R.id.modifyBtn);
        allCheckText = (TextView) findViewById(R.id.all_text);
		ImageView auditImageBtn = (ImageView) findViewById(R.id.audit_ratify_btn);
		ImageView auditRefuseImageBtn = (ImageView) findViewById(R.id.audit_reject_btn);
        allCheckBox = (ImageView) findViewById(R.id.all_check_box);
        // Batch and behavior detail screens offer modify and revoke. The audit list offers approve
        // and reject instead. All four buttons share the activity's onClick.
        if (isBatch) {
            btn_modify.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.VISIBLE);
            auditImageBtn.setVisibility(View.GONE);
            auditRefuseImageBtn.setVisibility(View.GONE);
        } else {
            btn_modify.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            auditImageBtn.setVisibility(View.VISIBLE);
            auditRefuseImageBtn.setVisibility(View.VISIBLE);
        }
		btn_modify.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
        auditImageBtn.setOnClickListener(this);
        auditRefuseImageBtn.setOnClickListener(this);
        // Flips the select-all state and pushes it into every row's check. The label text is
        // updated later, through the adapter's onAllSelect callback.
        allCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              isAllChecked = !isAllChecked;
                if (mAdapter != null) {
                    mAdapter.initCheck(isAllChecked);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
		mListView = (PullToRefreshListView) findViewById(R.id.list);
        // Paging is switched off in batch mode because getBatchData and getBehavior load all rows
        // at once. The audit list allows both pull directions.
        if(isBatch){mListView.setMode(Mode.DISABLED);}
		else{ mListView.setMode(Mode.BOTH);}
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 重新获取第1页的数据
				getPatriarchIssuedBadgeList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads the next page. getPatriarchIssuedBadgeList turns any page above 1
				// into a cursor built from the id of the last loaded row.
				getPatriarchIssuedBadgeList(m_iPage + 1);
			}
		});
		LinearLayout selRl = (LinearLayout) findViewById(R.id.sel_rl);
        // The filter bar exists only in audit mode. studentNameTv is assigned only here, so the
        // name dialog can only be opened in that mode.
        if(isBatch){
            selRl.setVisibility(View.GONE);
        }else{
            selRl.setVisibility(View.VISIBLE);
            RelativeLayout badgeRl  = (RelativeLayout) findViewById(R.id.badge_rl);
            RelativeLayout classRl = (RelativeLayout) findViewById(R.id.group_rl);
            RelativeLayout studentRl  = (RelativeLayout) findViewById(R.id.lssued_rl);
            studentNameTv  = (TextView) findViewById(R.id.student_badge_edit_type);
            badgeRl.setOnClickListener(this);
            classRl.setOnClickListener(this);
            studentRl.setOnClickListener(this);

            //状态选择
            RimlessSpinner statusSpinner = (RimlessSpinner) findViewById(R.id.status_spinner);
            ArrayList<String> typeList = new ArrayList<>();
            typeList.add("全部");
            typeList.add("已审核");
            typeList.add("待审核");
            statusSpinner.setData(typeList);
            // Index 2 (待审核) matches the starting mStatus "3", so the spinner and the first request
            // agree.
            statusSpinner.setSelIndex(2);
            statusSpinner.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Any status change leaves multi-select mode, hides the checkbox bar and
                    // reloads from page 1. The batch button comes back only for the pending
                    // filter, the one case where approve and reject make sense.
                    setTitleNextBtnText("批量");
                    setTitleNextBtnHide();
                    isMultiSelect = false;
                    if(mAdapter != null){ mAdapter.isMultiSelect = isMultiSelect; }
                    multiSelectRl.setVisibility(View.GONE);
                    // Maps the spinner index to the status list sent to the server: 0 gives
                    // "0,3,4", 1 gives "0,4" and 2 gives "3", in line with the 0 = approved and 4
                    // = rejected codes used by approvalIssuedBadge.
                    if(index == 0){ //全部
                        mStatus = "0,3,4";
                        setTitleNextBtnHide();
                    } else if(index == 1){// 已审核
                        mStatus = "0,4";
                        setTitleNextBtnHide();
                    } else if(index == 2){// 待审核
                        mStatus = "3";
                        setTitleNextBtnShow();
                    }
                    getPatriarchIssuedBadgeList(1);
                }
            });

            //时间
            final RimlessSpinner timeSpinner = (RimlessSpinner) findViewById(R.id.time_spinner);
            typeList = new ArrayList<>();
            typeList.add("本周");
            typeList.add("上周");
            typeList.add("本月");
            typeList.add("上月");
            typeList.add("本学期");
            typeList.add("上学期");
            timeSpinner.setData(typeList);
            timeSpinner.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // For example, picking 上月 (index 3) sends time type "5", and 本学期 (index 4)
                    // sends "6". Each pick reloads from page 1.
                    mTimeType = String.valueOf(index + 2);
                    getPatriarchIssuedBadgeList(1);
                }
            });

        }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lssued_rl:
			// The current label is used as the dialog hint. showNameEditDialog drops it when it is
			// still the placeholder.
			showNameEditDialog(studentNameTv.getText() + "");
			break;
		case R.id.modifyBtn:
            // The selected ids are kept in the issueIds field because the popup's awardClick,
            // which runs later, passes them to the batch edit request.
            issueIds = multiModify();
            if (issueIds == null || issueIds.size() == 0) {
                ToastUtils.showShortToast("请先选中需要修改的内容");
            } else {
                BadgeRemarkBean bean = null;
                // Pre-fills the popup with the remark of the first row, in list order, whose id is
                // checked. It falls back to the batch record's remark when no row matches.
                for (int i = 0; i < mStudentBadges.size(); i++) {
                    if (issueIds.contains(mStudentBadges.get(i).id)) {
                        bean = mStudentBadges.get(i).badgeRemarkBean;
                        break;
                    }
                }
                showPopWin(bean == null ? batchStudentBadge.badgeRemarkBean : bean);
            }
			break;
		case R.id.cancelBtn:
			multiRepeal();
			break;
		case R.id.audit_ratify_btn:
			multiAudit(true);// 批量通过
			break;
		case R.id.audit_reject_btn:
			multiAudit(false);// 批量驳回
			break;
		default:
			break;

		}
	}

    private void showNameEditDialog(String hint) {
        String sHint = hint;
        // "请输入" is the placeholder label meaning no filter, so it is not offered as a hint.
        if( hint.equals("请输入")) {  sHint = null;  }
        CommonEditDialog mEditDialog = new CommonEditDialog(this,
                null, "取消", "确定", "请输入学生姓名", sHint);
        mEditDialog.setOnBtnClickListener(new OnBtnClickListener() {

            @Override
            public void onBtnClick(String content) {
                // A non-empty name is trimmed, shown and applied with a reload from page 1. An
                // empty entry resets the label and the filter without sending a request, so the
                // cleared filter takes effect on the next reload.
                if (content != null && !content.trim().isEmpty()) {
                    studentNameTv.setText(content.trim());
                    studentNameStr = content.trim();
                    getPatriarchIssuedBadgeList(1);
                }else{ studentNameTv.setText("请输入"); studentNameStr = ""; }
            }
        });
        mEditDialog.show();
        mEditDialog.setEtCoustomLength(10);
    }

	/**
	 * 通过或驳回
	 */
	private void multiAudit(boolean isPass) {
		// Collects the keys whose value is true, in the map's iteration order. For example,
		// {5:true, 7:false, 9:true} gives [5, 9]. Nothing happens when the adapter does not exist
		// yet.
		if (mAdapter != null && mAdapter.checkStatus != null) {
			List<Integer> checkIds = new ArrayList<>();
			for (Entry<Integer, Boolean> entry : mAdapter.checkStatus.entrySet()) {
				if (entry.getValue()) {
					checkIds.add(entry.getKey());
				}
			}
			if (checkIds.size() == 0) {
                ToastUtils.showShortToast("请先选中需要审核的内容");
			} else {
				// Approval goes out at once with status 0. Rejection first asks for a reason in
				// showEditDialog and then sends status 4. Both use issue id -1 to select the batch
				// URL.
				if (isPass) {
					approvalIssuedBadge(-1, -1, null, 0, checkIds);
				} else {
					showEditDialog(-1, -1, checkIds);
				}
			}
		}
	}
	
	/**
	 * Picks the loader for the mode. Only the audit list reads auditGroupIds and pages through
	 * results.
	 */
	private void initData() {
        if (isBatch) {
            if(isBehavior){ getBehavior();} //获取子行为记录详情
            else{getBatchData(mBatchNumber);} //获取批次明细
        } else {
            //审核页面，初始化要审核的圈子列表，根据圈子列表获取徽章最近颁发列表
            auditGroupIds = getIntent().getStringExtra("auditGroupIds");
            getPatriarchIssuedBadgeList(1);
        }
		
	}

    private void getBehavior(){
        showProgressDialog();
        BehaviorDataUtil.getBehaviorDetails(batchStudentBadge, new OnBadgeDataListener<StudentBadge>() {
            @Override
            public void onRequestSuccess(ArrayList<StudentBadge> results,
                                         String msg) {
                // Replaces the list reference with the server result. An adapter that already
                // exists is only notified, which is why modifyBehavior clears mAdapter before
                // calling this again.
                mStudentBadges = results;
                // The adapter is built once. setMinAndMax runs first so every row carries the
                // batch record's bonus limits before it is drawn.
                if (mAdapter == null) {
                    setMinAndMax();
                    mAdapter = new RecentIssuedListAdapter(FamilyAuditFlowerActivity.this, mStudentBadges);
                    mAdapter.functionType = functionType;
                    mAdapter.teacherImgUrl = batchStudentBadge.teacheImgUrl;
                    mAdapter.teacherName = batchStudentBadge.teacherName;
                    mAdapter.listType = 1;
                    mAdapter.mType = 2;
                    mAdapter.behaviorStatus = batchStudentBadge.status;
                    mAdapter.setOnClickListener(new onClickListener() {

                        @Override
                        public void onReject(int position) {

                        }

                        @Override
                        public void onDetail(int position) {

                        }

                        @Override
                        public void onClick(int position, int type) {
                            // Row taps only act in batch mode: type 0 asks to revoke one behavior
                            // entry, and type 2 opens the edit popup for that row unless
                            // checkboxes are showing.
                            if (isBatch) {
                                if (type == 0) {
                                    showCancelBehaviorDialog(position);
                                } else if(type==2){
                                    if (!isMultiSelect) {
                                        clickItemPosition = position;
                                        showPopWin(mStudentBadges.get(position).badgeRemarkBean);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAudit(int position) {

                        }

                        @Override
                        public void onAllSelect(boolean isAll, int position) {
                            // Keeps the select-all label, the checkbox image and isAllChecked in
                            // line with the adapter's own check state.
                            if (isAll) {
                                allCheckText.setText("取消全选");
                            } else {
                                allCheckText.setText("全选");
                            }
                            isAllChecked = isAll;
                            allCheckBox.setSelected(isAll);
                        }
                    });
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                hideProgressDialog();
            }

            @Override
            public void onRequestError(StudentBadge util, String errorMessage) {
                ToastUtils.showLongToast(errorMessage);
                hideProgressDialog();
            }
        });
    }
	//获取批量颁发的明细列表
	private void getBatchData(String batchNumber){
		// Fetches every detail row of the batch in one request. Rows are appended to
		// mStudentBadges, and each is built with batchStudentBadge as its parent record.
		showProgressDialog();
		String urlString = SmartCampusUrlUtils.getBatchIssueUrl(batchNumber);
        Net.instance().getJson(urlString, new Net.JsonListener() {

            @Override
            public void onSuccess(JSONObject response) {
                // 解析JSON对象
                JSONArray jsonArray = response.optJSONArray("datas");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = (JSONObject) jsonArray.opt(i);
                        // Entries that are not JSON objects are skipped instead of failing the
                        // whole list.
                        if (obj == null) {
                            continue;
                        }
                        StudentBadge studentBadge = new StudentBadge(obj,batchStudentBadge);
                        mStudentBadges.add(studentBadge);
                    }
                    if(mAdapter == null){
                        setMinAndMax();
                        mAdapter = new RecentIssuedListAdapter(FamilyAuditFlowerActivity.this, mStudentBadges);
                        mAdapter.mType = 2;
                        mAdapter.setOnClickListener(new onClickListener() {
							
							@Override
							public void onReject(int position) {
								
								
							}
							
							@Override
							public void onDetail(int position) {
								
								
							}
							
							// Same routing as in behavior mode, except that type 0 revokes a badge
							// issue through showCancelDialog.
							@Override
							public void onClick(int position,int type) {
								if(isBatch){
									if(type == 0 ){
										showCancelDialog(position);
									}else if(type==2){
										if(!isMultiSelect){
											clickItemPosition = position;
											showPopWin(mStudentBadges.get(position).badgeRemarkBean);
										}
									}
								}
								
								
							}

                            @Override
                            public void onAudit(int position) {


                            }

                            @Override
                                public void onAllSelect(boolean isAll ,int position) {
                                if(isAll){
                                    allCheckText.setText("取消全选");
                                }else{
                                    allCheckText.setText("全选");
                                }
                                isAllChecked = isAll;
                                allCheckBox.setSelected(isAll);
                                }
                        });
                        mListView.setAdapter(mAdapter);
            		}else{
            			mAdapter.notifyDataSetChanged();
            		}
                }
                hideProgressDialog();
            }

            // On failure only the progress dialog closes; the list keeps whatever it held.
            @Override
            public void onError(String error) {
                hideProgressDialog();
            }
        },true);
	}
	
	private void getPatriarchIssuedBadgeList(int iPage) {
        // Switches the adapter to the audit row layout value before the new data arrives.
        if (mAdapter != null) {
            mAdapter.mType = 1;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        int badgeid = 0;
        // Paging is cursor-based. For example, a request for page 3 after loading rows that end
        // with id 812 sends badgeid 812. Page 1 sends 0 and clears the list first. A page above 1
        // with no rows loaded falls back to page 1.
        if (iPage > 1) {
            // 分页查询
            if (mStudentBadges.size() != 0) {
                badgeid = mStudentBadges.get(mStudentBadges.size() - 1).id;
            } else {
                // 从第一页开始拿数据
                iPage = 1;
            }
        } else {
            mStudentBadges.clear();
        }
        String urlString = SmartCampusUrlUtils.getParentissueDetailListUrl(iPage, badgeid, auditGroupIds, mStatus,mTimeType,studentNameStr);
        // The page is recorded before the request returns. A pull-down reloads from page 1, and a
        // pull-up asks for the one after this page.
        m_iPage = iPage;
        showProgressDialog();
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Ends the pull animation on both success and error, so the list never stays stuck
                // in the refreshing state.
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                JSONArray jsonArray = response.optJSONArray("datas");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject obj = (JSONObject) jsonArray.opt(i);
                        if (obj == null) {
                            continue;
                        }
                        StudentBadge studentBadge = new StudentBadge(obj);
                        mStudentBadges.add(studentBadge);
                    }
                    // Audit rows approve or reject one issue each. The row position is passed on
                    // so the success callback can remove or update that row.
                    if (mAdapter == null) {
                        mAdapter = new RecentIssuedListAdapter(FamilyAuditFlowerActivity.this, mStudentBadges);
                        mAdapter.mType = 1;
                        mAdapter.setOnClickListener(new onClickListener() {
                            @Override
                            public void onAudit(int position) {
                                approvalIssuedBadge(mStudentBadges.get(position).id, position, null, 0);

                            }

                            @Override
                            public void onReject(int position) {
                                showEditDialog(mStudentBadges.get(position).id, position, null);

                            }

                            @Override
                            public void onDetail(int position) {


                            }

                            @Override
                            public void onClick(int position, int type) {

                            }

                            @Override
                            public void onAllSelect(boolean isAll ,int position) {
                                if(isAll){
                                    allCheckText.setText("取消全选");
                                }else{
                                    allCheckText.setText("全选");
                                }
                                isAllChecked = isAll;
                                allCheckBox.setSelected(isAll);
                            }
                        });
                        mListView.setAdapter(mAdapter);

                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }
        },true);
	}

    private void showEditDialog(final int issueId, final int position, final List<Integer> badgeIds) {
        CommonEditDialog mEditDialog = new CommonEditDialog(FamilyAuditFlowerActivity.this,
                "审核意见", "取消", "驳回", "请输入审核意见");
        mEditDialog.setOnBtnClickListener(new OnBtnClickListener() {

            @Override
            public void onBtnClick(String content) {
                // Id -1 with a list selects the batch reject request. Otherwise the single issue
                // is rejected with the reason entered.
                if (issueId == -1 && badgeIds != null) {
                    approvalIssuedBadge(issueId, position, content, 4, badgeIds);
                } else {
                    approvalIssuedBadge(issueId, position, content, 4);
                }
            }
        });
        mEditDialog.show();
    }

    /**
     * Single-issue form: passes no id list, so the request covers just issueId.
     */
    private void approvalIssuedBadge(int issueId, final int position, final String reason, final int status) {
        approvalIssuedBadge(issueId, position, reason, status, null);
    }
    /**
     *对颁发徽章进行审核 
     * @param issueId
     * @param position
     * @param reason
     * @param status 0:审核通过 4：审核驳回
     * @param issueIds 批量审核的颁发记录id
     */
        private void approvalIssuedBadge(int issueId, final int position, final String reason, final int status, List<Integer> issueIds) {
        // A single issue puts its own status in the base URL. A batch sends id -1 and status -1
        // there, then adds one id and status pair per issue. For example, ids [5, 7] with status 0
        // append "&issueId=5&status=0&issueId=7&status=0".
        String urlString = SmartCampusUrlUtils.getParentissueAuditUrl(issueId, issueId == -1 ? -1 : status, 1, reason);
        if (issueId == -1 && issueIds != null) {
            for (int i = 0; i < issueIds.size(); i++) {
                urlString += "&issueId=" + issueIds.get(i) + "";
                urlString += "&status=" + status;
            }
        }
        showProgressDialog();
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                isUp = true;

                // For a single row under the pending filter the row is removed, since it is no
                // longer pending. Under the other filters it stays, with its status updated.
                if (position >= 0) {
                    if (mStatus.equals("3")) {
                        mStudentBadges.remove(position);
                    } else {
                        mStudentBadges.get(position).status = status;
                    }
                } else {
                    // A batch removes every affected row whatever the filter, then leaves
                    // multi-select mode and restores the pull mode for the current screen.
                    if (issueIds != null) {
                        Iterator<StudentBadge> it = mStudentBadges.iterator();
                        while (it.hasNext()) {
                            StudentBadge mStudentBadge = it.next();
                            if (issueIds.contains(mStudentBadge.id)) {
                                it.remove();
                            }
                        }
                        if(isBatch) {mListView.setMode(Mode.DISABLED);
                        }else {mListView.setMode(Mode.BOTH);}
                        isMultiSelect = false;
                        setTitleNextBtnText("批量");
                        if(mAdapter != null){ mAdapter.isMultiSelect = isMultiSelect; }
                        multiSelectRl.setVisibility(View.GONE);
                        allCheckBox.setSelected(false);
                        allCheckText.setText("全选");
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                hideProgressDialog();
                // The toast follows the status sent: 0 shows approved, 4 shows rejected.
                if (status == 0) {
                    ToastUtils.showShortToast("已批准");
                } else if (status == 4) {
                    ToastUtils.showShortToast("已驳回");
                }

            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
            }
        },true);
    }

	/**
	 * Builds the same result as the title back button, so any change to one of these paths has to
	 * be made in the other as well.
	 */
	@Override
    public void onBackPressed() {
		if (isUp) {
            if(isBehavior){
                batchStudentBadge.batchIssueDetail = mStudentBadges;
                batchStudentBadge.badgeRemarkBean = batchStudentBadge.batchIssueDetail.get(0).badgeRemarkBean;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("student_badges", batchStudentBadge);
                intent.putExtra("bundle", bundle);
                setResult(RESULT_OK, intent);
            }else {
                if (isBatch) {
                    // 将当前批量情况带回上一界面使用
                    batchStudentBadge.batchIssueDetail = mStudentBadges;
                    if (batchStudentBadge.batchIssueDetail.size() == 1) {
                        //只剩一条记录
                        batchStudentBadge.badgeRemarkBean = batchStudentBadge.batchIssueDetail.get(0).badgeRemarkBean;
                        batchStudentBadge.bonusPoint = batchStudentBadge.batchIssueDetail.get(0).bonusPoint;
                        batchStudentBadge.batchStudentIdList.clear();
                        batchStudentBadge.batchStudentList.clear();
                        batchStudentBadge.batchStudentList.add(batchStudentBadge.batchIssueDetail.get(0).student);
                        batchStudentBadge.batchStudentIdList.add(mStudentBadges.get(0).student.sid);
                        batchStudentBadge.student = batchStudentBadge.batchIssueDetail.get(0).student;
                        batchStudentBadge.isBatch = false;
                        batchStudentBadge.id = batchStudentBadge.batchIssueDetail.get(0).id;
                    } else {
                        //有删有留
                        batchStudentBadge.batchStudentIdList.clear();
                        batchStudentBadge.batchStudentList.clear();
                        for (int i = 0; i < mStudentBadges.size(); i++) {
                            if (i == 0) {
                                batchStudentBadge.badgeRemarkBean = batchStudentBadge.batchIssueDetail.get(0).badgeRemarkBean;
                                batchStudentBadge.bonusPoint = batchStudentBadge.batchIssueDetail.get(0).bonusPoint;
                                batchStudentBadge.student = batchStudentBadge.batchIssueDetail.get(0).student;
                                batchStudentBadge.id = batchStudentBadge.batchIssueDetail.get(0).id;
                            }
                            if ((batchStudentBadge.batchStudentIdList.size() < 4) && (!batchStudentBadge.batchStudentIdList.contains(mStudentBadges.get(i).student.sid))) {
                                batchStudentBadge.batchStudentIdList.add(mStudentBadges.get(i).student.sid);
                                batchStudentBadge.batchStudentList.add(mStudentBadges.get(i).student);
                            }
                        }
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("student_badges", batchStudentBadge);
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                } else {

                    setResult(RESULT_OK);
                }
            }
		}
		finish();
	}
    /**
     * 多选撤销
     */
    private void multiRepeal() {
        // Revokes the checked rows. Behavior entries and badge issues use different confirmation
        // dialogs and requests.
        if (mAdapter != null && mAdapter.checkStatus != null) {
            List<Integer> checkIds = new ArrayList<>();
            for (Entry<Integer, Boolean> entry : mAdapter.checkStatus.entrySet()) {
                if (entry.getValue()) {
                    checkIds.add(entry.getKey());
                }
            }
            if (checkIds.size() == 0) {
                ToastUtils.showShortToast("请先选中需要撤销的内容");
            } else {if(isBehavior){showCancelBehaviorDialog(checkIds);}else{showCancelDialog(checkIds);}
            }
        }
    }

	private void showCancelDialog(final int position) {
		// The message names the student of the row and the configured flower title, so the user
		// confirms exactly which issue is revoked.
		new CommonSimpleDialog(this, "是否撤销颁发给" + mStudentBadges.get(position).student.empName
                + "的" + MenuType.MENU_FLOWER_TITLE + "？", "取消",
                "撤销", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelBadge(position);
						
					}
				}).show();
	}

    private void showCancelBehaviorDialog(final int position) {
        new CommonSimpleDialog(this, "是否撤销1次记录？", "取消",
                "撤销", new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelBehavior(position,null);

            }
        }).show();
    }

    private void showCancelBehaviorDialog(final List<Integer> issueIds) {
        // The count in the message is the number of checked ids.
        new CommonSimpleDialog(this, "是否撤销选中的" + issueIds.size() + "次记录？", "取消",
                "撤销", new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelBehavior(-1, issueIds);

            }
        }).show();
    }

    private void showCancelDialog(final List<Integer> issueIds) {
        new CommonSimpleDialog(this, "是否撤销已选中的" + MenuType.MENU_FLOWER_TITLE + "？", "取消",
                "撤销", new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelBadge(issueIds);

            }
        }).show();
    }

    private void cancelBehavior(int position, List<Integer> issueIds) {
        // Joins the ids so that each one after the first carries its own key. For example, [3, 8]
        // becomes "3&countIssueId=8", and this string is passed to getBehaviorUndoUrl as its
        // second argument.
        String ids = "";
        if (issueIds != null) {
            for (int i = 0; i < issueIds.size(); i++) {
                if (i == 0) {
                    ids += issueIds.get(i);
                } else {
                    ids += "&countIssueId=" + issueIds.get(i);
                }
            }
        }
        // Without a list, the single row at position supplies its countIssueId.
        String urlString = SmartCampusUrlUtils.getBehaviorUndoUrl(null,issueIds == null ? mStudentBadges.get(position).countIssueId+"":ids);
        showProgressDialog();
        LogHelper.d("cancelBehavior urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                // Raises BadgeInfoUtil's static change flags and sets isUp, so both the caller and
                // other badge screens can tell the data changed.
                BadgeInfoUtil.isRecentDataChange = true;
                BadgeInfoUtil.isDataChange = true;
                isUp = true;
                // Removes rows by countIssueId, the same key used in the request.
                if (issueIds != null) {
                    Iterator<StudentBadge> it = mStudentBadges.iterator();
                    while (it.hasNext()) {
                        StudentBadge mStudentBadge = it.next();
                        if (issueIds.contains(mStudentBadge.countIssueId)) {
                            it.remove();
                        }
                    }
                } else {
                    mStudentBadges.remove(position);
                }
                reportToast("撤销成功");
                // When no rows remain, the screen closes at once with "isRemove" set to true.
                // Otherwise the batch record's count follows the remaining row count.
                if (mStudentBadges.size() == 0) {
                    // 数据全部清空，关闭当前界面，返回之前的界面
                    Intent intent = new Intent();
                    intent.putExtra("isRemove", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    batchStudentBadge.count = mStudentBadges.size();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                reportToast("撤销失败:" + error);
            }
        },true);
    }

	private void cancelBadge(final int position) {
		// The id is read before the request. On success the position is checked against the
		// current list size again before removing.
		final int id = mStudentBadges.get(position).id;
		String urlString = SmartCampusUrlUtils.getBadgeUndoUrl(null,null,String.valueOf(id),null);
		LogHelper.d("cancelBadge id:" + id);
		showProgressDialog();
		LogHelper.d("cancelBadge urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                BadgeInfoUtil.isRecentDataChange = true;
                BadgeInfoUtil.isDataChange = true;
                isUp = true;
                if (mStudentBadges != null && position >= 0 && position < mStudentBadges.size()) {
                    mStudentBadges.remove(position);
                    // Each revoked row lowers the batch record's badge count by one.
                    batchStudentBadge.badgeCnt--;
                }
                if (mStudentBadges.size() == 0) {
                    // 数据全部清空，关闭当前界面，返回之前的界面
                    Intent intent = new Intent();
                    intent.putExtra("isRemove", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Recounts distinct students. For example, rows with sids 10, 10, 11 give
                    // studentCnt 2.
                    List<Integer> batchStudentIdList = new ArrayList<>();
                    for (int i = 0; i < mStudentBadges.size(); i++) {
                        if (!batchStudentIdList.contains(mStudentBadges.get(i).student.sid)) {
                            batchStudentIdList.add(mStudentBadges.get(i).student.sid);
                        }
                    }
                    batchStudentBadge.studentCnt = batchStudentIdList.size();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    reportToast("撤销成功");
                }
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                reportToast("撤销失败:" + error);
            }
        },false);
    }
    /**
     * 对颁发的徽章进行撤销
     * @param issueIds
     */
    private void cancelBadge(List<Integer> issueIds) {
		// The undo URL is built with no ids, and each selected id is then appended as its own
		// issueId parameter.
		String urlString = SmartCampusUrlUtils.getBadgeUndoUrl(null,null,null,null);
		for (int i = 0; i < issueIds.size(); i++) {
			urlString += "&issueId=" + issueIds.get(i) + "";

		}
		showProgressDialog();
		LogHelper.d("cancelBadge urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                BadgeInfoUtil.isRecentDataChange = true;
                BadgeInfoUtil.isDataChange = true;
                isUp = true;

				Iterator<StudentBadge> it = mStudentBadges.iterator();
				while (it.hasNext()) {
					StudentBadge mStudentBadge = it.next();
					if (issueIds.contains(mStudentBadge.id)) {
						it.remove();
					}

				}
                // After a batch revoke the badge count is set from the remaining rows instead of
                // being decremented.
                batchStudentBadge.badgeCnt = mStudentBadges.size();
                if (mStudentBadges.size() == 0) {
                    // 数据全部清空，关闭当前界面，返回之前的界面
                    Intent intent = new Intent();
                    intent.putExtra("isRemove", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    List<Integer> batchStudentIdList = new ArrayList<>();
                    for (int i = 0; i < mStudentBadges.size(); i++) {
                        if (!batchStudentIdList.contains(mStudentBadges.get(i).student.sid)) {
                            batchStudentIdList.add(mStudentBadges.get(i).student.sid);
                        }
                    }
                    batchStudentBadge.studentCnt = batchStudentIdList.size();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    reportToast("撤销成功");
                }
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                reportToast("撤销失败:" + error);

            }
        },false);
	}
	
	/**
	 * Returns the checked ids, or null when there is no adapter or nothing is checked. The modify
	 * button treats both cases the same way.
	 */
	private List<Integer> multiModify() {
		if (mAdapter != null && mAdapter.checkStatus != null) {
			List<Integer> checkIds = new ArrayList<>();
			for (Entry<Integer, Boolean> entry : mAdapter.checkStatus.entrySet()) {
				if (entry.getValue()) {
					checkIds.add(entry.getKey());
				}
			}
			if (checkIds.size() == 0) {
				return null;
			} else {
			    return checkIds;
            }
		}
		return null;
	}



    /**
     * 弹出评语选择界面
     */
    private void showPopWin(final BadgeInfo badgeInfo) {
        // Keeps the record's remark and bonus, because the popup edits the record directly. The
        // dismiss listener below puts them back, so abandoned edits do not stay on the row.
        mBadgeInfo = badgeInfo;// 存储当前要修改的badgeInfo
        final String tagBadgeRemark = mBadgeInfo.badgeRemark;
        final int tagBonuspoint = mBadgeInfo.bonuspoint;
        // Behavior records get the popup constructor with both a cancel and a done button. Badge
        // records get the one with done only.
        if(mBadgeInfo.isBehavior){
            takePhotoPopWin = new NewBadgeEditPopWin(FamilyAuditFlowerActivity.this, mBadgeInfo, popOnClickListener, "取消","完成",null,mBadgeInfo.badgeRemark,true);
        }else{ takePhotoPopWin = new NewBadgeEditPopWin(FamilyAuditFlowerActivity.this, mBadgeInfo, popOnClickListener, "完成",null,mBadgeInfo.badgeRemark,true);
        }

        // The layout id comes from com.evtator.smartband.R, not from the R imported for this
        // activity.
        takePhotoPopWin.showAtLocation((View) findViewById(com.evtator.smartband.R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity window while the popup is open. The dismiss listener restores full
        // opacity.
        popLayoutParams = getWindow().getAttributes();
        popLayoutParams.alpha = 0.7f;
        getWindow().setAttributes(popLayoutParams);
        takePhotoPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Besides restoring opacity and the saved remark and bonus, it clears the record's
                // attachment ids and params and removes temporary video files, so the next popup
                // starts empty.
                popLayoutParams = getWindow().getAttributes();
                popLayoutParams.alpha = 1f;
                getWindow().setAttributes(popLayoutParams);
                mBadgeInfo.badgeRemark = tagBadgeRemark;
                mBadgeInfo.bonuspoint = tagBonuspoint;
                mBadgeInfo.imgIdList.clear();
                mBadgeInfo.fileParamsList.clear();
                FileUtils.clearVideoFile();
            }
        });
    }
    /**
     * Ids checked when the modify button was pressed. awardClick passes them to the batch edit
     * requests while multi-select is on.
     */
    private List<Integer> issueIds = null;
    //对应编辑接口
    private void modifyBehavior(BadgeInfo badgeInfo,boolean isAdd){
        modifyBehavior(badgeInfo,isAdd,null);
    }
    //isAdd: 是否同时提交原有的附件
    private void modifyBehavior(BadgeInfo badgeInfo,boolean isAdd,List<Integer> issueIds){
        // Without a popup record there is nothing to send. The progress dialog is closed in case
        // an upload step left it open.
        if (mBadgeInfo == null) {
            hideProgressDialog();
            return;
        }
        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getEditBehaviorUrl();
        // pairUrl holds the parameters actually sent. urlString and str are only used to build the
        // log line.
        List<NameValuePair> pairUrl = new ArrayList<>();
        String str = "";
        // A batch edit sends one countIssueId pair per id plus batchEdit=1.
        if(issueIds != null ){
            for(int i = 0;i<issueIds.size();i++){
                urlString +=  "&countIssueId="+String.valueOf(issueIds.get(i));
                pairUrl.add(new BasicNameValuePair("countIssueId", ""+String.valueOf(issueIds.get(i))));
            }
            pairUrl.add(new BasicNameValuePair("batchEdit", "1"));
            str += "&batchEdit="+"1";
            if (mBadgeInfo.badgeRemark != null) {
                pairUrl.add(new BasicNameValuePair("remark", mBadgeInfo.badgeRemark));
                str += "&remark="+mBadgeInfo.badgeRemark;
            }
            if (badgeInfo != null) {
                // In a batch, isAdd replaces the attachment lists with the server-side files kept
                // by awardClick, so only the existing attachments are sent.
                if(isAdd){
                    //  同时把老的附件添加进去
                    badgeInfo.imgIdList.clear();
                    badgeInfo.fileParamsList.clear();
                    badgeInfo.imgIdList.addAll(0, oldFileIds);
                    badgeInfo.fileParamsList.addAll(0, oldFileParams);
                }
                if (badgeInfo.imgIdList != null && badgeInfo.imgIdList.size() > 0) {
                    String fileIdSrc = "";
                    String fileIdparams = "";
                    // Joins ids and params with commas. For example, ids [4, 9] with params
                    // ["4_a", "9_b"] give fileIds "4,9" and fileIdparams "4_a,9_b". A missing
                    // param before the last position is written as " ,".
                    for (int i = 0; i < badgeInfo.imgIdList.size(); i++) {
                        if (i == (badgeInfo.imgIdList.size() - 1)) {
                            fileIdSrc += String.valueOf(badgeInfo.imgIdList.get(i));
                            fileIdparams += badgeInfo.fileParamsList.get(i);
                        } else {
                            fileIdSrc += String.valueOf(badgeInfo.imgIdList.get(i)) + ",";
                            if (badgeInfo.fileParamsList.size() > i) {
                                fileIdparams += badgeInfo.fileParamsList.get(i) + ",";
                            } else {
                                fileIdparams += " ,";
                            }
                        }
                    }
                    pairUrl.add(new BasicNameValuePair("fileIds", fileIdSrc));
                    pairUrl.add(new BasicNameValuePair("fileIdparams", fileIdparams));
                    // 以字符串形式拿到文件id
                    Log.e(TAG, "fileIdSrc==    " + fileIdSrc);
                    Log.e(TAG, "fileIdparams==    " + fileIdparams);
                    str += "&fileIds="+fileIdSrc;
                    str +=  "&fileIdparams="+fileIdparams;
                } else {
                    // No attachments still sends empty fileIds and fileIdparams.
                    pairUrl.add(new BasicNameValuePair("fileIds", ""));
                    pairUrl.add(new BasicNameValuePair("fileIdparams", ""));
                    str +=  "&fileIds=";
                    str +=  "&fileIdparams=";
                }
            }
        }else{
            // A single edit takes the countIssueId of the row the popup was opened from.
            urlString +=  "&countIssueId="+mStudentBadges.get(clickItemPosition).countIssueId;
            pairUrl.add(new BasicNameValuePair("countIssueId", ""+mStudentBadges.get(clickItemPosition).countIssueId));
            if (mBadgeInfo.badgeRemark != null) {
                pairUrl.add(new BasicNameValuePair("remark", mBadgeInfo.badgeRemark));
                str = "&remark="+mBadgeInfo.badgeRemark;
            }
            if (badgeInfo != null) {
                // For a single row, isAdd puts the existing server files in front of whatever ids
                // the list already holds, without clearing it.
                if(isAdd){
                    //  同时把老的附件添加进去
                    badgeInfo.imgIdList.addAll(0, oldFileIds);
                    badgeInfo.fileParamsList.addAll(0, oldFileParams);
                }
                if (badgeInfo.imgIdList != null && badgeInfo.imgIdList.size() > 0) {
                    String fileIdSrc = "";
                    String fileIdparams = "";
                    for (int i = 0; i < badgeInfo.imgIdList.size(); i++) {
                        if (i == (badgeInfo.imgIdList.size() - 1)) {
                            fileIdSrc += String.valueOf(badgeInfo.imgIdList.get(i));
                            fileIdparams += badgeInfo.fileParamsList.get(i);
                        } else {
                            fileIdSrc += String.valueOf(badgeInfo.imgIdList.get(i)) + ",";
                            if (badgeInfo.fileParamsList.size() > i) {
                                fileIdparams += badgeInfo.fileParamsList.get(i) + ",";
                            } else {
                                fileIdparams += " ,";
                            }
                        }
                    }
                    pairUrl.add(new BasicNameValuePair("fileIds", fileIdSrc));
                    pairUrl.add(new BasicNameValuePair("fileIdparams", fileIdparams));
                    // 以字符串形式拿到文件id
                    Log.e(TAG, "fileIdSrc==    " + fileIdSrc);
                    Log.e(TAG, "fileIdparams==    " + fileIdparams);
                    str += "&fileIds="+fileIdSrc;
                    str +=  "&fileIdparams="+fileIdparams;
                } else {
                    pairUrl.add(new BasicNameValuePair("fileIds", ""));
                    pairUrl.add(new BasicNameValuePair("fileIdparams", ""));
                    str +=  "&fileIds=";
                    str +=  "&fileIdparams=";
                }
            }
        }
        //以字符串的形式
        Log.e("run",urlString+str);
        BehaviorDataUtil.modifyBehavior(pairUrl, new OnBadgeDataListener<BehaviorDataUtil>() {


            @Override
            public void onRequestSuccess(ArrayList<BehaviorDataUtil> results, String msg) {
                // On success the popup closes and multi-select mode is reset.
                takePhotoPopWin.dismiss();
                isUp = true;
                ToastUtils.showShortToast("修改成功！");
                if (mAdapter != null) {
                   mAdapter.isMultiSelect = false;
                }
                setTitleNextBtnText("批量");
                isMultiSelect = false;
                multiSelectRl.setVisibility(View.GONE);
                allCheckBox.setSelected(false);
                allCheckText.setText("全选");
                // Clearing the adapter makes getBehavior build a new adapter around the freshly
                // returned list, instead of notifying the one built on the previous list.
                mAdapter = null;
                getBehavior();
            }

            @Override
            public void onRequestError(BehaviorDataUtil util, String errorMessage) {
                ToastUtils.showLongToast(errorMessage);
                hideProgressDialog();
            }

        });

    }



    private NewPopOnClickListener popOnClickListener = new NewPopOnClickListener() {

        @Override
        public void lastItemtemClick() {
            // Allows at most nine attachments. The picker's img_count extra is set to the current
            // count plus 2, and the images come back through request code 11 in onActivityResult.
            if(takePhotoPopWin.getRemarkImages().size()<9){
                Intent intent = new Intent(FamilyAuditFlowerActivity.this,PictureAddActivity.class);
                intent.putExtra("img_count", takePhotoPopWin.getRemarkImages().size() + 2);
                intent.putExtra("fileType",14);
                startActivityForResult(intent, 11);}
            else{ ToastUtils.showShortToast("最多只能上传9个文件");}
        }

        @Override
        public void saveRemark(View view) {
            // Saving as a frequent remark needs a title. The popup's current data is copied field
            // by field into an OftenBadgeBean of type 0.
            if(takePhotoPopWin.getRemarkData().badgeTitle!=null&&!takePhotoPopWin.getRemarkData().badgeTitle.trim().equals("")){
                OftenBadgeBean data = new OftenBadgeBean();
                data.badgeRemark = takePhotoPopWin.getRemarkData().badgeRemark;
                data.badgeTitle = takePhotoPopWin.getRemarkData().badgeTitle;
                data.bonuspoint = takePhotoPopWin.getRemarkData().bonuspoint;
                data.imgUrl = takePhotoPopWin.getRemarkData().imgUrl;
                data.badgeId = takePhotoPopWin.getRemarkData().badgeId;
                data.type = 0;//常用评语
                data.id = takePhotoPopWin.getRemarkData().id;
                data.badgeTitleId = takePhotoPopWin.getRemarkData().badgeTitleId;
                data.prop = takePhotoPopWin.getRemarkData().prop;
                data.badgeName = takePhotoPopWin.getRemarkData().badgeName;
                data.minBonuspoint = takePhotoPopWin.getRemarkData().minBonuspoint;
                data.maxBonuspoint = takePhotoPopWin.getRemarkData().maxBonuspoint;
                ArrayList<BadgeInfo> mCustomFlowers = BadgeInfoUtil.getCustomFlowers();
                boolean is_in = false;
                for(int i=0;i<mCustomFlowers.size();i++){
                    // It counts as a duplicate when an existing custom entry matches on badge id,
                    // title id, bonus and remark text together. A change in any one of them makes
                    // a new entry.
                    if(mCustomFlowers.get(i).badgeId==data.badgeId&&mCustomFlowers.get(i).badgeTitleId==data.badgeTitleId&&mCustomFlowers.get(i).bonuspoint==data.bonuspoint&&mCustomFlowers.get(i).badgeRemark.equals(data.badgeRemark+"")){
                        is_in = true;
                    }
                }
                if(is_in){
                    android.widget.Toast.makeText(FamilyAuditFlowerActivity.this, "不可重复添加！", android.widget.Toast.LENGTH_SHORT).show();
                }else{
                    // The new entry is added locally, and then the whole custom list is uploaded
                    // through uploadFile.
                    BadgeInfoUtil.addCustomFlower(data);
                    uploadFile(null);
                }
            }else{
                Toast.makeText(FamilyAuditFlowerActivity.this,"评语标题不能为空",1500).show();
            }

        }

        @Override
        public void itemClick(int position) {
            // Returns early when the preview screen is already in front, so a repeated tap does
            // not open a second preview.
            if ("com.evtator.smartcampus.view.VideoAndPicPreviewActivity".equals(SmartCampusApplication.currentActivity()
                    .getLocalClassName())) {
                return;
            }
            // The preview takes CommonFileBean items. It reports deleted files back through
            // request code 14, and onActivityResult then removes them from the popup.
            ArrayList<CommonFileBean> commonFileBeans = new ArrayList<CommonFileBean>();
            for(int i=0;i<takePhotoPopWin.getRemarkImages().size();i++){
                UploadFileBean uploadFileBean = takePhotoPopWin.getRemarkImages().get(i);
                CommonFileBean commonFileBean = new CommonFileBean(uploadFileBean);
                commonFileBeans.add(commonFileBean);
            }
            // 跳转到预览界面
            Intent intent = new Intent(FamilyAuditFlowerActivity.this, VideoAndPicPreviewActivity.class);
            intent.putExtra("CommonFileBeans", commonFileBeans);
            intent.putExtra("mPosition", position);
            intent.putExtra("is_edit","edit");//可删除
            startActivityForResult(intent, 14);
        }

        @Override
        public void awardClick(final boolean isBehavior) {
            // The title is checked on mBadgeInfo, the record the popup edits.
            if(mBadgeInfo.badgeTitle == null||mBadgeInfo.badgeTitle.trim().isEmpty()){
                Toast.makeText(FamilyAuditFlowerActivity.this,"评语标题不能为空",1500).show();
            }else{
                if (takePhotoPopWin.getRemarkImages() != null && takePhotoPopWin.getRemarkImages().size() > 0) {
                    // Splits the attachments. Local files are grouped by fileType (1 image, 2
                    // audio, 3 video) for upload. Files already on the server go into oldFileIds,
                    // and into oldFileParams as "fileId_params", for later reuse by the edit
                    // requests.
                    oldFileParams.clear();
                    oldFileIds.clear();
                    final List<String> imgs = new ArrayList<>();
                    final List<String> audios = new ArrayList<>();
                    final List<String> videos = new ArrayList<>();
                    final List<String> videos_prev = new ArrayList<>();
                    itemBeans = takePhotoPopWin.getRemarkImages();
                    if (itemBeans != null) {
                        showProgressDialog();
                        for (int i = 0; i < itemBeans.size(); i++) {
                            if (itemBeans.get(i).isLocal) {
                                if (itemBeans.get(i).fileType == 1) {
                                    imgs.add(itemBeans.get(i).fileUrl);
                                } else if (itemBeans.get(i).fileType == 2) {
                                    audios.add(itemBeans.get(i).fileUrl);
                                } else if (itemBeans.get(i).fileType == 3) {
                                    videos.add(itemBeans.get(i).fileUrl);
                                    videos_prev.add(itemBeans.get(i).videoImgUrl);
                                }
                            } else {
                                oldFileIds.add(Integer.valueOf(itemBeans.get(i).fileId));
                                oldFileParams.add(itemBeans.get(i).fileId + "" + "_" + itemBeans.get(i).params);
                            }
                        }
                        // Clears both id lists so they end up holding only ids produced by this
                        // upload.
                        takePhotoPopWin.getRemarkData().imgIdList.clear();
                        mBadgeInfo.imgIdList.clear();
                        // Videos are compressed before any upload. The compression callback
                        // switches back to the UI thread before starting the upload and, later,
                        // the edit request.
                        if (videos.size() > 0) {
                            CompressVideoUtils.compressVideo(FamilyAuditFlowerActivity.this, videos, new CompressVideoUtils.CallBack() {
                                @Override
                                public void onResult(final List<String> res) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UploadIssueFileUtil.uploadAnswerFile(FamilyAuditFlowerActivity.this, itemBeans, takePhotoPopWin.getRemarkData(), takePhotoPopWin.getCount(), imgs, audios, res, videos_prev, new UploadIssueFileUtil.OnUploadListener() {
                                                @Override
                                                public void OnUploadSucceed(BadgeInfo mBadgeInfo, int count) {
                                                    // The isBehavior argument here hides the field of
                                                    // the same name. In multi-select mode the ids stored
                                                    // in issueIds are passed on; otherwise the single
                                                    // row at clickItemPosition is edited.
                                                    if(isMultiSelect){
                                                        if (isBehavior) {
                                                            modifyBehavior(mBadgeInfo, false,FamilyAuditFlowerActivity.this.issueIds);
                                                        }else{modifyRemark(mBadgeInfo, false,FamilyAuditFlowerActivity.this.issueIds);}
                                                    }else{
                                                        if (isBehavior) {
                                                            modifyBehavior(mBadgeInfo, false);
                                                        }else{modifyRemark(mBadgeInfo, false);}}
                                                }

                                                @Override
                                                public void OnUploadFail() {
                                                    hideProgressDialog();
                                                    Log.e(TAG, "OnUploadFail");
                                                }
                                            });

                                        }
                                    });

                                }

                                @Override
                                public void onError() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            ToastUtils.showShortToast("视频文件压缩失败");
                                        }
                                    });
                                }
                            });
                        } else {
                            // When every attachment is already on the server, nothing is uploaded
                            // and isAdd is true, so the kept server files are sent again with the
                            // edit.
                            if (imgs.size() == 0 && audios.size() == 0 && videos.size() == 0) {
                                if(isMultiSelect){
                                    if (isBehavior) {
                                        modifyBehavior(mBadgeInfo, true,FamilyAuditFlowerActivity.this.issueIds);
                                    }else{modifyRemark(mBadgeInfo, true,FamilyAuditFlowerActivity.this.issueIds);}
                                }else{
                                    if (isBehavior) {
                                        modifyBehavior(mBadgeInfo, true);
                                    }else{modifyRemark(mBadgeInfo, true);}}
                            } else {
                                UploadIssueFileUtil.uploadAnswerFile(FamilyAuditFlowerActivity.this, itemBeans, takePhotoPopWin.getRemarkData(), takePhotoPopWin.getCount(), imgs, audios, videos, videos_prev, new UploadIssueFileUtil.OnUploadListener() {
                                    @Override
                                    public void OnUploadSucceed(BadgeInfo mBadgeInfo, int count) {
                                        if(isMultiSelect){
                                            if (isBehavior) {
                                                modifyBehavior(mBadgeInfo, false,FamilyAuditFlowerActivity.this.issueIds);
                                            }else{modifyRemark(mBadgeInfo, false,FamilyAuditFlowerActivity.this.issueIds);}
                                        }else{
                                            if (isBehavior) {
                                                modifyBehavior(mBadgeInfo, false);
                                            }else{modifyRemark(mBadgeInfo, false);}}
                                    }

                                    @Override
                                    public void OnUploadFail() {
                                        hideProgressDialog();
                                        Log.e(TAG, "OnUploadFail");
                                    }
                                });
                            }
                        }
                    } else {
                        // No item list: the edit is sent with isAdd true and the cleared id list.
                        mBadgeInfo.imgIdList.clear();
                        if(isMultiSelect){
                            if (isBehavior) {
                                modifyBehavior(mBadgeInfo, true,FamilyAuditFlowerActivity.this.issueIds);
                            }else{modifyRemark(mBadgeInfo, true,FamilyAuditFlowerActivity.this.issueIds);}
                        }else{
                            if (isBehavior) {
                                modifyBehavior(mBadgeInfo, true);
                            }else{modifyRemark(mBadgeInfo, true);}}
                    }
                } else {
                    // No attachments at all: the edit is sent with isAdd false and an empty id
                    // list, so empty file fields are sent.
                    mBadgeInfo.imgIdList.clear();
                    if(isMultiSelect){
                        if (isBehavior) {
                            modifyBehavior(mBadgeInfo, false,FamilyAuditFlowerActivity.this.issueIds);
                        }else{modifyRemark(mBadgeInfo, false,FamilyAuditFlowerActivity.this.issueIds);}
                    }else{
                        if (isBehavior) {
                            modifyBehavior(mBadgeInfo, false);
                        }else{modifyRemark(mBadgeInfo, false);}}
                }
            }

        }

        @Override
        public void addImgClick(int position) {

        }

        @Override
        public void addVideo(int position) {
            // Asks the media picker for at most the remaining slots, for example 6 when 3 files
            // are attached. The videos come back through request code 13.
            if (takePhotoPopWin.getRemarkImages().size() < 9) {
                Intent intent = new Intent(FamilyAuditFlowerActivity.this, NewMediaSelectActivity.class);
                intent.putExtra("max_count", 9 - takePhotoPopWin.getRemarkImages().size());
                intent.putExtra("select_file_type", 2);
                startActivityForResult(intent, 13);
            } else {
                ToastUtils.showShortToast("最多只能上传9个文件");
            }
        }

        @Override
        public void playVideo(int position) {
            // Same guard and preview launch as itemClick.
            if ("com.evtator.smartcampus.view.VideoAndPicPreviewActivity".equals(SmartCampusApplication.currentActivity()
                    .getLocalClassName())) {
                return;
            }
            ArrayList<CommonFileBean> commonFileBeans = new ArrayList<CommonFileBean>();
            for (int i = 0; i < takePhotoPopWin.getRemarkImages().size(); i++) {
                UploadFileBean uploadFileBean = takePhotoPopWin.getRemarkImages().get(i);
                CommonFileBean commonFileBean = new CommonFileBean(uploadFileBean);
                commonFileBeans.add(commonFileBean);
            }
            // 跳转到预览界面
            Intent intent = new Intent(FamilyAuditFlowerActivity.this, VideoAndPicPreviewActivity.class);
            intent.putExtra("CommonFileBeans", commonFileBeans);
            intent.putExtra("mPosition", position);
            intent.putExtra("is_edit","edit");//可删除
            startActivityForResult(intent, 14);

        }
    };

    /**
     * Attachments captured in awardClick. The upload callbacks read it after the popup may have
     * changed.
     */
    private ArrayList<UploadFileBean> itemBeans;

    //操作评语
    private void modifyRemark(BadgeInfo badgeInfo,boolean isAdd){
        //已颁发的编辑
        modifyRemark(badgeInfo,isAdd,null);
    }
    /**
     * Sends a badge remark edit. The issue ids go into the URL query; title, remark, bonus and
     * files go in pairUrl.
     */
    private void modifyRemark(BadgeInfo badgeInfo,boolean isAdd, List<Integer> issueIds){
        if (mBadgeInfo == null) {
            hideProgressDialog();
            return;
        }
        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getBadugeIssueAuditURl();
        List<NameValuePair> pairUrl = new ArrayList<>();
        String str = "";
        if(issueIds != null ){
            // Appends each id as its own issueId parameter. For example, [5, 7] adds
            // "&issueId=5&issueId=7".
            for(int i = 0;i<issueIds.size();i++){
                if( i==0){
                    urlString +=  "&issueId="+String.valueOf(issueIds.get(i));
                }else{
                    urlString +=  "&issueId="+String.valueOf(issueIds.get(i));
                }
            }
            pairUrl.add(new BasicNameValuePair("batchEdit", "1"));
            str += "&batchEdit="+"1";
            // Title and bonus are always sent; the remark only when it is not null. str is only
            // used in the log line.
            pairUrl.add(new BasicNameValuePair("title", mBadgeInfo.badgeTitle));
            str += "&title="+mBadgeInfo.badgeTitle;
            if (mBadgeInfo.badgeRemark != null) {
                pairUrl.add(new BasicNameValuePair("remark", mBadgeInfo.badgeRemark));
                str += "&remark="+mBadgeInfo.badgeRemark;
            }
            pairUrl.add(new BasicNameValuePair("bonuspoint", mBadgeInfo.bonuspoint + ""));
            str += "&bonuspoint="+mBadgeInfo.bonuspoint;
            if (badgeInfo != null) {
                // In a batch, isAdd replaces the attachment lists with the server-side files kept
                // by awardClick.
                if(isAdd){
                    //  同时把老的附件添加进去
                    badgeInfo.imgIdList.clear();
                    badgeInfo.fileParamsList.clear();
                    badgeInfo.imgIdList.addAll(0, oldFileIds);
                    badgeInfo.fileParamsList.addAll(0, oldFileParams);
                }
                if (badgeInfo.imgIdList != null && badgeInfo.imgIdList.size() > 0) {
                    String fileIdSrc = "";
                    String fileIdparams = "";
                    for (int i = 0; i < badgeInfo.imgIdList.size(); i++) {
                        if (i == (badgeInfo.imgIdList.size() - 1)) {
                            fileIdSrc += String.valueOf(badgeInfo.imgIdList.get(i));
                            fileIdparams += badgeInfo.fileParamsList.get(i);
                        } else {
                            fileIdSrc += String.valueOf(badgeInfo.imgIdList.get(i)) + ",";
                            if (badgeInfo.fileParamsList.size() > i) {
                                fileIdparams += badgeInfo.fileParamsList.get(i) + ",";
                            } else {
                                fileIdparams += " ,";
                            }
                        }
                    }
                    pairUrl.add(new BasicNameValuePair("fileIds", fileIdSrc));
                    pairUrl.add(new BasicNameValuePair("fileIdparams", fileIdparams));
                    // 以字符串形式拿到文件id
                    Log.e(TAG, "fileIdSrc==    " + fileIdSrc);
                    Log.e(TAG, "fileIdparams==    " + fileIdparams);
                    str += "&fileIds="+fileIdSrc;
                    str +=  "&fileIdparams="+fileIdparams;
                } else {
                    pairUrl.add(new BasicNameValuePair("fileIds", ""));
                    pairUrl.add(new BasicNameValuePair("fileIdparams", ""));
                    str +=  "&fileIds=";
                    str +=  "&fileIdparams=";
                }
            }
        }else{
            // A single edit uses the id of the row the popup was opened from.
            urlString +=  "&issueId="+mStudentBadges.get(clickItemPosition).id;
            pairUrl.add(new BasicNameValuePair("title", mBadgeInfo.badgeTitle));
            str += "&title="+mBadgeInfo.badgeTitle;
            if (mBadgeInfo.badgeRemark != null) {
                pairUrl.add(new BasicNameValuePair("remark", mBadgeInfo.badgeRemark));
                str += "&remark="+mBadgeInfo.badgeRemark;
            }
            pairUrl.add(new BasicNameValuePair("bonuspoint", mBadgeInfo.bonuspoint + ""));
            str += "&bonuspoint="+mBadgeInfo.bonuspoint;
            if (badgeInfo != null) {
                // For a single row, isAdd puts the existing server files in front of the ids the
                // list already holds.
                if(isAdd){
                    //  同时把老的附件添加进去
                    badgeInfo.imgIdList.addAll(0, oldFileIds);
                    badgeInfo.fileParamsList.addAll(0, oldFileParams);
                }
                if (badgeInfo.imgIdList != null && badgeInfo.imgIdList.size() > 0) {
                    String fileIdSrc = "";
                    String fileIdparams = "";
                    for (int i = 0; i < badgeInfo.imgIdList.size(); i++) {
                        if (i == (badgeInfo.imgIdList.size() - 1)) {
                            fileIdSrc += String.valueOf(badgeInfo.imgIdList.get(i));
                            fileIdparams += badgeInfo.fileParamsList.get(i);
                        } else {
                            fileIdSrc += String.valueOf(badgeInfo.imgIdList.get(i)) + ",";
                            if (badgeInfo.fileParamsList.size() > i) {
                                fileIdparams += badgeInfo.fileParamsList.get(i) + ",";
                            } else {
                                fileIdparams += " ,";
                            }
                        }
                    }
                    pairUrl.add(new BasicNameValuePair("fileIds", fileIdSrc));
                    pairUrl.add(new BasicNameValuePair("fileIdparams", fileIdparams));
                    // 以字符串形式拿到文件id
                    Log.e(TAG, "fileIdSrc==    " + fileIdSrc);
                    Log.e(TAG, "fileIdparams==    " + fileIdparams);
                    str += "&fileIds="+fileIdSrc;
                    str +=  "&fileIdparams="+fileIdparams;
                } else {
                    pairUrl.add(new BasicNameValuePair("fileIds", ""));
                    pairUrl.add(new BasicNameValuePair("fileIdparams", ""));
                    str +=  "&fileIds=";
                    str +=  "&fileIdparams=";
                }
            }
        }
        // badgeNode=1 is added to both the single and the batch form.
        pairUrl.add(new BasicNameValuePair("badgeNode", "1"));
        str += "&badgeNode=1";
        Log.e("run",urlString+str);
        Net.instance().getJson(urlString,pairUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                BadgeInfoUtil.isRecentDataChange = true;
                // Closing the popup here runs its dismiss listener, which resets the remark and
                // bonus on the record that was edited.
                takePhotoPopWin.dismiss();


                JSONArray array = response.optJSONArray("data");

                // Without a data array the popup is closed but isUp stays unchanged and no row is
                // replaced.
                if (array == null) {
                    return;
                }
                if (array.length() > 0) {
                    // Batch results replace every row whose id matches a returned object, keeping
                    // its place in the list. setMinAndMax then restores the bonus limits on all
                    // rows.
                    if (isMultiSelect) {
                        // 批量刷新列表
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.opt(i);
                            StudentBadge mStudentBadge = new StudentBadge(obj);
                            mStudentBadge.isBatch = false;
                            //绑定新的id
                            for (int j = 0; j < mStudentBadges.size(); j++) {
                                if (mStudentBadges.get(j).id == mStudentBadge.id) {
                                    mStudentBadges.remove(j);
                                    mStudentBadges.add(j, mStudentBadge);
                                }
                            }

                        }
                        setMinAndMax();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        JSONObject obj = (JSONObject) array.opt(0);
                        if (obj != null) {
                            StudentBadge mStudentBadge = new StudentBadge(obj);
                            mStudentBadge.isBatch = false;
                            // The bonus limits of the old row are copied onto its replacement
                            // before the swap, because the object built from the response does not
                            // get them from the batch record.
                            mStudentBadge.badgeRemarkBean.setMinAndMax(mStudentBadges.get(clickItemPosition).badgeRemarkBean.minBonuspoint, mStudentBadges.get(clickItemPosition).badgeRemarkBean.maxBonuspoint);
                            mStudentBadges.remove(clickItemPosition);
                            //绑定新的id
                            mStudentBadges.add(clickItemPosition, mStudentBadge);
                            setMinAndMax();
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // A change is only recorded when the server returned at least one updated row.
                    isUp = true;
                }
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                reportToast(error);
            }
        });
    }

    private void uploadFile(final BadgeRemarkBean badgeRemarkBean) {
        showProgressDialog();
        // The custom flower list is stored as user data under the key "badge" followed by the
        // school id, and sent whole as the "data" field.
        String url = UrlUtils.setUserDataUrl("badge" + GlobalUtil.instance().getSchoolId());
        Log.d(TAG, "urlString:" + url);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("data", BadgeInfoUtil.badgeDatasToString()));
        CookieJsonRequest mRequest = new CookieJsonRequest(Request.Method.POST, url, pairs,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response=" + response);
                        hideProgressDialog();
                        try {
                            // Code 0 reports success, and code -2 sends the user back to the login
                            // screen. Any other code shows the server's msg.
                            if (response.getInt("code") == 0) {
                                Toast.makeText(FamilyAuditFlowerActivity.this, "常用"+MenuType.MENU_FLOWER_TITLE+"保存成功",1500).show();
                            } else if(response.getInt("code") == -2) {
                                InfoReleaseApplication.returnToLogin(FamilyAuditFlowerActivity.this);
                            } else { Log.e(TAG, "####"+response.getString("msg"));
                                Toast.makeText(FamilyAuditFlowerActivity.this, response.getString("msg"),1500).show();
                            }
                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();

            }
        });
        // Attaches the session cookie from the shared downloader before the request is queued.
        mRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(mRequest);
    }
    /**
     * Server-side attachments gathered by awardClick, as "fileId_params" strings. The edit
     * requests put them in front of new uploads when isAdd is true.
     */
    private List<String> oldFileParams = new ArrayList<>();
    /**
     * Server-side attachment ids, kept in the same order as oldFileParams.
     */
    private List<Integer> oldFileIds = new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<UploadFileBean> uploadFileBeans = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            List<String> list = null;
            // Request code 11 returns picked image paths, which are added to the popup as local
            // picture attachments with fileType 1.
            if (requestCode == 11) {
                list = data.getStringArrayListExtra("img_data");
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        UploadFileBean fileBean = new UploadFileBean();
                        fileBean.type = UploadFileBean.TYPE_PICTURE;
                        fileBean.fileType = 1;
                        fileBean.fileUrl = list.get(i);
                        fileBean.isLocal = true;
                        uploadFileBeans.add(fileBean);
                    }
                    takePhotoPopWin.addImgList(uploadFileBeans);
                }
            } else if (requestCode == 12) {

            } else if (requestCode == 13) {
                // 选择视频返回
                if (resultCode == RESULT_OK) {
                    ArrayList<String> set = data.getStringArrayListExtra("sel_video");
                    if (set != null) {
                        for (int i = 0; i < set.size(); i++) {
                            // Each picked video gets a small thumbnail saved to a file, and its
                            // path becomes videoImgUrl so the popup can show a preview before
                            // upload.
                            Bitmap video_bt = ThumbnailUtils.createVideoThumbnail(set.get(i), MediaStore.Video.Thumbnails.MINI_KIND);
                            File video_bt_file = FileUtils.saveBitmapFile(video_bt);
                            UploadFileBean fileBean = new UploadFileBean();
                            fileBean.type = UploadFileBean.TYPE_VIDEO;
                            fileBean.fileType = 3;
                            fileBean.fileUrl = set.get(i);
                            fileBean.isLocal = true;
                            fileBean.videoImgUrl = video_bt_file.getPath();
                            uploadFileBeans.add(fileBean);
                        }
                        takePhotoPopWin.addImgList(uploadFileBeans);
                    }
                }
            } else if (requestCode == 14) {
                //  预览返回
                if (resultCode == RESULT_OK) {
                    // Removes each attachment whose fileUrl matches a path deleted in the preview,
                    // then redraws the popup once.
                    ArrayList<String> removeList = data.getStringArrayListExtra("remove_list");

                    if (removeList != null) {
                        for (int i = 0; i < removeList.size(); i++) {
                            for (int j = 0; j < takePhotoPopWin.getRemarkImages().size(); j++) {
                                if (removeList.get(i).equals(takePhotoPopWin.getRemarkImages().get(j).fileUrl)) {
                                    takePhotoPopWin.removeData(j);
                                }
                            }
                        }
                        takePhotoPopWin.updateView();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the batch record's minimum and maximum bonus onto every row's remark. It needs
     * batchStudentBadge and its remark, so it is only called in the batch and behavior paths.
     */
    private void setMinAndMax() {
        for (int i = 0; i < mStudentBadges.size(); i++) {
            mStudentBadges.get(i).badgeRemarkBean.setMinAndMax(batchStudentBadge.badgeRemarkBean.minBonuspoint, batchStudentBadge.badgeRemarkBean.maxBonuspoint);
        }

    }


    /**
     * 切换批量选择模式
     */
    private class NextBtnClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Turns multi-select on or off. Entering it disables pulling and clears all checks;
            // leaving it restores the pull mode for the screen and resets the select-all controls.
            isMultiSelect = !isMultiSelect;
            if (isMultiSelect) {
                mListView.setMode(Mode.DISABLED);
                setTitleNextBtnText("完成");
                if (mAdapter != null) {
                    mAdapter.initCheck(false);
                    mAdapter.isMultiSelect = isMultiSelect;
                }
                multiSelectRl.setVisibility(View.VISIBLE);
            } else {
                if(isBatch){mListView.setMode(Mode.DISABLED);}
                else{ mListView.setMode(Mode.BOTH);}
                setTitleNextBtnText("批量");
                if(mAdapter != null){ mAdapter.isMultiSelect = isMultiSelect; }
                multiSelectRl.setVisibility(View.GONE);
                allCheckBox.setSelected(false);
                allCheckText.setText("全选");
            }

        }
    }




    private void initSoftKeyBoard() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (takePhotoPopWin != null) {
                    if (takePhotoPopWin.view != null) {
                        // Makes the popup taller by the keyboard height minus 80dp. For example,
                        // at density 3 a 600px popup with a 700px keyboard becomes 600 + (700 -
                        // 240) = 1060px.
                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, takePhotoPopWin.view.getHeight() + (height - SizeUtils.dp2px(80)));
                        takePhotoPopWin.view.setLayoutParams(layoutParams1);
                    }
                }

            }

            @Override
            public void keyBoardHide(int height) {
                if (takePhotoPopWin != null) {
                    if (takePhotoPopWin.view != null) {
                        // When the keyboard hides, the popup goes back to wrapping its content.
                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        takePhotoPopWin.view.setLayoutParams(layoutParams1);
                    }
                }

            }
        });

    }


}
