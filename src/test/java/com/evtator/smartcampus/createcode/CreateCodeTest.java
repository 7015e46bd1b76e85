package com.evtator.smartcampus.createcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.MyBundleName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The QR screens of the parents' app: pick a class, make its image, share it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCodeTest {

    @Test
    public void pickedClassGetsItsImageWhichIsShared() {
        // the extras ParentAppActivity puts for a teacher of two classes
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassListActivity.class);
        intent.putExtra(MyBundleName.INFO_IMAGEPATH_BUNDLE, "/nowhere/parent_app.jpg");
        intent.putExtra(MyBundleName.CLASS_IDS, new int[]{101, 102});
        intent.putExtra(MyBundleName.CLASS_NAMES, new String[]{"一(1)班", "一(2)班"});
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class, intent).setup().get();
        ListView listView = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(listView).performItemClick(1);

        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateQRImageActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(102, create.getIntExtra(MyBundleName.CLASS_ID, 0));
        assertEquals("一(2)班", create.getStringExtra(MyBundleName.CLASS_NAME));
        assertEquals("/nowhere/parent_app.jpg", create.getStringExtra(MyBundleName.INFO_IMAGEPATH_BUNDLE));

        CreateQRImageActivity qr = Robolectric.buildActivity(CreateQRImageActivity.class, create).setup().get();
        assertTrue(new File(qr.mQRImagePath).length() > 0);
        qr.findViewById(R.id.custom_title_next_img_btn).performClick();
        Intent share = shadowOf(qr).getNextStartedActivity();
        assertEquals("com.evtator.edurelease.wxapi.WXEntryActivity", share.getComponent().getClassName());
        assertEquals(qr.mQRImagePath, share.getStringArrayExtra("paths")[0]);
        assertEquals("102", share.getStringExtra("share_groupId"));
    }
}
