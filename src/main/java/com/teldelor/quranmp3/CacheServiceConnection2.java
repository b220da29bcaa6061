/*
 * Connects Audio74100 to the AudioCacheService. On connection it stores the service, sets the
 * bound flag and asks it to load Audio74100_cache.dat. On disconnection the flag and the reference
 * are cleared.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
  final Audio74100 activity;
  
  CacheServiceConnection2(Audio74100 audio) {
    activity = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    activity.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    activity.cacheServiceBound = true;
    activity.audioCacheService.requestCache("Audio74100_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // audioCacheService keeps its reference; cacheServiceBound is cleared, then the reference is dropped.
    activity.cacheServiceBound = false;
    // With the reference null, the null checks in CacheRefreshTaskAlt skip all cache work.
    activity.audioCacheService = null;
  }
}
