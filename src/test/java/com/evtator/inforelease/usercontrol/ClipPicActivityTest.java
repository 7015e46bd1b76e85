/*
 * Writes a blank 400x200 PNG, opens ClipPicActivity on its path and taps next. It then checks that
 * the screen finishes with RESULT_OK and that the file named by image_path decodes to 200x200.
 */
package com.evtator.inforelease.usercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtator.edurelease.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClipPicActivityTest {

	@Test
	public void cropsThePictureToASquareFileAndReturnsItsPath() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Only the size matters, so the bitmap is left blank; PNG at quality 100 keeps the
			// dimensions exact.
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipPicActivity.class).putExtra("img_path", picture.getPath());
		ClipPicActivity activity = Robolectric.buildActivity(ClipPicActivity.class, intent).setup().get();

		activity.findViewById(R.id.custom_title_next_btn).performClick();

		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Reads only the width and height of the cropped file, without decoding its pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("image_path"), size);
		// the largest square of the picture, no larger than 360
		assertEquals(200, size.outWidth);
		assertEquals(200, size.outHeight);
	}
}
