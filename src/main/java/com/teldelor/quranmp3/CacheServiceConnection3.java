/*
 * Connects the activity to the cache service. On connect it stores the service, sets the bound
 * flag and asks the service to load the named cache file. On disconnect it clears the flag and
 * nulls the field, so callers must null-check cacheService.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {

    final Audio74633 activity;

    CacheServiceConnection3(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestCache("Audio74535_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
