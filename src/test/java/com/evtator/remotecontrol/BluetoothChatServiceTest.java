/*
 * Runs the BluetoothChatService client against a real BluetoothService that Robolectric creates
 * and serves for binding. Every test binds in @Before, connects to a shadow remote device and
 * checks two sides: the messages posted to the ui handler, and the bytes that appear on the shadow
 * socket. The service must be registered for binding before chat.init, so the client receives its
 * binder. The service's threads report through broadcasts and handler posts, which arrive only
 * when the main looper is idled; await and awaitConnected poll for that.
 */
package com.evtator.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtator.remotecontrol.service.BluetoothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The chat service client, bound to the Bluetooth service whose remote device is Robolectric's shadow. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothChatServiceTest {
    /**
     * A well-formed address, so the service's checkBluetoothAddress accepts it.
     */
    static final String MAC = "22:22:A7:F5:CA:63";
    final List<Message> messages = new ArrayList<>();
    final Handler ui = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler's Message goes back to the pool after handleMessage returns, so a copy
            // is what gets kept.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };
    ServiceController<BluetoothService> service;
    /**
     * One client instance serves the whole run, so every test calls init again and unbind makes
     * the client forget the service of the test before.
     */
    BluetoothChatService chat = BluetoothChatService.getInstance();
    BluetoothSocket socket;

    /** The system's part: binding gives the client the service's binder. */
    static ServiceController<BluetoothService> serviceForBinding() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create();
        // Robolectric answers bindService for this component with the created service's binder, so
        // the client talks to a live IBtService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.get().onBind(null));
        return service;
    }

    /** The client is one instance for the whole run: it forgets the service of the test before. */
    static void unbind(ServiceController<BluetoothService> service) {
        // destroy runs onDestroy, which stops the service's threads and clears its connected
        // address.
        service.destroy();
        BluetoothChatService.getInstance().servupdateServiceConnection.onServiceDisconnected(null);
    }

    @Before
    public void bindService() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        service = serviceForBinding();
        // The tests read the service's writes from this socket's output sink and feed the device's
        // bytes into its input.
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        chat.init(app, ui);
        // Runs the main-looper work left pending by init before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unbind() {
        unbind(service);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so that posts
     * from the service's threads are delivered; returns the first message with that what, not the
     * newest one.
     */
    static Message await(List<Message> messages, int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what + " in " + messages);
    }

    static void awaitConnected() throws InterruptedException {
        // Uses the same 5 s budget but stops once the client knows an address; the final idle
        // delivers whatever the last step posted.
        for (int i = 0; i < 500 && BluetoothChatService.getInstance().getConnectedAddress() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loops because a single read may return fewer than n bytes.
     */
    static byte[] read(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int got = 0; got < n; ) {
            got += in.read(b, got, n - got);
        }
        return b;
    }

    @Test
    public void connectsSendsKeysAndRequestsAndRelaysTheAnswers() throws Exception {
        chat.connectRemoteAddress(MAC);
        assertEquals(MAC, await(messages, ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK).getData().getString("device_name"));
        assertEquals(MAC, chat.getConnectedAddress());
        assertEquals(MAC, NewBluetoothChatService.getInstance().getConnectedAddress());

        InputStream sent = shadowOf(socket).getOutputStreamSink();
        chat.send_keys(9);
        // A key code goes out as two bytes: a zero, then the code.
        assertArrayEquals(new byte[]{0, 9}, read(sent, 2));
        Bundle req = new Bundle();
        req.putString("action", "cfg_net_req");
        req.putString("data", "ssid=school");
        chat.cfg_net_req(req);
        // A request frame is text whose first byte is replaced by 0xfe, so the leading underscore
        // only holds that byte's place.
        byte[] frame = "_action:cfg_net_req;data:ssid=school".getBytes("UTF-8");
        frame[0] = (byte) 0xfe;
        assertArrayEquals(frame, read(sent, frame.length));

        // The device's "hello" comes straight back; its other packets reach the screen as message 2.
        byte[] hello = "_action:hello".getBytes("UTF-8");
        hello[0] = (byte) 0xfe;
        shadowOf(socket).getInputStreamFeeder().write(hello);
        // The hello is written back byte for byte, because onRead writes combineData of the parsed
        // bundle instead of broadcasting it.
        assertArrayEquals(hello, read(sent, hello.length));
        byte[] ack = "_action:cfg_net_ack;data:result=success".getBytes("UTF-8");
        ack[0] = (byte) 0xfe;
        shadowOf(socket).getInputStreamFeeder().write(ack);
        // Non-hello packets reach the handler as MESSAGE_READ, with action and data as separate
        // strings in the bundle.
        Bundle got = await(messages, ChatServiceIface.MESSAGE_READ).getData();
        assertEquals("cfg_net_ack", got.getString("action"));
        assertEquals("result=success", got.getString("data"));
    }

    @Test
    public void aHelloReadTogetherWithAnotherPacketIsEchoedAloneAndTheOtherReachesTheScreen() throws Exception {
        chat.connectRemoteAddress(MAC);
        await(messages, ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK);
        // Two packets in one read, split at the '#'; only the second one is broadcast.
        byte[] both = "_action:hello#action:cfg_net_ack;data:result=success".getBytes("UTF-8");
        both[0] = (byte) 0xfe;
        shadowOf(socket).getInputStreamFeeder().write(both);
        Bundle got = await(messages, ChatServiceIface.MESSAGE_READ).getData();
        assertEquals("cfg_net_ack", got.getString("action"));
        assertEquals("result=success", got.getString("data"));
        byte[] hello = "_action:hello".getBytes("UTF-8");
        hello[0] = (byte) 0xfe;
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        assertArrayEquals(hello, read(sent, hello.length));
        // Nothing follows the echoed hello, so the ack was not written back as well.
        assertEquals(0, sent.available());
    }

    @Test
    public void aFailedConnectionIsReportedWithTheAddress() throws Exception {
        // With the socket closed, the next connect fails, which drives the failure branch of
        // ConnectThread.
        socket.close(); // the shadow socket then fails to connect
        chat.connectRemoteAddress(MAC);
        assertEquals(MAC, await(messages, ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL).getData().getString("device_name"));
        // After the failure the client holds no address.
        assertNull(chat.getConnectedAddress());
    }

    @Test
    public void withoutABoundServiceAConnectFailsAtOnceAndKeysAreDropped() throws Exception {
        // Simulates the binding going away, so connect fails at once and send_keys leaves the
        // socket's sink empty.
        chat.servupdateServiceConnection.onServiceDisconnected(null);
        chat.connectRemoteAddress(MAC);
        assertEquals(MAC, await(messages, ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL).getData().getString("device_name"));
        chat.send_keys(9);
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
    }
}
