package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Listener for loading progress dialog cancellation
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    final PlayerActivity activity;

    LoadingCancelListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task set, cancelling does nothing more; otherwise the task may be interrupted
        // and its state and dialog 3 cleared.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            PlayerActivity.resetTrackInfoState(activity);
            PlayerActivity.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
