/*
 * Listens for the two SetRingtoneService result actions that the activity registers in onStart and
 * takes no action on either, so setting a ringtone gives no visible response on this screen.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast messages from SetRingtoneService.
 */
public class Audio74970$SetRingtoneReceiver extends BroadcastReceiver 
{
    /**
     * Set from the constructor, although onReceive does not read it.
     */
    final Audio74970 activity;
    
    public Audio74970$SetRingtoneReceiver(Audio74970 activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();        
        if ("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.
        }

        else if ("com.teldelor.quranmp3.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }
    }
}
