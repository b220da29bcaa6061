/*
 * A broadcast receiver with an Audio74100 field whose onReceive body is empty.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio74100 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
