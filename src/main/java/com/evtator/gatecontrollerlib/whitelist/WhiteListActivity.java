/*
 * Shows a gate's whitelist of card holders, either the platform list (read-only) or the offline
 * list, which can be added to, edited, deleted and synced. Records come from the WhiteListVH
 * singleton. Edits go out to StaffEditActivity and come back through onActivityResult, which
 * applies them to WhiteListVH and then rebuilds the list. Syncing packs offline data and changed
 * pictures into a zip, and the pack listener then starts the OfflineReleaseTool task.
 * OfflineReleaseTool messages reach mUIHandler, which uploads the zip on MSG_PREPARE_TO_RELEASE
 * and records the count and time on MSG_UPLOAD_DATA_SUCCESS.
 */
package com.evtator.gatecontrollerlib.whitelist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.ad.pkg.BasePkgTools;
import com.evtator.common.CustomTitleActivity;
import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.data.BaseNameData;
import com.evtator.gatecontrollerlib.data.CardHolderRecord;
import com.evtator.gatecontrollerlib.main.DeviceData;
import com.evtator.gatecontrollerlib.view.StudentIndexListGroup;
import com.evtator.gatecontrollerlib.view.StudentIndexSectionAdapter;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhiteListActivity extends CustomTitleActivity {

	/**
	 * Indexed list showing the current records; click, long-click and edit results all look
	 * records up by position in it.
	 */
	private StudentIndexListGroup mListGroup = null;
	private TextView mTotalTv = null;
	/**
	 * Request code that onActivityResult matches to recognise results coming back from
	 * StaffEditActivity.
	 */
	public static final int STAFF_EDIT_REQUEST_CODE = 80;
    public final static String NUMBER_BUNDLE_NAME = "numberstr";
    public final static String DATE_BUNDLE_NAME = "datestr";
    /**
     * Intent extra; when true the screen is read-only, with no sync button, no add button and no
     * long-click delete.
     */
    public static final String PLATFORM_FLAG_DATA="is_platform_flag";
    
    private boolean mIsPlatformData = false;
	
	/**
	 * Taken from the "devicedata" extra and may be null, in which case the total label leaves out
	 * the device name.
	 */
	protected DeviceData mDeviceData = null;

	private ImageButton mAddButton = null;

	/**
	 * Receives messages posted by OfflineReleaseTool; only MSG_GET_WHITELIST_SUCCESS,
	 * MSG_UPLOAD_DATA_SUCCESS and MSG_PREPARE_TO_RELEASE are acted on, and any other code is ignored.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == OfflineReleaseTool.MSG_GET_WHITELIST_SUCCESS){
				// On whitelist success, only OfflineReleaseTool.getTask is called; the shown list
				// is not reloaded here.
				OfflineReleaseTool.instance.getTask();
			}else if(msg.what == OfflineReleaseTool.MSG_UPLOAD_DATA_SUCCESS){
				// After an upload the current offline count and the current time become the number
				// and date strings, then the pending change set is reset.
				int msgSize = WhiteListVH.instance.getOfflineDatas().size();
			
				// For example, 12 offline records give the number string "12".
				WhiteListVH.instance.mNumberStr = String.valueOf(msgSize);
				WhiteListVH.instance.resetOfflineChangeDatas();
				
				Date dateTime = new Date();
				// Upload time kept to the minute, in the format TimeUtils.FORMAT_yyyy_MM_dd_HH_mm.
				WhiteListVH.instance.mDateStr =  TimeUtils.getDateStr(dateTime, TimeUtils.FORMAT_yyyy_MM_dd_HH_mm);
			}else if(msg.what == OfflineReleaseTool.MSG_PREPARE_TO_RELEASE){
				String zipFilePath = OfflineReleaseTool.getZipFilePath(WhiteListActivity.this);
				
				OfflineReleaseTool.instance.uploadZipFile(zipFilePath);
				
			}
		}
	};
	
	
	/**
	 * Position of the last tapped item, which onActivityResult uses to find the record being
	 * replaced; -1 means no item was tapped, so edit results are ignored.
	 */
	private int mClickIndex = -1;
	//把数据和图片文件打包，打包完成后开始同步
	private void startAsyncData(){
		// Removes the previous release directory and zip so the new package does not mix with
		// files from earlier packs.
		OfflineReleaseTool.clearReleaseDirAndZipFile(this);
		
		PkgTool pkgToolTask = new PkgTool(this);
		String zipFilePath = OfflineReleaseTool.getZipFilePath(this);
		
		List<CardHolderRecord> changsPtoneDatas = WhiteListVH.instance.getOfflineChangedPicsDatas();//所有图片有更改的数据
		
		// Progress and the finish listener are set up only when startMakePkg returns true;
		// otherwise the sync does nothing further.
		if(pkgToolTask.startMakePkg(WhiteListVH.instance.getOfflineDatas(), changsPtoneDatas,
				OfflineReleaseTool.getNewReleaseDir(this),zipFilePath)){
			OfflineReleaseTool.instance.showUploadProg();
			pkgToolTask.setOnPackListener(new BasePkgTools.OnPackListener() {
				
				@Override
				public void onProgress(int n) {
					
					
				}
				
				@Override
				public void onFinished(int rc) {
					OfflineReleaseTool.instance.startOfflineAsyncTask();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whitelist);
		initTitleBar("闸机白名单管理");
		OfflineReleaseTool.instance.setUIHandler(this.mUIHandler);
		
		OfflineReleaseTool.instance.resetActivity(this);
		
		mIsPlatformData = this.getIntent().getBooleanExtra(PLATFORM_FLAG_DATA, false);
		

		// Syncing is offered only for offline data, since platform data is shown read-only.
		if(!mIsPlatformData){
			setTitleNextBtnClickListener("同步", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startAsyncData();
				}
			});
		}
		

		mDeviceData = (DeviceData) this.getIntent().getSerializableExtra("devicedata");

		mListGroup = (StudentIndexListGroup) findViewById(R.id.studentindexlistgroup);
		mTotalTv = (TextView) findViewById(R.id.totalTv);
		mAddButton = (ImageButton) findViewById(R.id.addButton);
		
		// Also calls WhiteListVH.init, so the singleton is set up before the adapter callback
		// below reads from it.
		updateDatas();
		
		mListGroup.setStudentAdapterCallback(new StudentIndexSectionAdapter.StudentIndexSectionAdapterCallBack() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent,
					BaseNameData studentData) {
				// Reuses a recycled row when one is given and inflates a new one only when
				// convertView is null.
				if (convertView == null) {
					convertView = LayoutInflater.from(WhiteListActivity.this).inflate(
							R.layout.whitelist_student_list_item, null);
				}
				// This cast holds because updateDatas fills the list only from WhiteListVH's
				// platform or offline records.
				CardHolderRecord holderRecord = (CardHolderRecord)studentData;
				ImageView imgv = (ImageView) convertView.findViewById(R.id.st_img);
				TextView nameTv = (TextView) convertView.findViewById(R.id.st_name);
				TextView numTv = (TextView) convertView.findViewById(R.id.st_no);
				
				nameTv.setText(holderRecord.name);
				numTv.setText("卡号:" + holderRecord.getShowNo());
				WhiteListVH.instance.loadStaffImage(holderRecord, imgv, mIsPlatformData);

				return convertView;
			}

		});
		
		if(!mIsPlatformData){
			mListGroup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					showDeleteDialog(position);
					return true;
				}
			});
			
			mAddButton.setVisibility(View.VISIBLE);
			mAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startStaffEditActivity(null);
				}
			});
		}else{
			mAddButton.setVisibility(View.INVISIBLE);
		}

		mListGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Works in both modes; in platform mode the editor receives is_platform_flag set
				// to true.
				CardHolderRecord cardHolderRecord = (CardHolderRecord)mListGroup.getStudentData(position);
				mClickIndex = position;
				startStaffEditActivity(cardHolderRecord);
			}

		});

		updateTotalTv();
		
		OfflineReleaseTool.instance.setUIHandler(mUIHandler);
	}
	

	/**
	 * A null record opens the editor in add mode ("edit" false); a non-null record is passed as
	 * "record_data" with "edit" true.
	 */
	private void startStaffEditActivity(CardHolderRecord holderRecord){
		Intent staffEditIntent = new Intent();
		
		if(holderRecord !=null){
			staffEditIntent.putExtra("record_data", holderRecord);
			staffEditIntent.putExtra("edit",true);
		}else{
			staffEditIntent.putExtra("edit",false);
		}
		
		staffEditIntent.putExtra("is_platform_flag", mIsPlatformData);
		staffEditIntent.setClass(this, StaffEditActivity.class);
		startActivityForResult(staffEditIntent, STAFF_EDIT_REQUEST_CODE);
	}

	private void updateDatas(){
		// Each call builds a fresh list from WhiteListVH and then refreshes the total label.
		ArrayList<BaseNameData> whiteListDatas = new ArrayList<BaseNameData>();
		WhiteListVH.instance.init(this);
		if(mIsPlatformData){
			whiteListDatas.addAll(WhiteListVH.instance.getPlatformDatas());
		}else{
			whiteListDatas.addAll(WhiteListVH.instance.getOfflineDatas());
		}
		
		mListGroup.updateDatas(whiteListDatas);
		
		updateTotalTv();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results are acted on only for this request code when the editor returns RESULT_OK.
    	if(requestCode == STAFF_EDIT_REQUEST_CODE){
	    	if(resultCode == RESULT_OK){
	    		CardHolderRecord record = (CardHolderRecord)data.getSerializableExtra("record_data");
	    		//特殊处理
	    		record.name = record.c_name;
	    		// A missing "edit" extra is treated as an edit, not an add.
	    		boolean edit = data.getBooleanExtra("edit",true);
	    		LogHelper.d("record name:"+record.name+",path:"+WhiteListVH.getImageSavePath(this,record)+",editFlag:"+edit+",record sid:"+record.s_id+",c name:"+record.c_name);
	            if(record !=null){
	            	if(edit){
	            		if(mClickIndex>=0){
	            			// The old record is read before updateDatas rebuilds the list, so
	            			// mClickIndex still points at the tapped item.
	            			CardHolderRecord oldRecord = (CardHolderRecord)this.mListGroup.getStudentData(mClickIndex);
			    		
	            			WhiteListVH.instance.modifyOfflineData(oldRecord, record);
	            			updateDatas();
	            			mListGroup.scrollToData(record,100);
	            		}
	            	}else{
	            		WhiteListVH.instance.addOfflineData(record);
	            		updateDatas();
		            	mListGroup.scrollToData(record,100);
	            	}
	            }
			}
    	}
    }

	/**
	 * The position is fixed when the dialog opens. Confirming removes the record from both the
	 * view and WhiteListVH, then updates only the count without reloading.
	 */
	private void showDeleteDialog(final int position) {
		// 创建删除确认对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除 " + mListGroup.getStudentData(position).name + "?");
		builder.setCancelable(true);
		builder.setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 删除条目
				CardHolderRecord oldRocord=(CardHolderRecord) (mListGroup.getStudentData(position));
				mListGroup.deleteData(position);
				
				WhiteListVH.instance.delOfflineData(oldRocord);
				
			
				updateTotalTv();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.create().show();
	}

	private void updateTotalTv() {
		// For example, a device named "Gate1" with 25 records shows "Gate1白名单(25)"; without a
		// device name it shows "白名单(25)".
		if (mDeviceData!=null&&mDeviceData.mDeviceName != null) {
			mTotalTv.setText(mDeviceData.mDeviceName + "白名单("
					+ mListGroup.getStudentNum() + ")");
		} else {
			mTotalTv.setText("白名单(" + mListGroup.getStudentNum() + ")");
		}
	}
}
