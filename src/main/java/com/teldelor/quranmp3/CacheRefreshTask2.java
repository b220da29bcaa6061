/*
 * Reconciles cache entries for the activity's playlist off the UI thread and reports whether
 * anything changed. For each playlist item the cache service holds, doInBackground clears the
 * downloaded flag unless the pin rule keeps it. When the queue setting is on, it handles queued
 * entries, and it resets PLAYING or STREAMING entries that are not the service's current track to
 * STOPPED. When the audio service is bound, it then stamps the current track as PLAYING, STREAMING
 * or PAUSED. onPostExecute redraws the list adapter only if the result is true and the task was
 * not cancelled.
 */
package com.teldelor.quranmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
    /**
     * Must be assigned before execute(), because doInBackground dereferences it with no null
     * check.
     */
    Audio74633 activity;

    @Override
    protected final Object doInBackground(Object[] voids)
    {
        // Set by any cache change below. It is returned boxed so that onPostExecute can decide
        // whether the adapter needs redrawing.
        boolean needsRefresh = false;

        if (activity.playlist != null && activity.cacheService != null) {
            boolean pinAll = CacheSettings.isAutoDeleteEnabled();
            boolean clean = CacheSettings.isQueueEnabled();

            if (activity.audioService != null) {
                // When the activity's playlist is not the one loaded in the service, curItem
                // becomes AudioItem.none(). The current-track block further down is then skipped,
                // because sameList is false.
                boolean sameList = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem curItem = sameList ? activity.audioService.getCurrentItem() : AudioItem.none();

                int count = activity.playlist.size();
                // Checking isCancelled on each pass lets a cancelled task stop between items
                // instead of walking the whole playlist.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean curTrack = item.isSameAs(curItem);

                        // refresh if this track is currently in cache
                        if (activity.cacheService.hasItem(id)) {
                            // unpin a cached track unless pinning applies to it
                            CacheItem cached = activity.cacheService.getItem(id);
                            // A cached entry keeps its downloaded flag only when the auto-delete
                            // setting is on and the activity also reports the id as cached. For
                            // example, with the setting off, every cached entry in the playlist is
                            // cleared.
                            if (cached.isCached() && !(pinAll && activity.isCached(id))) {
                                activity.cacheService.setDownloaded(id, false);
                                needsRefresh = true;
                            }

                            // if we're cleaning stale items remove queued ones
                            CacheState state = cached.getState();
                            if (clean && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getCacheOptions().isCached()) {
                                    // remove partial track (not pinned)
                                    activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING ||
                                    state == CacheState.STREAMING) {
                                // check if this item should still be marked as playing/streaming
                                if (!sameList || !curTrack) {
                                    // This runs before the current-track block. For example, in a
                                    // three-item list where the service has moved from item 0 to
                                    // item 1, item 0 drops to STOPPED here and item 1 is re-marked
                                    // just below.
                                    activity.cacheService.setState(id, CacheState.STOPPED);
                                    needsRefresh = true;
                                }
                            }
                        }

                        // check if this item is the current track
                        if (sameList && curTrack) {
                            // Because this comes after the stale-state reset, the current track
                            // ends the pass with the service's live state. If the service is
                            // neither playing nor paused, the entry keeps whatever state it had.
                            if (activity.audioService.isPlaying()) {
                                // check if playing or streaming
                                if (activity.audioService.isStreaming()) {
                                    // update state when playlist streaming
                                    activity.cacheService.setState(id, CacheState.STREAMING);
                                    needsRefresh = true;
                                } else {
                                    // update state when playlist playing
                                    activity.cacheService.setState(id, CacheState.PLAYING);
                                    needsRefresh = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                // update state when playlist paused
                                activity.cacheService.setState(id, CacheState.PAUSED);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            } else {
                // With no bound audio service there is no current track to compare against. Only
                // the downloaded-flag rule is applied, and play states are left as they are.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();

                        // refresh if this track is currently in cache
                        if (activity.cacheService.hasItem(id)) {
                            // unpin a cached track unless pinning applies to it
                            CacheItem cached = activity.cacheService.getItem(id);

                            if (cached.isCached() && !(pinAll && activity.isCached(id))) {
                                activity.cacheService.setDownloaded(id, false);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(needsRefresh);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object refresh) {
        // The cast relies on doInBackground always returning a Boolean.
        boolean shouldRefreshCache = ((Boolean) refresh).booleanValue();
        // refresh the cache UI
        if (!isCancelled()) {
            if (shouldRefreshCache) {
                // The cast to BaseAdapter gives access to notifyDataSetChanged. The adapter is
                // null if none has been set on the list.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
