/*
 * Every toast uses the context from Utils.getContext. The plain methods show the toast at once on
 * the calling thread, while showLongToastSafe hands the same call to a handler on the main looper.
 */
package com.evtator.inforelease.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts through the context of {@link Utils}; the "Safe" form may be called from any thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showShortToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        showToast(Utils.getContext().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showLongToastSafe(final CharSequence text) {
        // Runs later on the main thread even when called from it, after the current message is
        // done.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast(text, Toast.LENGTH_LONG);
            }
        });
    }

    private static void showToast(CharSequence text, int duration) {
        Toast.makeText(Utils.getContext(), text, duration).show();
    }
}
