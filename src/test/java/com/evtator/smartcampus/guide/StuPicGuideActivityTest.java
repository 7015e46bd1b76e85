/*
 * Follows the student-photo flow step by step. The guide shows tip pages, or goes straight to the
 * photo buttons when a photo exists. The camera's file path is passed to ClipActivity, and the
 * clipped path is returned to the guide's caller. ClipActivity starts the cropper library's
 * activity and sends the cropped image on to the preview screen. Each result is faked with
 * ShadowActivity.receiveResult, so every step's intent is checked before the next step is
 * answered.
 */
package com.evtator.smartcampus.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.user.IconCameraActivity;
import com.evtator.smartcampus.user.StudentPicPreviewActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StuPicGuideActivityTest {

    /**
     * imageLastUpdateTime decides which buttons the guide starts with. The first test shows that
     * the string "null" counts as having no photo.
     */
    private static StudentBean student(String imageLastUpdateTime) {
        StudentBean student = new StudentBean();
        student.sid = 5;
        student.empName = "小明";
        student.imageLastUpdateTime = imageLastUpdateTime;
        return student;
    }

    /** Opens the guide the way the parent's main screen does when the student's photo is tapped. */
    private static StuPicGuideActivity open(StudentBean student) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StuPicGuideActivity.class);
        intent.putExtra("StudentBean", student);
        return Robolectric.buildActivity(StuPicGuideActivity.class, intent).setup().get();
    }

    private static File picture(int width, int height) throws Exception {
        // Writes a blank PNG of the given size into the cache dir, with a file name that depends
        // only on the width.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theTipsLeadToTheCameraAndTheClippedPhotoGoesBackToTheCaller() {
        StuPicGuideActivity activity = open(student("null"));
        View tipButtons = activity.findViewById(R.id.operate_btn_rl);
        View photoButtons = activity.findViewById(R.id.photos_btn_rl);
        // With no photo the tips show first and the photo buttons are hidden.
        assertEquals(View.VISIBLE, tipButtons.getVisibility());
        assertEquals(View.GONE, photoButtons.getVisibility());

        // nextStepBtn2 leaves the first tip and shows a back button. Two more next steps reach the
        // photo buttons.
        activity.findViewById(R.id.nextStepBtn2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lastStepBtn).getVisibility());
        activity.findViewById(R.id.nextStepBtn).performClick();
        activity.findViewById(R.id.nextStepBtn).performClick();
        assertEquals(View.GONE, tipButtons.getVisibility());
        assertEquals(View.VISIBLE, photoButtons.getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.takePhotosBtn).performClick();
        // The camera is started for a result, and its reply is faked with a filePath extra.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(IconCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", "/photos/a.jpg"));

        // That reply at once starts ClipActivity for a result, with the path as img_path and the
        // student passed along.
        ShadowActivity.IntentForResult clip = shadow.getNextStartedActivityForResult();
        assertEquals(ClipActivity.class.getName(), clip.intent.getComponent().getClassName());
        assertEquals("/photos/a.jpg", clip.intent.getStringExtra("img_path"));
        assertEquals(5, ((StudentBean) clip.intent.getSerializableExtra("StudentBean")).sid);
        // A reply with type finish_ok makes the guide finish and hand image_path back to its
        // caller as RESULT_OK.
        shadow.receiveResult(clip.intent, Activity.RESULT_OK,
                new Intent().putExtra("type", "finish_ok").putExtra("image_path", "/files/clip.jpg"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/files/clip.jpg", shadow.getResultIntent().getStringExtra("image_path"));
    }

    @Test
    public void withAPhotoThePhotoButtonsShowAtOnceAndTheMiniProgramNeedsWeChat() {
        // Any update time other than the string "null" counts as an existing photo, so the guide
        // skips the tips.
        StuPicGuideActivity activity = open(student("2024-03-01 10:00:00"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photos_btn_rl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.operate_btn_rl).getVisibility());

        // The test environment has no WeChat installed, so the mini-program button shows a hint
        // dialog instead.
        activity.findViewById(R.id.photoUtilsBtn).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertTrue(((TextView) hint.findViewById(R.id.dialog_title)).getText().toString().contains("未安装微信"));
    }

    @Test
    public void clipCutsThePhotoToThreeByFourAndHandsItToThePreview() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipActivity.class)
                .putExtra("img_path", picture(600, 800).getPath()).putExtra("StudentBean", student(null));
        // On setup ClipActivity starts the cropper at once, using the library's own request code.
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(clip);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The cropper runs as a real activity on the forwarded intent, so its actual result can be
        // fed back.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ViewGroup cropperRoot = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) cropperRoot.getChildAt(1)).getChildAt(1).performClick();
        // The cropper's own result code and intent are passed back to ClipActivity unchanged.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // ClipActivity then starts the preview with the student's name and the saved file's path.
        Intent preview = shadow.getNextStartedActivityForResult().intent;
        assertEquals(StudentPicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("小明", preview.getStringExtra("student_name"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the saved image's size, without decoding its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(preview.getStringExtra("image_path"), size);
        assertEquals(480, size.outWidth);
        assertEquals(640, size.outHeight);
    }
}
