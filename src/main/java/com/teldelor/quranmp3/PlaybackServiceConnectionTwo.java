package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Called when the connection to the playback service is established or
 * lost.
 */
final class PlaybackServiceConnectionTwo implements ServiceConnection
{
    /**
     * Reference to parent object
     */
    final Audio74952 audio;

    // Inject dependency
    PlaybackServiceConnectionTwo(Audio74952 audio)
    {
        this.audio = audio;
    }

    // Called when the service is connected
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // Set the service
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();

        // Indicate we're bound
        audio.bound = true;

        // The calls below use audioService, so it is assigned and flagged as bound before them.
        audio.refreshPlayback();

        // Take appropriate action
        if (audio.audioService.getState() == PlaybackState.Paused)
        {
            audio.stopProgressTicker();
        }

        // Update our cache of the playlist from the service
        if ((audio.playlist != null) && (audio.audioService != null))
        {
            // Set the playlist if we need to
            Playlist svcPlaylist = audio.audioService.getPlaylist();
            // A non-empty service playlist wins when it differs. An absent or empty one is
            // replaced by the activity's own, so this path never overwrites a non-empty service
            // queue.
            if ((svcPlaylist != null) && (svcPlaylist.size() != 0))
            {
                // Use the service's playlist if it's different
                if (audio.playlist.differsFrom(svcPlaylist))
                {
                    // The activity adopts the service's playlist object itself, and the adapter
                    // below gets the same one.
                    audio.playlist = svcPlaylist;
                    audio.audioService.prepareQueue();
                    audio.audioService.setDebug(Audio74952.defaultEnabled);

                    // Update the display if it's initialized
                    PlaylistAdapter currentAdapter = (PlaylistAdapter) audio.getListAdapter();
                    // The adapter may not exist yet; then only the field is updated.
                    if (currentAdapter != null)
                    {
                        currentAdapter.setPlaylist(svcPlaylist);
                    }
                }
            }
            else
            {
                // If the playlist was blank, then set ours in the service
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepareQueue();
                audio.audioService.setDebug(Audio74952.defaultEnabled);
            }

            // Apply any pending restore
            if (audio.syncPending)
            {
                // The restore runs only after the playlists are in sync, and is cleared so it runs
                // once. It is skipped entirely when playlist is null.
                audio.playTrack(0);
                audio.syncPending = false;
            }
        }

        // Once this has been initialized, refresh the overall status
        audio.refreshModeIndicators();
    }

    // Called when the service is disconnected
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Only the flag changes here; audioService keeps its last reference.
        audio.bound = false;
    }
}
