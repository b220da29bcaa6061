package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when the connection to the cache service is established or
 * lost.
 */
final class CacheServiceConnectionTwo implements ServiceConnection
{
    /**
     * Reference to parent object
     */
    final Audio74952 audio;

    // Inject dependencies
    CacheServiceConnectionTwo(Audio74952 audio)
    {
        this.audio = audio;
    }

    // Called when the service is connected
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Set the service
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();

        // Let's indicate that it's been set
        audio.cacheServiceBound = true;

        // Request the cache file for this activity
        audio.cacheService.requestCache("Audio74952_cache.dat");

        // The cache file name above carries this activity's class name, so its cache list is kept
        // apart from the other activities'.
    }

    // Called when the service is disconnected
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Disconnect mirrors connect. The flag is cleared first, then the service is released.
        audio.cacheServiceBound = false;

        audio.cacheService = null;
    }
}
