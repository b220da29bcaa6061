/*
 * Turns the result of a CacheFileCheckTask into cache service updates. The entry is marked not
 * downloaded and READY before the deletion broadcast goes out.
 */
package com.teldelor.quranmp3;

/** Applies the deletion of a cached file to the cache service's index and broadcasts it. */
final class CacheCheckCallback
{
	private final AudioCacheService service;
	private final String streamURL;
	private final String path;

	CacheCheckCallback(AudioCacheService service, String streamURL, String path)
	{
		this.service = service;
		this.streamURL = streamURL;
		this.path = path;
	}

	void onChecked(boolean deleted)
	{
		if (deleted)
		{
			service.setDownloaded(streamURL, false);
			service.setState(streamURL, CacheState.READY);
			service.broadcastDeleted(streamURL, path);
		}
		else
		{
			service.broadcastErrorMessage(streamURL, "Unable to delete " + path);
		}
	}
}
