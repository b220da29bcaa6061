/*
 * Receiver that the owning Audio74741 registers in onStart for ringtone-set and ringtone-error
 * broadcasts; onReceive only compares the action and changes no state in either case.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from SetRingtoneService.
 */
public class Audio74741$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio74741 activity;

	public Audio74741$SetRingtoneReceiver (Audio74741 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.teldelor.quranmp3.SetRingtoneService.ERROR".equals(action);
		}
	}
}
