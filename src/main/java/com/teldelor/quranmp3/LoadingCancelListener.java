/*
 * When the loading dialog is cancelled, this cancels the pending track info task, forgets the task
 * and its item, and removes dialog 3.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Listener for loading progress dialog cancellation
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    final Audio74952 activity;

    LoadingCancelListener(Audio74952 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This acts only while a task is pending, so a cancel after the result has arrived does
        // nothing.
        if (activity.trackLoadTask != null) {
            activity.trackLoadTask.cancel(true);
            activity.trackLoadTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
