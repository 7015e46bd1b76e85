/*
 * Scans for BLE bands from onCreate and lists each named device once. Picking one stops the scan
 * and leads through a student dialog and then a confirm dialog. On confirm, bind builds a query of
 * encrypted, URL-encoded fields and opens it in CommonWebViewActivity. It also records the band on
 * BandFragment's static fields, posts a ConnetEvent carrying the device, and closes the screen.
 * The scan is cancelled in onDestroy as well.
 */
package com.evtator.smartband;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.smartband.BleDataBuild.BandBleManager;
import com.evtator.smartband.Dialog.ConfirmDialog;
import com.evtator.smartband.Dialog.StudentChooseDialog;
import com.evtator.smartband.Event.ConnetEvent;
import com.evtator.smartband.Fragments.BandFragment;
import com.evtator.smartband.beens.BandStudentBean;
import com.evtator.smartband.constant.GlobalData;
import com.evtator.smartband.interfaces.AddBleListAdapterCallBack;
import com.evtator.smartband.interfaces.ConfirmCallback;
import com.evtator.smartband.interfaces.StudentSubmitCallBack;
import com.evtator.smartband.webViewWrapper.AESUtils;
import com.evtator.smartband.webViewWrapper.CommonWebViewActivity;
import com.evtator.smartband.webViewWrapper.NewBaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds a band: lists the bands found nearby, then the chosen band is given to a student on the
 * band's bind page, and the band screen connects to it.
 */
public class AddBleDevicesActivity extends NewBaseActivity {
    private boolean isDarkTheme = true;
    private TextView scan_tip;
    private List<BleDevice> devices = new ArrayList<>();
    private BleListAdapter adapter;
    private StudentChooseDialog studentChooseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ble_devices);
        // Defaults to dark when the extra is absent; the flag colours the root, the title bar, the
        // tip and each row.
        isDarkTheme = getIntent().getBooleanExtra("AddBleDevicesActivity.THEME_STYLE", true);
        findViewById(R.id.root).setBackgroundColor(Color.parseColor(isDarkTheme ? "#000000" : "#FFFFFF"));
        findViewById(R.id.title_bar).setBackgroundColor(Color.parseColor(isDarkTheme ? "#262626" : "#18B1ED"));
        findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scan_tip = (TextView) findViewById(R.id.scan_tip);
        scan_tip.setTextColor(Color.parseColor(isDarkTheme ? "#FFFFFF" : "#333333"));
        ListView listView = (ListView) findViewById(R.id.ble_list);
        // The adapter also serves as the item click listener, passing the tapped device to
        // chooseStudent.
        adapter = new BleListAdapter(new AddBleListAdapterCallBack() {
            @Override
            public void connectDeivice(BleDevice bleDevice) {
                chooseStudent(bleDevice);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        BandBleManager.getInstence().initBle(this, null);
        BandBleManager.getInstence().scanBleDevice(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Devices without a name are skipped, and a MAC already listed is ignored even if
                // its letter case differs, so each band shows once.
                if (TextUtils.isEmpty(bleDevice.getName())) {
                    return;
                }
                for (BleDevice device : devices) {
                    if (device.getMac().equalsIgnoreCase(bleDevice.getMac())) {
                        return;
                    }
                }
                devices.add(bleDevice);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Once the scan ends, the tip says either that no band was found or that one
                // should be chosen.
                scan_tip.setText(devices.isEmpty() ? "没有搜索到手环" : "请选择要添加的手环");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BandBleManager.getInstence().cancleBleScan();
    }

    private void chooseStudent(BleDevice bleDevice) {
        // The scan stops as soon as a band is picked and is not restarted here, even when no
        // student is available.
        BandBleManager.getInstence().cancleBleScan();
        if (GlobalData.studentBeanArrayList == null || GlobalData.studentBeanArrayList.isEmpty()) {
            showToast("没有可以绑定手环的学生");
            return;
        }
        studentChooseDialog = new StudentChooseDialog(this, new StudentSubmitCallBack() {
            @Override
            public void submit(final String studentId, final BleDevice device) {
                // An empty choice only shows a toast, and the student dialog stays open for
                // another try.
                if (TextUtils.isEmpty(studentId)) {
                    showToast("请选择学生");
                    return;
                }
                new ConfirmDialog(AddBleDevicesActivity.this, new ConfirmCallback() {
                    @Override
                    public void confirm(boolean status) {
                        // Only a positive confirm closes the student dialog and binds; a refusal
                        // leaves it open.
                        if (status) {
                            studentChooseDialog.dismiss();
                            bind(studentId, device);
                        }
                    }
                }).show(getSupportFragmentManager(), "confirm");
            }
        }, GlobalData.studentBeanArrayList, isDarkTheme, bleDevice, bleDevice.getName());
        studentChooseDialog.show(getSupportFragmentManager(), "student");
    }

    /**
     * Opens the band's bind page for the student and the band, and has the band screen connect to
     * the band.
     */
    private void bind(String studentId, BleDevice device) {
        BandStudentBean student = null;
        // The loop does not stop at the first match, so with duplicate ids the last student wins.
        // With no match, bind returns silently after the student dialog is already gone.
        for (BandStudentBean bean : GlobalData.studentBeanArrayList) {
            if (TextUtils.equals(bean.getSid(), studentId)) {
                student = bean;
            }
        }
        if (student == null) {
            return;
        }
        try {
            String bindUrl = "https://m.bandhost.example/app/h5/smartbracelet/UserInfo?";
            String cacheurl = "https://m.bandhost.example/app/h5/smartbracelet/version.json";
            // The test pages are used when UrlUtils.server_address starts with "testad"; otherwise
            // the regular ones are used.
            if (UrlUtils.server_address.startsWith("testad")) {
                bindUrl = "https://testad.bandhost.example/test111/smartbracelet/UserInfo?";
                cacheurl = "http://testad.bandhost.example/test111/smartbracelet/version.json";
            }
            StringBuilder url = new StringBuilder(bindUrl);
            // Each present field ends with "&" and "isParent=1" comes last, so with only n and mac
            // set the query reads n=…&mac=…&isParent=1 with no dangling "&".
            appendParam(url, "n", GlobalData.username);
            appendParam(url, "p", GlobalData.password);
            // The MAC is lower-cased before encryption.
            appendParam(url, "mac", device.getMac().toLowerCase());
            appendParam(url, "sid", student.getSid());
            // Concatenating with "" turns the number into text, so sex is never skipped.
            appendParam(url, "sex", student.getSex() + "");
            appendParam(url, "b", student.getBirthday());
            url.append("isParent=1");

            // Set before the page opens: the bind id is reset to 0 and the MAC to connect is
            // recorded.
            BandFragment.currentEnterBindId = 0;
            BandFragment.currentWantConnectMac = device.getMac();
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("CommonWebViewActivity.URL", url.toString());
            intent.putExtra("CommonWebViewActivity.TYPE", "smartbracelet");
            intent.putExtra("CommonWebViewActivity.UseCache", true);
            intent.putExtra("CommonWebViewActivity.VERSION_BASE_URL", cacheurl);
            intent.putExtra("CommonWebViewActivity.DARK_THEME", isDarkTheme);
            startActivity(intent);

            ConnetEvent connetEvent = new ConnetEvent();
            connetEvent.setDevice(device);
            // The event carries the chosen device on the default EventBus, and the screen closes
            // right after.
            EventBus.getDefault().post(connetEvent);
            finish();
        } catch (Exception e) {
            showToast("打开绑定页面失败");
        }
    }

    private static void appendParam(StringBuilder url, String name, String value) throws Exception {
        if (!TextUtils.isEmpty(value)) {
            // The encrypted text is percent-encoded in UTF-8 so any character it contains stays
            // valid in the query.
            url.append(name).append("=").append(URLEncoder.encode(AESUtils.encrypt(value), "UTF-8")).append("&");
        }
    }

    /**
     * Reads the activity's devices list directly, so notifyDataSetChanged after each add is enough
     * to show new rows.
     */
    private class BleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private AddBleListAdapterCallBack callBack;

        BleListAdapter(AddBleListAdapterCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and the name colour is reapplied every time so the theme
            // holds on them.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.ble_device_item, parent, false);
            }
            BleDevice device = devices.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(device.getName());
            name.setTextColor(Color.parseColor(isDarkTheme ? "#FFFFFF" : "#333333"));
            ((TextView) convertView.findViewById(R.id.mac)).setText(device.getMac());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            callBack.connectDeivice(devices.get(position));
        }
    }
}
