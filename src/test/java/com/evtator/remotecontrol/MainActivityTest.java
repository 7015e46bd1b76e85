/*
 * Exercises MainActivity opened with isLib set to true. It checks that the screen reconnects the
 * remote address saved in preferences and writes each key press as two bytes to the connected
 * socket. It also checks that the screen falls back to opening BluetoothSettingsActivity when no
 * remote is connected or Bluetooth is unsupported. A BluetoothService controller is made per test
 * and unbound after it, and the address and connection wait are shared with
 * BluetoothChatServiceTest.
 */
package com.evtator.remotecontrol;

import static com.evtator.remotecontrol.BluetoothChatServiceTest.await;
import static com.evtator.remotecontrol.BluetoothChatServiceTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.remotecontrol.service.BluetoothService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.InputStream;
import java.util.UUID;

/** The remote control's main screen, opened as the teacher settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String MAC = BluetoothChatServiceTest.MAC;
    ServiceController<BluetoothService> service = BluetoothChatServiceTest.serviceForBinding();

    @After
    public void unbind() {
        BluetoothChatServiceTest.unbind(service);
    }

    MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLib", true)).setup().get();
    }

    @Test
    public void reconnectsTheSavedRemoteAndSendsTheKeysPressed() throws Exception {
        // The saved remote must be known to the adapter and bonded before the screen opens.
        BluetoothDevice box = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(box).setBondState(BluetoothDevice.BOND_BONDED);
        // Key bytes are read from this socket's output sink below, so the connection is expected
        // to write through the socket this device created.
        BluetoothSocket socket = box.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // commit() writes synchronously, so the saved address is in place before the screen is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("playerconf", Context.MODE_PRIVATE)
                .edit().putString("blueMac", MAC).commit();
        MainActivity main = open();
        BluetoothChatServiceTest.awaitConnected();
        // The Bluetooth button's background is expected to switch to the connected selector.
        assertEquals(R.drawable.btconnect_selector,
                shadowOf(main.findViewById(R.id.blueset).getBackground()).getCreatedFromResId());

        InputStream sent = shadowOf(socket).getOutputStreamSink();
        main.findViewById(R.id.ok).performClick();
        // Each key press is expected as a zero byte followed by the key's ordinal in
        // MainActivity.KEYS. read() takes exactly those two bytes.
        assertArrayEquals(new byte[]{0, (byte) MainActivity.KEYS.KEY_OK.ordinal()}, read(sent, 2));

        // The keyboard: number 5, then the letter keyboard and its "q" key.
        main.findViewById(R.id.key_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.keys_layout).getVisibility());
        GridView grid = main.findViewById(R.id.gridview_num);
        // Position 4 is the fifth cell of the number grid and is expected to send KEY_NUM5. A view
        // is built for the click to pass along.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
        assertArrayEquals(new byte[]{0, (byte) MainActivity.KEYS.KEY_NUM5.ordinal()}, read(sent, 2));
        // Position 9 only switches to the letter keyboard, and no bytes are checked for it.
        grid.performItemClick(grid.getAdapter().getView(9, null, grid), 9, 0);
        Button q = main.findViewById(R.id.keyb_alpha_sub1_1);
        assertEquals("q", q.getText().toString());
        q.performClick();
        assertArrayEquals(new byte[]{0, (byte) MainActivity.KEYS.KEY_ALPHA_q.ordinal()}, read(sent, 2));
    }

    @Test
    public void withNoRemoteConnectedAKeyOpensTheBluetoothSettings() {
        MainActivity main = open();
        // Idling runs the work posted while opening before the buttons are used.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.info).performClick();
        ViewGroup menu = main.findViewById(R.id.menu_frame_parent);
        // The info button is expected to add its entry as the menu frame's last child.
        assertEquals(main.getString(R.string.menu_info),
                ((TextView) menu.getChildAt(menu.getChildCount() - 1)).getText().toString());
        assertEquals(R.drawable.btdisconnect_selector,
                shadowOf(main.findViewById(R.id.blueset).getBackground()).getCreatedFromResId());
        // With nothing connected, a key such as home opens the Bluetooth settings for a result
        // instead of sending anything.
        main.findViewById(R.id.home).performClick();
        assertEquals(BluetoothSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void withoutBluetoothTheScreenOpensTakesKeysAndComesBackFromTheSettings() {
        // Bluetooth is reported as unsupported for this test.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = open();
        main.findViewById(R.id.ok).performClick();
        main.findViewById(R.id.blueset).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // Returning RESULT_OK with no data intent must not break the screen.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(BluetoothSettingsActivity.class.getName(), settings.getComponent().getClassName());
    }
}
