/*
 * Walks the activity's playlist off the UI thread and brings each cache service entry in line with
 * what the audio service reports, then refreshes the list only if an entry changed. Completed
 * downloads lose their downloaded flag unless kept, queued items may be started, stale playing or
 * streaming marks become STOPPED, and the current track takes the service's state. Without an
 * audio service only the downloaded flags are handled.
 */
package com.teldelor.quranmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// AsyncTask for cache status checks
final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Has no constructor argument, so it must be assigned before execute, because the background
     * pass reads it first.
     */
    Audio74952 audio;

    @Override
    protected Boolean doInBackground(Void... params) {
        // A missing playlist or cache service means no work and a false result, so the list is not
        // refreshed.
        if (audio.playlist == null || audio.cacheService == null) return false;

        boolean changed = false;
        // Both settings are read once, so one pass applies the same values to every item.
        boolean autoDelete = CacheSettings.isAutoDeleteEnabled();
        boolean downloadBeforePlay = CacheSettings.isQueueEnabled();

        if (audio.audioService != null) {
            // Get current track from service
            Playlist currentPlaylist = audio.audioService.getPlaylist();
            boolean isPlaylistActive = audio.playlist.isSameAs(currentPlaylist);
            // When the service holds a different playlist, the none item stands in for the current
            // one, so no item of this playlist counts as current.
            AudioItem currentItem = isPlaylistActive ? audio.audioService.getCurrentItem() : AudioItem.none();

            int pl = audio.playlist.size();
            // Cancellation is checked before each item, and entries already changed stay changed.
            for (int i = 0; i < pl && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item == null) continue;

                String url = item.getUri();

                // Check if this item is the currently playing track
                boolean isCurrentTrack = item.isSameAs(currentItem);

                // Handle downloaded items
                if (audio.cacheService.hasItem(url)) {
                    CacheItem ci = audio.cacheService.getItem(url);

                    // Clear completed downloads (unless protected)
                    if (ci.isCached()) {
                        // An entry is kept only when auto delete is on and the activity reports
                        // the URL cached, so with auto delete off every completed download is
                        // cleared.
                        boolean keepDownload = autoDelete && audio.isCached(url);
                        if (!keepDownload) {
                            audio.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }

                    // Check download state
                    CacheState state = ci.getState();

                    // Only start explicit downloads if setting enabled
                    if (downloadBeforePlay && state == CacheState.QUEUED) {
                        // Only download playlist items that aren't streaming
                        if (item.isDownloadable() && !item.getSource().isLiveStream()) {
                            audio.cacheService.download(item.getUri(), false, false);
                        }
                    }
                    // Clear stale playing/streaming states
                    else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // For example, a track still marked PLAYING after the user switched
                        // playlists is reset to STOPPED here.
                        if (!isPlaylistActive || !isCurrentTrack) {
                            // Not actually playing - clear state
                            audio.cacheService.setState(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Update current track state from service
                if (isPlaylistActive && isCurrentTrack) {
                    // This applies even to items without a cache entry and runs after the stale
                    // check, so the current track ends with the service's state. A track neither
                    // playing nor paused keeps its mark.
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setState(url, CacheState.STREAMING);
                            changed = true;
                        } else {
                            audio.cacheService.setState(url, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (audio.audioService.isPaused()) {
                        audio.cacheService.setState(url, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // No audio service - only clear completed downloads (unless protected)
            int pl = audio.playlist.size();
            for (int i = 0; i < pl && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item == null) continue;

                String url = item.getUri();
                if (audio.cacheService.hasItem(url) && audio.cacheService.getItem(url).isCached()) {
                    boolean keepDownload = autoDelete && audio.isCached(url);
                    if (!keepDownload) {
                        audio.cacheService.setDownloaded(url, false);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        if (isCancelled() || !changed) return;

        // Update list display
        BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCancelled() {
    }
}
