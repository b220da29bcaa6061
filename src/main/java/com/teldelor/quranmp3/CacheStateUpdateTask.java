package com.teldelor.quranmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task that refreshes the cache state of the items in this activity's playlist and
 * refreshes the list view when anything changed.
 */
final class CacheStateUpdateTask extends AsyncTask
{
    /**
     * Reference to parent object
     */
    Audio74741 audio;

    // Update the cache states in the background
    @Override
    protected final Object doInBackground(Object... args)
    {
        // Loop through all the items in the playlist and refresh their cache and playback state
        boolean modifiedState = false;
        // audio must be assigned before the task runs, since it is read without a null check. With
        // no playlist or no cache service the task does nothing and reports no change.
        if ((audio.playlist != null) && (audio.audioCacheService != null))
        {
            // Get the cache settings
            boolean autoDeleteOldCacheFiles = CacheSettings.isAutoDeleteEnabled();
            boolean allowCaching = CacheSettings.isQueueEnabled();

            // Find out what file is currently streaming, if anything
            Playlist streamingPlaylist;
            AudioItem currentItem;
            boolean streamItemExists;
            int itemCount, x;
            String itemFileName;
            AudioItem tempItem;
            CacheItem tempCacheItem;
            CacheState tempCacheState;
            boolean itemIsPlaying;
            // With a playback service bound, this pass also reconciles play states. Without one,
            // only cached flags are checked.
            if (audio.audioService != null)
            {
                // Get the current streaming state
                streamingPlaylist = audio.audioService.getPlaylist();
                // When the activity's playlist is not the one the service holds, no item counts as
                // playing. Every PLAYING or STREAMING entry below is then reset to STOPPED.
                streamItemExists = audio.playlist.isSameAs(streamingPlaylist);
                if (streamItemExists)
                {
                    currentItem = audio.audioService.getCurrentItem();
                }
                else
                {
                    // Use a dummy item to avoid null issues
                    currentItem = AudioItem.none();
                }

                // Scan the cache items
                itemCount = audio.playlist.size();
                // Cancelling stops the scan part-way. Changes already made stay in the cache
                // service, and onPostExecute skips the list refresh.
                for (x = 0; x < itemCount; x++)
                {
                    // If cancelled, then break out of this thread immediately
                    if (isCancelled()) { break; }

                    // Refresh the item
                    tempItem = audio.playlist.getItem(x);
                    // Null slots are skipped rather than ending the pass.
                    if (tempItem == null) { continue; }
                    itemFileName = tempItem.getUri();

                    // Determine if this item is the one playing in the player
                    itemIsPlaying = tempItem.isSameAs(currentItem);

                    // Update the state of each item in the cache as necessary.  Items in an
                    // inconsistent state will be regressed to where they should be.
                    if (audio.audioCacheService.hasItem(itemFileName))
                    {
                        tempCacheItem = audio.audioCacheService.getItem(itemFileName);
                        // The cached flag survives only when auto-delete is enabled and
                        // isTrackCached accepts the file. In every other case, including
                        // auto-delete off, it is cleared.
                        if (tempCacheItem.isCached())
                        {
                            if (!(autoDeleteOldCacheFiles && Audio74741.isTrackCached(audio, itemFileName)))
                            {
                                // The cached copy can't be kept, so clear its cached flag
                                audio.audioCacheService.setDownloaded(itemFileName, false);
                                modifiedState = true;
                            }
                        }

                        // Refresh the item
                        tempCacheState = tempCacheItem.getState();
                        // A QUEUED entry is re-requested only when caching is allowed, the item is
                        // downloadable and its cache file is absent. Issuing the request does not
                        // set modifiedState.
                        if (allowCaching && (tempCacheState == CacheState.QUEUED))
                        {
                            // If the item isn't actually cached, start caching it
                            if (tempItem.isDownloadable() && !tempItem.getCacheFile().exists())
                            {
                                // Request that it be cached
                                audio.audioCacheService.download(tempItem.getUri(), false, false);
                            }
                        }
                        else if ((tempCacheState == CacheState.PLAYING) ||
                            (tempCacheState == CacheState.STREAMING))
                        {
                            // This mode can't be active if it's not being currently streamed.
                            // However, it's possible that the playlist has changed, and that it's
                            // not streaming anymore, just the current selection (via a playlist).
                            if (!streamItemExists || !itemIsPlaying)
                            {
                                // Only the item the service is currently on may keep PLAYING or
                                // STREAMING.
                                audio.audioCacheService.setState(itemFileName, CacheState.STOPPED);
                                modifiedState = true;
                            }
                        }
                    }

                    // Update the playback state
                    if (streamItemExists && itemIsPlaying)
                    {
                        // This runs after the reset above, so the current item ends with its live
                        // state. When the service is neither playing nor paused, the item keeps
                        // whatever state the cache service holds. Each write sets modifiedState
                        // even if the state was unchanged, so a playing item refreshes the list on
                        // every pass.
                        if (audio.audioService.isPlaying())
                        {
                            // Playback is active
                            if (audio.audioService.isStreaming())
                            {
                                // Streaming
                                audio.audioCacheService.setState(itemFileName, CacheState.STREAMING);
                                modifiedState = true;
                            }
                            else
                            {
                                // Playing back locally
                                audio.audioCacheService.setState(itemFileName, CacheState.PLAYING);
                                modifiedState = true;
                            }
                        }
                        else if (audio.audioService.isPaused())
                        {
                            // Playback paused
                            audio.audioCacheService.setState(itemFileName, CacheState.PAUSED);
                            modifiedState = true;
                        }
                    }
                }
            }
            else
            {
                // No streaming is going on, we can just manage the cache state
                itemCount = audio.playlist.size();
                // The cached-flag rule is the same as above. Play states are left untouched
                // because there is no service to compare against.
                for (x = 0; x < itemCount; x++)
                {
                    // If cancelled, then break out of this immediately
                    if (isCancelled()) { break; }

                    // Refresh the item
                    tempItem = audio.playlist.getItem(x);
                    if (tempItem == null) { continue; }
                    itemFileName = tempItem.getUri();

                    // Update the cached flag of each item in the cache as necessary
                    if (audio.audioCacheService.hasItem(itemFileName))
                    {
                        tempCacheItem = audio.audioCacheService.getItem(itemFileName);
                        if (tempCacheItem.isCached())
                        {
                            if (!(autoDeleteOldCacheFiles && Audio74741.isTrackCached(audio, itemFileName)))
                            {
                                // The cached copy can't be kept, so clear its cached flag
                                audio.audioCacheService.setDownloaded(itemFileName, false);
                                modifiedState = true;
                            }
                        }
                    }
                }
            }
        }

        // If any state changed, then we'll have to notify of the state change on the main UI thread
        return Boolean.valueOf(modifiedState);
    }

    // If cancelled, do nothing
    @Override
    protected final void onCancelled() { }

    // When the UI thread is posted, let's notify of any modifications
    @Override
    protected final void onPostExecute(Object result)
    {
        // This runs on the UI thread. result is the Boolean from doInBackground and is never null.
        if (!isCancelled())
        {
            // Refresh the file list if anything changed
            if ((Boolean) result)
            {
                // Notify the UI of a change
                BaseAdapter currentAdapter = (BaseAdapter) audio.getListAdapter();
                // If the adapter does not exist yet, there is nothing to refresh.
                if (currentAdapter != null)
                {
                    currentAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
