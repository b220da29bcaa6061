/*
 * Applies playlist-manager results to the owning Audio74741 activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the repeat and play-order settings from
 * preferences, and is synced into the audio service and the list. It is handed to the service only
 * if the service had no playlist or was playing the old one. A failed load asks for an expansion,
 * and an expansion error clears the refresh spinner.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Audio74741$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio74741 activity;

	public Audio74741$PlaylistManagerReceiver (Audio74741 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decide whether to hand the new playlist to the service
			boolean updateService = activity.audioService != null &&
									(activity.audioService.getPlaylist() == null ||
									 activity.audioService.getPlaylist().isSameAs(activity.playlist));

			// updateService was judged above against the old activity.playlist, so it must be
			// computed before the field is replaced.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist newPlaylist = Audio74741_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio74741.syncWithService(activity, activity.playlist);
				Audio74741.refreshListAdapter(activity, activity.getListView());
				Audio74741.updateModeIndicators(activity);
				// Only the loaded path saves here; expansions are requested with
				// SAVE_AFTER_EXPANDING set instead.
				activity.savePlaylist();

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepareQueue();
				}
				activity.updateSeekBar();

				// Restores the paused blink when the service is paused on this playlist.
				if (activity.audioService != null &&
				    activity.isPlayingCurrentPlaylist() &&
					activity.audioService.getState() == PlaybackState.Paused) {
					Audio74741.startTicker(activity);
				}
			}
		} else if ("com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// There is no saved playlist to load, so one is built from the track resource arrays
			// through expandPlaylist, which also starts the spinner.
			activity.expandPlaylist();
		} else if ("com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Decide whether to hand the new playlist to the service
			boolean updateService = activity.audioService != null &&
									(activity.audioService.getPlaylist() == null ||
									 activity.audioService.getPlaylist().isSameAs(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist newPlaylist = Audio74741_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio74741.syncWithService(activity, activity.playlist);
				Audio74741.refreshListAdapter(activity, activity.getListView());
				Audio74741.updateModeIndicators(activity);

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepareQueue();
				}
			}

			// change the refresh icon back
			activity.hideRefreshProgress();
		} else if (!"com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this branch, and PLAYLIST_SAVED is ignored. valueOf throws on an
			// unknown status name, and only ERROR_EXPANDING changes the UI, by clearing the
			// refresh spinner that expandPlaylist started.
			String statusName = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status) {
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
