/*
 * Removes the track-info progress dialog and shows a long toast saying the info could not be
 * fetched; the pending item and task fields are left unchanged.
 */
package com.teldelor.quranmp3;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable
{
	final Audio74982 activity;
	
	ShowTrackInfoErrorRunnable(Audio74982 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
