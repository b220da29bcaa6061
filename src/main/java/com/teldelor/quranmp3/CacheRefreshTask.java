/*
 * Reconciles the cache service's per-url entries with Audio74741's playlist off the UI thread,
 * then refreshes the list adapter on the UI thread if anything changed. doInBackground walks the
 * playlist in order, clears the downloaded mark on entries that fail the cache check, and restarts
 * queued downloads when queueing is enabled. It also writes the service's current item as
 * streaming, playing or paused. Without an audio service only the downloaded-mark pass runs. The
 * Boolean it returns is what onPostExecute reads.
 */
package com.teldelor.quranmp3;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Void, Object>
{
  /**
   * No constructor sets this field; it must be assigned before execute, because doInBackground
   * dereferences it at once.
   */
  Audio74741 activity;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.activity.playlist != null) && (this.activity.audioCacheService != null))
    {
      // Both settings are read once per run, so a change applies from the next run.
      boolean verifyFiles = CacheSettings.isAutoDeleteEnabled();
      boolean resumeQueued = CacheSettings.isQueueEnabled();
      if (this.activity.audioService != null)
      {
        // playingFrom is true only when the service holds this same playlist; otherwise
        // currentItem is AudioItem.none() and the current-item branch below is skipped because
        // playingFrom is false.
        boolean playingFrom = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
        AudioItem currentItem = playingFrom ? this.activity.audioService.getCurrentItem() : AudioItem.none();
        int count = this.activity.playlist.size();
        changed = false;
        // isCancelled is checked before each item, so a cancel stops the walk between items and
        // leaves earlier writes in place.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.activity.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUri();
            boolean isCurrent = audioItem.isSameAs(currentItem);
            if (this.activity.audioCacheService.hasItem(url))
            {
              CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
              // A stale entry loses its kept flag unless file verification is on and isTrackCached
              // returns true for its url.
              if ((cacheItem.isCached()) && ((!verifyFiles) || (!Audio74741.isTrackCached(this.activity, url))))
              {
                this.activity.audioCacheService.setDownloaded(url, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued entry restarts its download only if the item is downloadable and its
              // cache file does not exist yet.
              if ((resumeQueued) && (state == CacheState.QUEUED))
              {
                if ((audioItem.isDownloadable()) && (!audioItem.getCacheFile().exists()))
                  this.activity.audioCacheService.download(audioItem.getUri(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!playingFrom) || (!isCurrent)))
              {
                // An entry still marked PLAYING or STREAMING that is not the service's current
                // item in this playlist is reset to STOPPED; with resumeQueued true a QUEUED entry
                // never reaches this test.
                this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // Streaming takes precedence over playing, then paused; any other service state leaves
            // the entry untouched. changed is set on each write even if the state was already the
            // same, so every run refreshes the list while this playlist plays or pauses.
            if ((playingFrom) && (isCurrent))
            {
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.audioCacheService.setState(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.activity.audioCacheService.setState(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.audioCacheService.setState(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service no state is written; only cached entries failing the check lose
        // their downloaded mark.
        int count = this.activity.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.activity.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUri();
            if ((this.activity.audioCacheService.hasItem(url)) && (this.activity.audioCacheService.getItem(url).isCached()) && ((!verifyFiles) || (!Audio74741.isTrackCached(this.activity, url))))
            {
              this.activity.audioCacheService.setDownloaded(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    return Boolean.valueOf(changed);
  }

  /**
   * Nothing to undo, since every write went straight to the cache service while running.
   */
  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    // Cancellation or a false result skips the refresh; the adapter is null-checked before
    // notifyDataSetChanged.
    if ((!isCancelled()) && (changed))
    {
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
