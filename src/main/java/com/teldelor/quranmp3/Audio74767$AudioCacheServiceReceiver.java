/*
 * Declares no constructor, so the default one leaves activity null until code in the package
 * assigns it.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to an Audio74767 held in the package-private activity field.
 */
public class Audio74767$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio74767 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
