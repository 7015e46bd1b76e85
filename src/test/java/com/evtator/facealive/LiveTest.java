/*
 * Robolectric tests of Live's liveness tracking on the desktop OpenCV library. updateAll takes
 * face boxes with their sequence ids plus a frame, and returns a score for each face that
 * qualifies by size and position. Detection runs in the background, and each face's progress is
 * kept in livenessMap across calls. So a score reaches the returned map only on a call after its
 * detection has completed. Faces missing for more than 30 frames are dropped, a score below the
 * threshold causes a retest, and turning detection off scores every face 1.
 */
package com.evtator.facealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Live's liveness rules on a test frame. The native liveness library (liveface) is not to be had: its load is
 * skipped and its detector answers, after a while, the score that the test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveTest.ShadowLive.class)
public class LiveTest {

    @Implements(Live.class)
    public static class ShadowLive {
        static float score;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected float nativeDetectYuv(byte[] data, int width, int height, int pixel_format, int left, int top, int right, int bottom)
                throws InterruptedException {
            Thread.sleep(50); // a detection takes a while: the frame's own update of the face comes first
            return score;
        }
    }

    private Live live;
    private Mat frame;

    @Before
    public void setUp() {
        nu.pattern.OpenCV.loadLocally();
        live = new Live(RuntimeEnvironment.getApplication().getAssets());
        // Mat takes rows then columns, so this is a tall 1920x720 single-channel frame. Its
        // content is never read by the shadow.
        frame = new Mat(1920, 720, CvType.CV_8UC1);
    }

    private Map<Integer, Float> detectUntilComplete(Rect[] rects, int[] seqs, int seq) throws InterruptedException {
        // The arrays are cloned so each call gets fresh copies and the test's own arrays stay
        // unchanged, whatever updateAll does with them.
        Map<Integer, Float> result = live.updateAll(rects.clone(), seqs.clone(), frame);
        // Polls every 10 ms, at most 200 times (about 2 s), until the face reaches
        // LIVEDETECT_COMPLETE. The map returned is from the first call, made before detection
        // ended.
        for (int i = 0; i < 200 && live.livenessMap.get(seq).state != Live.MankindState.LIVEDETECT_COMPLETE; i++) Thread.sleep(10);
        return result;
    }

    @Test
    public void aLargeCentredFaceIsReportedAliveOnceItsScoreReachesTheThreshold() throws Exception {
        ShadowLive.score = 0.95f;
        Rect big = new Rect(200, 500, 200, 200);
        Rect small = new Rect(300, 900, 100, 100);     // area 10000 < minArea 20000
        Rect outside = new Rect(600, 1250, 200, 200);  // centre below liveRect
        Rect[] rects = {small, big, outside};
        int[] seqs = {1, 2, 3};

        // On the first call detection has only started, so the big face reads 0. Faces 1 and 3 are
        // not in the map at all.
        Map<Integer, Float> first = detectUntilComplete(rects, seqs, 2);
        assertEquals(0f, first.get(2), 0);
        assertFalse(first.containsKey(1));
        assertFalse(first.containsKey(3));
        // The next update, after completion, reports the detector's 0.95.
        assertEquals(0.95f, live.updateAll(rects.clone(), seqs.clone(), frame).get(2), 0.0001f);

        // a face that is not seen for more than 30 frames is forgotten
        for (int i = 0; i < 31; i++) live.updateAll(new Rect[0], new int[0], frame);
        assertTrue(live.livenessMap.isEmpty());
    }

    @Test
    public void aFaceBelowTheThresholdIsRetestedAndWithDetectionOffEveryFaceCountsAlive() throws Exception {
        ShadowLive.score = 0.5f;
        Rect[] rects = {new Rect(200, 500, 200, 200)};
        int[] seqs = {7};
        // A score of 0.5 is below the threshold, so the face also reads 0 once its test completes.
        assertEquals(0f, detectUntilComplete(rects, seqs, 7).get(7), 0);
        // the finished test below the threshold sends the face back for a retest on the next frame
        live.updateAll(rects.clone(), seqs.clone(), frame);
        assertEquals(Live.MankindState.NOT_ALIVE, live.livenessMap.get(7).state);
        // liveDetectCount counts tests: 1 after the first, 2 after the retest.
        assertEquals(1, live.livenessMap.get(7).liveDetectCount);
        assertEquals(0f, detectUntilComplete(rects, seqs, 7).get(7), 0);
        assertEquals(2, live.livenessMap.get(7).liveDetectCount);

        // With detection off, any face is reported as 1, even a 10x10 one far below minArea.
        live.enableFaceLive(false);
        assertEquals(1f, live.updateAll(new Rect[]{new Rect(0, 0, 10, 10)}, new int[]{9}, frame).get(9), 0);
    }
}
