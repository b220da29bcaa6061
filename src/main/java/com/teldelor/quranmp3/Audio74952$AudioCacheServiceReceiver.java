/*
 * Broadcast receiver with a reference to the audio activity; its onReceive does nothing with the
 * intent.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74952$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio74952 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
