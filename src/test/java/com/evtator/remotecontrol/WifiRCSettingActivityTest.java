/*
 * Checks that WifiRCSettingActivity validates an IP address typed into its add dialog and lists a
 * valid one. add() drives the whole dialog: it opens it from the scan button, types the address
 * and presses add. It then idles the main looper so the outcome is visible before the caller
 * checks it.
 */
package com.evtator.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Wi-Fi remote settings: a remote added by its IP address joins the list. */
@RunWith(RobolectricTestRunner.class)
public class WifiRCSettingActivityTest {

    static void add(WifiRCSettingActivity screen, String ip) {
        screen.findViewById(R.id.btn_scan).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(ip);
        dialog.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRemoteAddedByItsAddressIsListedAndBadAddressesAreRefused() {
        // The remote models the platform listed earlier (a cached list is not asked for again).
        BluetoothApplication.getInstance().setmBrcRemoteList(new ArrayList<>(Arrays.asList("p200")));
        WifiRCSettingActivity screen = Robolectric.buildActivity(WifiRCSettingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.deviceListView);

        // Blank input is refused on the field itself and leaves the dialog open. The test
        // therefore reads the error from that dialog and then dismisses it.
        add(screen, "  ");
        EditText field = ShadowAlertDialog.getLatestDialog().findViewById(R.id.et_content);
        assertEquals(screen.getString(R.string.input_no_empty), field.getError().toString());
        ShadowAlertDialog.getLatestDialog().dismiss();
        // An address starting with 0 is refused with a toast and adds no row.
        add(screen, "0.1.2.3");
        assertEquals(screen.getString(R.string.illegal_IP), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        // A valid address adds exactly one row, named after the only cached model.
        add(screen, "192.168.1.20");
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.deviceName);
        assertEquals("p200", row.getText().toString());
    }
}
