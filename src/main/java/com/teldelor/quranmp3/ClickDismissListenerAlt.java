/*
 * Clears the activity's showingTrackInfo flag when any button of the track info dialog is clicked,
 * whichever button it is.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Listener for track info dialog dismissal
 */
final class ClickDismissListenerAlt implements DialogInterface.OnClickListener {

    final Audio74970 activity;

    ClickDismissListenerAlt(Audio74970 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
