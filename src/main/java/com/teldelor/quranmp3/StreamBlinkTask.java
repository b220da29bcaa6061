/*
 * Each run sets the current-time view to visible or invisible from the shared blinkVisible flag,
 * then flips the flag, so repeated runs make the time text blink. It does nothing while the view
 * is null.
 */
package com.teldelor.quranmp3;

import android.view.View;

final class StreamBlinkTask implements Runnable {

    final Audio74633 activity;

    StreamBlinkTask(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
