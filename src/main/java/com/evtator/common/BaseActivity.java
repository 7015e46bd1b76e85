/*
 * Base screen for the app's activities. Two waiting-dialog modes share one ProgressDialog: plain
 * show/hide, and counted show/hide for overlapping requests, where any plain hide clears the
 * count. The permission helpers ask only for what is missing and end in permissionGranted, either
 * at once or from onRequestPermissionsResult. dispatchTouchEvent watches each gesture without
 * consuming it, and on a long rightward swipe it runs mBackListener or finishes the screen.
 */
package com.evtator.common;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen of the app: waiting dialogs, tips and alerts, the permission requests, and going back by
 * a swipe from left to right.
 */
public class BaseActivity extends FragmentActivity implements ProgressDialogOpInterface {
    public static final int REQUEST_CODE_BLE_SCAN = 1001;
    public static final int REQUEST_CODE_STORAGE = 1002;

    /**
     * What going back does: the title bar's back button and the swipe call it; null finishes the
     * screen.
     */
    protected View.OnClickListener mBackListener = null;

    private ProgressDialog mProgressDialog = null;
    /**
     * Number of open counted requests. Only the two counted methods change it, and any plain hide
     * resets it to 0.
     */
    private int mProgressCount = 0;

    private boolean mMoveBackEnable = true;
    /**
     * Views whose area turns off swipe-back. setTouchUnDealView adds to it, and this class never
     * removes anything from it.
     */
    private final List<View> mTouchUnDealViews = new ArrayList<View>();
    /**
     * True from a DOWN that may start a swipe-back until the next UP; mDownX and mDownY hold that
     * DOWN's screen coordinates.
     */
    private boolean mMoveBackTracking = false;
    private float mDownX;
    private float mDownY;

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    public boolean checkActivityFinish() {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    /**
     * Shows the waiting dialog; it stays until hideProgressDialog.
     */
    @Override
    public void showProgressDialog() {
        // Skipped while the screen is closing. showCountProgressDialog has still raised the
        // counter, so a later counted hide still balances it.
        if (checkActivityFinish()) {
            return;
        }
        // One dialog is built lazily and reused, so repeated shows never stack dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.progress_loading));
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        // Clears the count too, so a direct hide ends every pending counted request at once.
        mProgressCount = 0;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Waiting dialog shared by several requests at once: each show is matched by one hide, and
     * the dialog goes when the last request has ended.
     */
    public void showCountProgressDialog() {
        // Example: two overlapping requests raise the count to 2. The first hide leaves 1 and the
        // dialog stays; the second reaches 0 and dismisses it.
        mProgressCount++;
        showProgressDialog();
    }

    public void hideCountProgressDialog() {
        // The guard keeps an extra hide from going below 0; at 0 it only runs the dismiss check
        // again.
        if (mProgressCount > 0) {
            mProgressCount--;
        }
        if (mProgressCount == 0) {
            hideProgressDialog();
        }
    }

    public void reportToast(String msg) {
        if (!checkActivityFinish()) {
            Toast.makeText(this, msg, 1500).show();
        }
    }

    public void reportToast(int resId) {
        reportToast(getString(resId));
    }

    public void reportFilePermissonToast() {
        reportToast(R.string.no_file_permission);
    }

    public void showErrorTip(String msg) {
        InfoReleaseApplication.showErrorTip(this, msg);
    }

    public void showErrorTip(int resId) {
        showErrorTip(getString(resId));
    }

    public void showMessageDialog(String msg) {
        if (!checkActivityFinish()) {
            showAlert(this, msg);
        }
    }

    public static void showAlert(Context context, String msg) {
        showAlert(context, msg, null);
    }

    public static void showAlert(Context context, String msg, DialogInterface.OnDismissListener onDismiss) {
        showAlert(context, msg, onDismiss, null, true);
    }

    /**
     * Message with one OK button; onClick runs when it is pressed, onDismiss whenever the alert
     * goes.
     */
    public static void showAlert(Context context, String msg, DialogInterface.OnDismissListener onDismiss,
                                 DialogInterface.OnClickListener onClick, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, onClick)
                .setCancelable(cancelable)
                .create();
        // The listener is set on the dialog after create, so it fires for OK and for cancel alike.
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    public void showMessageConfirmAlert(String msg, String confirmText, String cancelText,
                                        DialogInterface.OnClickListener onConfirm,
                                        DialogInterface.OnClickListener onCancel) {
        // Not cancelable, so the user must choose one of the two buttons; a null listener just
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(confirmText, onConfirm)
                .setNegativeButton(cancelText, onCancel)
                .setCancelable(false)
                .show();
    }

    public interface InputDialogListener {
        void confirm(String text);
    }

    /**
     * Asks for a text that starts as oldText; inputType is an InputType value for the box.
     * The listener gets the text when the user confirms.
     */
    public void showInputDialog(String oldText, int inputType, final InputDialogListener listener) {
        final EditText editText = new EditText(this);
        editText.setInputType(inputType);
        editText.setText(oldText);
        // The cursor starts at the end of the old text, so typing appends to it.
        editText.setSelection(editText.getText().length());
        new AlertDialog.Builder(this)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The text is trimmed before delivery, so an entry of only spaces
                            // arrives empty; cancel never calls the listener.
                            listener.confirm(editText.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public int screenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public void returnToLogin() {
        InfoReleaseApplication.returnToLogin(this);
    }

    /**
     * Asks for what a Bluetooth LE scan needs; permissionGranted(REQUEST_CODE_BLE_SCAN) follows
     * once it is all granted.
     */
    public void requestBleScanPermission() {
        // From Android 12 (S), scanning and connecting need their own runtime permissions in
        // addition to location; before that, only location is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions(REQUEST_CODE_BLE_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            requestPermissions(REQUEST_CODE_BLE_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public void requestStoragePermissions() {
        requestPermissions(REQUEST_CODE_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestPermissions(int requestCode, String... permissions) {
        // Only permissions not yet held are requested. If all are held, permissionGranted runs
        // synchronously and no system dialog appears.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial ends the flow silently: permissionGranted is not called, and there is no
        // denial callback.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty result array means the request was interrupted, so it is not treated as a
        // grant.
        if (grantResults.length > 0) {
            permissionGranted(requestCode);
        }
    }

    /**
     * Called when the permissions asked for with requestCode are all granted.
     */
    public void permissionGranted(int requestCode) {
    }

    /**
     * Turns going back by a swipe on or off (on by default).
     */
    public void setMoveBackEnable(boolean enable) {
        mMoveBackEnable = enable;
    }

    /**
     * A swipe that starts on view is left to it (a list or calendar that scrolls sideways).
     */
    public void setTouchUnDealView(View view) {
        if (view != null) {
            mTouchUnDealViews.add(view);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            // Decided once per gesture, at DOWN: tracking needs swipe-back turned on and a start
            // point outside every excluded view.
            mMoveBackTracking = mMoveBackEnable && !isOnTouchUnDealView(ev);
        }
        // Child views always get the event first and their result is returned unchanged, so the
        // swipe watcher never steals touches from the screen's views.
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && mMoveBackTracking) {
            mMoveBackTracking = false;
            // Example on a screen 1080 pixels wide: the threshold is 1080 / 3 = 360 in integer
            // math. dx 400 with dy 150 goes back; dx 400 with dy 250 does not, because 250 is not
            // below 200.
            float dx = ev.getRawX() - mDownX;
            float dy = Math.abs(ev.getRawY() - mDownY);
            // A swipe to the right over a third of the screen that is more across than down.
            if (dx > screenWidth() / 3 && dy < dx / 2) {
                if (mBackListener != null) {
                    // A null view is passed, so an mBackListener must not rely on its argument.
                    mBackListener.onClick(null);
                } else {
                    finish();
                }
            }
        }
        return handled;
    }

    private boolean isOnTouchUnDealView(MotionEvent ev) {
        // One Rect is reused for every view. getGlobalVisibleRect fills it in screen coordinates,
        // which match getRawX and getRawY.
        Rect rect = new Rect();
        for (View view : mTouchUnDealViews) {
            // Hidden views and views with no visible area are skipped, so a list that is gone does
            // not block the swipe.
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
