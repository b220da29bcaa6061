/*
 * Receives the ringtone service's success and error broadcasts for the activity it was built with;
 * it tells the two actions apart but takes no action on either one.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74633$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio74633 activity;

    public Audio74633$SetRingtoneReceiver(Audio74633 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.teldelor.quranmp3.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
