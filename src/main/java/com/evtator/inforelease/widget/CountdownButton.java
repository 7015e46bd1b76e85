/*
 * start disables the button and runs a CountDownTimer of mLength ms with one-second ticks. Each
 * tick writes the remaining seconds followed by mAfterText, and onFinish enables the button and
 * restores mBeforeText. Detaching the button from its window cancels the timer.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for asking a verification code: shows the before-text; once started it stays disabled
 * and shows the seconds left followed by the after-text, then shows the before-text again.
 */
public class CountdownButton extends Button {

    private String mBeforeText = "";
    private String mAfterText = "";
    /**
     * Sixty seconds unless setLength is called; a new length applies from the next start.
     */
    private long mLength = 60 * 1000;
    private CountDownTimer mTimer = null;

    public CountdownButton(Context context) {
        super(context);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBeforeText(String beforeText) {
        mBeforeText = beforeText;
        setText(beforeText);
    }

    public void setAfterText(String afterText) {
        mAfterText = afterText;
    }

    /** The countdown's length in milliseconds. */
    public void setLength(long length) {
        mLength = length;
    }

    public void start() {
        // Any running countdown is cancelled first, so two timers never write the text at the same
        // time.
        if (mTimer != null) {
            mTimer.cancel();
        }
        setEnabled(false);
        mTimer = new CountDownTimer(mLength, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59001 ms left shows 60 and 400 ms shows 1, so the count never reads
                // 0.
                setText((millisUntilFinished + 999) / 1000 + mAfterText);
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(mBeforeText);
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            // A cancelled timer does not call onFinish, so nothing here enables the button again.
            mTimer.cancel();
        }
    }
}
