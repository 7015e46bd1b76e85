package com.evtator.gatecontrollerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.main.DeviceData;
import com.evtator.gatecontrollerlib.main.GateUpgradeActivity;
import com.evtator.gatecontrollerlib.personcert.PersonCertActivity;
import com.evtator.gatecontrollerlib.whitelist.OfflineReleaseTool;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The gate controller's screens, with the gate on Robolectric's Bluetooth and Wi-Fi shadows. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    @Rule
    public SchoolServer server = new SchoolServer();
    final Application app = RuntimeEnvironment.getApplication();
    FakeGate gate;

    @Before
    public void gateWithItsHotspotOnThisMachine() {
        gate = new FakeGate();
        gate.answer("terminal_info_req", "terminal_info_ack", "ap_name=GATE01&ap_key=12345678&ap_ip=localhost");
        gate.answer("release_offline_whitelist_req", "offline_hostap_port_info_ack", "port=" + SchoolServer.port());
        OfflineReleaseTool.HOTSPOT_PORT = SchoolServer.port();
        server.put("/offline", "");
    }

    /** The tools are the app's singletons: the next test starts unconnected. */
    @After
    public void leaveTheGate() {
        if (OfflineReleaseTool.instance.getBleTool() != null) {
            OfflineReleaseTool.instance.getBleTool().disConnection();
        }
    }

    static DeviceData device() {
        DeviceData device = new DeviceData();
        device.terminalId = "T1";
        device.mDeviceName = "东门";
        device.mDeviceMac = FakeGate.MAC;
        return device;
    }

    /** The phone joins the hotspot that the app asked for. */
    void joinHotspot(String ssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        SchoolServer.idleUntil(() -> {
            for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return true;
                }
            }
            return false;
        });
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
    }

    SchoolServer.Request awaitOffline(String action) {
        SchoolServer.idleUntil(() -> server.requests("/offline").stream().anyMatch(r -> action.equals(r.param("action"))));
        return server.requests("/offline").stream().filter(r -> action.equals(r.param("action"))).findFirst().get();
    }

    @Test
    public void newerPlatformSoftwareIsDownloadedAndSentToTheGateOverItsHotspot() {
        String zipUrl = "https://localhost:" + SchoolServer.port() + "/eMedia/upgrade/gate_v2.zip";
        server.put("/app/update.htm", "<result><apps><app><name>gate</name><path>" + zipUrl + "</path></app></apps></result>");
        server.put("/upgrade/gate_v2.zip", "new gate software");
        gate.answer("offline_device_lastupdate_filename_req", "offline_device_lastupdate_filename_ack", "gate_v1.zip");
        GateUpgradeActivity screen = Robolectric.buildActivity(GateUpgradeActivity.class,
                new Intent().putExtra("devicedata", device())).setup().get();

        assertEquals("T1", server.await("/app/update.htm").param("terminalId"));
        View upgrade = screen.findViewById(R.id.upgradeBtn);
        SchoolServer.idleUntil(() -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals("检测到可升级版本", ((TextView) screen.findViewById(R.id.updateTipTv)).getText().toString());

        upgrade.performClick();
        server.await("/upgrade/gate_v2.zip");
        joinHotspot("GATE01");
        SchoolServer.Request sent = awaitOffline("updateapp");
        assertEquals("gate_v2.zip", sent.param("fname"));
        assertTrue(sent.body, sent.body.contains("new gate software"));
        awaitOffline("heart");
    }

    @Test
    public void sameSoftwareOnTheGateOffersNoUpgrade() {
        server.put("/app/update.htm", "<result><apps><app><path>https://localhost/eMedia/upgrade/gate_v1.zip</path></app></apps></result>");
        gate.answer("offline_device_lastupdate_filename_req", "offline_device_lastupdate_filename_ack", "GATE_V1.ZIP");
        GateUpgradeActivity screen = Robolectric.buildActivity(GateUpgradeActivity.class,
                new Intent().putExtra("devicedata", device())).setup().get();
        SchoolServer.idleUntil(() -> server.requests("/app/update.htm").size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.upgradeBtn).getVisibility());
        assertEquals("当前已经是最新版本", ((TextView) screen.findViewById(R.id.updateTipTv)).getText().toString());
    }

    @Test
    public void certificationRecordsNewestFirstSearchedByNameAndFilteredByDirection() throws Exception {
        File records = new File(app.getExternalFilesDir(null), "temp_record.xml");
        Files.write(records.toPath(), ("<RECORDS><RECORD>name=张三&amp;date=20240305143000&amp;iro=1</RECORD>"
                + "<RECORD>name=李四&amp;date=20240306080000&amp;iro=2</RECORD>"
                + "<RECORD>name=张五&amp;date=bad&amp;iro=1</RECORD></RECORDS>").getBytes(StandardCharsets.UTF_8));
        PersonCertActivity screen = Robolectric.buildActivity(PersonCertActivity.class, new Intent()
                .putExtra(PersonCertActivity.INTENT_PATH_BUNDLE_NAME, records.getAbsolutePath())
                .putExtra(PersonCertActivity.INTENT_PLACE_BUNDLE_NAME, "东门")).setup().get();
        StickyListHeadersListView list = screen.findViewById(R.id.student_list_view);
        ListAdapter rows = list.getAdapter();
        assertEquals("东门人员认证记录", ((TextView) screen.findViewById(R.id.totalTv)).getText().toString());
        assertEquals(2, rows.getCount());
        assertEquals("外出", text(rows, 0, R.id.st_state));
        assertEquals("03-06 08:00", text(rows, 0, R.id.st_time));

        EditText search = screen.findViewById(R.id.search_text);
        search.setText("张");
        search.onEditorAction(0);
        assertEquals(1, rows.getCount());
        assertEquals("张三", text(rows, 0, R.id.st_name));

        search.setText("");
        screen.findViewById(R.id.screen_tv).performClick();
        PopupWindow filter = shadowOf(app).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.out_type_btn).performClick();
        filter.getContentView().findViewById(R.id.confirmBtn).performClick();
        assertEquals(1, rows.getCount());
        assertEquals("李四", text(rows, 0, R.id.st_name));
    }

    static String text(ListAdapter rows, int position, int id) {
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }
}
