/*
 * When the loading dialog is cancelled, this cancels the pending info task, forgets the task and
 * its item, and removes dialog 3.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Listener for loading progress dialog cancellation
 */
final class LoadingCancelListenerAlt implements DialogInterface.OnCancelListener {

    final Audio74970 activity;

    LoadingCancelListenerAlt(Audio74970 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This acts only while a task is pending, so a cancel after the result has arrived does
        // nothing.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
