/*
 * Drives WriteManager against a simulated card that sits between Robolectric's GATT shadow and the
 * app's own callback. Each test grants the connect permission, enables the shadow adapter and
 * routes this device's connections to Card. It then connects through BleManager, writes a seeded
 * 5000-byte file and hands its path to WriteManager, which starts the upload itself. Every card
 * reply is posted to the main looper, so nothing moves until the test idles it in 100 ms steps.
 * The test stops when the listener reports, then compares what the card committed with the file.
 */
package com.evtator.inforelease.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32C;

/**
 * The card's firmware upload over BLE, with a card on Robolectric's Bluetooth shadow: the size
 * header, then each 4 KB block checked by the CRC-32C the card answers; a block whose CRC does not
 * match is sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteManagerTest {
    /**
     * Remote device used in both tests; the interceptor and the BleDevice must name the same
     * device, or connect never reaches Card.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Shared suffix for the characteristic UUIDs; each one is this suffix with an 8-hex-digit
     * prefix, and onCharacteristicWrite tells them apart by that prefix alone.
     */
    private static final String BASE = "-8e22-4541-9d4c-21edae82ed19";

    /**
     * The card: keeps the blocks it confirmed, and answers its CRC query number wrongQuery (the
     * first by default) wrongly.
     */
    private class Card extends BluetoothGattCallback {
        /**
         * The callback BleManager registered, saved before Card replaces it; every event Card
         * handles is passed on here, so the library still sees connection, discovery and write
         * completions.
         */
        BluetoothGattCallback app;
        BluetoothGatt gatt;
        BluetoothGattCharacteristic control;
        /**
         * Bytes received on fe24 since the last commit or reject; a CRC query is computed over
         * exactly these bytes.
         */
        final ByteArrayOutputStream block = new ByteArrayOutputStream();
        /**
         * Accepted blocks in the order they were committed; a rejected block never reaches it.
         */
        final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        /**
         * Stays -1 until a header arrives on fe22.
         */
        int size = -1;
        /**
         * Zero-based count of CRC queries answered so far; compared with wrongQuery before it is
         * incremented.
         */
        int queries = 0;
        /**
         * Counts control writes that are neither a query (0x03) nor a commit (0x01), that is,
         * rejected blocks.
         */
        int resends = 0;
        /**
         * Zero-based index of the query that gets a wrong answer: 0 spoils the first check, 1 the
         * second.
         */
        int wrongQuery = 0;

        /**
         * Run by the shadow's connection interceptor. It builds the service with three
         * write-and-notify characteristics, makes it discoverable and allows notifications on
         * control. It then takes over the callback and posts the connected event, so the app sees
         * the connection only when the test idles the looper.
         */
        void accept(BluetoothGatt newGatt) {
            gatt = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000FE20-CC7A-482A-984A-7F2ED5B3E58F"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // fe22 carries the size header, fe23 the control commands and CRC replies, fe24 the
            // block data, as onCharacteristicWrite treats them.
            for (String c : new String[] {"0000fe22", "0000fe23", "0000fe24"}) {
                service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(c + BASE),
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            }
            control = service.getCharacteristic(UUID.fromString("0000fe23" + BASE));
            shadow.addDiscoverableService(service);
            // Lets the app's notification setup on the control characteristic succeed in the
            // shadow.
            shadow.allowCharacteristicNotification(control);
            app = shadow.getGattCallback();
            shadow.setGattCallback(this);
            new Handler(Looper.getMainLooper()).post(
                    () -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        /**
         * Records each write by characteristic and first byte, then always forwards the completion
         * at the end, so the app can issue its next write.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            String name = c.getUuid().toString().substring(0, 8);
            if (name.equals("0000fe22")) {
                // Size is bytes 1 to 3, little-endian, and byte 0 is ignored: 5000 is 0x001388,
                // sent as 0x88, 0x13, 0x00, giving 136 | 19 << 8 = 5000.
                size = (value[1] & 0xff) | (value[2] & 0xff) << 8 | (value[3] & 0xff) << 16;
            } else if (name.equals("0000fe24")) {
                block.write(value, 0, value.length);
            } else if (value[0] == 0x03) {
                CRC32C crc = new CRC32C();
                crc.update(block.toByteArray());
                // The chosen query gets the CRC with its lowest bit flipped, so it can never match
                // what the app computed; the post-increment means the first query is compared as
                // 0.
                long answer = queries++ == wrongQuery ? crc.getValue() ^ 1 : crc.getValue();
                // CRC in four little-endian bytes plus a trailing 0, so 0x12345678 is sent as 78
                // 56 34 12 00.
                byte[] reply = {(byte) answer, (byte) (answer >> 8), (byte) (answer >> 16), (byte) (answer >> 24), 0};
                new Handler(Looper.getMainLooper()).post(() -> {
                    control.setValue(reply);
                    app.onCharacteristicChanged(gatt, control);
                });
            } else {
                if (value[0] == 0x01) {
                    firmware.write(block.toByteArray(), 0, block.size());
                } else {
                    resends++;
                }
                block.reset();
            }
            app.onCharacteristicWrite(g, c, status);
        }
    }

    @Test
    public void firmwareGoesInCheckedBlocksAndAWrongCrcBringsTheBlockAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Card card = new Card();
        // From here on, a connectGatt call on this device goes to card.accept instead of a real
        // connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setGattConnectionInterceptor(card::accept);
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Wraps the same remote device with an RSSI of -50 and no scan record.
        BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -50, null, 0);
        final boolean[] connected = new boolean[1];
        BleManager.getInstance().connect(device, new BleGattCallback() {
            public void onStartConnect() {}
            public void onConnectFail(BleDevice d, BleException e) {}
            public void onConnectSuccess(BleDevice d, BluetoothGatt g, int s) { connected[0] = true; }
            public void onDisConnected(boolean active, BleDevice d, BluetoothGatt g, int s) {}
        });
        // Runs the posted connected event and what BleManager does in response, which sets
        // connected[0] before the upload begins.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);

        byte[] bin = new byte[5000];
        new Random(7).nextBytes(bin);
        File file = File.createTempFile("card", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bin);
        out.close();
        final String[] result = new String[1];
        final int[] progress = {0};
        // Constructing WriteManager starts the upload; no further call is needed.
        new WriteManager(file.getPath(), device, new WriteManagerListener() {
            public void upgradeProgress(int p) { progress[0] = p; }
            public void success() { result[0] = "success"; }
            public void failed(String msg) { result[0] = msg; }
        });
        // At most 600 steps of 100 ms, a minute of looper time; the loop ends as soon as success
        // or failed has set result.
        for (int i = 0; i < 600 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("success", result[0]);
        // The size header must carry the whole file length, not the length of a block.
        assertEquals(5000, card.size);
        assertArrayEquals(bin, card.firmware.toByteArray());
        assertEquals(1, card.resends);
        // Progress must end at 100 even though one block was sent twice.
        assertEquals(100, progress[0]);
    }

    @Test
    public void aWrongCrcOnTheLastBlockBringsItAgainBeforeSuccess() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Card card = new Card();
        card.wrongQuery = 1;
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setGattConnectionInterceptor(card::accept);
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        BleDevice device = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -50, null, 0);
        BleManager.getInstance().connect(device, new BleGattCallback() {
            public void onStartConnect() {}
            public void onConnectFail(BleDevice d, BleException e) {}
            public void onConnectSuccess(BleDevice d, BluetoothGatt g, int s) {}
            public void onDisConnected(boolean active, BleDevice d, BluetoothGatt g, int s) {}
        });
        shadowOf(Looper.getMainLooper()).idle();

        byte[] bin = new byte[5000];
        new Random(8).nextBytes(bin);
        File file = File.createTempFile("card", ".bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bin);
        out.close();
        final String[] result = new String[1];
        new WriteManager(file.getPath(), device, new WriteManagerListener() {
            public void upgradeProgress(int p) {}
            public void success() { result[0] = "success"; }
            public void failed(String msg) { result[0] = msg; }
        });
        for (int i = 0; i < 600 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("success", result[0]);
        assertEquals(1, card.resends);
        assertArrayEquals(bin, card.firmware.toByteArray());
    }
}
