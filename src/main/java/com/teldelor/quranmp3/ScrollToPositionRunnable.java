/*
 * Scrolls the given ScrollView to x 0 and y metadataScrollY; the field is read when run, not when
 * created, so later updates apply.
 */
package com.teldelor.quranmp3;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
  implements Runnable
{
  final Audio74741 activity;
  final ScrollView scrollView;

  ScrollToPositionRunnable(Audio74741 audio, ScrollView view)
  {
    activity = audio;
    scrollView = view;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.metadataScrollY);
  }
}
