/*
 * Clears showingTrackInfo when the track info dialog is cancelled instead of closed with a button
 * click.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Listener for track info dialog cancellation
 */
final class LoadingDismissListener implements DialogInterface.OnCancelListener {

    final Audio74952 activity;

    LoadingDismissListener(Audio74952 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
