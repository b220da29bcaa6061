/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY with a horizontal offset
 * of 0. The track-info callbacks reset that value to 0 before they show the dialog.
 */
package com.teldelor.quranmp3;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

    final Audio74633 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio74633 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
