/*
 * Passes each stream URL and its new CacheState, unchanged, to the service's
 * broadcastStatusChange, so every state change of the index becomes a broadcast.
 */
package com.teldelor.quranmp3;

/** Broadcasts the state changes of the cache service's index. */
final class ServiceCacheListener implements CacheListener
{
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	@Override
	public void onStateChanged(String streamURL, CacheState state)
	{
		service.broadcastStatusChange(streamURL, state);
	}
}
