/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example by the
 * back key, so the flag matches the dismissed dialog.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio74633 activity;

    DialogCancelListener(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
