/*
 * Sets the seek bar and current-time text from the service position, and reposts seekUpdater every
 * second while the service is playing, so the updates stop once playback stops or pauses.
 */
package com.teldelor.quranmp3;

final class ProgressUpdateRunnable3 implements Runnable
{
	final Audio74982 activity;
	
	ProgressUpdateRunnable3(Audio74982 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
        if (activity.audioService != null)
        {
	        if (activity.seekBar != null)
	        {
	    		int position = activity.audioService.getPosition();
	    		// A position of -1 is still given to the seek bar, while the text shows 0:00.
	    		if (position != -1)
	    		{
	    			activity.seekBar.setProgress(position);
	    			activity.setCurrentTimeText(TimeFormatter.format(position));
	    		}
	    		else
	    		{
	    			activity.seekBar.setProgress(position);
	    			activity.setCurrentTimeText("0:00");
	    		}
	    		if (activity.audioService.isPlaying())
	    			activity.seekBar.postDelayed(activity.seekUpdater, 1000);
	        }
        }
	}
}
