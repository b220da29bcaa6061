/*
 * On connect, stores the cache service taken from the binder, marks it bound and asks it to load
 * the activity's cache file. On disconnect, clears both so later code sees no service.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection
{
	final Audio74982 activity;

	CacheServiceConnection7(Audio74982 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw.
		activity.audioCacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
		activity.cacheServiceBound = true;
		activity.audioCacheService.requestCache("Audio74982_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceBound = false;
		activity.audioCacheService = null;
	}
}
