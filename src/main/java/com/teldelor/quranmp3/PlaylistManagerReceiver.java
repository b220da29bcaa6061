package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists produced by the playlist manager service to the activity, and hides the
 * refresh progress when expansion ends.
 */
public class PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio74100 activity;

	public PlaylistManagerReceiver(Audio74100 audioActivity) {
		super();
		this.activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service gets the new playlist only if it has none or plays this one.
			boolean updateService = true;
			// Decided before activity.playlist is replaced, so the comparison uses the playlist
			// that was shown before the load.
			if (activity.audioService == null || 
					(activity.audioService.getPlaylist() != null && 
					   !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				updateService = false;
			}
			// The modes are read from preferences, not from the loaded playlist, so the user's
			// latest choice wins.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio74100_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				// Update the trackList to the loaded version.
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				// Rebind the list adapter to show the complete trackList.
				activity.bindListAdapter(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Update the saved playlist to save any new tracks and metadata.
				activity.savePlaylist();
				
				if (updateService) {
					// Replace the old trackList with the updated copy.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepareQueue();
				}
				activity.updateSeekBar();
				// A paused service starts the blinking indicator again after the reload.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.loadingIndicator != null) {
						activity.loadingIndicator.startBlinking();
					}
				}
			}
		}
		
		else if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Start expanding the playlist.
			activity.expandPlaylist();
		}
		
		// The PlaylistManager has finished expanding the playlist.
		else if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The service gets the new playlist only if it has none or plays this one.
			boolean updateService = true;
			if (activity.audioService == null || 
					(activity.audioService.getPlaylist() != null && 
							!activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio74100_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				// Update the trackList to the expanded version.
				activity.playlist = loadedPlaylist;
				
				// Restore play order and repeat mode.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				
				// Rebind the list adapter to show the complete trackList.
				activity.bindListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (updateService) {
					// Replace the old trackList with the updated copy.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepareQueue();
				}
			}

			// Progress is hidden even when no expanded playlist is available.
			activity.hideRefreshProgress();
		}
		
		else if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus statusEnum;
				try {
					statusEnum = PlaylistStatus.valueOf(status);
				}
				catch (IllegalArgumentException e) {
					// An unknown status name is ignored. Only ERROR_EXPANDING changes the display.
					return;
				}
				switch (statusEnum) {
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
