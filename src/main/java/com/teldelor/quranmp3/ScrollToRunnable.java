/*
 * Scrolls the given view to the activity's saved trackInfoScrollY offset, keeping the horizontal
 * position at 0.
 */
package com.teldelor.quranmp3;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{
	final Audio74982 activity;
	final ScrollView scrollView;
	
	ScrollToRunnable(Audio74982 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
