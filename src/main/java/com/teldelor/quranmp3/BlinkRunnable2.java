/*
 * Each run shows or hides the current-time view according to the activity's blinkVisible flag,
 * then flips the flag, so repeated posts make the view blink; with no view it does nothing.
 */
package com.teldelor.quranmp3;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
	final Audio74982 activity;
	
	BlinkRunnable2(Audio74982 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
        if (activity.timeCurrentView != null)
        {
    		if (activity.blinkVisible)
    			activity.timeCurrentView.setVisibility(View.VISIBLE);
    		else
    			activity.timeCurrentView.setVisibility(View.INVISIBLE);
    		activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
