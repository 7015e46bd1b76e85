/*
 * Drives BandBleManager's band connection and firmware upgrade through Robolectric shadows of the
 * device, its GATT connections and the LE scanner. Both the manager and fastble's BleManager are
 * shared instances, so each test resets them before it starts and releases them afterwards. A
 * listener records only the connect and upgrade outcomes in events. Tests advance main-looper time
 * to get past the manager's waits. Each test counts the GATT connections opened to the device,
 * which shows how many times the manager tried.
 */
package com.evtator.smartband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.evtator.smartband.BleDataBuild.BandBleManager;
import com.evtator.smartband.BleDataBuild.BandBleManagerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The band's connection and its firmware upgrade, as the band screen drives them. */
@RunWith(RobolectricTestRunner.class)
public class BandBleManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final List<String> events = new ArrayList<>();
    private BandBleManager manager;

    /** A new manager and no connection, whatever an earlier test left in the shared ones. */
    @Before
    public void init() {
        // Destroying BleManager and clearing the static manager makes getInstence build a fresh
        // manager for this test.
        BleManager.getInstance().destroy();
        BandBleManager.manager = null;
        manager = BandBleManager.getInstence();
        // Only the events that the tests assert on are recorded; progress, acks and toasts are
        // ignored.
        manager.initBle(Robolectric.buildActivity(Activity.class).get(), new BandBleManagerListener() {
            public void updateProgress(int percent) {}
            public void willBeginUpgrade() { events.add("willBeginUpgrade"); }
            public void upgradeSuccess() { events.add("upgradeSuccess"); }
            public void upgradeFailed() { events.add("upgradeFailed"); }
            public void connectBandSuccess(BleDevice bleDevice) { events.add("connectBandSuccess"); }
            public void onAckProc(boolean isSuccess, byte[] unpackedData, byte[] originData, String errorInfo) {}
            public void showToast(String message) {}
            public void connectFailed() { events.add("connectFailed"); }
        });
    }

    @After
    public void release() {
        manager.denit();
        BandBleManager.manager = null;
        // Puts back the reconnect count and connect timeout on the shared BleManager, in case the
        // test changed them.
        BleManager.getInstance().setReConnectCount(0).setConnectOverTime(10000);
    }

    /**
     * Robolectric returns a device for the fixed address; the name set here is the only thing that
     * differs between the tests' bands.
     */
    private static BluetoothDevice band(String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void aBandInUpgradeModeThatDoesNotAnswerIsTriedThreeTimesMore() {
        BluetoothDevice device = band("OTA");
        assertTrue(manager.startUpgrade(new BleDevice(device, -50, null, 0), "/sdcard/band.bin", "3.7"));
        // each try waits 5 s twice; the first retry starts 2 s later
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        // After 11 s only the start has been reported; the failure comes within the next 60 s.
        assertEquals("[willBeginUpgrade]", events.toString());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("[willBeginUpgrade, upgradeFailed]", events.toString());
        // The shadow counts every GATT connection opened to the device: eight in all.
        assertEquals(8, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void aCancelledUpgradeDoesNotLookForTheBandAgain() {
        BluetoothDevice device = band("S2006-01");
        // The band is put in the scan results, so a scan for it would find it.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        BleDevice band = new BleDevice(device, -50, null, 0);
        manager.connectDevice(band);
        // A service holding the write characteristic under the manager's own UUIDs, for the shadow
        // GATT to expose when services are discovered.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(manager.UUID_SERVER), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(manager.UUID_CHARWRITE), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the GATT as connected leads, once the looper runs, to service discovery and
        // then connectBandSuccess.
        shadowOf(gatt).notifyConnection(MAC);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[connectBandSuccess]", events.toString());

        // the band is told to switch into its upgrade mode, and the user cancels at once
        assertTrue(manager.startUpgrade(band, "/sdcard/band.bin", "3.7"));
        manager.stopTask();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // Still only the first GATT: stopTask kept the manager from opening a new connection in
        // the 7 s that followed.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void anUpgradeAfterAllBandsWereLetGoConnectsTheBandAgain() {
        BluetoothDevice device = band("S2006-01");
        BleDevice band = new BleDevice(device, -50, null, 0);
        manager.connectDevice(band);
        manager.disconnectAllDevices();
        assertTrue(manager.startUpgrade(band, "/sdcard/band.bin", "3.7"));
        // With every band let go, startUpgrade opens a second GATT to the same device straight
        // away, without the looper being advanced.
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
    }
}
