/*
 * Drives BandMainActivity and AddBleDevicesActivity against a stub school server that answers the
 * bind list, day sport data, plans, parameters and battery log. open() starts the home screen as
 * its caller would, with one student, and waits for the bind list request. close() tears the
 * controller down after each test, so every test must call open(). page() reaches into the three
 * fragments by index and relies on their order in the fragment manager. The last test plays a band
 * over a shadow GATT connection, checking the bytes written to it and the requests and screen text
 * that follow its notifications.
 */
package com.evtator.smartband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.smartband.beens.BandStudentBean;
import com.evtator.smartband.utils.MainUiUtil;
import com.evtator.smartband.webViewWrapper.AESUtils;
import com.evtator.smartband.webViewWrapper.CommonWebViewActivity;
import com.evtator.stub.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The band screens: the band's home with its three pages, adding a band, and the band's data. */
@RunWith(RobolectricTestRunner.class)
public class BandMainActivityTest {
    /**
     * One address is shared by the bound band in the canned bind list and the device the scans
     * find.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    @Rule
    public SchoolServer server = new SchoolServer();
    private ActivityController<BandMainActivity> controller;
    private BandMainActivity activity;

    /**
     * Sets user 5 as the session user and registers the canned answers. The bind list gives bindId
     * 7, student id 31 and braceletId 9, the values later asserted in requests.
     */
    @Before
    public void answers() {
        AuthenobjBean user = new AuthenobjBean();
        user.userId = 5;
        InfoReleaseApplication.authenobjData = user;
        server.put("/bracelet/bindlist.htm", "{\"code\":0,\"data\":[{\"bindId\":7,\"bindSid\":31,\"braceletId\":9,\"name\":\"小明\",\"mac\":\"" + MAC + "\",\"version\":\"3.6\"}]}");
        server.put("/querylog/sport/day.htm", "{\"code\":0,\"data\":{\"accStep\":1200,\"targetStep\":6000,\"accCalorie\":80,\"targetCalorie\":300,\"heart\":\"88\",\"temperature\":\"36.5\"}}");
        server.put("/bracelet/plan.htm", "{\"code\":0,\"data\":[{\"id\":4,\"name\":\"晨跑\",\"status\":1,\"planPushType\":1,\"targetStep\":3000,\"duration\":[{\"startTime\":\"07:00\",\"endTime\":\"07:30\"}]}]}");
        server.put("/query/param.htm", "{\"code\":0,\"params\":[{\"paramCode\":7,\"value\":\"6000\"}]}");
        server.put("/log/battery.htm", "{\"code\":0}");
    }

    /** Opened as the family main screen opens it, and loaded: its home and bands pages have each handled their list of bound bands. */
    private void open() {
        // A single student with sid 31, the same id that is passed as the selected student.
        BandStudentBean student = new BandStudentBean();
        student.setSid("31");
        student.setName("小明");
        student.setSchoolName("实验小学");
        student.setClassName("一年级1班");
        student.setClassid("12");
        ArrayList<BandStudentBean> students = new ArrayList<>();
        students.add(student);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BandMainActivity.class);
        intent.putExtra("BandMainActivity.USER_ID", 5);
        intent.putParcelableArrayListExtra("BandMainActivity.STUDENT_LIST", students);
        intent.putExtra("BandMainActivity.SEL_STUDENT_ID", "31");
        intent.putExtra("BandMainActivity.USER_NAME", "13800000000");
        intent.putExtra("BandMainActivity.PASSWORD", "pw");
        intent.putExtra("BandMainActivity.USER_TYPE", 1);
        // setup() runs the full create-to-resume lifecycle. Awaiting the bind list request means
        // the pages have started loading before any test looks at them.
        controller = Robolectric.buildActivity(BandMainActivity.class, intent).setup();
        activity = controller.get();
        server.await("/bracelet/bindlist.htm");
    }

    /** Closing the screen lets the band go and clears the session. */
    @After
    public void close() {
        // controller is only set by open(), so a test that never calls it fails here.
        controller.pause().stop().destroy();
    }

    /** A view of page 0 (band data), 1 (bands) or 2 (mine). */
    private View page(int index, int id) {
        // Fragments are taken by position in the fragment manager's list, so this depends on the
        // pages being added in the order 0, 1, 2.
        return activity.getSupportFragmentManager().getFragments().get(index).getView().findViewById(id);
    }

    private String text(int index, int id) {
        return ((TextView) page(index, id)).getText().toString();
    }

    @Test
    public void homeShowsTheBoundBandItsDayAndPlansAndTheOtherPages() {
        open();
        // userId is 5, as set for the session and passed in the intent. The day query uses bindId
        // 7 from the bind list answer.
        assertEquals("5", server.await("/bracelet/bindlist.htm").param("userId"));
        assertEquals("7", server.await("/querylog/sport/day.htm").param("bindId"));
        // Waits for the day answer's 1200 steps to be shown before reading the other fields.
        SchoolServer.idleUntil(() -> "1200".equals(text(0, R.id.today_step)));
        assertEquals("小明的手环", text(0, R.id.title_bar_title));
        assertEquals("88", text(0, R.id.heart));
        // The shown target is 6000, a value that both the day answer's targetStep and parameter 7
        // carry.
        assertEquals("目标步数:6000步", text(0, R.id.target_step_desc));
        LinearLayout plans = (LinearLayout) page(0, R.id.plan_list);
        // The plan list fills from a separate request, so the test waits for it on its own.
        SchoolServer.idleUntil(() -> plans.getChildCount() == 1);
        assertEquals("晨跑", ((TextView) plans.getChildAt(0).findViewById(R.id.plan_name)).getText().toString());

        // the bands page lists the same band; the mine page switches the theme off dark
        activity.changeBottomTag(1);
        LinearLayout bands = (LinearLayout) page(1, R.id.elec_list);
        assertEquals("小明的手环", ((TextView) bands.getChildAt(0).findViewById(R.id.elec_name)).getText().toString());
        activity.changeBottomTag(2);
        page(2, R.id.ios_switch).performClick();
        assertFalse(MainUiUtil.isDarkTheme(activity));
    }

    @Test
    public void todaysPlansAreAskedForAndARecreatedHomeKeepsItsThreePages() {
        open();
        // The plan request's dates parameter is expected to be today's date as yyyy-MM-dd in the
        // default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), server.await("/bracelet/plan.htm").param("dates"));
        activity.changeBottomTag(1);
        // Recreating after choosing tab 1 must restore exactly three fragments, not add new ones.
        // Page 1 should be shown and page 0 hidden.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0).isHidden());
        assertFalse(activity.getSupportFragmentManager().getFragments().get(1).isHidden());
    }

    /** The band that a scan finds. */
    private static BluetoothDevice bandNearby() {
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(band).setName("S2006-01");
        // One LE scan result for the band, with signal -50, no scan record and timestamp 0.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(band, null, -50, 0));
        return band;
    }

    @Test
    public void addingABandOpensItsBindPageForTheChosenStudent() throws Exception {
        open();
        page(1, R.id.add_container).performClick();
        // The add button on the bands page starts the device search. The band is put into the scan
        // results before that screen is built, so its scan finds it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        bandNearby();
        AddBleDevicesActivity add = Robolectric.buildActivity(AddBleDevicesActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) add.findViewById(R.id.ble_list);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the band opens the dialog fragment tagged student.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        View dialog = add.getSupportFragmentManager().findFragmentByTag("student").getView();
        dialog.findViewById(R.id.submit).performClick();
        // Submitting with no student chosen is refused with a toast, and the dialog stays.
        assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());
        RecyclerView students = (RecyclerView) dialog.findViewById(R.id.student_list);
        // The RecyclerView creates child views only once it is measured and laid out, so this must
        // run before getChildAt(0).
        students.measure(0, 0);
        students.layout(0, 0, 500, 500);
        students.getChildAt(0).performClick();
        dialog.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming in the dialog tagged confirm opens the web bind page and finishes the search
        // screen.
        add.getSupportFragmentManager().findFragmentByTag("confirm").getView().findViewById(R.id.ensure).performClick();

        Intent web = shadowOf(add).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("CommonWebViewActivity.URL");
        assertTrue(url.startsWith("https://m.bandhost.example/app/h5/smartbracelet/UserInfo?"));
        // The mac is lower-cased, encrypted with AESUtils and URL-encoded. sid 31 is encrypted and
        // encoded the same way.
        assertTrue(url.contains("&mac=" + URLEncoder.encode(AESUtils.encrypt(MAC.toLowerCase()), "UTF-8")));
        assertTrue(url.contains("&sid=" + URLEncoder.encode(AESUtils.encrypt("31"), "UTF-8")));
        assertTrue(add.isFinishing());
    }

    @Test
    public void theBindDialogsOutliveARecreatedScreen() {
        open();
        page(1, R.id.add_container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        bandNearby();
        ActivityController<AddBleDevicesActivity> adding = Robolectric.buildActivity(AddBleDevicesActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        ((ListView) adding.get().findViewById(R.id.ble_list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        View dialog = adding.get().getSupportFragmentManager().findFragmentByTag("student").getView();
        RecyclerView students = (RecyclerView) dialog.findViewById(R.id.student_list);
        students.measure(0, 0);
        students.layout(0, 0, 500, 500);
        students.getChildAt(0).performClick();
        dialog.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();

        // the confirmation comes back; the student list, which comes back without its students, is closed
        adding.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(adding.get().getSupportFragmentManager().findFragmentByTag("student"));
        // The restored confirmation must still respond, so cancelling it is expected to work.
        adding.get().getSupportFragmentManager().findFragmentByTag("confirm").getView().findViewById(R.id.cancle).performClick();
    }

    @Test
    public void connectedBandIsSentTheStudentAndItsAnswersAreUploadedAndShown() throws Exception {
        // The band is in the scan results and GPS is on before the screen opens, because the home
        // is expected to connect to the band by itself.
        BluetoothDevice band = bandNearby();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open();
        // Waits until the screen has opened a GATT connection to the band.
        SchoolServer.idleUntil(() -> !shadowOf(band).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        // A primary service with one characteristic that supports both write and notify. It serves
        // as the channel the screen writes commands to and receives answers from.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("00000000-000F-000E-000E-000000000000"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic channel = new BluetoothGattCharacteristic(UUID.fromString("00000000-000E-000E-000E-000000000000"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(channel);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(channel);
        // Reporting the connection lets service discovery and notification setup run. Two seconds
        // of main looper time let the delayed steps finish.
        shadowOf(gatt).notifyConnection(MAC);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // the first command to the band: the student's school, class and name
        byte[] sent = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(0x09, sent[4]);
        // The text is GBK, running from byte 6 up to but not including the last byte.
        assertEquals("实验小学;一年级1班;小明", new String(sent, 6, sent.length - 7, "GBK"));

        // the band answers the version query: version 3.7, battery 80 %
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, channel, BandPacketTest.answer(0x81, new byte[]{0, 3, 0, 7, 80}));
        // The battery upload carries braceletId 9 from the bind list, plus the version and battery
        // level from the answer.
        SchoolServer.Request battery = server.await("/log/battery.htm");
        assertEquals("9", battery.param("braceletId"));
        assertEquals("80", battery.param("battery"));
        assertEquals("3.7", battery.param("version"));
        // The row on the bands page is expected to show the battery level too.
        SchoolServer.idleUntil(() -> ((TextView) ((ViewGroup) page(1, R.id.elec_list)).getChildAt(0).findViewById(R.id.elec_desc)).getText().toString().equals("剩余电量80%"));

        // then its real-time data: heart 90, 36.5 degrees, 1500 steps, 90 kcal, each with its time
        byte[] time = {20, 24, 5, 6, 7, 30, 0};
        ByteArrayOutputStream now = new ByteArrayOutputStream();
        now.write(90);
        now.write(time);
        // Temperature takes two bytes: 0x016D is 365, uploaded as 36.5.
        now.write(new byte[]{1, 0x6D});
        now.write(time);
        // Steps take four bytes: 0x05DC is 1500. Calories follow in four bytes, ending in 90.
        now.write(new byte[]{0, 0, 5, (byte) 0xDC});
        now.write(time);
        now.write(new byte[]{0, 0, 0, 90});
        now.write(time);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, channel, BandPacketTest.answer(0x84, now.toByteArray()));
        // Heart rate and temperature are each uploaded to their own log path.
        SchoolServer.Request heart = server.await("/log/heart.htm");
        assertEquals("90", heart.param("heart"));
        assertEquals("2024-05-06 07:30:00", heart.param("checkTime"));
        assertEquals("36.5", server.await("/log/temperature.htm").param("temperature"));
        // The home is expected to replace the day answer's 1200 steps and heart 88 with the band's
        // 1500 and 90.
        SchoolServer.idleUntil(() -> "1500".equals(text(0, R.id.today_step)) && "90".equals(text(0, R.id.heart)));
    }
}
