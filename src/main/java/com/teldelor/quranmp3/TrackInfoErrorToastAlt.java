package com.teldelor.quranmp3;

import android.widget.Toast;

/**
 * Task to show a toast when track info can't be retrieved
 */
final class TrackInfoErrorToastAlt implements Runnable {

    final Audio74970 activity;

    TrackInfoErrorToastAlt(Audio74970 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Dialog 3 is removed first so it does not remain open under the toast.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
