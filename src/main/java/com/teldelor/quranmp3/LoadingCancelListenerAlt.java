package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Listener for loading progress dialog cancellation
 */
final class LoadingCancelListenerAlt implements DialogInterface.OnCancelListener {

    final PlayerActivityAlt activity;

    LoadingCancelListenerAlt(PlayerActivityAlt activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task set, cancelling does nothing more; otherwise the task may be interrupted
        // and its state and dialog 3 cleared.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            PlayerActivityAlt.resetTrackInfoState(activity);
            PlayerActivityAlt.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
