/*
 * Shows the user's bound bands as a list with battery levels, opens a band's settings web page on
 * click, and opens the screen for adding new bands. After the view is inflated, onActivityCreated
 * finds the views, requests the bound list from the server for the logged-in user, wires the
 * clicks and applies the theme. The rows in listDatas are filled by the server reply or by a
 * BindDeviceListEvent. A BindDeviceListDataChangeEvent patches them with battery levels from
 * GlobalData.band_elec. refreshCenterListUi rebuilds all rows on every change, including theme
 * changes, since each row takes its colors when built.
 */
package com.evtator.smartband.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.smartband.AddBleDevicesActivity;
import com.evtator.smartband.BleDataBuild.BandBleManager;
import com.evtator.smartband.Event.BindDeviceListDataChangeEvent;
import com.evtator.smartband.Event.BindDeviceListEvent;
import com.evtator.smartband.R;
import com.evtator.smartband.beens.BandDeviceData;
import com.evtator.smartband.constant.GlobalData;
import com.evtator.smartband.interfaces.ActivityInterface;
import com.evtator.smartband.webViewWrapper.AESUtils;
import com.evtator.smartband.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartband.widgets.ElectricItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BandFragment extends BaseEventFragment {
    //webview调起绑定此时是bindid
    public static int currentEnterBindId = 0;
    public static String currentEnterBindName = "";//现在进入用户名的name
    public static String currentWantConnectMac = "";//现在链接的手环mac
    private View activityview;
    private ActivityInterface activityInterface;
    private ImageView title_back_img;
    private TextView title_bar_title;
    private LinearLayout root;
    private RelativeLayout title_bar;
    //页面控件是否被findview过
    private boolean isViewFilesHasDefind = false;
    //主题
    private boolean isDarkTheme = true;

    private LinearLayout elec_list;
    private LinearLayout add_container;
    private ImageView elec_img;
    private TextView elec_desc;
    /**
     * Null until loaded; a non-null list, even an empty one, stops initList from requesting again.
     */
    private List<BandDeviceData> listDatas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activityview = inflater.inflate(R.layout.band_fragment, container, false);
        return activityview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: views must be found before registClick and changeTheme use them. On
        // first creation changeTheme redraws a still-null list, so the server reply does the first
        // fill.
        initCommon();
        initList();
        registClick();
        changeTheme(isDarkTheme);
    }

    /**
     * 初始化基本控件
     */
    private void initCommon() {
        title_bar = (RelativeLayout) activityview.findViewById(R.id.title_bar);
        title_back_img = (ImageView) activityview.findViewById(R.id.title_back_img);
        title_bar_title = (TextView) activityview.findViewById(R.id.title_bar_title);
        root = (LinearLayout) activityview.findViewById(R.id.root);
        elec_list = (LinearLayout) activityview.findViewById(R.id.elec_list);
        add_container = (LinearLayout) activityview.findViewById(R.id.add_container);
        elec_img = (ImageView) activityview.findViewById(R.id.elec_img);
        elec_desc = (TextView) activityview.findViewById(R.id.elec_desc);
        isViewFilesHasDefind = true;
    }

    /**
     * 获取绑定设备列表
     */
    private void initList() {
        // A request is made only when nothing is loaded yet, so recreating the view after a load
        // reuses the stored list.
        if (listDatas == null) {
            requestBindListData();
        }
    }

    /**
     * 请求数据
     */
    private void requestBindListData() {
        // setActivityInterface must be called before onActivityCreated; otherwise this returns and
        // the list waits for a BindDeviceListEvent instead.
        if (activityInterface == null) {
            return;
        }
        String url = activityInterface.getBaseHost() + "/easyad/client/bracelet/bindlist.htm";
        final int userId;
        // No request is made without a logged-in user with a positive id; the loading indicator is
        // shown only after this check, so each indicator shown is matched by hideLoading in one of
        // the listeners.
        if (InfoReleaseApplication.authenobjData != null && InfoReleaseApplication.authenobjData.userId > 0) {
            userId = InfoReleaseApplication.authenobjData.userId;
        } else {
            return;
        }
        activityInterface.showLoding();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", Integer.toString(userId)));
        Log.d("devlog", "url = " + url);
        Log.d("devlog", "userid = " + userId);
        Net.instance().getJson(getContext(), url, params, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                activityInterface.hideLoading();
                Log.d("devlog", "json = " + json.toString());
                // The records sit in the reply's data array, which fastjson parses into
                // BandDeviceData; a reply without that array hides the list but leaves listDatas
                // as it was.
                JSONArray resultArray = json.optJSONArray("data");
                if (resultArray != null) {
                    listDatas = JSON.parseArray(resultArray.toString(), BandDeviceData.class);
                    refreshCenterListUi(listDatas);
                } else {
                    refreshCenterListUi(null);
                }
            }

            @Override
            public void onError(String msg) {
                // On failure the list is hidden and listDatas keeps its previous value, so a later
                // initList can try again if nothing was ever loaded.
                activityInterface.hideLoading();
                refreshCenterListUi(null);
            }
        }, false);
    }

    private void refreshCenterListUi(List<BandDeviceData> list) {
        // The reply can arrive after the fragment is detached; with no context no rows can be
        // built, so the method does nothing.
        if (getContext() == null) {
            return;
        }
        if (list != null && list.size() > 0) {
            elec_list.setVisibility(View.VISIBLE);
            // Rows are rebuilt from scratch on every call, so repeated refreshes never duplicate
            // entries.
            elec_list.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                final BandDeviceData item = list.get(i);
                ElectricItem electricItem = new ElectricItem(getContext());
                // A battery of zero or less shows no level; for example, a stored 75 shows the
                // remaining-charge text ending in 75%.
                if (item.getLocalbattery() <= 0) {
                    electricItem.setDatas(isDarkTheme, list.get(i).getName() + "的手环", "");
                } else {
                    electricItem.setDatas(isDarkTheme, list.get(i).getName() + "的手环", "剩余电量" + item.getLocalbattery() + "%");
                }
                electricItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The settings page is built from the stored login, so the click does
                        // nothing while GlobalData holds no username or no password.
                        if (item != null && !TextUtils.isEmpty(GlobalData.username) &&
                                !TextUtils.isEmpty(GlobalData.password)) {
                            try {
                                String jumpUrl = "https://m.bandhost.example/app/h5/smartbracelet/Setting?";
                                String cacheurl = "https://m.bandhost.example/app/h5/smartbracelet/version.json";
                                // A server address beginning with testad switches both the page
                                // and its version file to the test host.
                                if (UrlUtils.server_address.startsWith("testad")) {
                                    jumpUrl = "https://testad.bandhost.example/test111/smartbracelet/Setting?";
                                    cacheurl = "http://testad.bandhost.example/test111/smartbracelet/version.json";
                                }
                                Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                                String username = GlobalData.username;
                                String password = GlobalData.password;
                                // The static fields are set before the intent starts, so they
                                // already name this row when the page opens.
                                currentEnterBindId = item.getBindId();
                                currentEnterBindName = item.getName();
                                String encryname = AESUtils.encrypt(username);
                                String encrypassword = AESUtils.encrypt(password);
                                String encryuserId = AESUtils.encrypt(currentEnterBindId + "");
                                // The dark theme is sent as 0 and the light theme as 1.
                                String encrytheme = AESUtils.encrypt(isDarkTheme ? "0" : "1");
                                // Each encrypted value is URL-encoded so it travels as a single
                                // parameter in the query string.
                                encryname = URLEncoder.encode(encryname, "UTF-8");
                                encrypassword = URLEncoder.encode(encrypassword, "UTF-8");
                                encryuserId = URLEncoder.encode(encryuserId, "UTF-8");
                                encrytheme = URLEncoder.encode(encrytheme, "UTF-8");
                                Log.d("devlog", "访问地址:" + jumpUrl);
                                Log.d("devlog", "缓存地址:" + cacheurl);
                                // The query carries n, p, bindId and theme; the other extras pass
                                // the page type, a cache flag, the version file address and the
                                // theme flag.
                                intent.putExtra("CommonWebViewActivity.URL", jumpUrl + "n=" + encryname + "&p=" + encrypassword + "&bindId=" + encryuserId + "&theme=" + encrytheme);
                                intent.putExtra("CommonWebViewActivity.TYPE", "smartbracelet");
                                intent.putExtra("CommonWebViewActivity.UseCache", true);
                                intent.putExtra("CommonWebViewActivity.VERSION_BASE_URL", cacheurl);
                                intent.putExtra("CommonWebViewActivity.DARK_THEME", isDarkTheme);
                                startActivity(intent);
                            } catch (Exception e) {
                                // Any failure in encryption, encoding or starting the activity is
                                // only logged, and no page opens.
                                Log.d("devlog_e", e.getMessage());
                            }
                        }
                    }
                });
                elec_list.addView(electricItem);
            }
        } else {
            // An empty or missing list hides the row container entirely.
            elec_list.setVisibility(View.GONE);
        }
    }

    private void registClick() {
        title_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityInterface != null) {
                    activityInterface.finishActivity();
                }
            }
        });
        add_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning and connections are stopped before the add screen opens, and the
                // current theme is passed so that screen matches.
                BandBleManager.getInstence().denit();//关闭扫描以及链接
                Intent intent1 = new Intent(getActivity(), AddBleDevicesActivity.class);
                intent1.putExtra("AddBleDevicesActivity.THEME_STYLE", isDarkTheme);
                startActivity(intent1);
            }
        });
    }

    public void setActivityInterface(ActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    /**
     * Before the views are found this only stores the flag, which onActivityCreated then applies;
     * after that it repaints at once.
     */
    public void setTheme(boolean isDarkTheme) {
        this.isDarkTheme = isDarkTheme;
        if (isViewFilesHasDefind) {
            changeTheme(this.isDarkTheme);
        }
    }

    /**
     * Both branches end by redrawing the list, because each row gets its theme colors only when it
     * is built.
     */
    public void changeTheme(boolean isDarkTheme) {
        if (isDarkTheme) {
            title_bar.setBackgroundColor(Color.parseColor("#262626"));
            root.setBackgroundColor(Color.parseColor("#000000"));
            elec_img.setImageDrawable(getResources().getDrawable(R.drawable.add_white));
            elec_desc.setTextColor(Color.parseColor("#FFFFFF"));
            refreshCenterListUi(listDatas);
        } else {
            title_bar.setBackgroundColor(Color.parseColor("#18B1ED"));
            root.setBackgroundColor(Color.parseColor("#ffffff"));
            elec_img.setImageDrawable(getResources().getDrawable(R.drawable.add_gray));
            elec_desc.setTextColor(Color.parseColor("#999999"));
            refreshCenterListUi(listDatas);
        }
    }

    //服务器返回初始列表数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindDeviceListEvent event) {
        if (event != null) {
            // The event's list is stored even when it is null or empty; any non-null list also
            // stops initList from requesting again, and an empty one hides the rows.
            if (event.getList() != null && event.getList().size() > 0) {
                listDatas = event.getList();
                refreshCenterListUi(listDatas);
            } else {
                listDatas = event.getList();
                refreshCenterListUi(null);
            }
        }
    }

    //按mac更新本地电量后刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindDeviceListDataChangeEvent event) {
        if (listDatas != null && listDatas.size() > 0) {
            for (int i = 0; i < listDatas.size(); i++) {
                String mac = listDatas.get(i).getMac();
                // Battery levels are looked up by the exact MAC first, then by its lower-case
                // form, so either casing in band_elec matches; a MAC with no entry keeps its old
                // level.
                if (GlobalData.band_elec.containsKey(mac)) {
                    listDatas.get(i).setLocalbattery(GlobalData.band_elec.get(mac));
                } else if (GlobalData.band_elec.containsKey(mac.toLowerCase())) {
                    listDatas.get(i).setLocalbattery(GlobalData.band_elec.get(mac.toLowerCase()));
                }
            }
            // The list is redrawn only when one is held; with none loaded the event is ignored.
            refreshCenterListUi(listDatas);
        }
    }
}
