/*
 * Robolectric tests of CustomTitleActivity's title bar, using a small subclass that sets it up the
 * way screens do. The tests cover the title text, the right-hand button's listener, the back
 * button, and the swipe-back gesture. They check that mBackListener replaces finishing for both
 * back paths, and that the progress dialog is reference-counted. Each test builds the screen
 * through its full start-up, so onCreate has installed the title bar before any view is looked up.
 */
package com.evtator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTitleActivityTest {

    /** A screen the way the app's screens use the title bar. */
    public static class TitledScreen extends CustomTitleActivity {
        /**
         * Set by the next button's listener, so a test can see that the listener ran.
         */
        boolean saved = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // An empty content view, so only the title bar's views are under test.
            setContentView(new FrameLayout(this));
            initTitleBar("班级列表");
            setTitleNextBtnClickListener("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saved = true;
                }
            });
        }
    }

    @Test
    public void titleBarShowsTitleRunsNextAndBackFinishes() {
        // setupActivity runs create, start and resume, so onCreate above has already set up the
        // title bar.
        TitledScreen screen = Robolectric.setupActivity(TitledScreen.class);
        assertEquals("班级列表", ((TextView) screen.findViewById(R.id.custom_title_text)).getText().toString());
        screen.findViewById(R.id.custom_title_next_btn).performClick();
        assertTrue(screen.saved);
        // The next button must not finish the screen; without a listener, only back does.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.custom_title_back_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backListenerTakesOverTheBackButtonAndTheSwipe() {
        TitledScreen screen = Robolectric.setupActivity(TitledScreen.class);
        final int[] backs = {0};
        // mBackListener is set directly on the base activity's field. Once it is set, back calls
        // it instead of finishing.
        screen.mBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backs[0]++;
            }
        };
        screen.findViewById(R.id.custom_title_back_btn).performClick();
        // Swipe lengths are taken from screenWidth, so the checks do not depend on the emulated
        // display. Half a width counts as back here; a quarter does not.
        int width = screen.screenWidth();
        swipe(screen, width / 2);
        assertEquals(2, backs[0]);
        // A short swipe is no back, nor is any swipe once the screen has turned it off.
        swipe(screen, width / 4);
        screen.setMoveBackEnable(false);
        swipe(screen, width / 2);
        assertEquals(2, backs[0]);
        // The listener took over both the button and the swipe, so nothing finished the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void countedWaitingDialogStaysUntilTheLastRequestEnds() {
        TitledScreen screen = Robolectric.setupActivity(TitledScreen.class);
        // Two shows need two hides. After one hide the count is still 1 and the dialog stays up.
        screen.showCountProgressDialog();
        screen.showCountProgressDialog();
        screen.hideCountProgressDialog();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        screen.hideCountProgressDialog();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends a down, a move halfway, and an up at dx to the right, 50 ms apart. The finger starts
     * at x 10, near the left edge, and drifts only slightly downward.
     */
    private static void swipe(BaseActivity screen, float dx) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx / 2, 305, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 310, 0));
    }
}
