/*
 * Holds the Audio74767 it was built with and tells SetRingtoneService's two outcomes apart by
 * action. The equals call on the literal means an intent with a null or any other action matches
 * neither branch and is ignored.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, each given its
 * own branch in onReceive.
 */
public class Audio74767$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio74767 activity;

    public Audio74767$SetRingtoneReceiver(Audio74767 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.teldelor.quranmp3.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
