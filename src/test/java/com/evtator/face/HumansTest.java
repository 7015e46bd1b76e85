/*
 * Robolectric tests of Humans run on the desktop OpenCV library. updateAll takes detected boxes
 * with their face ids and tracks each face across frames. checkCurrentFocus picks the focused face
 * and caches its sharpest frame, mirrored. getPictureBlur scores sharpness and switches the
 * camera's torch through CameraUtil. The shadow below stands in for AngFace's native recogniser,
 * and its static result decides what a recognition returns.
 */
package com.evtator.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * Humans' face tracking and sharpness rules on test images. The native face engine that AngFace loads (facereco,
 * angDnn) is not to be had: its library load is skipped and its native calls do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HumansTest.ShadowAngFace.class)
public class HumansTest {

    @Implements(AngFace.class)
    public static class ShadowAngFace {
        /**
         * Replacing the static initializer is what lets AngFace be constructed on the JVM at all.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        /** The engine's answer for face 5 ("name,similarity,picture path"); null: no answer. */
        static String result;

        /**
         * With an answer set, writes its UTF-8 bytes into rgba and a uniform grey 112x112 picture
         * into info, then returns face id 5. With no answer it returns 0.
         */
        @Implementation
        protected int getFaceInfo(Mat rgba, Mat info) {
            if (result == null) {
                return 0;
            }
            new MatOfByte(result.getBytes(StandardCharsets.UTF_8)).copyTo(rgba);
            new Mat(112, 112, CvType.CV_8UC3, new Scalar(200, 200, 200)).copyTo(info);
            return 5;
        }
    }

    private Humans humans;

    @Before
    public void setUp() {
        // Loads OpenCV's native code for the desktop JVM; this must happen before any Mat is made.
        nu.pattern.OpenCV.loadLocally();
        // The static answer is reset so that a name from one test does not leak into the next.
        ShadowAngFace.result = null;
        humans = new Humans(new AngFace(RuntimeEnvironment.getApplication(), ""), "/tmp");
    }

    /** A 640x480 colour frame: grey with a black and white checkerboard (sharp) in the given box. */
    private static Mat frame(Rect sharp) {
        // Squares are 8 pixels. Each row of squares steps by 16, and alternate rows start 8 pixels
        // later, which gives the checkerboard. The 1-pixel white outline adds a hard edge at the
        // box border.
        Mat mat = new Mat(480, 640, CvType.CV_8UC3, new Scalar(128, 128, 128));
        for (int y = sharp.y; y < sharp.y + sharp.height; y += 8)
            for (int x = sharp.x + ((y - sharp.y) / 8 % 2) * 8; x < sharp.x + sharp.width; x += 16)
                Imgproc.rectangle(mat, new Rect(x, y, 8, 8), new Scalar(0, 0, 0), -1);
        Imgproc.rectangle(mat, sharp, new Scalar(255, 255, 255), 1);
        return mat;
    }

    @Test
    public void facesAreTrackedTheirSharpestFrameIsCachedMirroredAndLostFacesAreDropped() {
        Rect face = new Rect(100, 100, 160, 160);
        Mat mat = frame(face);
        // a face lower than filterHeight (30) is not taken
        humans.updateAll(new Rect[]{face, new Rect(400, 10, 20, 20)}, new int[]{5, 6}, new int[]{0, 1});
        assertEquals(1, humans.getAllFaces().size());

        // Returns the focused face id, here 5, and moves that face to RECOGNIZE_FACE with its blur
        // score and box cached.
        assertEquals(5, humans.checkCurrentFocus(mat));
        Humans.Personal p = humans.getAllFaces().get(5);
        assertEquals(Humans.PersonalState.RECOGNIZE_FACE, p.state);
        assertTrue(p.faceBlur > 30.0f);
        // fiRect[0] holds the box as given, not mirrored, even though the cached image is
        // mirrored.
        assertEquals(face, p.fiRect[0]);
        // the cached frame is mirrored: the face's left column is now at 639-100
        Mat flipped = new Mat();
        Core.flip(mat, flipped, 1);
        // A zero norm of the difference means the cached image equals the horizontally flipped
        // frame pixel for pixel.
        assertEquals(0, Core.norm(flipped, p.faceImage), 0);
        assertFalse(p.faceUpdate);

        // a blurred frame is not cached over the sharper one
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(mat, blurred, new org.opencv.core.Size(31, 31), 10);
        float best = p.faceBlur;
        // A 31x31 Gaussian with sigma 10 lowers the sharpness score, so updateImageCache keeps the
        // earlier blur value.
        humans.updateImageCache(blurred, p);
        assertEquals(best, p.faceBlur, 0);

        // a face missing for 30 frames stays, on the 31st it is dropped and focus is lost
        for (int i = 0; i < 30; i++) humans.updateAll(null, null, null);
        // After 30 empty updates the face is still present, with mark set.
        assertTrue(humans.getAllFaces().get(5).mark);
        humans.updateAll(null, null, null);
        assertNull(humans.getAllFaces().get(5));
        // -1 means no face is in focus.
        assertEquals(-1, humans.checkCurrentFocus(mat));
    }

    @Test
    public void aDarkPictureTurnsTheFillLightOnAndABrightSharpOneTurnsItOff() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Both flash modes are declared supported on the shadow camera before Humans drives it
        // through CameraUtil.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        humans.setCameraUtil(new CameraUtil(camera));

        Mat dark = new Mat(112, 112, CvType.CV_8UC3, new Scalar(10, 10, 10));
        // A near-black patch scores 0 and switches the torch on.
        assertEquals(0f, humans.getPictureBlur(dark), 0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        Mat sharp = frame(new Rect(0, 0, 112, 112)).submat(new Rect(0, 0, 112, 112));
        // The 112x112 checkerboard crop scores above 1000 and switches the flash back off.
        assertTrue(humans.getPictureBlur(sharp) > 1000);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void aRecognizedFaceWhosePictureIsMissingIsShownWithItsName() {
        // Sets a 640x480 surface first; the call accepts a null holder in this test.
        humans.surfaceChanged(null, 0, 640, 480);
        Rect face = new Rect(100, 100, 160, 160);
        humans.updateAll(new Rect[]{face}, new int[]{5}, new int[]{0});
        // The picture path does not exist, so only the name from the answer can be used.
        ShadowAngFace.result = "张三,0.9,/tmp/no-such-picture.jpg";
        assertEquals(5, humans.checkCurrentFocus(frame(face)));
        // name[0] holds the first comma-separated field of the engine's answer.
        assertEquals("张三", humans.getAllFaces().get(5).name[0]);
    }
}
