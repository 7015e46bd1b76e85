/*
 * A scripted gate for the tests, built on Robolectric's Bluetooth and Wi-Fi shadows. The
 * constructor grants the Bluetooth permissions, turns the adapter on and intercepts GATT
 * connections to MAC. On a connection, accept offers one writable, notifying characteristic and
 * puts itself in place of the app's GATT callback. onCharacteristicWrite then reassembles the
 * app's frames into a message, records each request's action and replies through send, which
 * splits the answer into frames and feeds them back through the app's callback. joinHotspot and
 * awaitOffline cover the Wi-Fi part, where the app talks to SchoolServer as if it were the gate's
 * hotspot.
 */
package com.evtator.gatecontrollerlib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evtator.inforelease.ble.DataUtil;
import com.evtator.remotecontrol.BluetoothSendRecv;
import com.evtator.stub.SchoolServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gate of the tests, on Robolectric's Bluetooth shadow: it offers the gate's service when the
 * app connects, reads the app's frames and answers each request with the data put for its action.
 */
public class FakeGate extends BluetoothGattCallback {
    public static final String MAC = "AA:BB:CC:DD:EE:FF";
    static final UUID SERVICE = UUID.fromString("00000000-0000-0e00-0e00-0f0000000000");
    static final UUID CHARACTERISTIC = UUID.fromString("00000000-000E-000E-000E-000000000000");

    /** Answers by request action: the action and data the gate sends back. */
    public final Map<String, String[]> answers = new ConcurrentHashMap<>();
    /**
     * Every parsed request action, in the order it arrived, whether or not an answer was put for
     * it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Frames of the message being received, keyed by their order byte. Because it is a TreeMap,
     * values() returns them in order whatever order they were written in.
     */
    private final Map<Integer, byte[]> frames = new TreeMap<>();
    /**
     * The app's own GATT callback, taken from the shadow in accept. Answers and connection events
     * go to it directly.
     */
    private BluetoothGattCallback app;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public FakeGate() {
        // The permissions are granted on the test application so that the app's runtime checks
        // pass before it scans, connects or advertises.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Only connections to this MAC are intercepted, so a gate at any other address never
        // connects.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setGattConnectionInterceptor(this::accept);
    }

    /**
     * Replaces any earlier answer for the same request, which lets a test override an answer that
     * the setup already put.
     */
    public void answer(String request, String action, String data) {
        answers.put(request, new String[] {action, data});
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        // The app's callback is read before setGattCallback(this) replaces it. In the other order,
        // app would end up pointing at this object.
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        // Posting rather than calling directly makes the connected event arrive when the main
        // looper next runs, after the app's connectGatt call has returned.
        new Handler(Looper.getMainLooper()).post(
                () -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        // Forwards discovery unchanged so that the app sees the service added in accept.
        app.onServicesDiscovered(g, status);
    }

    /** A frame: CRC of the message, count of frames, order, then up to 17 bytes. */
    @Override
    public synchronized void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] frame = c.getValue();
        // A frame whose order byte was already received overwrites the earlier frame, so a
        // repeated write is not counted twice.
        frames.put((int) frame[2], frame);
        // The message is incomplete until as many distinct orders as the count byte says have
        // arrived. For a count of 3, the first two writes return here.
        if (frames.size() < frame[1]) {
            return;
        }
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        for (byte[] part : frames.values()) {
            // Skips the three header bytes of each frame and joins only the payloads. The CRC byte
            // is not checked.
            message.write(part, 3, part.length - 3);
        }
        // Cleared before parsing so that the next message starts from no frames, even if an answer
        // sent below leads to another write.
        frames.clear();
        for (Bundle request : BluetoothSendRecv.recv_parse(message.toByteArray())) {
            String action = request.getString("action");
            requests.add(action);
            String[] answer = answers.get(action);
            // An action with no answer put for it is recorded but gets no reply.
            if (answer != null) {
                send(answer[0], answer[1]);
            }
        }
    }

    public void send(String action, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("data", data);
        byte[] bytes = BluetoothSendRecv.combineData(bundle);
        byte crc = DataUtil.CRC_Table(bytes);
        // Frame count, rounded up: a 40-byte message gives (40 + 16) / 17 = 3 frames carrying 17,
        // 17 and 6 bytes.
        int total = (bytes.length + 16) / 17;
        for (int order = 0; order < total; order++) {
            // For order 2 of that 40-byte message, this gives min(17, 40 - 34) = 6.
            int len = Math.min(17, bytes.length - order * 17);
            byte[] frame = new byte[len + 3];
            frame[0] = crc;
            frame[1] = (byte) total;
            frame[2] = (byte) order;
            System.arraycopy(bytes, order * 17, frame, 3, len);
            characteristic.setValue(frame);
            // The same characteristic object is reused, so each frame is delivered synchronously
            // while it is still the characteristic's value.
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /** The phone joins the gate's hotspot once the app has added it (turning Wi-Fi on first). */
    public void joinHotspot() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The condition returns false while Wi-Fi is off, and true once a network named GATE01 is
        // configured. Otherwise it resends a Wi-Fi-enabled broadcast so that the app's receiver
        // gets another chance to add the gate's network.
        SchoolServer.idleUntil(() -> {
            if (!wifi.isWifiEnabled()) {
                return false;
            }
            for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
                // Configured SSIDs are kept in double quotes on Android, hence the quoted name.
                if ("\"GATE01\"".equals(config.SSID)) {
                    return true;
                }
            }
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
            return false;
        });
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"GATE01\"");
        // The connection info is set before the broadcast so that an app reading WifiManager on
        // receiving it sees GATE01.
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
    }

    /** The first request of this action to the gate's address. */
    public static SchoolServer.Request awaitOffline(SchoolServer server, String action) {
        SchoolServer.idleUntil(() -> server.requests("/offline").stream().anyMatch(r -> action.equals(r.param("action"))));
        // The get() cannot fail here, because the wait above only ends once a matching request
        // exists.
        return server.requests("/offline").stream().filter(r -> action.equals(r.param("action"))).findFirst().get();
    }
}
