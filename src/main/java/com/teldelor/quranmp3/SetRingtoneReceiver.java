/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for Audio74100, which
 * registers it in onStart and unregisters it in onStop; onReceive only compares the action
 * strings.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

	final Audio74100 activity;

	public SetRingtoneReceiver(Audio74100 audioActivity) {
		super();
		this.activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.teldelor.quranmp3.SetRingtoneService.ERROR".equals(action);
		}
	}

}
