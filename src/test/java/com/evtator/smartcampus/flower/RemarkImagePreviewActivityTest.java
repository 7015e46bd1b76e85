/*
 * The remark picture preview reads a URL list and a start index from the intent extras, and opens
 * its pager on that index.
 */
package com.evtator.smartcampus.flower;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evtator.edurelease.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemarkImagePreviewActivityTest {

    @Test
    public void showsTheRemarkPicturesFromTheTappedOne() {
        // as the complaint and class-remark screens open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        // The keys must match the ones the activity reads. Two URLs with position 1 keep the
        // expected page apart from a pager that simply starts at 0.
        bundle.putStringArrayList("badge_remark_pic_list", new ArrayList<>(Arrays.asList("http://s/a.jpg", "http://s/b.jpg")));
        bundle.putInt("badge_remark_pic_position", 1);
        intent.putExtras(bundle);

        // setup() runs the full lifecycle, so the pager's adapter and current item are set before
        // they are read.
        ViewPager pager = Robolectric.buildActivity(RemarkImagePreviewActivity.class, intent).setup().get()
                .findViewById(R.id.viewPager);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
