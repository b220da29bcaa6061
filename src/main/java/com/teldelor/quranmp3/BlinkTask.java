/*
 * Shows or hides the elapsed-time view from the blinkVisible flag, then inverts the flag, so a
 * true flag shows the view and arms the next run to hide it.
 */
package com.teldelor.quranmp3;

import android.view.View;

/**
 * Blink runnable for playing time indicator
 */
final class BlinkTask implements Runnable {

    final Audio74970 activity;

    BlinkTask(Audio74970 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no view nothing happens, not even the flag flip, and run never reposts itself.
        if (activity.timeCurrentView != null) {
            // Toggle visibility
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
