/*
 * Reconciles cache-service records with the owner's playlist and playback state on a worker
 * thread, and refreshes the list on the UI thread when a record changed. Each item whose cached
 * file no longer checks out loses its downloaded flag. Queued items start downloading, and play
 * states follow the service's current item. The owner field must be set before execute.
 */
package com.teldelor.quranmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
	/**
	 * Supplies the playlist, both services, the cache check and the list adapter; it is assigned
	 * by the caller, as there is no constructor.
	 */
	Audio74970 owner;
	
	@Override
	protected final void onCancelled() {}
	
	@Override
	protected final Object doInBackground(Object[] objectarray)
	{
		// Only record changes set this; starting a queued download leaves it false.
		boolean updated = false;
		
		// Return early if necessary.
		if (owner.playlist == null || owner.cacheService == null)
		{
			if (owner.playlist != null)
			{
				AudioCacheService service = owner.cacheService;
			}
			// No playlist or no cache service means nothing to reconcile, so false is returned and
			// the list is not refreshed.
			return Boolean.valueOf(updated);
		}
		
		// Get cache settings.
		boolean cacheEnabled = CacheSettings.isAutoDeleteEnabled();
		boolean queueEnabled = CacheSettings.isQueueEnabled();
		
		// Clear keep status for inactive items and update item status as necessary if service available.
		if (owner.audioService != null)
		{
			boolean samePlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
			// If the service plays a different playlist, the placeholder from AudioItem.none()
			// matches no item, so every PLAYING or STREAMING record here becomes STOPPED.
			AudioItem currentItem = samePlaylist ? owner.audioService.getCurrentItem() : AudioItem.none();
			int playlistSize = owner.playlist.size();
			int i = 0;
			
			// Checking cancellation per item lets a cancel end the walk early; null items are
			// skipped.
			while (i < playlistSize && !isCancelled())
			{
				AudioItem item = owner.playlist.getItem(i);
				if (item != null)
				{
					String itemId = item.getUri();
					boolean isCurrentItem = item.isSameAs(currentItem);
					if (owner.cacheService.hasItem(itemId))
					{
						CacheItem cacheItem = owner.cacheService.getItem(itemId);
						if (cacheItem.isCached())
						{
							boolean cacheItemMatches = false;
							// When auto-delete is off the check is skipped, so each item marked
							// cached is reset to not downloaded.
							if (cacheEnabled)
								cacheItemMatches = owner.isCached(itemId);
							if (!cacheItemMatches)
							{
								owner.cacheService.setDownloaded(itemId, false);
								updated = true;
							}
						}
						CacheState cacheStatus = cacheItem.getState();
						// Downloads start only for queued, downloadable, non-local items while
						// queueing is enabled.
						if (queueEnabled && cacheStatus == CacheState.QUEUED)
						{
							if (item.isDownloadable() && !item.getSource().isLocal())
							{
								// Download the queued item.
								owner.cacheService.download(item.getUri(), false, false);
							}
						}
						else if ((cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) && 
							(!samePlaylist || !isCurrentItem))
						{
							owner.cacheService.setState(itemId, CacheState.STOPPED);
							updated = true;
						}
					}
					// The current item's record is set from the player even if the cache service
					// had no record: streaming gives STREAMING, other playback PLAYING, paused
					// PAUSED, anything else no change.
					if (samePlaylist && isCurrentItem)
					{
						if (owner.audioService.isPlaying())
						{
							if (owner.audioService.isStreaming())
							{
								owner.cacheService.setState(itemId, CacheState.STREAMING);
								updated = true;
							}
							else
							{
								owner.cacheService.setState(itemId, CacheState.PLAYING);
								updated = true;
							}
						}
						else if (owner.audioService.isPaused())
						{
							owner.cacheService.setState(itemId, CacheState.PAUSED);
							updated = true;
						}
					}
				}
				i++;
			}
		}
		else // Clear keep status for inactive items if no service.
		{
			// With no playback service only the downloaded flags are checked; states stay as they
			// are.
			int playlistSize = owner.playlist.size();
			int i = 0;
			while (i < playlistSize && !isCancelled())
			{
				AudioItem item = owner.playlist.getItem(i);
				if (item != null)
				{
					String itemId = item.getUri();
					if (owner.cacheService.hasItem(itemId))
					{
						CacheItem cacheItem = owner.cacheService.getItem(itemId);
						if (cacheItem.isCached())
						{
							boolean cacheItemMatches = false;
							if (cacheEnabled)
								cacheItemMatches = owner.isCached(itemId);
							if (!cacheItemMatches)
							{
								owner.cacheService.setDownloaded(itemId, false);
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
		// A cancelled task leaves the adapter alone, even after changes.
		if (!isCancelled() && returnVal.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
