/*
 * Opens ClassInfoListActivity against the SchoolServer stub with a canned two-item answer, and
 * checks the groupId it asks for. It also checks the rows it builds and that the empty view is
 * hidden. It then clicks the first row and reads the preview intent. Last, it parses the same
 * answer directly with user 9 to check which pictures count as liked.
 */
package com.evtator.inforelease.classinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.R;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.json.ClassInfoListBeanParser;
import com.evtator.inforelease.json.ClassInfoListfilesBean;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;
import com.evtator.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The class dynamics as the parents' main screen opens them: the items of the student's class
 * from the server, and a tap previews the item's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassInfoListActivityTest {
    @Rule
    public SchoolServer server = new SchoolServer();

    /**
     * The first item holds one filetypeid-315 entry and two filetypeid-1 pictures with likes; the
     * second holds only a 315 entry. The test expects the 315 content as a row's title and counts
     * the type-1 entries as pictures.
     */
    private static final String ANSWER = "{\"code\":0,\"datas\":["
            + "{\"id\":2,\"createtime\":\"2024-05-02\",\"files\":[{\"filetypeid\":315,\"content\":\"运动会\"},"
            + "{\"filetypeid\":1,\"content\":\"https://x/1.jpg\",\"schoolTeacherResLikes\":[{\"userId\":5},{\"userId\":9}]},"
            + "{\"filetypeid\":1,\"content\":\"https://x/2.jpg\",\"schoolTeacherResLikes\":[{\"userId\":5}]}]},"
            + "{\"id\":1,\"createtime\":\"2024-05-01\",\"files\":[{\"filetypeid\":315,\"content\":\"开学了\"}]}]}";

    @Test
    public void showsTheClassItemsAndPreviewsAnItemsPictures() throws Exception {
        // Set before the screen starts, because the screen reads the signed-in user from this
        // static field; user 9 likes only the first picture.
        InfoReleaseApplication.authenobjData = new AuthenobjBean();
        InfoReleaseApplication.authenobjData.userId = 9;
        server.put("/parent/classinfo/list.htm", ANSWER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassInfoListActivity.class)
                .putExtra("id", "-1").putExtra("isShowLike", true).putExtra("like_type", 1).putExtra("groupIDs", "12");
        ClassInfoListActivity screen = Robolectric.buildActivity(ClassInfoListActivity.class, intent).setup().get();

        assertEquals("12", server.await("/parent/classinfo/list.htm").param("groupId"));
        final ListView list = screen.findViewById(R.id.class_info_lv);
        // The answer arrives asynchronously, so the test idles until both items are in the adapter
        // before reading rows.
        SchoolServer.idleUntil(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("运动会", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        // The second line is the item's creation time, two spaces, then the count of its picture
        // entries: 2 here.
        assertEquals("2024-05-02  2张图片", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.class_info_empty).getVisibility());

        // Only the two picture URLs, in answer order, go to the preview; the text entry is left
        // out.
        list.performItemClick(first, 0, 0);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(EvtatorPicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList("https://x/1.jpg", "https://x/2.jpg"), preview.getStringArrayListExtra("images"));

        // A picture counts as liked when one of its likes is the signed-in user's.
        ClassInfoListfilesBean[] files = ClassInfoListBeanParser.parseClassInfoListBean(new JSONObject(ANSWER), 9)
                .datas.get(0).files.toArray(new ClassInfoListfilesBean[0]);
        // Index 0 is the text entry, so 1 and 2 are the pictures: the first has user 9 among its
        // likes, the second only user 5.
        assertTrue(files[1].isLike);
        assertFalse(files[2].isLike);
    }
}
