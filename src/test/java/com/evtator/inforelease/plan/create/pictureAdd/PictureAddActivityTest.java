/*
 * Opens PictureAddActivity on a fake media store of three pictures with room for two, ticks all
 * three and checks the refusal toast and the two paths returned as the result. The second test
 * checks the limit getMaxCount derives from a file type and a count of files already held.
 */
package com.evtator.inforelease.plan.create.pictureAdd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.evtator.inforelease.R;
import com.evtator.inforelease.widget.FakeMediaStore;
import com.evtator.stub.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The picture picker as the task-answer screen opens it: the pictures of the media store, no
 * more than the screen allows, and the chosen paths back as "img_data".
 */
@RunWith(RobolectricTestRunner.class)
public class PictureAddActivityTest {

    @Test
    public void choosesNoMoreThanTheScreenAllowsAndReturnsThePaths() throws Exception {
        // Three pictures, one more than the limit, so the last tick must be refused.
        FakeMediaStore.install("a.jpg", "b.jpg", "c.jpg");

        // The task answer has 7 of its 9 files: 2 more may be chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureAddActivity.class)
                .putExtra("img_count", 2).putExtra("fileType", 21);
        ActivityController<PictureAddActivity> controller = Robolectric.buildActivity(PictureAddActivity.class, intent).setup();
        PictureAddActivity screen = controller.get();
        final GridView grid = screen.findViewById(R.id.id_gridView);
        // The grid fills asynchronously, so the test idles until all three children exist before
        // clicking.
        SchoolServer.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        // The first two ticks are taken and the third is refused, which raises the toast.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.item_select).performClick();
        }
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        // The next button ends the screen with RESULT_OK and the chosen paths.
        screen.findViewById(R.id.custom_title_next_btn).performClick();

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<String> chosen = result.getStringArrayListExtra("img_data");
        // The chosen paths come back in the order they were ticked, the first two of the store.
        assertEquals(FakeMediaStore.pictures.subList(0, 2), chosen);
    }

    /**
     * Traced cases: type 19 with 1 held gives 3 - 1 = 2 and with 3 held gives 0, raised to 1; type
     * 17 with 3 held gives 10 - 3 = 7; type 21 with 4 left gives 4; type 18 with 0 gives 9.
     */
    @Test
    public void theMaximumFollowsTheCallersList() {
        // Health report pictures: 3 places; letters: 9 files and the add tile; remarks: counted
        // with 2 more; task answers: the number left itself; never less than one.
        assertEquals(Arrays.asList(2, 7, 7, 9, 4, 1), Arrays.asList(PictureAddActivity.getMaxCount(19, 1),
                PictureAddActivity.getMaxCount(17, 3), PictureAddActivity.getMaxCount(14, 4),
                PictureAddActivity.getMaxCount(18, 0), PictureAddActivity.getMaxCount(21, 4),
                PictureAddActivity.getMaxCount(19, 3)));
    }
}
