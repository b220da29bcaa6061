/*
 * Reconciles the cache service's records with the activity's playlist and the playback service off
 * the UI thread, then refreshes the list if anything changed. doInBackground walks the playlist
 * item by item. It clears the downloaded flag where a cached file no longer checks out, starts
 * queued downloads, and stamps PLAYING, STREAMING, PAUSED or STOPPED states. It returns whether
 * any record changed. onPostExecute runs on the UI thread and calls notifyDataSetChanged only for
 * a true result on a task that was not cancelled.
 */
package com.teldelor.quranmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ActivityCacheSyncTask extends AsyncTask
{
	/**
	 * Owner whose playlist, services and list adapter the task reads and updates; it is assigned
	 * by the caller before execute, since every step reads it.
	 */
	Audio74982 activity;
	
	@Override
	protected final void onCancelled() {}
	
	@Override
	protected final Object doInBackground(Object[] objectarray)
	{
		// Set by each record change; starting a download does not set it, so a queued start alone
		// does not refresh the list.
		boolean updated = false;
		
		// Return early if necessary.
		if (activity.playlist == null || activity.audioCacheService == null)
		{
			if (activity.playlist != null)
			{
				AudioCacheService service = activity.audioCacheService;
			}
			// With no playlist or no cache service there is nothing to reconcile, so false comes
			// back and the adapter is left alone.
			return Boolean.valueOf(updated);
		}
		
		// Get cache settings.
		boolean cacheEnabled = CacheSettings.isAutoDeleteEnabled();
		boolean queueEnabled = CacheSettings.isQueueEnabled();
		
		// Clear keep status for inactive items and update item status as necessary if service available.
		if (activity.audioService != null)
		{
			// When the service holds another playlist, currentItem is AudioItem.none(), so no item
			// here counts as current and any PLAYING or STREAMING state in this list is reset to
			// STOPPED.
			boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
			AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.none();
			int playlistSize = activity.playlist.size();
			int i = 0;
			
			// Cancellation is checked before each item, so a cancel stops the walk between items;
			// null entries are skipped.
			while (i < playlistSize && !isCancelled())
			{
				AudioItem item = activity.playlist.getItem(i);
				if (item != null)
				{
					String itemId = item.getUri();
					boolean isCurrentItem = item.isSameAs(currentItem);
					if (activity.audioCacheService.hasItem(itemId))
					{
						CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
						if (cacheItem.isCached())
						{
							boolean cacheItemMatches = false;
							// With auto-delete off, isTrackCached is never consulted, and each
							// item marked cached is marked not downloaded.
							if (cacheEnabled)
								cacheItemMatches = activity.isTrackCached(itemId);
							if (!cacheItemMatches)
							{
								activity.audioCacheService.setDownloaded(itemId, false);
								updated = true;
							}
						}
						CacheState cacheStatus = cacheItem.getState();
						// A queued item starts downloading only when queueing is enabled and the
						// item is downloadable from a non-local source; otherwise it stays QUEUED.
						if (queueEnabled && cacheStatus == CacheState.QUEUED)
						{
							if (item.isDownloadable() && !item.getSource().isLocal())
							{
								// Download the queued item.
								activity.audioCacheService.download(item.getUri(), false, false);
							}
						}
						else if ((cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) && 
							(!samePlaylist || !isCurrentItem))
						{
							activity.audioCacheService.setState(itemId, CacheState.STOPPED);
							updated = true;
						}
					}
					// This runs whether or not the cache service has a record for the item:
					// playing while streaming gives STREAMING, playing otherwise gives PLAYING,
					// paused gives PAUSED, and any other player state leaves the record unchanged.
					if (samePlaylist && isCurrentItem)
					{
						if (activity.audioService.isPlaying())
						{
							if (activity.audioService.isStreaming())
							{
								activity.audioCacheService.setState(itemId, CacheState.STREAMING);
								updated = true;
							}
							else
							{
								activity.audioCacheService.setState(itemId, CacheState.PLAYING);
								updated = true;
							}
						}
						else if (activity.audioService.isPaused())
						{
							activity.audioCacheService.setState(itemId, CacheState.PAUSED);
							updated = true;
						}
					}
				}
				i++;
			}
		}
		else // Clear keep status for inactive items if no service.
		{
			// Without a playback service no states are touched; only the cached-file check runs.
			int playlistSize = activity.playlist.size();
			int i = 0;
			while (i < playlistSize && !isCancelled())
			{
				AudioItem item = activity.playlist.getItem(i);
				if (item != null)
				{
					String itemId = item.getUri();
					if (activity.audioCacheService.hasItem(itemId))
					{
						CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
						if (cacheItem.isCached())
						{
							boolean cacheItemMatches = false;
							if (cacheEnabled)
								cacheItemMatches = activity.isTrackCached(itemId);
							if (!cacheItemMatches)
							{
								activity.audioCacheService.setDownloaded(itemId, false);
								updated = true;
							}
						}
					}
				}
				i++;
			}
		}
		
		return Boolean.valueOf(updated);
	}
	
	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean returnVal = (Boolean) obj;
		// A cancelled task never refreshes the adapter, even if records changed before the cancel.
		if (!isCancelled() && returnVal.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
