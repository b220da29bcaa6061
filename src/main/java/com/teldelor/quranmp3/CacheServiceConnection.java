package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio74741 audio;

    CacheServiceConnection(final Audio74741 audio) {
        this.audio = audio;
    }

    // Bound to cache service - point it at the cache file
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;

        // The file name is fixed, so every bind requests the same cache file.
        audio.audioCacheService.requestCache("Audio74741_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Cleared before clearSaveTask runs, so it already sees the service as unbound.
        audio.cacheServiceBound = false;
        Audio74741.clearSaveTask(audio);
    }
}
