/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. Unlike the
 * success paths, it leaves pendingTrackInfoItem and infoTask as they were.
 */
package com.teldelor.quranmp3;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

    final Audio74633 activity;

    TrackInfoErrorRunnable2(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
