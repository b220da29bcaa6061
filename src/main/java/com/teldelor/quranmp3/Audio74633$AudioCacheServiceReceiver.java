/*
 * Broadcast receiver that keeps a reference to the audio list activity; its onReceive takes no
 * action on any intent it is given.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74633$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio74633 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
