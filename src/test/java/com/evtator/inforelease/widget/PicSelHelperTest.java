/*
 * Drives the picture helper on a bare activity through its result handling. Each call to
 * handleActivityResult passes one request code and result, and its boolean says whether the helper
 * took the answer. A gallery answer starts the crop screen for a result. A crop answer is checked
 * against the 480x640 minimum by reading the cropped file at the helper's image URI, and other
 * codes fall through to the screen.
 */
package com.evtator.inforelease.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evtator.inforelease.util.ImageUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The picture helper takes the gallery's answer and goes on to the crop, and leaves the crop's
 * answer to the screen unless the picture is smaller than a fixed size.
 */
@RunWith(RobolectricTestRunner.class)
public class PicSelHelperTest {

    @Test
    public void galleryPictureIsCroppedAndACropTooSmallIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicSelHelper helper = new PicSelHelper(activity);
        // Width 480 and height 640 form the minimum a crop must reach once the fixed-size flag
        // below is set.
        helper.setCutImageMaxSize(480, 640);
        helper.setFixSizeAndShowText(true, "图片尺寸较小");
        helper.setTempFileName("head.png");
        // Sets up the crop destination that getImageUri returns below, where the test writes its
        // cropped bitmaps.
        helper.setTempDestPath();

        // The gallery's answer, under the helper's own request code.
        ShadowActivity shadow = shadowOf(activity);
        // Hard-coded here: it must equal the code the helper uses for its gallery request, or the
        // answer is not taken.
        int galleryCode = 0x5102;
        assertTrue(helper.handleActivityResult(galleryCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7"))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);

        // A crop smaller than 480x640 is refused; a large enough one goes on to the screen.
        File dest = new File(helper.getImageUri().getPath());
        // A 100x100 bitmap is below 480x640, so the helper returns true, having consumed the
        // answer and shown the fixed-size text.
        ImageUtils.saveBitmapToLocalFile(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), dest.getPath());
        assertTrue(helper.handleActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null));
        assertEquals("图片尺寸较小", ShadowToast.getTextOfLatestToast());
        ImageUtils.saveBitmapToLocalFile(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888), dest.getPath());
        assertFalse(helper.handleActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, null));
        // Answers of other requests are the screen's.
        assertFalse(helper.handleActivityResult(3, Activity.RESULT_OK, null));
    }
}
