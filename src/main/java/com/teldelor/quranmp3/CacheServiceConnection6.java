package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for cache service
 */
final class CacheServiceConnection6 implements ServiceConnection {

    final Audio74970 activity;

    CacheServiceConnection6(Audio74970 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, otherwise the cast
        // throws.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;

        // Activate cache system
        activity.cacheService.requestCache("Audio74970_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the service is dropped.
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
