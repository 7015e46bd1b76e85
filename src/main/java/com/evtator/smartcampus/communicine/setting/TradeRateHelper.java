/*
 * Shared cache of package lists, keyed by school id, built from the trade rate query. A lookup
 * returns the cached list for the sid when one is present. Otherwise it shows a progress dialog if
 * an activity is given, fetches the "datas" array, turns each object element into a TradeRateBean,
 * caches the list under sid and passes it to the callback. cleanDatas drops all cached lists.
 */
package com.evtator.smartcampus.communicine.setting;

import com.evtator.common.BaseActivity;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeRateHelper {
	public static TradeRateHelper instance = new TradeRateHelper();
	
	//key为学校id， 可以保存不同学校的套餐
	private HashMap mDatas = new HashMap<String, ArrayList<TradeRateBean>>();
	
	public void cleanDatas() {
		mDatas.clear();
	}
	
	public void getTraderateDatas(BaseActivity activity, String sid, TradeRateBean.Callback callback) {
		if (sid == null) {
			callback.callback(null);
			return;
		}
		
		// Any non-null stored list counts as a hit, including an empty one.
		if (null != mDatas.get(sid)) {
			callback.callback((ArrayList<TradeRateBean>)mDatas.get(sid));
			return;
		}
		
		String url = SmartCampusUrlUtils.getTraderateQueryUrl(sid);
		
		if (activity != null) {
		    activity.showProgressDialog();
		}
		
		Net.instance().getJson(activity, url, null, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (activity != null) {
					activity.hideProgressDialog();
				}

				JSONArray tradeRateArray = jsonObject.optJSONArray("datas");
				ArrayList<TradeRateBean> datas = new ArrayList<>();
				
				for (int i = 0; i < tradeRateArray.length(); i++) {
					JSONObject one = tradeRateArray.optJSONObject(i);
					if (one != null) {
						TradeRateBean train = new TradeRateBean(one);
						datas.add(train);
					}
				}
				
				// A list is stored even when empty, so a school with no packages is not queried
				// again until cleanDatas runs.
				mDatas.put(sid, datas);
				
				if (null != callback) {
					callback.callback(datas);
				}
			}			

			@Override
			public void onError(String arg0) {
				// On error nothing is cached and the callback is not invoked.
				if (activity != null) {
					activity.hideProgressDialog();
				}
			}			
		}, true);
	}
}
