/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY, reading the field at run time rather
 * than at construction.
 */
package com.teldelor.quranmp3;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt
  implements Runnable
{
  final Audio74100 activity;
  final ScrollView scrollView;

  ScrollToPositionRunnableAlt(Audio74100 audio, ScrollView view)
  {
    activity = audio;
    scrollView = view;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
