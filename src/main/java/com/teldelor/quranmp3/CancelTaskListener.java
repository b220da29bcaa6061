/*
 * When the progress dialog is cancelled, stops any running track-info lookup, clears the task and
 * pending item, and removes dialog 3; with no task running it does nothing.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio74982 activity;
	
	CancelTaskListener(Audio74982 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
