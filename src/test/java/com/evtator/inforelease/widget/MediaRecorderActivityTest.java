/*
 * Drives the recorder screen through its one button. It reads the private mediaRecorder field by
 * reflection and checks the recorder's state through Robolectric's shadow. The first tap starts
 * recording and the second ends it; the end is checked only after the main looper is idled. The
 * second test checks that a tap after the end changes nothing, and that destroying a screen
 * mid-recording releases the recorder.
 */
package com.evtator.inforelease.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.widget.TextView;

import com.evtator.inforelease.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The recorder: the button starts an MPEG-4 recording from the camera into the app's video
 * folder and ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRecorderActivityTest {

    @Test
    public void recordsIntoTheAppsVideoFolderUntilEnded() {
        MediaRecorderActivity screen = Robolectric.buildActivity(MediaRecorderActivity.class).setup().get();
        TextView button = screen.findViewById(R.id.btn_opt);
        button.performClick();
        assertEquals("结束录制", button.getText().toString());
        // Read after the first tap, when the field holds the recorder that tap started.
        MediaRecorder recorder = ReflectionHelpers.getField(screen, "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadow.getOutputFormat());
        File video = new File(shadow.getOutputPath());
        // The output file's folder must be video under the app's files directory, and it must
        // exist once recording has started.
        assertEquals(new File(screen.getFilesDir(), "video"), video.getParentFile());
        assertTrue(video.getParentFile().isDirectory());

        button.performClick();
        // The release and the final label are checked only after the main looper is idled, so any
        // work posted by the second tap has run.
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals("录制完成", button.getText().toString());
    }

    @Test
    public void aTapAfterTheEndDoesNothingAndLeavingReleasesTheRecording() {
        ActivityController<MediaRecorderActivity> controller = Robolectric.buildActivity(MediaRecorderActivity.class).setup();
        TextView button = controller.get().findViewById(R.id.btn_opt);
        button.performClick();
        button.performClick();
        shadowOf(controller.get().getMainLooper()).idle();
        button.performClick();
        assertEquals("录制完成", button.getText().toString());

        controller = Robolectric.buildActivity(MediaRecorderActivity.class).setup();
        controller.get().<TextView>findViewById(R.id.btn_opt).performClick();
        ShadowMediaRecorder shadow = shadowOf((MediaRecorder) ReflectionHelpers.getField(controller.get(), "mediaRecorder"));
        // Leaving during a recording goes through pause, stop and destroy; by the end the recorder
        // must be released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }
}
