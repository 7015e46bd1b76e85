/*
 * Seeds the global class list, opens the parents' app screen and presses its title button, then
 * follows the started intents by building each next screen from them. The number of classes
 * decides the route: several go through the class list, one goes straight to the image screen, and
 * none only shows a toast. The image screen writes the QR image to a file. Its path travels in the
 * intents and ends in the share intent, along with the class id as a string.
 */
package com.evtator.smartcampus.createcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.smartcampus.ParentAppActivity;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.MyBundleName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The parents' app screen and the QR screens it opens: pick a class, make its image, share it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCodeTest {

    /**
     * Class ids start at 101 in the order given, so the second name gets 102.
     */
    private static ParentAppActivity shareWithClasses(String... names) {
        List<GroupInfo> groups = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            GroupInfo group = new GroupInfo();
            group.setId(101 + i);
            group.setName(names[i]);
            groups.add(group);
        }
        // GlobalData is a shared singleton; setting the list on every call makes each call start
        // from exactly the given classes.
        GlobalData.instance().setGroupInfos(groups);
        ParentAppActivity activity = Robolectric.buildActivity(ParentAppActivity.class).setup().get();
        activity.findViewById(R.id.custom_title_next_img_btn).performClick();
        return activity;
    }

    @Test
    public void pickedClassGetsItsImageWhichIsShared() {
        ParentAppActivity app = shareWithClasses("一(1)班", "一(2)班");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassListActivity.class.getName(), intent.getComponent().getClassName());
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class, intent).setup().get();
        // The list is the only child of the content view, so it is found by position rather than
        // by id.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 is the second class, id 102.
        shadowOf(listView).performItemClick(1);

        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateQRImageActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(102, create.getIntExtra(MyBundleName.CLASS_ID, 0));
        assertEquals("一(2)班", create.getStringExtra(MyBundleName.CLASS_NAME));
        // The image file is written before the image screen starts, so its path already points to
        // a non-empty file.
        assertTrue(new File(create.getStringExtra(MyBundleName.INFO_IMAGEPATH_BUNDLE)).length() > 0);

        CreateQRImageActivity qr = Robolectric.buildActivity(CreateQRImageActivity.class, create).setup().get();
        assertTrue(new File(qr.mQRImagePath).length() > 0);
        qr.findViewById(R.id.custom_title_next_img_btn).performClick();
        Intent share = shadowOf(qr).getNextStartedActivity();
        // The share screen is named by its class string. It gets the image path as the first entry
        // of paths and the class id as the string 102.
        assertEquals("com.evtator.edurelease.wxapi.WXEntryActivity", share.getComponent().getClassName());
        assertEquals(qr.mQRImagePath, share.getStringArrayExtra("paths")[0]);
        assertEquals("102", share.getStringExtra("share_groupId"));
    }

    @Test
    public void oneClassGoesStraightToItsImageAndNoClassOnlyTells() {
        ParentAppActivity app = shareWithClasses("一(1)班");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateQRImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra(MyBundleName.CLASS_ID, 0));

        // With no classes, no screen is started and only a toast says the class list is empty.
        app = shareWithClasses();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("班级列表为空", ShadowToast.getTextOfLatestToast());
    }
}
