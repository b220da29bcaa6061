/*
 * Receiver for the ringtone service's result broadcasts; onReceive reads the action and compares
 * it with the set and error actions, but neither case changes the activity.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74952$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio74952 activity;

    public Audio74952$SetRingtoneReceiver(Audio74952 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if("com.teldelor.quranmp3.SetRingtoneService.ERROR".equals(action)) {}
        }
    }
}
