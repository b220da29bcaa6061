/*
 * Handles user drags on the seek bar: with a playback service present, it seeks only while the
 * activity is playing its playlist, yet always shows the dragged time. Changes made in code arrive
 * with fromUser false and are ignored.
 */
package com.teldelor.quranmp3;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio74982 activity;
	
	SeekListener2(Audio74982 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && activity.audioService != null)
		{
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
