/*
 * Fragment base that mirrors BaseActivity's waiting dialog and toast, using the activity kept from
 * onAttach as the window context. A plain hide clears the counted requests, and counted show/hide
 * pairs keep one dialog up until the last request ends.
 */
package com.evtator.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.evtator.edurelease.R;
import com.evtator.widgets.Toast;

/**
 * Fragment with the waiting dialog and tips of the app's screens. getOwnActivity() stays set
 * after the fragment is detached, so late replies of requests still find a context.
 */
public class BaseFragment extends Fragment implements ProgressDialogOpInterface {
    private Activity mActivity = null;
    private ProgressDialog mProgressDialog = null;
    private int mProgressCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Null before the first attach, and until then the dialog and toast calls do nothing.
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing on destroy keeps the dialog from staying up over the activity after the
        // fragment is gone.
        hideProgressDialog();
        super.onDestroy();
    }

    public Activity getOwnActivity() {
        return mActivity;
    }

    @Override
    public void showProgressDialog() {
        // Only isFinishing is checked here; the activity version also checks isDestroyed.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getString(R.string.progress_loading));
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        mProgressCount = 0;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Waiting dialog shared by several requests: it goes when each show has had its hide.
     */
    public void showCountProgressDialog() {
        mProgressCount++;
        showProgressDialog();
    }

    public void hideCountProgressDialog() {
        if (mProgressCount > 0) {
            // Example: three shows set the count to 3, and it takes three hides to dismiss the
            // dialog; extra hides leave it at 0.
            mProgressCount--;
        }
        if (mProgressCount == 0) {
            hideProgressDialog();
        }
    }

    public void reportToast(String msg) {
        if (mActivity != null && !mActivity.isFinishing()) {
            Toast.makeText(mActivity, msg, 1500).show();
        }
    }
}
