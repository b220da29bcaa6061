/*
 * Toggles the current-time view between visible and invisible on each run, using
 * activity.blinkVisible as the shared phase; a null view skips the run.
 */
package com.teldelor.quranmp3;

import android.view.View;

final class BlinkRunnable implements Runnable {
  final Audio74100 activity;
  
  BlinkRunnable(Audio74100 audio) {
    activity = audio;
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
