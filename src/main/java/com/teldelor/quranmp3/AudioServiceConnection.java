package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio74741 audio;

    AudioServiceConnection(final Audio74741 audio) {
        this.audio = audio;
    }

    // Bound to audio service - sync playlist and player state
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast expects a ServiceBinder from the same process; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // Marked bound before updateSeekBar so code it runs already sees the service as
        // bound.
        audio.serviceBound = true;
        audio.updateSeekBar();


        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio74741.startTicker(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist wins, and the activity takes it over only when it
            // differs. An empty or null one gets the activity's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Playlist already exists in service - adopt it if it differs
                if (audio.playlist.differsFrom(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.prepareQueue();
                    audio.audioService.setDebug(Audio74741.debugEnabled());
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // Service playlist is empty/null - hand it the activity's playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepareQueue();
                audio.audioService.setDebug(Audio74741.debugEnabled());
            }
            // Auto-start is only honored when the activity has a playlist.
            if (audio.playlistSyncPending) {
                Audio74741.playFirstTrack(audio);
                Audio74741.clearSyncPending(audio);
            }
        }

        Audio74741.updateModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
