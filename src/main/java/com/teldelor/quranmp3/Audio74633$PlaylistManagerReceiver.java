/*
 * Handles the playlist manager's result broadcasts for the activity. LOADED and EXPANDED take the
 * manager's current playlist, stamp it with the repeat mode and play order stored in preferences,
 * hand it to the audio service, and redraw the list and mode indicators. LOADED also saves the
 * playlist and refreshes the playback controls. NOT_LOADED falls back to expandPlaylist, whose
 * result comes back here as EXPANDED. EXPANDED and an ERROR with status ERROR_EXPANDING both end
 * the refresh spinner.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74633$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio74633 activity;

    public Audio74633$PlaylistManagerReceiver(Audio74633 audio74633) {
        activity = audio74633;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service gets the new playlist only if it has none or is playing this one
            boolean same = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            // same is computed before activity.playlist is replaced, so it compares the service's
            // list with the playlist shown until now. The modes are read from preferences and
            // override whatever the loaded playlist carried.
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder mode = activity.getPlaylistMode();
            Playlist pl = Audio74633_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(mode);

                // syncServicePlaylist may already pass the list to the service, keeping its
                // current track and state; the same block below then sets it again and rebuilds
                // the queue.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                activity.updateModeIndicators();

                // The playlist is written back through the manager straight away, so the next load
                // already carries the modes applied here.
                activity.savePlaylist();

                if (same) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepareQueue();
                }
                activity.refreshPlaybackUi();

                // If the service is paused on this playlist, the clock starts blinking at once
                // instead of waiting for the next state broadcast.
                if (activity.audioService != null && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlaybackState.Paused) && activity.progressHelper != null) {
                    activity.progressHelper.startBlinking();
                }
            }
        }
        else if ("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, it is rebuilt from the track resource
            // arrays; that result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean same = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder mode = activity.getPlaylistMode();
            Playlist pl = Audio74633_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(mode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                activity.updateModeIndicators();

                if (same) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepareQueue();
                }
            }
            // The spinner is hidden even when the manager has no current playlist, so a failed
            // expansion cannot leave it running.
            activity.hideRefreshProgress();
        } else if ("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                // changes anything, by hiding the spinner.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
