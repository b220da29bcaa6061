package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the player service, then reconciles the activity's playlist with whatever
 * playlist the service already holds.
 */
final class StreamServiceConnection implements ServiceConnection {

    final Audio74633 activity;

    StreamServiceConnection(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.isBound = true;

        // update UI to reflect connection
        activity.refreshPlaybackUi();

        // check the player state; nothing to do unless we have paused playback
        PlaybackState state = activity.audioService.getState();
        // Of all the player states, only Paused needs extra handling when the service connects.
        if (state == PlaybackState.Paused) {
            activity.progressHelper.startBlinking();
        }

        if (activity.playlist != null &&
            activity.audioService != null) {

            // check if we need to load the playlist from the player
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            // If the service has no playlist or an empty one, the activity's playlist is loaded
            // into it. If the service's playlist differs, the service's copy replaces the
            // activity's.
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                // load playlist from activity into player
                activity.audioService.setPlaylist(activity.playlist);

                // prepare player
                activity.audioService.prepareQueue();

                // allow the cache to optimize
                activity.audioService.setDebug(Audio74633.debugEnabled);
            }
            else if (activity.playlist.differsFrom(audioPlaylist)) {
                // overwrite existing playlist with player playlist
                activity.playlist = audioPlaylist;
                activity.audioService.prepareQueue();

                // allow the cache to optimize
                activity.audioService.setDebug(Audio74633.debugEnabled);

                // rebuild playlist UI
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activity.playlist);
                }
            }

            // A pending auto-load waits until the two playlists have been reconciled.
            if (activity.pendingAutoLoad) {
                activity.playTrack(0);
                activity.pendingAutoLoad = false;
            }
        }

        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.isBound = false;
    }
}
