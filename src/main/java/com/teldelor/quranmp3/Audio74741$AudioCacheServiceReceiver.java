/*
 * BroadcastReceiver that holds a reference to an Audio74741 activity; its onReceive changes
 * nothing for any intent.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the cache service.
 */
public class Audio74741$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio74741 activity;

	@Override
	public void onReceive (Context context, Intent intent) {
	}
}
