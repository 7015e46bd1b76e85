/*
 * Drives the Bluetooth settings screen under Robolectric against a stub platform server and a
 * per-test BluetoothService controller. Discovery hits are injected as ACTION_FOUND broadcasts
 * built by found(), and rows are read back through row(). A pairing is completed by setting the
 * shadow device's bond state and broadcasting ACTION_BOND_STATE_CHANGED. The connection that
 * follows is awaited through BluetoothChatServiceTest helpers. searching() prepares the
 * permissions and cached model list that let a test skip the platform query.
 */
package com.evtator.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.remotecontrol.adapter.util.AdapterManager;
import com.evtator.remotecontrol.service.BluetoothService;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;

/** Bluetooth settings: the search lists the remotes it finds, a tap pairs one and connects it. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSettingsActivityTest {
    /**
     * Stub HTTP server that the platform URL is pointed at. put() registers a canned answer for a
     * path, and await() returns the request made to that path so its parameters can be checked.
     */
    @Rule
    public SchoolServer server = new SchoolServer();
    /**
     * Service the screens bind to, created for each test instance. BluetoothChatServiceTest sets
     * it up and unbinds it after every test.
     */
    ServiceController<BluetoothService> service = BluetoothChatServiceTest.serviceForBinding();

    @After
    public void unbind() {
        BluetoothChatServiceTest.unbind(service);
    }

    /**
     * Makes the adapter know a remote with this address, name, classic type and bond state. It
     * then delivers the remote to the screen as a discovery hit with the given signal strength.
     * The device is returned so a test can later change its bond state.
     */
    static BluetoothDevice found(BluetoothSettingsActivity screen, String mac, String name, int bond, short rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device).setBondState(bond);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
        return device;
    }

    /**
     * Builds the adapter's view for the position afresh, with no recycled view, and returns its
     * name field. Its text and colour therefore reflect the adapter's data at the moment of the
     * call.
     */
    static TextView row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.deviceName);
    }

    @Test
    public void searchListsTheRemotesAndATapPairsAndConnects() throws Exception {
        // Location permissions are granted before the screen is built, ahead of the discovery it
        // is expected to start on opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The platform (here the stand-in) names the remote models besides the built-in names.
        AdapterManager.PlatFormUrl = "localhost:" + SchoolServer.port() + "/edu";
        // Answer with code 0 and a single model entry. The query itself is expected to carry
        // brc=1.
        server.put("/terminalmode/query/list.htm", "{\"code\":0,\"datas\":[{\"brc\":1,\"terModeName\":\"RC200\"}]}");
        BluetoothSettingsActivity screen = Robolectric.buildActivity(BluetoothSettingsActivity.class).setup().get();
        assertEquals("1", server.await("/terminalmode/query/list.htm").param("brc"));
        // The model list arrives asynchronously, so the test waits until the application's list is
        // non-empty before checking the search state.
        SchoolServer.idleUntil(() -> !BluetoothApplication.getInstance().getmBrcRemoteList().isEmpty());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(View.VISIBLE, screen.mProgressBar.getVisibility());

        // Four hits are injected. The one with the strongest signal (-40) is expected to be
        // dropped by its name. The kept rows are expected strongest signal first (-50, -85, -95),
        // whatever their bond state.
        found(screen, "00:11:22:33:44:01", "evtator-box", BluetoothDevice.BOND_BONDED, (short) -85);
        BluetoothDevice remote = found(screen, "00:11:22:33:44:02", "CI-remote", BluetoothDevice.BOND_NONE, (short) -50);
        found(screen, "00:11:22:33:44:03", "Phone", BluetoothDevice.BOND_NONE, (short) -40);
        found(screen, "00:11:22:33:44:04", "RC200-hall", BluetoothDevice.BOND_NONE, (short) -95);
        // Ending discovery is what hides the progress bar. Idling the main looper lets the queued
        // broadcasts reach the screen's receiver.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, screen.mProgressBar.getVisibility());
        ListView list = screen.mDeviceListView;
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("CI-remote", row(list, 0).getText().toString());
        assertEquals("evtator-box", row(list, 1).getText().toString());
        assertEquals("RC200-hall", row(list, 2).getText().toString());

        // The tap asks for pairing; once the system reports it paired, the screen connects it.
        list.performItemClick(null, 0, 0);
        // The bond state is changed on the shadow before the broadcast, so the screen sees the
        // device as bonded when it reads it.
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, remote));
        // Blocks until the chat service reports a connection, then checks that the connection is
        // to the tapped remote.
        BluetoothChatServiceTest.awaitConnected();
        assertEquals(remote.getAddress(), BluetoothChatService.getInstance().getConnectedAddress());
        // the screen marks the row once it has handled the connection's message
        SchoolServer.idleUntil(() -> row(list, 0).getCurrentTextColor() == Color.parseColor("#458B00"));
        assertEquals("CI-remote", row(list, 0).getText().toString());
    }

    @Test
    public void theAddressOfAScannedCodeIsPairedAndConnected() throws Exception {
        // A cached model list is set instead of a platform answer, so no server answer is
        // registered in this test.
        BluetoothApplication.getInstance().setmBrcRemoteList(new ArrayList<>(Arrays.asList("RC200")));
        BluetoothSettingsActivity screen = Robolectric.buildActivity(BluetoothSettingsActivity.class).setup().get();
        // The scan button is expected to open ScannerActivity for a result.
        screen.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:05");
        shadowOf(remote).setName("CI-door");
        // The scanner's result carries only the address, under the btmac extra. The screen is
        // expected to connect it and list a row named after the device, even though discovery
        // never found it.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("btmac", remote.getAddress()));
        BluetoothChatServiceTest.awaitConnected();
        assertEquals(remote.getAddress(), BluetoothChatService.getInstance().getConnectedAddress());
        assertEquals("CI-door", row(screen.mDeviceListView, 0).getText().toString());
    }

    /**
     * Opens a screen that is already searching. Permissions are granted and a cached model list is
     * set, so no platform query is needed. The controller is returned so a test can drive the
     * lifecycle.
     */
    static ActivityController<BluetoothSettingsActivity> searching() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothApplication.getInstance().setmBrcRemoteList(new ArrayList<>(Arrays.asList("RC200")));
        return Robolectric.buildActivity(BluetoothSettingsActivity.class).setup();
    }

    @Test
    public void aSearchClickedDuringASearchRestartsItOnce() {
        BluetoothSettingsActivity screen = searching().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(adapter.isDiscovering());
        // A refresh during a running discovery: the finish broadcast that follows is expected to
        // start a new search rather than leave discovery off.
        screen.findViewById(R.id.btn_refresh).performClick();
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
        // the new search ends
        adapter.cancelDiscovery();
        // A second finish after cancelDiscovery leaves discovery off, which shows the refresh
        // restarted the search only once.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void aRemotePairedAfterTheScreenCameBackIsConnected() throws Exception {
        ActivityController<BluetoothSettingsActivity> controller = searching();
        BluetoothSettingsActivity screen = controller.get();
        // The hit is found before the lifecycle round trip, so row 0 is a device that was listed
        // before the screen came back.
        BluetoothDevice remote = found(screen, "00:11:22:33:44:06", "RC200-lab", BluetoothDevice.BOND_NONE, (short) -50);
        shadowOf(Looper.getMainLooper()).idle();
        // as when the scanner was opened and closed again
        controller.pause().stop().start().resume();
        // The tap and the bond broadcast both come after resume, so the screen must still handle
        // bond changes once resumed again.
        screen.mDeviceListView.performItemClick(null, 0, 0);
        shadowOf(remote).setBondState(BluetoothDevice.BOND_BONDED);
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, remote));
        BluetoothChatServiceTest.awaitConnected();
        assertEquals(remote.getAddress(), BluetoothChatService.getInstance().getConnectedAddress());
    }
}
