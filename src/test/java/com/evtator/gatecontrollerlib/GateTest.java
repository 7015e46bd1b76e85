/*
 * Exercises the gate controller's screens against FakeGate and the local SchoolServer. The setup
 * puts the gate's answers for its hotspot details and points the app's hotspot port at
 * SchoolServer. As a result, requests the app means for the gate land on the server's /offline
 * path. Each test drives a screen the way a user would: gateReports feeds BLE scan results, menu
 * opens a row's popup, started checks the next activity and type fills an input dialog. Some tests
 * skip the screens and call the data classes and WhiteListVH singleton directly.
 */
package com.evtator.gatecontrollerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.ctrl.BlueToothUtils;
import com.evtator.gatecontrollerlib.data.CardHolderRecord;
import com.evtator.gatecontrollerlib.data.ParseUtils;
import com.evtator.gatecontrollerlib.data.VerdoData;
import com.evtator.gatecontrollerlib.main.DeviceData;
import com.evtator.gatecontrollerlib.main.GateUpgradeActivity;
import com.evtator.gatecontrollerlib.main.MainActivity;
import com.evtator.gatecontrollerlib.main.WhiteListMainActivity;
import com.evtator.gatecontrollerlib.personcert.PersonCertActivity;
import com.evtator.gatecontrollerlib.whitelist.OfflineReleaseTool;
import com.evtator.gatecontrollerlib.whitelist.StaffEditActivity;
import com.evtator.gatecontrollerlib.whitelist.WhiteListActivity;
import com.evtator.gatecontrollerlib.whitelist.WhiteListVH;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The gate controller's screens, with the gate on Robolectric's Bluetooth and Wi-Fi shadows. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    @Rule
    public SchoolServer server = new SchoolServer();
    /**
     * Robolectric's application for the running test, used for file paths and shadows.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated before each test, so every test gets fresh answers and request lists.
     */
    FakeGate gate;

    @Before
    public void gateWithItsHotspotOnThisMachine() {
        gate = new FakeGate();
        // Hotspot details the app reads from the gate; ap_ip=localhost sends its hotspot traffic
        // to this machine.
        gate.answer("terminal_info_req", "terminal_info_ack", "ap_name=GATE01&ap_key=12345678&ap_ip=localhost");
        // Makes the gate report SchoolServer's port as its offline service port, the same value
        // set on OfflineReleaseTool just below.
        gate.answer("release_offline_whitelist_req", "offline_hostap_port_info_ack", "port=" + SchoolServer.port());
        OfflineReleaseTool.HOTSPOT_PORT = SchoolServer.port();
        // An empty default reply, so an /offline request made without a test-specific body still
        // gets an answer.
        server.put("/offline", "");
    }

    /** The tools are the app's singletons: the next test starts unconnected. */
    @After
    public void leaveTheGate() {
        // No Bluetooth tool exists if the test never connected, so there is nothing to disconnect.
        if (OfflineReleaseTool.instance.getBleTool() != null) {
            OfflineReleaseTool.instance.getBleTool().disConnection();
        }
    }

    static DeviceData device() {
        // The same gate as the first entry of GATES, with FakeGate's address, so that screens
        // opened with this device connect to the fake.
        DeviceData device = new DeviceData();
        device.terminalId = "T1";
        device.mDeviceName = "东门";
        device.mDeviceMac = FakeGate.MAC;
        return device;
    }

    /**
     * Two gates. Only the first has FakeGate's MAC, so only row 0 can connect.
     */
    static final String GATES = "{\"code\":0,\"datas\":[{\"installplace\":\"东门\",\"terminalId\":\"T1\",\"param9002\":\"100\","
            + "\"mac\":\"AA:BB:CC:DD:EE:FF\"},{\"installplace\":\"南门\",\"terminalId\":\"T2\",\"param9002\":\"101\",\"mac\":\"11:22:33:44:55:66\"}]}";

    /**
     * Without a measure and layout pass, the RecyclerView creates no child views and
     * findViewByPosition returns null. The fixed 480 by 1600 size lays out enough rows for the
     * positions used here.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    MainActivity openGateList() {
        server.put("/user/gate/list.htm", GATES);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // The list is ready once the adapter shows both gates from GATES.
        SchoolServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return screen;
    }

    /**
     * Incremented on every report, so each broadcast carries a head the app has not yet seen.
     */
    static int broadcasts;

    /**
     * The first gate's broadcast: its first passage in this mode. The app reports a broadcast once
     * by its head, which holds a counter here. A mode that an earlier test set on the gate holds
     * for 6 s, so the other tests report that mode.
     */
    static void gateReports(int mode) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Waits until the app has started scanning, since a result delivered before that would
        // reach no callback.
        SchoolServer.idleUntil(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        // The sixth byte carries the counter and the eighth the mode; the other bytes stay fixed
        // for every report.
        byte[] record = {0x0c, (byte) 0xff, 0x01, (byte) 0xa9, 0x53, (byte) ++broadcasts, 0, (byte) mode, 0, 0, (byte) 0xdd, (byte) 0xee, (byte) 0xff};
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(FakeGate.MAC),
                ScanRecord.parseFromBytes(record), -50, 0);
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            // Every registered callback gets the same result, from FakeGate's device with an RSSI
            // of -50.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Runs the main-looper work the result caused, so the row shows the new mode before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(MainActivity screen, int item) {
        // The popup belongs to the first row, which is the gate FakeGate answers for.
        row(screen.findViewById(R.id.recyclerview), 0).findViewById(R.id.rightBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item, so no menu view is laid out or
        // clicked.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    static Intent started(Activity screen, Class<?> next) {
        // getNextStartedActivity consumes the intent, so a second call would see the following
        // activity, not this one.
        SchoolServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void gatesOfTheSchoolShowTheModeTheyBroadcastAndAModeIsSetByBroadcast() throws Exception {
        MainActivity screen = openGateList();
        // The list request is expected to carry termode=S1909.
        assertEquals("S1909", server.await("/user/gate/list.htm").param("termode"));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        View first = row(list, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.singleview).getVisibility());
        assertEquals("东门", ((TextView) first.findViewById(R.id.nameTv)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.doubleview).getVisibility());

        gateReports(DeviceData.GATE_MODE_NO_ENTRY);
        // The row is fetched again after the report because rebinding may replace the earlier
        // view.
        ImageView entry = row(list, 0).findViewById(R.id.rightIv);
        assertEquals(R.mipmap.device_no_entry, shadowOf(entry.getDrawable()).getCreatedFromResId());

        RecyclerView modes = row(list, 0).findViewById(R.id.htimelineview);
        // The mode timeline is its own RecyclerView inside the row and needs its own layout pass
        // before item 1 exists.
        modes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        modes.layout(0, 0, 480, 120);
        modes.getLayoutManager().findViewByPosition(1).performClick();
        // Advances the main looper by a second of posted delays after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(advertiserOfTheApp());
        // beacon() returns an empty string until anything is advertised, so this keeps waiting
        // instead of failing on a null.
        SchoolServer.idleUntil(() -> beacon(advertiser).startsWith("0fff01a9-54"));
        // always open (00) on the first passage, none on the second, to the gate ending dd:ee:ff
        assertTrue(beacon(advertiser), beacon(advertiser).matches("0fff01a9-54..-00ff-..dd-eeff.{8}"));
    }

    /** The tool keeps the advertiser it got first, which may be an earlier test's. */
    static BluetoothLeAdvertiser advertiserOfTheApp() throws Exception {
        // Reflection is needed because the field is private; the value is read from the
        // BlueToothUtils singleton the app uses.
        Field field = BlueToothUtils.class.getDeclaredField("mBluetoothAdvertiser");
        field.setAccessible(true);
        return (BluetoothLeAdvertiser) field.get(BlueToothUtils.getInstance());
    }

    static String beacon(ShadowBluetoothLeAdvertiser advertiser) {
        if (advertiser.getLastAdvertisingData() == null) {
            return "";
        }
        // Manufacturer data under ID 0x004C is read as two leading bytes followed by 16 bytes.
        ByteBuffer data = ByteBuffer.wrap(advertiser.getLastAdvertisingData().getManufacturerSpecificData().get(0x004C));
        data.getShort();
        // Reading two longs turns the 16 bytes into a UUID, whose dashed hex form is what the
        // test's patterns match.
        return new UUID(data.getLong(), data.getLong()).toString();
    }

    @Test
    public void certificationRecordsAreFetchedFromTheGateOverItsHotspot() throws Exception {
        // The &amp; entities are part of the expected file content; the later comparison is byte
        // for byte.
        String records = "<RECORDS><RECORD>name=张三&amp;date=20240305143000&amp;iro=1</RECORD></RECORDS>";
        server.put("/offline", records);
        MainActivity screen = openGateList();
        gateReports(DeviceData.GATE_MODE_ALWAYS_OPEN);
        menu(screen, R.id.authen_record);
        gate.joinHotspot();
        // The app asks the hotspot for a download with filename=record after joining it.
        assertEquals("record", FakeGate.awaitOffline(server, "download").param("filename"));
        Intent opened = started(screen, PersonCertActivity.class);
        String path = opened.getStringExtra(PersonCertActivity.INTENT_PATH_BUNDLE_NAME);
        // The file passed to PersonCertActivity holds exactly the /offline reply body.
        assertEquals(records, new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    static String whitelist(String... records) {
        StringBuilder xml = new StringBuilder("<RECORDS>");
        for (String record : records) {
            // Each record is "s_id,c_name,card_no,imagelastupdatetime"; a record with fewer than
            // four fields throws ArrayIndexOutOfBoundsException here.
            String[] f = record.split(",");
            xml.append("<RECORD><s_id>").append(f[0]).append("</s_id><c_name>").append(f[1])
                    .append("</c_name><card_no>").append(f[2]).append("</card_no><imagelastupdatetime>").append(f[3])
                    .append("</imagelastupdatetime></RECORD>");
        }
        return xml.append("</RECORDS>").toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void platformWhitelistIsComparedWithTheGatesAndSyncedToTheGate() {
        // The file host points back at SchoolServer, so the platform's whitelist XML is fetched
        // from /whitelist/custom_1.xml below.
        server.put("/staffinfo/ver.htm", "<data due=\"0\"><ver type=\"info\"><version>20240501120000</version><files>"
                + "<file host=\"https://localhost:" + SchoolServer.port() + "/eMedia/whitelist\">custom_1.xml</file></files></ver></data>");
        server.put("/whitelist/custom_1.xml", whitelist("s1,张三,1001,2024-05-01 10:00:00", "s2,李四,1002,2024-05-01 10:00:00"));
        server.put("/staff/image.htm", "photo");
        // The gate answers a download with its list and an upload with its code.
        server.put("/offline", whitelist("s1,张三,1001,2023-01-01 10:00:00") + "<!-- whiteupload_code:0 -->");
        // number=1 is the count the gate panel shows before the sync.
        gate.answer("offline_deviceinfo_req", "offline_deviceinfo_ack", "number=1&time=1714536000");
        MainActivity list = openGateList();
        gateReports(DeviceData.GATE_MODE_ALWAYS_OPEN);
        menu(list, R.id.list_manager);
        assertEquals("T1", server.await("/staffinfo/ver.htm").param("terminalId"));
        // The started intent is reused to build the next screen, since Robolectric does not launch
        // it by itself.
        WhiteListMainActivity screen = Robolectric.buildActivity(WhiteListMainActivity.class,
                started(list, WhiteListMainActivity.class)).setup().get();

        View platform = screen.findViewById(R.id.platform_panel);
        View gatePanel = screen.findViewById(R.id.gate_panel);
        assertEquals("平台白名单人数:2", text(platform, R.id.textview1));
        // Derived from the version 20240501120000: date and time are shown down to minutes as
        // 2024-05-01 12:00.
        assertEquals("最近修改时间:2024-05-01 12:00", text(platform, R.id.textview2));
        SchoolServer.idleUntil(() -> "闸机白名单人数:1".equals(text(gatePanel, R.id.textview1)));

        gatePanel.performClick();
        gate.joinHotspot();
        Intent gateList = started(screen, WhiteListActivity.class);
        // The default passed is true, so a false result proves the extra was set to false.
        assertEquals(false, gateList.getBooleanExtra(WhiteListActivity.PLATFORM_FLAG_DATA, true));
        assertEquals("张三", WhiteListVH.instance.getOfflineDatas().get(0).c_name);

        screen.findViewById(R.id.sync_iv).performClick();
        gate.joinHotspot();
        String zip = FakeGate.awaitOffline(server, "upload").body;
        // The upload sent to the gate includes a ver.do entry and a custom_1_ file.
        assertTrue(zip.contains("ver.do") && zip.contains("custom_1_"));
        // s1's image time on the platform (2024-05-01) differs from the gate's (2023-01-01), and
        // its photo is included; s2 has no photo in the upload.
        assertTrue("the changed photo", zip.contains("photos/s1_"));
        assertTrue("an unchanged photo", !zip.contains("photos/s2_"));
        // After the upload the gate panel shows the platform's two people.
        SchoolServer.idleUntil(() -> "闸机白名单人数:2".equals(text(gatePanel, R.id.textview1)));
    }

    @Test
    public void aPersonAddedToTheGatesListNeedsANameAndJoinsTheList() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "temp_whitelist.xml");
        Files.write(file.toPath(), whitelist("s1,张三,1001,2023-01-01 10:00:00").getBytes(StandardCharsets.UTF_8));
        // WhiteListVH is a singleton; loading the file and resetting its change lists keeps
        // earlier tests' edits out of this one.
        WhiteListVH.instance.loadOfflineDatas(file.getAbsolutePath());
        WhiteListVH.instance.resetOfflineChangeDatas();
        WhiteListActivity list = Robolectric.buildActivity(WhiteListActivity.class, new Intent()
                .putExtra(WhiteListActivity.PLATFORM_FLAG_DATA, false).putExtra("devicedata", device())).setup().get();
        // The title joins the device's name with the number of people loaded from the file.
        assertEquals("东门白名单(1)", text(list.getWindow().getDecorView(), R.id.totalTv));

        list.findViewById(R.id.addButton).performClick();
        Intent add = started(list, StaffEditActivity.class);
        StaffEditActivity edit = Robolectric.buildActivity(StaffEditActivity.class, add).setup().get();
        View done = edit.findViewById(com.evtator.edurelease.R.id.custom_title_next_btn);
        done.performClick();
        // A first press with no name is refused with a toast and no result.
        assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.nameitem, "王五");
        type(edit, R.id.noitem, "1003");
        done.performClick();

        // With a name and card number entered, the edit screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Hands the edit screen's result back to the list as if it had returned, since Robolectric
        // does not deliver it on its own.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("东门白名单(2)", text(list.getWindow().getDecorView(), R.id.totalTv));
        CardHolderRecord added = WhiteListVH.instance.mAddOfflineDatas.get(0);
        assertEquals("王五", added.name);
        assertEquals("1003", added.card_no);
        // The app generated an s_id for the new person, as none was typed.
        assertTrue(added.s_id.length() > 0);
    }

    @Test
    public void undoingTheLocalEditsDropsAnAddedThenDeletedPersonAndRestoresATwiceEditedOne() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "temp_whitelist.xml");
        Files.write(file.toPath(), whitelist("s1,张三,1001,2023-01-01 10:00:00").getBytes(StandardCharsets.UTF_8));
        WhiteListVH vh = WhiteListVH.instance;
        vh.loadOfflineDatas(file.getAbsolutePath());
        vh.resetOfflineChangeDatas();
        CardHolderRecord added = new CardHolderRecord();
        added.createNewSId();
        vh.addOfflineData(added);
        // A person added and then deleted within the same edits leaves no trace after the restore.
        vh.delOfflineData(added);
        CardHolderRecord first = WhiteListVH.deepCopy(vh.getOfflineDatas().get(0));
        first.c_name = "张叁";
        // Two chained modifications; the second takes the first's copy as its old value, so the
        // restore has to return to the original name.
        vh.modifyOfflineData(vh.getOfflineDatas().get(0), first);
        CardHolderRecord second = WhiteListVH.deepCopy(first);
        second.c_name = "张三丰";
        vh.modifyOfflineData(first, second);

        vh.restoreOfflineDatas();
        // One person remains and holds the original name, not either edit.
        assertEquals(1, vh.getOfflineDatas().size());
        assertEquals("张三", vh.getOfflineDatas().get(0).c_name);
    }

    @Test
    public void aVersionEntryWithAnotherAttributeAfterItsTypeIsRead() {
        // The extra name attribute follows type inside <ver>, the case this test covers.
        VerdoData verdo = ParseUtils.initVerdo("<data due=\"0\"><ver type=\"info\" name=\"staff\"><version>20240501120000</version>"
                + "<files><file host=\"https://localhost/eMedia/whitelist\">custom_1.xml</file></files></ver></data>");
        assertEquals("20240501120000", verdo.mVersion);
        assertEquals(1, verdo.mPlatformXmlUrls.size());
        // The URL is the file element's host attribute joined to its text with a slash.
        assertEquals("https://localhost/eMedia/whitelist/custom_1.xml", verdo.mPlatformXmlUrls.get(0));
    }

    static void type(Activity screen, int item, String text) {
        screen.findViewById(item).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's posted work run, so the field shows the value before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGateWithoutAHotspotIsSwitchedToOneAndAKeyLongerThan8IsRefused() {
        // An empty hotspot name and key make the app ask the gate to configure one with
        // cfg_net_req.
        gate.answer("terminal_info_req", "terminal_info_ack", "ap_name=&ap_key=");
        // The key returned is nine characters long, one more than the app accepts.
        gate.answer("cfg_net_req", "cfg_net_ack", "result=success&hostap_ap=GATE01&hostap_pw=123456789&hostap_ip=localhost");
        MainActivity screen = openGateList();
        gateReports(DeviceData.GATE_MODE_ALWAYS_OPEN);
        menu(screen, R.id.authen_record);
        String refused = screen.getString(R.string.not_support_offline_publish);
        SchoolServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(gate.requests.contains("cfg_net_req"));
        // After refusing, the app never reaches the hotspot.
        assertTrue(server.requests("/offline").isEmpty());
    }

    @Test
    public void newerPlatformSoftwareIsDownloadedAndSentToTheGateOverItsHotspot() {
        String zipUrl = "https://localhost:" + SchoolServer.port() + "/eMedia/upgrade/gate_v2.zip";
        server.put("/app/update.htm", "<result><apps><app><name>gate</name><path>" + zipUrl + "</path></app></apps></result>");
        server.put("/upgrade/gate_v2.zip", "new gate software");
        // The gate reports gate_v1.zip, older than the platform's gate_v2.zip, so an upgrade is
        // offered.
        gate.answer("offline_device_lastupdate_filename_req", "offline_device_lastupdate_filename_ack", "gate_v1.zip");
        GateUpgradeActivity screen = Robolectric.buildActivity(GateUpgradeActivity.class,
                new Intent().putExtra("devicedata", device())).setup().get();

        assertEquals("T1", server.await("/app/update.htm").param("terminalId"));
        View upgrade = screen.findViewById(R.id.upgradeBtn);
        SchoolServer.idleUntil(() -> upgrade.getVisibility() == View.VISIBLE);
        assertEquals("检测到可升级版本", ((TextView) screen.findViewById(R.id.updateTipTv)).getText().toString());

        upgrade.performClick();
        // The app downloads the new package before it needs the gate's hotspot.
        server.await("/upgrade/gate_v2.zip");
        gate.joinHotspot();
        SchoolServer.Request sent = FakeGate.awaitOffline(server, "updateapp");
        // The file name sent to the gate is the last path segment of the platform URL.
        assertEquals("gate_v2.zip", sent.param("fname"));
        assertTrue(sent.body, sent.body.contains("new gate software"));
        // After the update the app also sends a heart request to the gate.
        FakeGate.awaitOffline(server, "heart");
    }

    @Test
    public void sameSoftwareOnTheGateOffersNoUpgrade() {
        server.put("/app/update.htm", "<result><apps><app><path>https://localhost/eMedia/upgrade/gate_v1.zip</path></app></apps></result>");
        // This name differs from the platform's file name only in letter case, and the test
        // expects no upgrade.
        gate.answer("offline_device_lastupdate_filename_req", "offline_device_lastupdate_filename_ack", "GATE_V1.ZIP");
        GateUpgradeActivity screen = Robolectric.buildActivity(GateUpgradeActivity.class,
                new Intent().putExtra("devicedata", device())).setup().get();
        // Waits for two update requests and for the progress dialog to be hidden before checking
        // the result.
        SchoolServer.idleUntil(() -> server.requests("/app/update.htm").size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.upgradeBtn).getVisibility());
        assertEquals("当前已经是最新版本", ((TextView) screen.findViewById(R.id.updateTipTv)).getText().toString());
    }

    @Test
    public void certificationRecordsNewestFirstSearchedByNameAndFilteredByDirection() throws Exception {
        File records = new File(app.getExternalFilesDir(null), "temp_record.xml");
        // The third record's date cannot be read; the asserted row count shows that such records
        // are left out.
        Files.write(records.toPath(), ("<RECORDS><RECORD>name=张三&amp;date=20240305143000&amp;iro=1</RECORD>"
                + "<RECORD>name=李四&amp;date=20240306080000&amp;iro=2</RECORD>"
                + "<RECORD>name=张五&amp;date=bad&amp;iro=1</RECORD></RECORDS>").getBytes(StandardCharsets.UTF_8));
        PersonCertActivity screen = Robolectric.buildActivity(PersonCertActivity.class, new Intent()
                .putExtra(PersonCertActivity.INTENT_PATH_BUNDLE_NAME, records.getAbsolutePath())
                .putExtra(PersonCertActivity.INTENT_PLACE_BUNDLE_NAME, "东门")).setup().get();
        StickyListHeadersListView list = screen.findViewById(R.id.student_list_view);
        ListAdapter rows = list.getAdapter();
        assertEquals("东门人员认证记录", ((TextView) screen.findViewById(R.id.totalTv)).getText().toString());
        // Two rows: the bad-dated record is dropped.
        assertEquals(2, rows.getCount());
        assertEquals("外出", text(rows, 0, R.id.st_state));
        // Newest first, so 李四 on 03-06 heads the list before 张三 on 03-05; iro=2 shows as 外出.
        assertEquals("03-06 08:00", text(rows, 0, R.id.st_time));

        EditText search = screen.findViewById(R.id.search_text);
        search.setText("张");
        // The search runs on the editor action, not on each change of text.
        search.onEditorAction(0);
        assertEquals(1, rows.getCount());
        // Only 张三 matches 张, because 张五 was already dropped.
        assertEquals("张三", text(rows, 0, R.id.st_name));

        // Clearing the search first means the filter alone decides the rows below.
        search.setText("");
        screen.findViewById(R.id.screen_tv).performClick();
        PopupWindow filter = shadowOf(app).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.out_type_btn).performClick();
        filter.getContentView().findViewById(R.id.confirmBtn).performClick();
        assertEquals(1, rows.getCount());
        // The 外出 filter leaves only 李四, whose record has iro=2.
        assertEquals("李四", text(rows, 0, R.id.st_name));
    }

    static String text(ListAdapter rows, int position, int id) {
        // Builds a fresh row view with no view to recycle, so the text comes from binding that
        // position alone.
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }
}
