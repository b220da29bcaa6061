/*
 * An inner broadcast receiver that keeps a field for the activity and takes no action on any
 * intent.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74982$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio74982 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
