/*
 * Applies the playlist manager's results to the Audio74970 activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's current playlist, reapplies the saved repeat and
 * shuffle settings and adopts it as the activity's playlist. It then hands the playlist to the
 * audio service, rebuilds the list and indicators and, if the service was on this playlist or had
 * none, sets it on the service again. PLAYLIST_NOT_LOADED starts an expansion instead. An
 * expansion result, or an ERROR_EXPANDING error, clears the refresh progress indicator.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast messages that PlaylistManager sends after loading or expanding a playlist.
 */
public class Audio74970$PlaylistManagerReceiver extends BroadcastReceiver 
{
    /**
     * The activity that registers this receiver in onStart and unregisters it in onStop.
     */
    final Audio74970 activity;
    
    public Audio74970$PlaylistManagerReceiver(Audio74970 activity) {
    	this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {             
    	String action = intent.getAction();
        
        if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {	
            // wasPlaying must be worked out before activity.playlist is replaced, because it
            // compares the service's playlist with the activity's old one. It is true when the
            // service has no playlist or holds one that isSameAs the activity's, and it stays
            // false while the service is not bound.
            Playlist oldPlaylist = null;
            boolean wasPlaying = false;
            if (this.activity.audioService != null) {
                oldPlaylist = this.activity.audioService.getPlaylist();
                wasPlaying = (oldPlaylist == null || oldPlaylist.isSameAs(this.activity.playlist));
            }

            // Both modes come from the shared preferences file. They are read before the swap
            // because their fallback path reads activity.playlist.
            RepeatMode savedRepeatMode = this.activity.getRepeatMode(); 
            PlayOrder savedPlaylistMode = this.activity.getPlaylistMode();            

            // The manager keeps the playlist in a static slot. When it is null the activity keeps
            // its old playlist and nothing else in this branch runs.
            Playlist newPlaylist = Audio74970_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
            
                // Keep the new playlist reference in this activity.
                this.activity.playlist = newPlaylist;            

                // The loaded playlist carries whatever modes were stored with it, so the user's
                // current choices are applied on top.
                this.activity.playlist.setRepeatMode(savedRepeatMode);
                this.activity.playlist.setPlayOrder(savedPlaylistMode);

                // Hand the new playlist to the service if it is playing the old version.
                this.activity.syncServicePlaylist(this.activity.playlist);

                // updateList either creates the adapter or swaps the new playlist into it, then
                // restores the saved scroll position.
                this.activity.updateList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // A freshly loaded playlist is written back through the manager's SAVE action.
                this.activity.savePlaylist();

                // audioService cannot be null here, because wasPlaying only becomes true inside
                // the null check above.
                if (wasPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepareQueue();
                }

                // The seek bar is refreshed only on this path.
                this.activity.updateSeekBar();
                
                if (this.activity.audioService != null) {
                    // A paused service should show a blinking time, which a freshly set-up screen
                    // would not otherwise show.
                    if (this.activity.isPlaylistActive()) {
                        PlaybackState state = this.activity.audioService.getState();
                        if (state == PlaybackState.Paused) {
                            if (this.activity.progressTicker != null) {
                                this.activity.progressTicker.startBlinking();
                            }
                        }
                    }
                }
            }
        }
        
        else if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No saved playlist was found, so expand a new one.
            this.activity.expandPlaylist();
        }

        else if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {	
            // Same steps as PLAYLIST_LOADED, except that no save is requested: expandPlaylist asks
            // the manager to save after expanding. The seek bar and blink state are also left
            // alone.
            Playlist oldPlaylist = null;
            boolean wasPlaying = false;
            if (this.activity.audioService != null) {
                oldPlaylist = this.activity.audioService.getPlaylist();
                wasPlaying = (oldPlaylist == null || oldPlaylist.isSameAs(this.activity.playlist));
            }

            RepeatMode savedRepeatMode = this.activity.getRepeatMode(); 
            PlayOrder savedPlaylistMode = this.activity.getPlaylistMode();            

            Playlist newPlaylist = Audio74970_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
            
                // Keep the new playlist reference in this activity.
                this.activity.playlist = newPlaylist;            

                this.activity.playlist.setRepeatMode(savedRepeatMode);
                this.activity.playlist.setPlayOrder(savedPlaylistMode);

                // Hand the new playlist to the service if it is playing the old version.
                this.activity.syncServicePlaylist(this.activity.playlist);

                this.activity.updateList(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

                if (wasPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepareQueue();
                }
            }
            
            // This runs even when the manager has no playlist, so the refresh spinner never stays
            // up after an expansion reports back.
            this.activity.hideRefreshProgress();
        }

        else if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {	
        }

        else if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String gsonStatus = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS");
            if (gsonStatus != null) {
                // The status extra is an enum name, and valueOf throws on any name PlaylistStatus
                // does not define.
                PlaylistStatus status = PlaylistStatus.valueOf(gsonStatus);
                switch (status) {
                    // Only a failed expansion has a spinner to clear. Every other status is
                    // ignored.
                    case ERROR_EXPANDING:
                		this.activity.hideRefreshProgress();
                        break;
                        
                    default:
                        break;
                }
            }
        }
    }
}
