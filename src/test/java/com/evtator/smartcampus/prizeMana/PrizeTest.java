/*
 * Tests the prize cabinet screens. Cabinet lists and cell grids come from SchoolServer JSON, and
 * one cabinet is reached over a shadow Bluetooth socket behind a bound BluetoothService. Setup
 * signs a user in through static application and message state, grants location permissions and
 * binds the service. Teardown must disconnect the singleton chat client. openDeviceManagement
 * walks from the redeem screen through the cabinet list to a loaded cell grid, and the connection
 * tests start from there. The last test checks NestListView's touch hand-off to its parent on a
 * measured layout.
 */
package com.evtator.smartcampus.prizeMana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.remotecontrol.BluetoothChatService;
import com.evtator.remotecontrol.service.BluetoothService;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.prizeMana.bean.PrizeTerminalBean;
import com.evtator.smartcampus.prizeMana.prizeMana.PrizeManageActivity;
import com.evtator.smartcampus.prizeMana.termMana.PrizeDeviceManageActivity;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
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
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

/** The prize cabinets: the cabinet is Robolectric's Bluetooth socket shadow behind the remote control's Bluetooth service. */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest {
    @Rule
    public SchoolServer server = new SchoolServer();
    /**
     * The first cabinet in TERMINALS carries this btmac, so it is the one the app searches for and
     * connects to.
     */
    static final String MAC = "22:22:A7:F5:CA:66";
    /**
     * Two cabinets: an S2116 with 36 cells and 21 under use_total_cnt, and an S1913 with 12 and 3
     * and no btmac. The list shows them as 35/20 and 8/3.
     */
    static final String TERMINALS = "{\"code\":0,\"datas\":["
            + "{\"terminalid\":\"S2116A1\",\"installplace\":\"一楼\",\"btmac\":\"" + MAC + "\",\"terEexchangeCellCnt\":{\"total_cnt\":36,\"use_total_cnt\":21}},"
            + "{\"terminalid\":\"S1913B2\",\"installplace\":\"二楼\",\"terEexchangeCellCnt\":{\"total_cnt\":12,\"use_total_cnt\":3}}]}";
    final Application app = RuntimeEnvironment.getApplication();
    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    ServiceController<BluetoothService> service;
    BluetoothSocket cabinet;

    @Before
    public void signInAndBindTheBluetoothService() throws Exception {
        // The sign-in state is static; the real name and sid set here appear later in the
        // prize_mana_start frame.
        InfoReleaseApplication.authenobjData = new AuthenobjBean(new JSONObject("{\"userId\":11,\"realName\":\"王老师\"}"));
        InfoReleaseApplication.authenobjData.sid = 7;
        // The user id set here is sent as userId when a cell's state is changed.
        GlobalMessageData.instance().setUserId(11);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service = Robolectric.buildService(BluetoothService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class),
                service.get().onBind(null));
        // The app writes to the cabinet through this shadow socket's streams, and the tests read
        // and answer on them.
        cabinet = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** The chat client is one instance for the whole run: it forgets this test's service. */
    @After
    public void unbind() throws Exception {
        // The same disconnect as in the network test, so the next test binds a fresh service.
        service.destroy();
        Field connection = BluetoothChatService.class.getDeclaredField("servupdateServiceConnection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(BluetoothChatService.getInstance())).onServiceDisconnected(null);
    }

    /** 36 cells, A0A1..A0A9 then B, C, D as the server lists them; the cell at index occupied holds a prize. */
    static String cells(int occupied) {
        // Cell ids run from 1 to 36 and names come from "ABCD".charAt(i / 9) and i % 9 + 1. For
        // example, i=0 gives A0A1, i=9 gives A0B1 and i=35 gives A0D9. Status 4 marks the occupied
        // cell and 1 every other cell, and imgUrl is left empty.
        StringBuilder b = new StringBuilder("{\"code\":0,\"datas\":[");
        for (int i = 0; i < 36; i++) {
            b.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"cell\":\"A0").append("ABCD".charAt(i / 9))
                    .append(i % 9 + 1).append("\",\"status\":").append(i == occupied ? 4 : 1)
                    .append(",\"award\":{\"imgUrl\":\"\"}}");
        }
        return b.append("]}").toString();
    }

    /**
     * Same as in the network test: wait for a start, pop it, check its class.
     */
    static Intent started(Activity screen, Class<?> next) {
        SchoolServer.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the app has written to the cabinet so far, once it holds this action. */
    String awaitSent(String action) {
        // Drains the cabinet's sink into the shared buffer until the action appears, then returns
        // everything sent so far.
        InputStream in = shadowOf(cabinet).getOutputStreamSink();
        SchoolServer.idleUntil(() -> {
            try {
                while (in.available() > 0) {
                    sent.write(in.read());
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return new String(sent.toByteArray(), StandardCharsets.UTF_8).contains("action:" + action);
        });
        return new String(sent.toByteArray(), StandardCharsets.UTF_8);
    }

    void cabinetSends(String action, String data) throws IOException {
        // The first byte becomes the 0xfe frame marker, as the cabinet writes it.
        byte[] frame = ("_action:" + action + ";data:" + data).getBytes(StandardCharsets.UTF_8);
        frame[0] = (byte) 0xfe;
        shadowOf(cabinet).getInputStreamFeeder().write(frame);
    }

    PrizeDeviceManageActivity openDeviceManagement() {
        PrizeRedeemManageActivity redeem = Robolectric.buildActivity(PrizeRedeemManageActivity.class).setup().get();
        // Device management opens the cabinet list in its management mode.
        redeem.findViewById(R.id.device_manage_btn).performClick();
        Intent listIntent = started(redeem, PrizeTerminalListActivity.class);
        // Registered before the list activity is built, so the list's first request gets this
        // body.
        server.put("/terminal/list.htm", TERMINALS);
        PrizeTerminalListActivity list = Robolectric.buildActivity(PrizeTerminalListActivity.class, listIntent).setup().get();
        // This mode asks for terminalType 1, filtered to the S2116 model.
        SchoolServer.Request asked = server.await("/terminal/list.htm");
        assertEquals("1", asked.param("terminalType"));
        assertEquals("S2116", asked.param("terModeName"));
        // the S1913 cabinet is not managed here, so the one S2116 cabinet opens at once
        Intent deviceIntent = started(list, PrizeDeviceManageActivity.class);
        // cells(9) makes A0B1 the one occupied cell.
        server.put("/award/cell.htm", cells(9));
        PrizeDeviceManageActivity device = Robolectric.buildActivity(PrizeDeviceManageActivity.class, deviceIntent).setup().get();
        // The grid asks for its cells by name in order, starting A0A1, A0A2, for the chosen
        // terminal.
        assertTrue(server.await("/award/cell.htm").query.contains("terminalId=S2116A1&cell=A0A1&cell=A0A2"));
        GridView grid = device.findViewById(R.id.prize_gv);
        // More than four children means the first grid row is laid out, so getChildAt can be used.
        SchoolServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 4);
        return device;
    }

    static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.status_tv)).getText().toString();
    }

    static String count(Activity screen, int stateView) {
        return ((TextView) screen.findViewById(stateView).findViewById(R.id.state_num)).getText().toString();
    }

    @Test
    public void theCabinetIsConnectedOverBluetoothAndACellIsStopped() throws Exception {
        PrizeDeviceManageActivity device = openDeviceManagement();
        // Before any Bluetooth link the status names the cabinet's installplace as not connected;
        // state view 4 counts the one occupied cell.
        assertEquals("未连接一楼兑奖柜", status(device));
        assertEquals("1", count(device, R.id.PrizeCabinetStateView4));

        // the search finds the cabinet near by, bonded: the app connects and asks for its id
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(found).setName("S2116-01");
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(found).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -55));
        // After connecting, the app asks for the terminal id, and the matching id makes it open
        // prize management.
        awaitSent("terminal_id_req");
        cabinetSends("terminal_id_ack", "id=S2116A1");
        // The start frame carries a sequence number of 0, the term type, the signed-in real name
        // and the sid set in setup.
        assertTrue(awaitSent("prize_mana_start").contains("data:no=0&type=term&admin_name=王老师&sid=7"));
        assertEquals("已连接一楼兑奖柜", status(device));

        // the A0B1 cell holds a prize: its state can't be changed
        GridView grid = device.findViewById(R.id.prize_gv);
        // The grid fills its rows across letters, so child 1 is A0B1, the occupied cell, and child
        // 2 is A0C1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("柜格占用状态，请先回收奖品",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // The warning dialog stays open until dismissed, so it is closed before the next click.
        ShadowDialog.getLatestDialog().dismiss();

        // the A0C1 cell is stopped from the chooser under it
        server.put("/terminal/device/state/manage.htm", "{\"code\":0}");
        // The click shows a state chooser in the window; its disable option sends status 2 for
        // that cell.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        device.getWindow().getDecorView().findViewById(R.id.disable_rb).performClick();
        SchoolServer.Request set = server.await("/terminal/device/state/manage.htm");
        assertEquals("S2116A1", set.param("terminalid"));
        assertEquals("11", set.param("userId"));
        // The cell and its new status are the last query parameters.
        assertTrue(set.query.endsWith("&cell=A0C1&status=2"));
        // Once the server answers, state view 2 counts the stopped cell.
        SchoolServer.idleUntil(() -> "1".equals(count(device, R.id.PrizeCabinetStateView2)));
        // The chooser is removed after the change.
        assertTrue(device.getWindow().getDecorView().findViewById(R.id.disable_rb) == null);
        // a change made here asks the cabinet list to reload
        device.onBackPressed();
        // A changed cell returns RESULT_OK, and the cabinet list reloads on that result.
        assertEquals(Activity.RESULT_OK, shadowOf(device).getResultCode());
    }

    @Test
    public void withoutTheCabinetNothingIsChangedAndAFailedConnectionIsNoConnection() throws Exception {
        PrizeDeviceManageActivity device = openDeviceManagement();
        GridView grid = device.findViewById(R.id.prize_gv);
        // Without a connected cabinet, a cell click only shows a toast.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("请先连接兑奖柜设备", ShadowToast.getTextOfLatestToast());
        device.findViewById(R.id.manage_btn).performClick();
        // The manage button leaves the state bar hidden while disconnected.
        assertEquals(View.GONE, device.findViewById(R.id.state_bt_rl).getVisibility());

        // the chat service reports that the connection to the cabinet failed
        ((BasePrizeActivity) device).updateDeviceConnectStatus(MAC, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未连接一楼兑奖柜", status(device));
        assertEquals(View.VISIBLE, device.findViewById(R.id.connection_btn).getVisibility());

        // 连接 searches again and shows the connecting window a second later; its cancel closes it
        device.findViewById(R.id.connection_btn).performClick();
        // The connecting window appears only after a one-second delay, so the looper is advanced
        // by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow connecting = shadowOf(app).getLatestPopupWindow();
        assertTrue(connecting.isShowing());
        connecting.getContentView().findViewById(R.id.cancel_btn).performClick();
        assertFalse(connecting.isShowing());
        device.onBackPressed();
        // Nothing changed, so backing out returns RESULT_CANCELED and the list needs no reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(device).getResultCode());
    }

    @Test
    public void thePrizesOfAChosenCabinetAreShown() {
        PrizeRedeemManageActivity redeem = Robolectric.buildActivity(PrizeRedeemManageActivity.class).setup().get();
        // Prize management opens the same list screen in another mode.
        redeem.findViewById(R.id.prize_manage_btn).performClick();
        Intent listIntent = started(redeem, PrizeTerminalListActivity.class);
        server.put("/terminal/list.htm", TERMINALS);
        PrizeTerminalListActivity list = Robolectric.buildActivity(PrizeTerminalListActivity.class, listIntent).setup().get();
        SchoolServer.Request asked = server.await("/terminal/list.htm");
        // This mode asks for terminalType 2 with no model filter, so both cabinets stay listed.
        assertEquals("2", asked.param("terminalType"));
        assertEquals(null, asked.param("terModeName"));
        ListView terminals = list.findViewById(R.id.terminal_lv);
        // Both rows are laid out before their labels are read.
        SchoolServer.idleUntil(() -> terminals.getAdapter() != null && terminals.getChildCount() == 2);
        // an S2116 cabinet counts one cell less (its device), an S1913 one four less
        assertEquals("(总数:35，空闲:20)", ((TextView) terminals.getChildAt(0).findViewById(R.id.grid_info)).getText().toString());
        assertEquals("(总数:8，空闲:3)", ((TextView) terminals.getChildAt(1).findViewById(R.id.grid_info)).getText().toString());
        // With two cabinets listed, nothing opens by itself.
        assertEquals(null, shadowOf(list).peekNextStartedActivity());

        terminals.performItemClick(terminals.getChildAt(1), 1, 1);
        Intent prizeIntent = started(list, PrizeManageActivity.class);
        // The chosen terminal travels as a serializable bean, flagged as an S1913.
        PrizeTerminalBean chosen = (PrizeTerminalBean) prizeIntent.getSerializableExtra("terminal");
        assertTrue(chosen.is1913);
        server.put("/award/cell.htm", cells(9));
        PrizeManageActivity prizes = Robolectric.buildActivity(PrizeManageActivity.class, prizeIntent).setup().get();
        assertEquals("S1913B2", server.await("/award/cell.htm").param("terminalId"));
        // The title shows the cabinet's installplace.
        assertEquals("二楼", ((TextView) prizes.findViewById(R.id.title_view)).getText().toString());
        GridView grid = prizes.findViewById(R.id.prize_gv);
        SchoolServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 4);
        // the B1 cell (server index 9) stands second in the first row and shows its prize
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.prize_img).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.prize_img).getVisibility());
    }

    @Test
    public void noS2116CabinetToManageIsSaid() {
        // The only cabinet is an S1913 and has no btmac.
        server.put("/terminal/list.htm", "{\"code\":0,\"datas\":[{\"terminalid\":\"S1913B2\",\"installplace\":\"二楼\"}]}");
        PrizeTerminalListActivity list = Robolectric.buildActivity(PrizeTerminalListActivity.class,
                new Intent(app, PrizeTerminalListActivity.class).putExtra("type", "term")).setup().get();
        server.await("/terminal/list.htm");
        // The toast is shown after the response is handled, so the test waits for it; nothing is
        // started.
        SchoolServer.idleUntil(() -> "您没有可管理的S2113兑奖柜！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
    }

    /** Whether the parent may take the drag from fromY to toY over a list of three rows of 200 in 200 by 300. */
    boolean parentMayTake(int position, int top, float fromY, float toY) {
        // A one-element array so the anonymous class can set it; it stays false if the list never
        // calls requestDisallowInterceptTouchEvent.
        final boolean[] mayTake = {false};
        // Records the last disallow flag the list passes up: false means the parent may intercept.
        FrameLayout parent = new FrameLayout(app) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                mayTake[0] = !disallow;
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        NestListView list = new NestListView(app);
        list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[] {"一", "二", "三"}) {
            @Override
            public View getView(int row, View convertView, ViewGroup group) {
                TextView view = (TextView) super.getView(row, convertView, group);
                // Each row is 200 high, so three rows (600) overflow the 300-high parent and the
                // list can scroll.
                view.setHeight(200);
                return view;
            }
        });
        parent.addView(list);
        // The row at position sits top pixels from the list top. For example, (0, -100) hides the
        // first row's top 100, and (2, 200) puts the last row at 200–400, so its bottom 100 is
        // hidden.
        list.setSelectionFromTop(position, top);
        // An exact 200 by 300 measure and layout give the list real bounds, so the touch checks
        // see the visible rows.
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 300);
        // A down event at fromY, then a move to toY 10 ms later. A larger toY pulls down and a
        // smaller one pushes up, each by 4 in the tests.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
        return mayTake[0];
    }

    @Test
    public void aNestedListKeepsTheDragUntilItsEdgeRowIsWhollyShown() {
        // the first row with its top 100 hidden, pulled down; the last with its bottom 100 hidden, pushed up
        assertFalse(parentMayTake(0, -100, 100, 104));
        // The last row's bottom is hidden, so pushing up stays with the list.
        assertFalse(parentMayTake(2, 200, 100, 96));
        // the first row wholly shown, pulled down
        assertTrue(parentMayTake(0, 0, 100, 104));
    }
}
