package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when the connection to the cache service is established or
 * lost.
 */
final class CacheServiceConnection5 implements ServiceConnection
{
    /**
     * Reference to parent object
     */
    final Audio74767 audio;

    // Inject dependencies
    CacheServiceConnection5(Audio74767 audio)
    {
        this.audio = audio;
    }

    // Called when the service is connected
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Set the service
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();

        // Let's indicate that it's been set
        audio.cacheServiceBound = true;

        // Request the cache file for this activity
        audio.audioCacheService.requestCache("Audio74767_cache.dat");

        // The cache file name above carries this activity's class name, so its cache list is kept
        // apart from the other activities'.
    }

    // Called when the service is disconnected
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Disconnect mirrors connect. The flag is cleared first, then the service is released.
        audio.cacheServiceBound = false;

        audio.audioCacheService = null;
    }
}
