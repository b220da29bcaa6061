/*
 * Reacts to the playlist manager service's broadcasts for the audio activity. After a load or an
 * update it takes the manager's current playlist, reapplies the repeat mode and play order stored
 * in preferences, syncs the list with the playback service, and rebinds the list adapter and mode
 * icons. The service also gets the new list when it held the same list or none. A failed load
 * falls back to expanding the playlist from resources, and an expansion error hides the loading
 * spinner.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74952$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio74952 activity;

    /**
     * Keeps the activity whose playlist, adapter and service handle every branch updates.
     */
    public Audio74952$PlaylistManagerReceiver(Audio74952 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra;
        PlaylistStatus status;
        PlayOrder playOrder;
        RepeatMode repeatMode;
        boolean sameList;
        Playlist list;
        String action = intent.getAction();
        if(Audio74952.PLAYLIST_MANAGER_LOAD_COMPLETE.equals(action)) {
            sameList = false;
            // This is decided before activity.playlist is replaced, so the comparison is against
            // the list shown until now. A service with no playlist counts as a match, and without
            // a service handle the flag stays false.
            if (activity.audioService != null) {
                Playlist currentList = activity.audioService.getPlaylist();
                sameList = currentList == null ||
                        currentList.isSameAs(activity.playlist);
            }
            // The loaded list is given the modes stored in preferences, so the user's last choice
            // wins over whatever modes the list carried.
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlayOrder();
            list = Audio74952_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncPlaylist(activity.playlist);
                activity.updatePlaylistAdapter(activity.getListView());
                activity.refreshModeIndicators();
                // Unlike the update branch below, a loaded list is written back through
                // savePlaylist right away.
                activity.savePlaylist();
                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepareQueue();
                }
                activity.refreshPlayback();
                if(activity.audioService != null) {
                    // When the service is paused, the time is set blinking again after the
                    // refresh.
                    if (activity.isPlaylistPlaying()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            activity.stopProgressTicker();
                        }
                    }
                }
            }
        } else if(Audio74952.PLAYLIST_MANAGER_LOAD_FAIL.equals(action)) {
            // A saved list that cannot be loaded is rebuilt from the resource arrays by expanding
            // it.
            activity.expandPlaylist();
        } else if(Audio74952.PLAYLIST_MANAGER_UPDATE_COMPLETE.equals(action)) {
            // The update branch takes the same steps as a load, except that nothing is saved and
            // the spinner is hidden afterwards.
            sameList = false;
            if (activity.audioService != null) {
                Playlist currentList = activity.audioService.getPlaylist();
                sameList = currentList == null ||
                        currentList.isSameAs(activity.playlist);
            }
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlayOrder();
            list = Audio74952_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncPlaylist(activity.playlist);
                activity.updatePlaylistAdapter(activity.getListView());
                activity.refreshModeIndicators();
                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepareQueue();
                }
            }
            // This runs whether or not the manager had a playlist, so the spinner does not stay up
            // after an update.
            activity.hideLoadingIndicator();
        } else if(Audio74952.PLAYLIST_MANAGER_ERROR.equals(action)) {
            extra = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS");
            if(extra != null) {
                // STATUS holds a PlaylistStatus name. Only ERROR_EXPANDING has an effect, and an
                // absent extra is ignored.
                status = PlaylistStatus.valueOf(extra);
                switch(status) {
                    case ERROR_EXPANDING:
                        activity.hideLoadingIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
