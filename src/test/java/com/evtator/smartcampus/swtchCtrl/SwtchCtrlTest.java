/*
 * Tests the switch control screens. The latest-operations list requests the terminals held as
 * children of the static SwtchCtrlDataRequest.ctrlBean, and a row opens that terminal's operation
 * log. The power statistics screen shows monthly and daily energy for one switch and sends new
 * energy or power limits. The row helper lays a RecyclerView out at a fixed size, because rows
 * exist only after measure and layout.
 */
package com.evtator.smartcampus.swtchCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.json.TerminalListdatasBean;
import com.evtator.smartcampus.swtchCtrl.treeAdapter.DataBean;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Switch control: operation records and a switch's energy statistics and limits. */
@RunWith(RobolectricTestRunner.class)
public class SwtchCtrlTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * Builds a tree node that holds only a terminal id, which is all the latest-operations request
     * reads from it.
     */
    static DataBean terminalRow(String id) {
        DataBean row = new DataBean();
        row.mTerminaldata = new TerminalListdatasBean();
        row.mTerminaldata.terminalid = id;
        return row;
    }

    /**
     * Measures and lays the list out at 480 by 800 pixels so its layout manager creates row views.
     * findViewByPosition returns null for a position that was not laid out.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void latestOperationsOfTheTreeNewestFirstAndARowOpensItsDeviceLog() {
        // The screen reads its terminals from this static, so it must be set before the activity
        // is built.
        SwtchCtrlDataRequest.ctrlBean = new DataBean();
        SwtchCtrlDataRequest.ctrlBean.childBean.add(terminalRow("S1910A"));
        SwtchCtrlDataRequest.ctrlBean.childBean.add(terminalRow("S1912B"));
        // Two records with ascending operatetime. The screen shows the later one, for S1912B, as
        // row 0.
        server.put("/lastest/swtch/op.htm", "{\"code\":0,\"datas\":["
                + "{\"terminalId\":\"S1910A\",\"groupname\":\"一楼\",\"remark\":\"\",\"realname\":\"张老师\",\"operatetime\":\"2024-05-01 08:00:00\",\"opname\":\"开\"},"
                + "{\"terminalId\":\"S1912B\",\"groupname\":\"二楼\",\"remark\":\"机房\",\"realname\":\"李老师\",\"operatetime\":\"2024-05-02 09:00:00\",\"opname\":\"关\"}]}");
        SwtchCtrlLastestOpListActivity screen = Robolectric.buildActivity(SwtchCtrlLastestOpListActivity.class).setup().get();

        String ids = server.await("/lastest/swtch/op.htm").param("tIDs");
        // The terminal ids are joined with commas in the order of the tree's children.
        assertEquals("S1910A,S1912B", ids);
        RecyclerView list = screen.findViewById(R.id.recycler_device_list);
        SchoolServer.idleUntil(() -> list.getAdapter() != null);
        View first = row(list, 0);
        // The row name is the groupname followed by the remark in parentheses.
        assertEquals("二楼(机房)", ((TextView) first.findViewById(R.id.device_name)).getText().toString());
        assertEquals("李老师", ((TextView) first.findViewById(R.id.device_operator)).getText().toString());

        // Clicking the first row opens the device log for that record's terminal id, which becomes
        // the deviceId of the log request.
        first.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwtchCtrlDeviceOpListActivity.class.getName(), opened.getComponent().getClassName());
        server.put("/swtch/op/log.htm", "{\"code\":0,\"datas\":[{\"realname\":\"李老师\",\"operatetime\":\"2024-05-02 09:00:00\",\"opname\":\"关\"}]}");
        SwtchCtrlDeviceOpListActivity log = Robolectric.buildActivity(SwtchCtrlDeviceOpListActivity.class, opened).setup().get();
        assertEquals("S1912B", server.await("/swtch/op/log.htm").param("deviceId"));
        RecyclerView records = log.findViewById(R.id.recycler_record_list);
        SchoolServer.idleUntil(() -> records.getAdapter() != null);
        assertEquals("关", ((TextView) row(records, 0).findViewById(R.id.device_operate_result)).getText().toString());
    }

    @Test
    public void refusedQueryShowsTheServersMessage() {
        // A non-zero code with a msg: the screen toasts the msg as it is.
        server.put("/swtch/op/log.htm", "{\"code\":2,\"msg\":\"没有权限\"}");
        Robolectric.buildActivity(SwtchCtrlDeviceOpListActivity.class,
                new Intent().putExtra("terminalId", "S1910A")).setup();
        SchoolServer.idleUntil(() -> "没有权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void monthsUsageAgainstTheLimitAndANewLimitIsSent() throws Exception {
        // One switch, number 2, with autoCutOffKwh 1 and kwhThreshold 100 but no power threshold.
        // The energy field shows the threshold as a float and the power field shows the input
        // prompt.
        TerminalListdatasBean terminal = TerminalListdatasBean.parseTerminalListdatasBean(new JSONObject(
                "{\"terminalid\":\"S1910A\",\"bsgroup\":\"一楼\",\"remark\":\"教室\",\"swtchs\":"
                        + "[{\"swtch\":2,\"status\":1,\"autoCutOffKwh\":1,\"kwhThreshold\":100}]}"));
        server.put("/swtch/kwh/month.htm", "{\"code\":0,\"datas\":[{\"kwh\":30000,\"time\":\"2024-03\"},{\"kwh\":50000,\"time\":\"2024-04\"}]}");
        server.put("/swtch/kwh/day.htm", "{\"code\":0,\"datas\":[{\"kwh\":2000,\"time\":\"2024-03-02\"},{\"kwh\":1000,\"time\":\"2024-03-01\"}]}");
        server.put("/swtch/kwh/param.htm", "{\"code\":0}");
        SwtchCtrlPowerStaticsActivity screen = Robolectric.buildActivity(SwtchCtrlPowerStaticsActivity.class,
                new Intent().putExtra("terminal", terminal)).setup().get();

        SchoolServer.Request month = server.await("/swtch/kwh/month.htm");
        assertEquals("S1910A", month.param("terminalId"));
        assertEquals("2", month.param("swtch"));
        assertEquals("一楼(教室)", ((TextView) screen.findViewById(R.id.swtcher_title_text)).getText().toString());
        assertEquals("100.0", ((TextView) screen.findViewById(R.id.kwhV)).getText().toString());
        assertEquals("请输入", ((TextView) screen.findViewById(R.id.poweV)).getText().toString());

        RecyclerView months = screen.findViewById(R.id.category_groupview);
        SchoolServer.idleUntil(() -> months.getAdapter().getItemCount() == 2);
        // Clicking the first month row asks for its days, passing that row's time string as month.
        row(months, 0).performClick();
        assertEquals("2024-03", server.await("/swtch/kwh/day.htm").param("month"));
        // Idles the main looper so the day answer is applied before the sum is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30", ((TextView) screen.findViewById(R.id.sumTextView)).getText().toString());

        // Cutting off at the power limit needs a power limit first.
        Switch powerCutOff = screen.findViewById(R.id.switchView2);
        // Turning on the cut-off at the power limit is refused while no power limit exists: the
        // switch turns back off and a toast asks for one.
        powerCutOff.setChecked(true);
        assertEquals(false, powerCutOff.isChecked());
        assertEquals("请输入功率上限!", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) screen.findViewById(R.id.paramsList)).getChildAt(0).performClick();
        // Child 0 of paramsList edits the energy limit. The dialog's custom view is the EditText
        // for the new value.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("80.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SchoolServer.Request param = server.await("/swtch/kwh/param.htm");
        // The request keeps autoCutOffKwh 1 from the terminal and sends autoCutOffPwr 0. The
        // energy field then shows the entered text.
        assertEquals("80.5", param.param("kwhThreshold"));
        assertEquals("1", param.param("autoCutOffKwh"));
        assertEquals("0", param.param("autoCutOffPwr"));
        assertEquals("80.5", ((TextView) screen.findViewById(R.id.kwhV)).getText().toString());
    }

    @Test
    public void aPowerLimitAloneIsSentAndTurnsItsCutOffOnForATerminalOfTwoSwitches() throws Exception {
        // A terminal with two switches and no thresholds or cut-offs.
        TerminalListdatasBean terminal = TerminalListdatasBean.parseTerminalListdatasBean(new JSONObject(
                "{\"terminalid\":\"S1912B\",\"swtchs\":[{\"swtch\":1},{\"swtch\":2}]}"));
        server.put("/swtch/kwh/month.htm", "{\"code\":0,\"datas\":[{\"kwh\":30000,\"time\":\"2024-03\"}]}");
        server.put("/swtch/kwh/param.htm", "{\"code\":0}");
        SwtchCtrlPowerStaticsActivity screen = Robolectric.buildActivity(SwtchCtrlPowerStaticsActivity.class,
                new Intent().putExtra("terminal", terminal)).setup().get();
        Switch powerCutOff = screen.findViewById(R.id.switchView2);
        // Without a power limit the switch refuses to stay on, and the same toast appears.
        powerCutOff.setChecked(true);
        assertEquals("请输入功率上限!", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) screen.findViewById(R.id.paramsList)).getChildAt(1).performClick();
        // Child 1 edits the power limit. The entered 20 is sent as a float, 20.0.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("20.0", server.await("/swtch/kwh/param.htm").param("pwrThreshold"));
        // Once a power limit exists, the switch stays on and sends a second param request with
        // autoCutOffPwr 1.
        powerCutOff.setChecked(true);
        assertTrue(powerCutOff.isChecked());
        SchoolServer.idleUntil(() -> server.requests("/swtch/kwh/param.htm").size() == 2);
        assertEquals("1", server.await("/swtch/kwh/param.htm").param("autoCutOffPwr"));
    }
}
