package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio74082 audio;

    CacheServiceConnection(final Audio74082 audio) {
        this.audio = audio;
    }

    // Bound to cache service - point it at the cache file
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;

        // The file name is fixed, so every bind requests the same cache file.
        audio.cacheService.requestCache("Audio74082_cache.dat");

        Audio74082.access$4600();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Cleared before access$7400 runs, so it already sees the service as unbound.
        audio.cacheServiceBound = false;
        Audio74082.access$7400(audio);

        Audio74082.access$4600();
    }
}
