/*
 * Fetches the terminal list for the mode given by the "type" extra and keeps the entries whose
 * terminal id matches the mode's prefixes. It shows them through PrizeTerminalAdapter. Tapping a
 * row, or getting exactly one match, opens PrizeDeviceManageActivity (request 9) in "term" mode or
 * PrizeManageActivity (request 8) in "prize" mode. A RESULT_OK from either screen reloads the
 * list.
 */
package com.evtator.smartcampus.prizeMana;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PermissionUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.prizeMana.bean.PrizeTerminalBean;
import com.evtator.smartcampus.prizeMana.prizeMana.PrizeManageActivity;
import com.evtator.smartcampus.prizeMana.termMana.PrizeDeviceManageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrizeTerminalListActivity extends CustomTitleActivity{

	private ListView terminalLv;
	private static String TERM = "term";
	private static String PRIZE = "prize";
	/**
	 * This default is replaced in onCreate by the caller's "type" extra.
	 */
	private String mType = TERM;
	private static String TAG = "PrizeTerminalListActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_terminal_list_layout);
		mType = getIntent().getStringExtra("type");
		new PermissionUtils(this).checkToOpenLocationService("检测到您的位置信息权限未开启，会影响此模块某些功能的使用，请开启位置信息权限。");
		BluetoothAdapter.getDefaultAdapter();
		initView();
		initData();
	}
	private void initView() {
		initTitleBar("设备列表");
		terminalLv = (ListView)findViewById(R.id.terminal_lv);
		terminalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type values other than "term" and "prize" make a tap do nothing.
				if(mType != null){
					if(mType.equals(TERM)){
						Intent intent = new Intent(PrizeTerminalListActivity.this, PrizeDeviceManageActivity.class);
						intent.putExtra("terminal",terminalBeans.get(position));
						startActivityForResult(intent,9);
					}else if(mType.equals(PRIZE)){
						Intent intent = new Intent(PrizeTerminalListActivity.this, PrizeManageActivity.class);
						intent.putExtra("terminal",terminalBeans.get(position));
						startActivityForResult(intent,8);
					}
				}
			}
		});
	}

	/**
	 * The adapter holds this same list instance, and getTerminalList clears it before each reload.
	 */
	List<PrizeTerminalBean> terminalBeans = new ArrayList<>();
	private void initData(){
		getTerminalList();
	}
	private void getTerminalList(){
		// Detaches the adapter and clears old entries before the request, so a reload never mixes
		// old and new rows.
		terminalLv.setAdapter(null);
		terminalBeans.clear();
		showProgressDialog();
		// The first argument is "1" in "term" mode and "2" otherwise; the second is null in
		// "prize" mode and "S2116" otherwise.
		String terminalListUrl = SmartCampusUrlUtils.getTerminalListUrl(mType.equals(TERM)?"1":"2",mType.equals(PRIZE)?null:"S2116");
		Net.instance().getJson(terminalListUrl, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject jobj) {
				try {
					JSONArray dataArr = jobj.optJSONArray("datas");
					if(dataArr != null){
						for (int i=0;i<dataArr.length();i++){
							JSONObject data = (JSONObject)dataArr.get(i);
							PrizeTerminalBean terminalBean = new PrizeTerminalBean(data);
							// The prefix match is case-sensitive, so both cases are listed. S2116
							// and S2516 ids are kept in either mode with is1913 false.
							if(terminalBean.terminalid.startsWith("S2116")||terminalBean.terminalid.startsWith("s2116")||terminalBean.terminalid.startsWith("s2516")|| terminalBean.terminalid.startsWith("S2516")){
								terminalBean.is1913 = false;
								terminalBeans.add(terminalBean);
							}
							// In "prize" mode, S1913 ids are also kept with is1913 true. For ids
							// "S2116A", "s1913B" and "X1", prize mode keeps the first two and term
							// mode keeps only the first.
							if(mType.equals(PRIZE)){
								if (terminalBean.terminalid.startsWith("S1913")||terminalBean.terminalid.startsWith("s1913")){
									terminalBean.is1913 = true;
									terminalBeans.add(terminalBean);
								}
							}
						}
					}
					PrizeTerminalAdapter terminalAdapter = new PrizeTerminalAdapter(PrizeTerminalListActivity.this,terminalBeans);
					terminalLv.setAdapter(terminalAdapter);

					// A single match skips the list and opens its screen with the same request
					// codes as a tap. No match shows a toast in "term" mode only.
					if(terminalBeans.size()==1){
						if(mType.equals(TERM)){
							Intent intent = new Intent(PrizeTerminalListActivity.this, PrizeDeviceManageActivity.class);
                            intent.putExtra("terminal",terminalBeans.get(0));
                            startActivityForResult(intent,9);
						}else if(mType.equals(PRIZE)){
							Intent intent = new Intent(PrizeTerminalListActivity.this, PrizeManageActivity.class);
                            intent.putExtra("terminal",terminalBeans.get(0));
                            startActivityForResult(intent,8);
						}
					}else if(terminalBeans.size()==0 && mType.equals(TERM)){
						ToastUtils.showLongToast("您没有可管理的S2113兑奖柜！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				hideProgressDialog();
			}

			@Override
			public void onError(String error) {
				// On a network error the list stays empty, with no message shown.
				hideProgressDialog();
			}
		});
	}

	/**
	 * Sends the same "prize_mana_start" payload as PrizeRedeemManageActivity.prizeManaStart.
	 */
	public void prizeManaStart(String type){
		Log.e(TAG, "prize_mana_start");
		BluetoothChatService chatService = BluetoothChatService.getInstance();
		Bundle bundle = new Bundle();
		bundle.putString("action","prize_mana_start");
		String data = "no=0&type="+type+"&admin_name="+ InfoReleaseApplication.authenobjData.realName+"&sid="+ InfoReleaseApplication.authenobjData.sid;
		bundle.putString("data",data);
		Log.e(TAG, "type="+ type);
		chatService.terminal_id_req(bundle);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK, from request 8 or 9, fetches the whole list again.
		if(resultCode == Activity.RESULT_OK){
			getTerminalList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
