/*
 * Checks that the build packs the expected app name and the server address asset. Also checks that
 * DataSplitUtils cuts data into fixed-size packets that are handed out one at a time, in order.
 */
package com.evtator.edurelease;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evtator.inforelease.ble.DataSplitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class AppBuildTest {
    @Test
    public void resourcesAndServerSettingLoad() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("智慧校园", context.getString(R.string.app_name));
        BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("serveraddress.txt")));
        assertEquals("localhost:8443/eMedia", in.readLine());
    }

    @Test
    public void cardUpgradeDataIsSplitIntoPacketsInOrder() {
        DataSplitUtils split = new DataSplitUtils();
        // Five bytes at two per packet give [1,2], [3,4], [5], so three packets. Each getPackData
        // call returns the next packet, and null once none are left.
        split.splitWrite(new byte[]{1, 2, 3, 4, 5}, 2);
        assertEquals(3, split.getTotalPackCount());
        assertEquals(2, split.getPackData().length);
        assertEquals(3, split.getPackData()[0]);
        assertEquals(1, split.getPackData().length);
        assertEquals(null, split.getPackData());
    }
}
