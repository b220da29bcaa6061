/*
 * When the dialog is cancelled while an info task is still running, this cancels the task, clears
 * the task and the pending item, and removes dialog 3. If no task is running, the cancel does
 * nothing here.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio74633 activity;

    TrackInfoCancelListener(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            // cancel track info task
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
