/*
 * Checks the picture preview opened with an images list, a start position and a default image. The
 * pager must hold every path and open on the given one, and the title's next button saves the page
 * shown. Remote pictures are fetched from the local test server, which answers only the paths put
 * to it, so one page saves and the other fails. A local file that does not exist yields an error
 * toast at once.
 */
package com.evtator.inforelease.widget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evtator.inforelease.R;
import com.evtator.stub.SchoolServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The picture preview as the report and repair screens open it: the pages of the given pictures
 * at the given position, and "保存" downloads the current one into the album.
 */
@RunWith(RobolectricTestRunner.class)
public class EvtatorPicPreviewActivityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    @Test
    public void savesTheShownPictureAndSaysSoWhenItCannotBeHad() {
        // Both URLs point at the test server's port; only a.jpg is put on the server below, so
        // gone.jpg cannot be fetched.
        String base = "https://localhost:" + SchoolServer.port() + "/eMedia/res/";
        ArrayList<String> images = new ArrayList<String>();
        images.add(base + "gone.jpg");
        images.add(base + "a.jpg");
        server.put("/res/a.jpg", "JPEG");
        Bundle bundle = new Bundle();
        bundle.putInt("position", 1);
        bundle.putInt("default_image", R.drawable.default_pic);
        bundle.putStringArrayList("images", images);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvtatorPicPreviewActivity.class).putExtras(bundle);
        EvtatorPicPreviewActivity screen = Robolectric.buildActivity(EvtatorPicPreviewActivity.class, intent).setup().get();

        PhotoViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        // The download runs off the click, so the test first waits for the request to reach the
        // server, then idles until the toast is posted.
        server.await("/res/a.jpg");
        SchoolServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已保存至本地相册", ShadowToast.getTextOfLatestToast());

        // Cleared so the wait below sees only the toast of the second save, not the success toast
        // that is still the latest from the first.
        ShadowToast.reset();
        pager.setCurrentItem(0, false);
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        server.await("/res/gone.jpg");
        SchoolServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocalPictureThatCannotBeReadIsNotReportedSaved() {
        ArrayList<String> images = new ArrayList<String>();
        images.add(RuntimeEnvironment.getApplication().getCacheDir() + "/gone.jpg");
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        bundle.putInt("default_image", R.drawable.default_pic);
        bundle.putStringArrayList("images", images);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvtatorPicPreviewActivity.class).putExtras(bundle);
        EvtatorPicPreviewActivity screen = Robolectric.buildActivity(EvtatorPicPreviewActivity.class, intent).setup().get();

        // Nothing is awaited here: the toast is checked right after the click, so the error for a
        // missing local file must already be shown when the click returns.
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        assertEquals("保存异常", ShadowToast.getTextOfLatestToast());
    }
}
