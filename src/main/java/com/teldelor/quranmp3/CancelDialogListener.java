/*
 * Clears the activity's showingTrackInfo flag when the track-info dialog is cancelled, so the
 * activity no longer treats it as shown.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener
{
	final Audio74982 activity;
	
	CancelDialogListener(Audio74982 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
