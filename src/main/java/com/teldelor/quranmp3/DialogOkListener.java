/*
 * Clears the activity's showingTrackInfo flag when the dialog button this listener is attached to
 * is clicked, whatever button index is passed in.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final Audio74633 activity;

    DialogOkListener(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
