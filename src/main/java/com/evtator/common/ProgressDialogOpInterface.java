/*
 * Lets request code drive the waiting dialog of an activity or a fragment alike.
 */
package com.evtator.common;

/**
 * What a request needs from its screen to show and hide the waiting dialog.
 */
public interface ProgressDialogOpInterface {
    void showProgressDialog();

    void hideProgressDialog();
}
