package com.teldelor.quranmp3;

import android.widget.ScrollView;

/**
 * Task to scroll info view to a specific Y position
 */
final class ScrollToPositionTaskAlt implements Runnable {

    final Audio74970 activity;
    final ScrollView scrollView;

    ScrollToPositionTaskAlt(Audio74970 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        // Restores only the saved vertical offset in trackInfoScrollY; horizontal scroll is always
        // set to 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
