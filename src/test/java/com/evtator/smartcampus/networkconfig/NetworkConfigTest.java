/*
 * Drives a device's registration and network setup end to end under Robolectric. A bound
 * BluetoothService stands in for the system, and a shadow RFCOMM socket plays the device: tests
 * read the app's frames from its output sink and answer through its input feeder. Each screen is
 * built from the intent the previous one started, so the flow runs from the device list through
 * ApListActivity and IpSettingSelectActivity to RegisterCompleteActivity. Setup binds the service
 * before any activity is built and clears the shared RegisterTools singleton. Teardown must
 * disconnect the chat client, because BluetoothChatService keeps one instance across tests.
 */
package com.evtator.smartcampus.networkconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.service.BluetoothService;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/** A device's network set over Bluetooth; the device is Robolectric's Bluetooth socket shadow. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConfigTest {
    /**
     * Stub HTTP server: put registers a JSON body for a path and await returns the request the app
     * made to it; its static idleUntil waits until a condition holds.
     */
    @Rule
    public SchoolServer server = new SchoolServer();
    /**
     * Used both as the socket's remote device and as the terminal address stored in RegisterTools,
     * so the frames the app sends reach the socket the tests read.
     */
    static final String MAC = "22:22:A7:F5:CA:64";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects bytes across every awaitSent call in a test, so a later check also sees frames sent
     * before it.
     */
    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    ServiceController<BluetoothService> service;
    BluetoothSocket device;

    /** The system's part: binding gives the chat client the Bluetooth service. */
    @Before
    public void bindTheBluetoothService() throws IOException {
        // The service is only created, not bound; its onBind(null) binder is handed to the shadow
        // application, so a bindService call for this component receives it.
        service = Robolectric.buildService(BluetoothService.class).create();
        // Must come before any activity is built, since the activities reach Bluetooth through
        // this binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.get().onBind(null));
        // The random UUID only creates the shadow socket; the tests use its streams as the
        // device's side of the link.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Without this, a terminal address or terminalInfo left by an earlier test would leak into
        // this one.
        RegisterTools.getInstance().clear();
    }

    /** The chat client is one instance for the whole run: it forgets this test's service. */
    @After
    public void unbind() throws Exception {
        // Destroying the service alone leaves the singleton chat client holding it.
        service.destroy();
        // Reads the chat client's private connection by reflection and reports a disconnect, so
        // the next test's bind installs a fresh service.
        Field connection = BluetoothChatService.class.getDeclaredField("servupdateServiceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(BluetoothChatService.getInstance())).onServiceDisconnected(null);
    }

    /**
     * Writes one frame as the device would. The text is built with a leading underscore, which is
     * then overwritten with the byte 0xfe; for example, ("x", "y") goes on the wire as 0xfe
     * followed by "action:x;data:y". The underscore is one UTF-8 byte, so the rest stays intact.
     */
    void deviceSends(String action, String data) throws IOException {
        byte[] frame = ("_action:" + action + ";data:" + data).getBytes(StandardCharsets.UTF_8);
        frame[0] = (byte) 0xfe;
        shadowOf(device).getInputStreamFeeder().write(frame);
    }

    /** What the app has written to the device so far, once it holds this request. */
    String awaitSent(String action) {
        // Every poll drains whatever bytes are available into sent, because the app may write a
        // request across several writes.
        InputStream in = shadowOf(device).getOutputStreamSink();
        SchoolServer.idleUntil(() -> {
            try {
                while (in.available() > 0) {
                    sent.write(in.read());
                }
            } catch (IOException e) {
                // The lambda cannot throw IOException, so a read failure fails the test instead.
                throw new AssertionError(e);
            }
            // Matches "action:" without the leading marker byte, which is not valid UTF-8 text.
            return new String(sent.toByteArray(), StandardCharsets.UTF_8).contains("action:" + action);
        });
        return new String(sent.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Waits until the screen has started an activity, then removes that intent from the shadow
     * queue, so the next call sees the following start, and checks its target class.
     */
    static Intent started(Activity screen, Class<?> next) {
        SchoolServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Types into the latest dialog's edit field and confirms it; idling the main looper then runs
     * the work the click posted.
     */
    static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void devicesWifiIsSetOverBluetoothAndTheRegistrationEnds() throws Exception {
        // As the settings and the device list do for the chosen device.
        RegisterTools.getInstance().setInstallAppType(1);
        RegisterTools.getInstance().setTerminalBtMac(MAC);
        RegisterTools.getInstance().setTerminalnetWorkType(app.getString(R.string.network_setting_1));
        // A single WPA2 access point is the only scan result, so the list should hold exactly one
        // row.
        ScanResult school = new ScanResult();
        school.SSID = "school";
        school.capabilities = "[WPA2-PSK-CCMP]";
        school.level = -50;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>(Collections.singletonList(school)));
        // A network_mode of 0 makes setup start the registration handshake, which the next lines
        // answer in order: start ack, then terminal info.
        ApListActivity screen = Robolectric.buildActivity(ApListActivity.class, new Intent().putExtra("network_mode", 0)).setup().get();

        awaitSent("terminal_reg_start");
        deviceSends("terminal_reg_start_ack", "result=success");
        awaitSent("terminal_info_req");
        deviceSends("terminal_info_ack", "type=S1701&id=T9&line=cable");
        // The info ack is parsed off the main thread, so the test waits until terminalInfo appears
        // before reading the id.
        SchoolServer.idleUntil(() -> RegisterTools.getInstance().terminalInfo != null);
        assertEquals("T9", RegisterTools.getInstance().terminalInfo.id);

        // The scan-results broadcast makes the screen read the shadow WifiManager's list into the
        // ListView.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView aps = screen.findViewById(R.id.listview2);
        assertEquals(1, aps.getAdapter().getCount());
        // Picking the access point opens the IP settings for it, with its SSID passed in the
        // intent.
        aps.performItemClick(null, 0, 0);
        Intent ipIntent = started(screen, IpSettingSelectActivity.class);
        assertEquals("school", ipIntent.getStringExtra("wifi_ssid"));

        // Chooses the first entry of both lists; the request checked later shows these as DHCP and
        // PSK.
        IpSettingSelectActivity ip = Robolectric.buildActivity(IpSettingSelectActivity.class, ipIntent).setup().get();
        ((ListView) ip.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ((ListView) ip.findViewById(R.id.listview2)).performItemClick(null, 0, 0);
        // The password dialog opened by the security choice takes the key.
        enter("secret123");
        ip.findViewById(R.id.next_step).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ip).getResultCode());
        // The remembered password stays in the app's own storage, out of the shared downloads.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "installApp/network_setting_infos.xml").exists());
        // The settings file is written under the app's files directory.
        assertTrue(new File(app.getFilesDir(), "installApp/network_setting_infos.xml").exists());
        // Hands the IP screen's result back to the access point list as its activity result, which
        // then knows the chosen settings.
        shadowOf(screen).receiveResult(ipIntent, Activity.RESULT_OK, shadowOf(ip).getResultIntent());

        // The next step sends the whole configuration in one cfg_net_req frame, with the SSID, the
        // security type, the password and DHCP as key=value pairs.
        screen.findViewById(R.id.next_step).performClick();
        assertTrue(awaitSent("cfg_net_req").contains(
                "data:type=wan&line=wifi&wifi_ap=school&wifi_security=psk&wifi_pw=secret123&connect=dhcp"));
        // The ack's AP and ip values are what the completion screen shows.
        deviceSends("cfg_net_ack", "result=success&AP=school&ip=192.0.2.8");
        RegisterCompleteActivity done = Robolectric.buildActivity(RegisterCompleteActivity.class,
                started(screen, RegisterCompleteActivity.class)).setup().get();
        // These expected texts are the success title, the wireless connection type, and the access
        // point with its IP from the ack.
        assertEquals("设备网络配置成功！", ((TextView) done.findViewById(R.id.location_info)).getText().toString());
        assertEquals("设备联网方式：无线网络", ((TextView) done.findViewById(R.id.network_info)).getText().toString());
        assertEquals("已连接无线网络：school，IP：192.0.2.8", ((TextView) done.findViewById(R.id.network_ap_ip)).getText().toString());
        // The registration is closed with a final frame after the complete screen opens.
        awaitSent("terminal_reg_end");
    }

    @Test
    public void aDeviceOfTheListIsRememberedAndItsWifiListOpens() {
        // Points the platform address at the stub, whose model list returns no entries.
        AdapterManager.PlatFormUrl = "localhost:" + SchoolServer.port() + "/edu";
        server.put("/terminalmode/query/list.htm", "{\"code\":0,\"datas\":[]}");
        // The device list needs location permission to receive Bluetooth discovery results.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BlueToothListActivity screen = Robolectric.buildActivity(BlueToothListActivity.class).setup().get();
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("22:22:A7:F5:CA:65");
        shadowOf(phone).setName("Phone");
        BluetoothDevice terminal = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(terminal).setName("S1701-hall");
        // Both devices are announced as classic devices found during discovery, each with an RSSI
        // of -60.
        for (BluetoothDevice found : new BluetoothDevice[] {phone, terminal}) {
            shadowOf(found).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
            screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Of the two found devices, only the terminal is listed; the phone is left out.
        assertEquals(1, screen.mDeviceListView.getAdapter().getCount());

        // Choosing the terminal stores its address, opens the access point list in mode 0 and
        // finishes the device list.
        screen.mDeviceListView.performItemClick(null, 0, 0);
        assertEquals(0, started(screen, ApListActivity.class).getIntExtra("network_mode", -1));
        assertEquals(MAC, RegisterTools.getInstance().getTerminalBtMac());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ipSettingsNeedAChoiceAPasswordAndWellFormedAddresses() {
        // The extras describe a Wi-Fi start for the "lab" network with an ip_mode of 1 and an
        // encode_mode of 2.
        IpSettingSelectActivity ip = Robolectric.buildActivity(IpSettingSelectActivity.class, new Intent()
                .putExtra("start_by", "wifi").putExtra("wifi_ssid", "lab").putExtra("ip_mode", 1)
                .putExtra("encode_mode", 2)).setup().get();
        // Pressing next before choosing anything only shows a toast.
        ip.findViewById(R.id.next_step).performClick();
        assertEquals(ip.getString(R.string.no_setting_select), ShadowToast.getTextOfLatestToast());

        ((ListView) ip.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("192.0.2.300");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ip.getString(R.string.ip_format_error), ShadowToast.getTextOfLatestToast());

        ((ListView) ip.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ip.findViewById(R.id.next_step).performClick();
        assertEquals(ip.getString(R.string.passwd_is_null), ShadowToast.getTextOfLatestToast());
        // None of these failures closes the screen.
        assertTrue(!ip.isFinishing());
    }

    @Test
    public void aCancelledAddressDialogLeavesNoChoice() {
        // Same start as the previous test; here the static-address dialog is cancelled.
        IpSettingSelectActivity ip = Robolectric.buildActivity(IpSettingSelectActivity.class, new Intent()
                .putExtra("start_by", "wifi").putExtra("wifi_ssid", "lab").putExtra("ip_mode", 1)
                .putExtra("encode_mode", 2)).setup().get();
        ((ListView) ip.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling must not count as a choice, so next still reports that nothing is selected.
        ip.findViewById(R.id.next_step).performClick();
        assertEquals(ip.getString(R.string.no_setting_select), ShadowToast.getTextOfLatestToast());
    }
}
