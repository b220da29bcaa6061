package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for audio service
 */
final class PlayerServiceConnection3 implements ServiceConnection {

    final Audio74970 activity;

    PlayerServiceConnection3(Audio74970 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioService; any other binder throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;

        // Update UI with current state
        activity.updateSeekBar();

        // The time blinks only for the Paused state.
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.progressTicker.startBlinking();
        }

        // Without a local playlist no playlist is exchanged, but the indicators are still updated.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // An empty service queue takes our playlist; a matching one replaces ours so both
            // share one object; otherwise nothing is sent.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has no playlist - send ours
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepareQueue();
                activity.audioService.setDebug(Audio74970.debugEnabled);
            } else if (activity.playlist.isSameAs(servicePlaylist)) {
                // Playlists match - use service's version
                activity.playlist = servicePlaylist;
                activity.audioService.prepareQueue();
                activity.audioService.setDebug(Audio74970.debugEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // If playlists don't match, keep ours
            // needsSync is acted on only when a local playlist exists.
            if (activity.needsSync) {
                activity.playTrack(0);
                activity.needsSync = false;
            }
        }

        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only serviceConnected is reset; audioService keeps its value.
        activity.serviceConnected = false;
    }
}
