/*
 * Reacts to the playlist manager's broadcasts. LOADED and EXPANDED both take the playlist that
 * Audio74767_PlaylistManager now holds, give it the screen's repeat mode and play order, and
 * redraw the list. When the service had no playlist or the same one, they hand the new one over
 * and let prepareQueue keep the playing track current. LOADED also saves the list and keeps a
 * paused player's display still; EXPANDED and expansion errors hide the progress spinner.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the results of the playlist manager's work to the activity. Registered in onStart and
 * unregistered in onStop.
 */
public class Audio74767$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio74767 activity;

    public Audio74767$PlaylistManagerReceiver(Audio74767 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            Playlist currentPlaylist;
            // Example: with the service unbound the flag is false; bound with no playlist, it is
            // true; bound to a list for which isSameAs with the old activity.playlist is false, it
            // is false and that list is left alone.
            boolean isLoadedTheActivePlaylist;

            // The service takes the new playlist only if it is not playing another one
            isLoadedTheActivePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            // Both modes are read before activity.playlist is replaced.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlayOrder();

            // The active-playlist check above compares against the old activity.playlist, so it
            // has to run before this swap.
            currentPlaylist = Audio74767_PlaylistManager.getCurrentPlaylist();
            // When the manager holds no playlist, the screen and the service keep what they had.
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                // The stored preferences override the modes saved in the loaded file.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.showPlaylist(activity.getListView());
                activity.refreshIndicators();
                // Only the LOADED branch saves; the EXPANDED branch below does not save the
                // rebuilt list here.
                activity.savePlaylist();

                if (isLoadedTheActivePlaylist) {
                    // audioService cannot be null here, because the flag is only true when
                    // audioService was non-null.
                    activity.audioService.setPlaylist(activity.playlist);
                    // prepareQueue finds the playing track in the new list, as the same item or
                    // else by URI, and gives the list the player's state.
                    activity.audioService.prepareQueue();
                }

                activity.updateSeekBar();
                // A paused player keeps the time blinking after the refresh.
                if (activity.audioService != null && activity.isPlaybackActive()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        activity.stopProgressUpdates();
                    }
                }
            }

        } else if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // If no cached playlist could be loaded, it is rebuilt from the resources.
            activity.expandPlaylist();

        } else if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            Playlist currentPlaylist;
            boolean isLoadedTheActivePlaylist;

            // Computed before the swap below, against the playlist the screen showed until now.
            isLoadedTheActivePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSameAs(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlayOrder();

            currentPlaylist = Audio74767_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                // As in LOADED, the screen's stored modes replace whatever the rebuilt list
                // carries.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.showPlaylist(activity.getListView());
                activity.refreshIndicators();

                if (isLoadedTheActivePlaylist) {
                    // Same handover as in LOADED; the flag guarantees that audioService is
                    // non-null.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepareQueue();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideProgress();

        } else if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must be a PlaylistStatus constant name; only ERROR_EXPANDING is
                // acted on.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        // A failed expansion hides the spinner as a finished one does; other
                        // statuses change nothing here.
                        activity.hideProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
