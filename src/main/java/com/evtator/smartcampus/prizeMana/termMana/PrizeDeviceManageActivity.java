/*
 * Shows and edits the cells of one prize cabinet terminal, passed in the intent, while this device
 * is linked to it over Bluetooth. onCreate reuses, drops or searches for a Bluetooth link to the
 * terminal's MAC, and sends a "prize_mana_start" request once linked. It then loads the cell list
 * from the server and interleaves it into four boxes of nine. Cells can be switched to enabled,
 * disabled or faulty one at a time or in batch mode; each change is posted to the server and then
 * applied to the local list. onDestroy sends "prize_mana_finish", and leaving returns RESULT_OK
 * only if a change succeeded.
 */
package com.evtator.smartcampus.prizeMana.termMana;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.prizeMana.BasePrizeActivity;
import com.evtator.smartcampus.prizeMana.ConnectStateListener;
import com.evtator.smartcampus.prizeMana.PrizeCabinetStateView;
import com.evtator.smartcampus.prizeMana.PrizeGridBean;
import com.evtator.smartcampus.prizeMana.PrizeGridView;
import com.evtator.smartcampus.prizeMana.bean.PrizeTerminalBean;
import com.evtator.smartcampus.view.CommonSimpleDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeDeviceManageActivity extends BasePrizeActivity implements View.OnClickListener {
	private String TAG = "PrizeDeviceManageActivity";
	private TextView manageBtn;
	/**
	 * Mirrored into prizeGridView.isBatch on every toggle, so both must be flipped together.
	 */
	private boolean isBatch = false; // 是否是批量管理模式
	private PrizeCabinetStateView prizeCabinetStateView1;
	private PrizeCabinetStateView prizeCabinetStateView2;
	private PrizeCabinetStateView prizeCabinetStateView3;
	private PrizeCabinetStateView prizeCabinetStateView4;
	private ScrollView scrollView;
	private PrizeGridView prizeGridView;
	/**
	 * Cells in display order: row by row across boxes A to D, not in the server's order; index
	 * positions from the grid view refer to this list.
	 */
	private List<PrizeGridBean> prizeGridDatas = new ArrayList<PrizeGridBean>();
	
	private BluetoothChatService btService;
    /**
     * Gates item clicks and batch mode, and is copied into prizeGridView.isConnection.
     */
    private boolean isConnection = false; // 是否处于连接状态
    
    private View solidH;
    private RelativeLayout state_bt_rl;
    
    /**
     * Replaced in onCreate by the "terminal" intent extra; its terminalid, mac and installplace
     * are used throughout.
     */
    private PrizeTerminalBean mTerminalBean = new PrizeTerminalBean();
    private TextView connectionBtn;
    private View dotView;
    private TextView statusTv;
    
    // 状态标志，如果是TRUE则需要在当前页面被finish之前通知前一页进行刷新
    private boolean isUp;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prize_device_manage_layout);
		// Read before the Bluetooth check, which compares its mac with the connected address.
		mTerminalBean = (PrizeTerminalBean)getIntent().getSerializableExtra("terminal");
		
		boolean isSearch = true;
		//是否可以连接蓝牙搜索
		btService = BluetoothChatService.getInstance();
		if(btService != null && btService.getConnectedAddress() != null){
			Log.e("run", "getConnectedAddress=="+btService.getConnectedAddress());
			// The comparison ignores case. On a link to another terminal the link is stopped and
			// no search is started, so the user must press the connect button.
			if(!btService.getConnectedAddress().toLowerCase().equals(mTerminalBean.mac.toLowerCase())){
				btService.stop();
				isSearch = false;
				isConnection = false;
			}else{
				isSearch = false;
				isConnection = true;
				// Already linked to this terminal, so the start request is sent at once without
				// searching.
				prizeManaStart();
			}
		}else{
			isConnection = false;
		}

		// Searches only when no link existed at all. This passes false as the last argument where
		// the connect button passes true.
		if(!isConnection&&isSearch){
			initTerminalSearch(new ConnectStateListener() {
        		@Override
        		public void onSucceed(String mac, String name) {
        			isConnection = true; 
        			// switchConnectionStatus uses the views bound in initView.
        			switchConnectionStatus(isConnection);
        			
        			prizeManaStart();
        		}
        		@Override
        		public void onError() {
        			
        		}
        	}, mTerminalBean,false);
		}
		
		Log.e("run", "isConnection=="+isConnection);
		
		// initData must follow initView, because the server reply writes into prizeGridView and
		// the four state views.
		initView();
		initData();
	}

	private void initView() {
		ImageView backIv = (ImageView) findViewById(R.id.img_back);
		manageBtn = (TextView) findViewById(R.id.manage_btn);
		backIv.setOnClickListener(this);
		manageBtn.setOnClickListener(this);
		prizeCabinetStateView1 = (PrizeCabinetStateView) findViewById(R.id.PrizeCabinetStateView1);
		prizeCabinetStateView2 = (PrizeCabinetStateView) findViewById(R.id.PrizeCabinetStateView2);
		prizeCabinetStateView3 = (PrizeCabinetStateView) findViewById(R.id.PrizeCabinetStateView3);
		prizeCabinetStateView4 = (PrizeCabinetStateView) findViewById(R.id.PrizeCabinetStateView4);

		scrollView = (ScrollView) findViewById(com.example.tpns.R.id.scrollView);
		prizeGridView = (PrizeGridView) findViewById(R.id.prize_grid_view);
		prizeGridView.setType(PrizeGridView.TYPE_PRIZE_DEVICE);
		prizeGridView.setActivity(this);
		prizeGridView.scrollView = scrollView;
		prizeGridView.isConnection = isConnection;
		
		solidH = findViewById(R.id.solid_h);
		
		prizeGridView.setOnItemListener(new PrizeGridView.OnItemListener() {

			@Override
			public void onItemClick(int position, int state) { // state=1是位置变成可用，state=2是箱子变成不可用，state=3是状态变成故障
				if(!isConnection){//请先连接兑奖柜设备
					ToastUtils.showShortToast("请先连接兑奖柜设备");
					return;
				}
				// Positions -1 and -2 are ignored.
				if (position == -1 || position == -2) {

				} else {
					// Cells whose status is 4 hold a prize and are refused before any request.
					// This reads the status field, while setStateInfo counts the state field.
					if (prizeGridDatas.get(position).status == 4) { // 4是有物品的
						ToastUtils.showLongToast("柜子" + prizeGridDatas.get(position).cell + "里面放有奖品，请取出奖品再设置！");
						return;
					}
					List<PrizeGridBean> datas = new ArrayList<PrizeGridBean>();
					// The single cell is wrapped in a list so the batch path in submitData can be
					// reused.
					datas.add(prizeGridDatas.get(position));
					submitData(datas, state);
				}
			}

			// 这里暂时用不到
			@Override
			public void onGridClick(List<String> gridArr, int state) {

			}

			// 这里暂时用不到
			@Override
			public void onRecycleClick(List<String> gridArr, int state) {

			}
		});
		
		state_bt_rl = (RelativeLayout) findViewById(R.id.state_bt_rl);
		Button enableBtn = (Button) findViewById(R.id.enable_btn);
		Button disableBtn = (Button) findViewById(R.id.disable_btn);
		Button faultBtn = (Button) findViewById(R.id.fault_btn);
		enableBtn.setOnClickListener(this);
		disableBtn.setOnClickListener(this);
		faultBtn.setOnClickListener(this);
		
		connectionBtn = (TextView) findViewById(R.id.connection_btn);
		dotView = findViewById(R.id.dot_v);
		statusTv = (TextView) findViewById(R.id.status_tv);
		connectionBtn.setOnClickListener(this);
		
		switchConnectionStatus(isConnection);
	}

	private void initData() {
		// Runs once from onCreate. getGridData appends to prizeGridDatas without clearing it, so a
		// second call would duplicate every cell.
		getGridData();
	}

	// 获取所有格子信息
	private void getGridData() {
		showProgressDialog();
		String url = getPrizeCellUrl(mTerminalBean.terminalid);
		Net.instance().getJson(url, new Net.JsonListener() {

			@Override
			public void onError(String errmsg) {
				hideProgressDialog();
			}

			@Override
			public void onSuccess(JSONObject json) {
				hideProgressDialog();
				try {
					JSONArray datas = json.optJSONArray("datas");
					List<PrizeGridBean> boxdatas1 = new ArrayList<PrizeGridBean>(); // A箱格子数据
					List<PrizeGridBean> boxdatas2 = new ArrayList<PrizeGridBean>(); // B箱格子数据
					List<PrizeGridBean> boxdatas3 = new ArrayList<PrizeGridBean>(); // C箱格子数据
					List<PrizeGridBean> boxdatas4 = new ArrayList<PrizeGridBean>(); // D箱格子数据
					for (int i = 0; i < datas.length(); i++) {
						JSONObject data = (JSONObject) datas.get(i);
						PrizeGridBean prizeGridBean = new PrizeGridBean(data);
						// Server items are split nine per box by index: 0-8 to A, 9-17 to B, 18-26
						// to C, 27-35 to D. Items past index 35 are dropped.
						if (i <= 8) {
							boxdatas1.add(prizeGridBean);
						} else if(i > 8 && i <= 17) {
							boxdatas2.add(prizeGridBean);
						} else if(i > 17 && i <= 26) {
							boxdatas3.add(prizeGridBean);
						} else if(i > 26 && i <= 35) {
							boxdatas4.add(prizeGridBean);
						}
					}
					// Interleaves the boxes row by row, skipping boxes that run short. With 36
					// items the order is A0,B0,C0,D0,A1,…, so position 5 is B1, which is server
					// item 10. With 20 items, C holds only 2 cells and D none, so rows 2-8
					// alternate A and B only.
					for (int i = 0; i < 9; i++) {
						if(boxdatas1.size() > i) {
							prizeGridDatas.add(boxdatas1.get(i)); // 箱子A格子
						}
						if(boxdatas2.size() > i) {
							prizeGridDatas.add(boxdatas2.get(i)); // 箱子B格子
						}
						if(boxdatas3.size() > i) {
							prizeGridDatas.add(boxdatas3.get(i)); // 箱子C格子
						}
						if(boxdatas4.size() > i) {
							prizeGridDatas.add(boxdatas4.get(i)); // 箱子D格子
						}
					}
					prizeGridView.setData(prizeGridDatas);
					setStateInfo(prizeGridDatas);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	// 根据服务器的数据设置状态
	private void setStateInfo(List<PrizeGridBean> datas) {
		// The normal count starts at 0 and leaves out the device cell (index 8, drawn as the
		// device and not clickable), so with no normal cells it shows 0.
		int normal = 0; // 正常数量从0开始计数
		int fault = 0;
		int stop = 0;
		int prizeNum = 0;
		for (int j = 0; j <datas.size(); j++) {
			// Because this is an else-if chain, a state-1 cell at index 8 fails this test and
			// matches none of the later ones, so it is counted nowhere. Each cell is counted at
			// most once.
			if(datas.get(j).state == 1 && j != 8) {
				normal++;
			}else if(datas.get(j).state == 2) {
				stop++;
			}else if(datas.get(j).state == 3) {
				fault++;
			}else if(datas.get(j).state == 4) {
				prizeNum++;
			}
		}
		
		//箱子状态1正常，2停用，3故障，4放有奖品
		prizeCabinetStateView1.setData(1, normal);
		prizeCabinetStateView2.setData(2, stop); 
		prizeCabinetStateView3.setData(3, fault);
		prizeCabinetStateView4.setData(4, prizeNum);
	}
	
	@Override
	public void onBackPressed() {
		if(isUp){
			// RESULT_OK tells the caller that a state change reached the server.
			setResult(RESULT_OK);
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.connection_btn:
			// Manual retry. On success it sets the same flags as the automatic search in onCreate
			// and sends the start request.
			initTerminalSearch(new ConnectStateListener() {
        		@Override
        		public void onSucceed(String mac, String name) {
        			isConnection = true; 
        			switchConnectionStatus(isConnection);
        			prizeManaStart();
        		}
        		@Override
        		public void onError() {
        		}
        	},mTerminalBean,true);
			break;

		case R.id.disable_btn:
			showInquiryDialog(2);
			break;

		case R.id.fault_btn:
			showInquiryDialog(3);
			break;

		case R.id.enable_btn:
			showInquiryDialog(1);
			break;

		case R.id.img_back:
			if(isUp){
				setResult(RESULT_OK);
			}
			finish();
			break;

		case R.id.manage_btn:
			if(!isConnection){//请先连接兑奖柜设备
				ToastUtils.showShortToast("请先连接兑奖柜设备");
				return;
			}
			// Toggling shows the enable, disable and fault buttons in batch mode and hides the
			// divider.
			isBatch = !isBatch;
			prizeGridView.isBatch = isBatch;
			if (isBatch) {
				manageBtn.setText("取消");
				state_bt_rl.setVisibility(View.VISIBLE);
				solidH.setVisibility(View.GONE);
			} else {
				// Check marks are only cleared and redrawn when something is selected, so an empty
				// selection skips the redraw.
				if(prizeGridView.getSelData().size()>0){//退出批量管理模式时清除选中状态并刷新
					for(int i = 0 ; i < prizeGridDatas.size(); i++){
						prizeGridDatas.get(i).isCheck = false;
					}	
					prizeGridView.setData(prizeGridDatas);
				}
				manageBtn.setText("批量管理");
				state_bt_rl.setVisibility(View.GONE);
				solidH.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 切换选中项状态确认框
	 * @param state
	 */
	private void showInquiryDialog(final int state) {
		// An empty selection stops here, before any dialog is shown.
		if (prizeGridView.getSelData().size() == 0) {
			ToastUtils.showLongToast("请选中需要切换的柜格");
			return;
		}
		String explainStr = "";
		if (state == 1) {
			explainStr = "确定将选中的柜格切换到启用状态吗？";
		} else if(state == 2) {
			explainStr = "确定将选中的柜格切换到停用状态吗？";
		} else if(state == 3) {
			explainStr = "确定将选中的柜格切换到故障状态吗？";
		}
		
		new CommonSimpleDialog(PrizeDeviceManageActivity.this, "切换状态", explainStr, "取消", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The selection is read when the confirm button is pressed, not when the dialog
				// was opened.
				List<PrizeGridBean> selList = prizeGridView.getSelData();
				submitData(selList, state);
			}
		}).show();
	}

	/**
	 * 提交出奖柜格子状态
	 * @param selList
	 * @param state
	 */
	private void submitData(List<PrizeGridBean> selList, final int state) {
		List<Integer> grid_ids = new ArrayList<Integer>();
		List<String> cellArr = new ArrayList<String>();
		// A null list gives empty id and cell lists.
		if (selList != null) {
			for (int i = 0; i < selList.size(); i++) {
				grid_ids.add(selList.get(i).id);
				cellArr.add(selList.get(i).cell);
			}
		}

		// All three states take the same path. Any other value sends no request at all.
		if (state == 1) {
			submitDeviceState(cellArr, state, grid_ids);
		} else if (state == 2) {
			// 设置为停用
			submitDeviceState(cellArr, state, grid_ids);
		} else if (state == 3) {
			submitDeviceState(cellArr, state, grid_ids);
		}

	}
	
	/**
	 * 出奖设备状态设置
	 * @param cellArr
	 * @param status
	 */
	private void submitDeviceState(List<String> cellArr,final int status,final List<Integer> selIds){
		showProgressDialog();
		// The user id is turned into a string by concatenation with an empty string.
		String url = SmartCampusUrlUtils.getTerminalDeviceStateManageUrl(mTerminalBean.terminalid,GlobalMessageData.instance().getUserid()+"");
		for(int i = 0; i < cellArr.size(); i++){
			// Each cell adds its own cell and status pair. Cells "A1" and "B2" with status 2
			// append "&cell=A1&status=2&cell=B2&status=2".
			url += "&cell="+cellArr.get(i)+"&status="+status;
		}
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onError(String errmsg) {
				ToastUtils.showLongToast(""+errmsg);
				hideProgressDialog();
				
			}

			@Override
			public void onSuccess(JSONObject json) { 
				hideProgressDialog();
				// Any reply that reaches onSuccess counts as success; the JSON body is not
				// inspected.
				ToastUtils.showLongToastSafe("设备状态设置成功");
				
				isUp = true;// 标志有数据修改
				
				// Only cells whose id was submitted get the new state, but check marks are cleared
				// on every cell. Batch mode itself stays on.
				for(int i = 0; i < prizeGridDatas.size(); i++){
					if(selIds.contains(prizeGridDatas.get(i).id)){
						prizeGridDatas.get(i).state = status;
					}
					prizeGridDatas.get(i).isCheck = false;
				}
				prizeGridView.setData(prizeGridDatas);
				// Recounts the four totals from the updated local list rather than reloading from
				// the server.
				setStateInfo(prizeGridDatas);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether or not a link was ever made.
		prizeManaFinish();
		super.onDestroy();
	}
	
	//Prize manage finish
    public void prizeManaFinish(){
    	Log.e(TAG,"prize_mana_finish");
		BluetoothChatService btService = BluetoothChatService.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString("action", "prize_mana_finish");
		// The finish request carries only the fixed fields: no=0 and type=term.
		bundle.putString("data", "no="+0+"&type="+"term");
		btService.terminal_id_req(bundle);
    }
    
    public void prizeManaStart(){
    	Log.e(TAG,"prize_mana_start");
		BluetoothChatService btService = BluetoothChatService.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString("action", "prize_mana_start");
		// Identifies the administrator to the terminal using the name and sid from the
		// application's login data.
		bundle.putString("data", "no="+0+"&type="+"term&admin_name="+InfoReleaseApplication.authenobjData.realName+"&sid="+InfoReleaseApplication.authenobjData.sid);
		Log.e(TAG,"data="+bundle.getString("data"));
		btService.terminal_id_req(bundle);
    }
    
    /**
     * 切换蓝牙连接状态标志
     * @param isConnection
     */
    private void switchConnectionStatus(boolean isConnection){
    	// The grid's flag is taken from the field; the labels and colours below follow the
    	// parameter.
    	prizeGridView.isConnection = this.isConnection;
    	if(isConnection){
    		connectionBtn.setVisibility(View.GONE);
    		dotView.setBackgroundResource(R.drawable.dot_green_8);
    		// Shows green with the install place when linked. When not linked it shows red and the
    		// connect button.
    		statusTv.setText("已连接"+mTerminalBean.installplace+"兑奖柜");
    		statusTv.setTextColor(Color.parseColor("#23D223"));
    	}else{
    		connectionBtn.setVisibility(View.VISIBLE);
    		dotView.setBackgroundResource(R.drawable.dot_red_8);
    		statusTv.setTextColor(Color.parseColor("#F11B1B"));
    		statusTv.setText("未连接"+mTerminalBean.installplace+"兑奖柜");
    	}
    }
}
