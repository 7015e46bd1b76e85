/*
 * Stand-in for CountDownTimerSupport's in.xiandan.countdowntimer.CountDownTimerSupport (no
 * registry serves the library): a count-down that can be paused and restarted, ticking on the
 * thread that made it (through android.os.Handler) and calling onFinish when the time is up.
 */
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountDownTimerSupport {

    private final long mMillisInFuture;
    private final long mCountDownInterval;
    private final Handler mHandler;
    private long mRemaining;
    private long mDeadline;
    private boolean mRunning;
    private OnCountDownTimerListener mListener;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long left = mDeadline - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mRunning = false;
                mRemaining = mMillisInFuture;
                if (mListener != null) {
                    mListener.onFinish();
                }
                return;
            }
            if (mListener != null) {
                mListener.onTick(left);
            }
            mHandler.postDelayed(this, Math.min(mCountDownInterval, left));
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;
        mRemaining = millisInFuture;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        mListener = listener;
    }

    /** Starts, or goes on after pause(), from the time that is left. */
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mDeadline = SystemClock.elapsedRealtime() + mRemaining;
        mTick.run();
    }

    /** Holds the time that is left until start() is called again. */
    public void pause() {
        if (mRunning) {
            mHandler.removeCallbacks(mTick);
            mRemaining = Math.max(0, mDeadline - SystemClock.elapsedRealtime());
            mRunning = false;
        }
    }

    /** Ends the count-down before its time, with onCancel. */
    public void stop() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
        mRemaining = mMillisInFuture;
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /** Back to the whole time, not running. */
    public void reset() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
        mRemaining = mMillisInFuture;
    }
}
