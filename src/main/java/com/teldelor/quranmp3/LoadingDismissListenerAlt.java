/*
 * Clears showingTrackInfo when the track info dialog is cancelled instead of closed with a button
 * click, for the other activity.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Listener for track info dialog cancellation
 */
final class LoadingDismissListenerAlt implements DialogInterface.OnCancelListener {

    final Audio74970 activity;

    LoadingDismissListenerAlt(Audio74970 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
