/*
 * Receives the two SetRingtoneService result actions after setAsRingtone starts that service. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74982$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio74982 activity;

	public Audio74982$SetRingtoneReceiver(Audio74982 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both results are received but nothing is shown for them.
		if ("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else
		if ("com.teldelor.quranmp3.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
