/*
 * A button click on the track-info dialog clears showingTrackInfo, so leaving the dialog this way
 * marks it hidden just as a cancel does.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener
{
	final Audio74982 activity;
	
	ClickDismissListener2(Audio74982 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
