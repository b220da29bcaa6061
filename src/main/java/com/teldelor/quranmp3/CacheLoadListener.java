/*
 * Forwards each state change to the service reached through the loader receiver, which turns it
 * into a status broadcast.
 */
package com.teldelor.quranmp3;

/** Broadcasts the state changes of an index the loader has just handed the cache service. */
final class CacheLoadListener implements CacheListener
{
	private final AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public void onStateChanged(String streamURL, CacheState state)
	{
		receiver.service.broadcastStatusChange(streamURL, state);
	}
}
