package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    final Audio74082 audio;

    AudioServiceConnection(final Audio74082 audio) {
        this.audio = audio;
    }

    // Bound to audio service - sync playlist and player state
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast expects a ServiceBinder from the same process; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        // Marked bound before onAudioServiceConnected so code it runs already sees the service as
        // bound.
        audio.audioServiceBound = true;
        audio.onAudioServiceConnected();

        Audio74082.access$3900();

        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio74082.access$6400(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist wins, and the activity takes it over only when it
            // differs. An empty or null one gets the activity's playlist instead.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Playlist already exists in service - adopt it if it differs
                if (audio.playlist.differsFrom(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.reloadPlaylist();
                    audio.audioService.updateSettings(Audio74082.access$4600());

                    Audio74082.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // Service playlist is empty/null - hand it the activity's playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reloadPlaylist();
                audio.audioService.updateSettings(Audio74082.access$4600());
            }

            Audio74082.access$4600();
            // Auto-start is only honored when the activity has a playlist.
            if (audio.pendingAutoStart) {
                Audio74082.access$7200(audio);
                Audio74082.access$7300(audio);
            }
        }

        Audio74082.access$6700(audio);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.audioServiceBound = false;
    }
}
