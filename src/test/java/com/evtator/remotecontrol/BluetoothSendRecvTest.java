/*
 * Checks BluetoothSendRecv's framing directly, with no Bluetooth link. combineData turns a bundle
 * into a key:value text frame, or a key code into two bytes. recv_parse splits a received frame
 * into one bundle per packet. terminalSendToUI broadcasts the text of a bundle's frame. Every
 * expected frame is built by frame, in the same way every test builds it.
 */
package com.evtator.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The packets between the app and the remote device. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSendRecvTest {

    /**
     * Prefixes an underscore and overwrites it with CMD_FE, so a frame is one marker byte followed
     * by the text, which starts at index 1.
     */
    static byte[] frame(String text) throws Exception {
        byte[] b = ("_" + text).getBytes("UTF-8");
        b[0] = BluetoothSendRecv.CMD_FE;
        return b;
    }

    @Test
    public void requestsCarryTheLinkAndLeaveAnEmptyDataOut() throws Exception {
        Bundle b = new Bundle();
        b.putString("action", "terminal_id_req");
        b.putString("line", "app1");
        b.putString("data", "");
        // An empty data value is left out, and the "line" value is sent under bt_link.
        assertArrayEquals(frame("action:terminal_id_req;bt_link:app1"), BluetoothSendRecv.combineData(b));
        b.putString("data", "no=0&type=term");
        assertArrayEquals(frame("action:terminal_id_req;bt_link:app1;data:no=0&type=term"), BluetoothSendRecv.combineData(b));
        // A key code becomes a zero byte followed by the code cut to one byte: 300 is 0x12C, whose
        // low byte 0x2C is 44.
        assertArrayEquals(new byte[]{0, 44}, BluetoothSendRecv.combineData(300));
    }

    @Test
    public void receivedTextSplitsAtHashesAndKeepsTheLastActionAndData() throws Exception {
        // Three packets split at '#'; a packet without data or without an action, like "x", keeps
        // the previous packet's value, so action and data carry over.
        List<Bundle> got = BluetoothSendRecv.recv_parse(frame("action:param_get_ack;data:wifi=1#action:terminal_reg_ack#x"));
        assertEquals(3, got.size());
        assertEquals("param_get_ack", got.get(0).getString("action"));
        assertEquals("wifi=1", got.get(0).getString("data"));
        assertEquals("terminal_reg_ack", got.get(1).getString("action"));
        assertEquals("wifi=1", got.get(1).getString("data"));
        assertEquals("terminal_reg_ack", got.get(2).getString("action"));
        // Null for a frame that does not start with CMD_FE, and for a frame that is only the
        // marker.
        assertNull(BluetoothSendRecv.recv_parse(new byte[]{0, 9}));
        assertNull(BluetoothSendRecv.recv_parse(new byte[]{BluetoothSendRecv.CMD_FE}));
    }

    @Test
    public void anActionAfterTheLinkIsReadToItsSeparator() throws Exception {
        // With bt_link first, the action value still ends at its ';' rather than running to the
        // end of the text.
        List<Bundle> got = BluetoothSendRecv.recv_parse(frame("bt_link:app1;action:param_get_ack;data:wifi=1"));
        assertEquals("param_get_ack", got.get(0).getString("action"));
        assertEquals("wifi=1", got.get(0).getString("data"));
    }

    @Test
    public void aBundleWithoutAnActionIsSentWithoutIt() throws Exception {
        Bundle b = new Bundle();
        b.putString("data", "wifi=1");
        // With no action, the text starts straight with ';' before the data.
        assertArrayEquals(frame(";data:wifi=1"), BluetoothSendRecv.combineData(b));
        BluetoothSendRecv.terminalSendToUI(RuntimeEnvironment.getApplication(), b);
        BluetoothSendRecv.terminalSendToUI(RuntimeEnvironment.getApplication(), new Bundle());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(";data:wifi=1", new String(sent.get(0).getByteArrayExtra("data"), "UTF-8"));
        // A bundle with nothing in it still broadcasts a byte array, one of length zero.
        assertEquals(0, sent.get(1).getByteArrayExtra("data").length);
    }
}
