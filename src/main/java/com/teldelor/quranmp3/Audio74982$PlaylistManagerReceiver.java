/*
 * Applies the results of Audio74982_PlaylistManager broadcasts to the activity. A loaded or
 * expanded playlist does not travel in the intent: it is read from the manager's static
 * getLoadedPlaylist slot. The receiver stamps the saved repeat and shuffle preferences onto that
 * playlist, syncs it with the service, rebinds the list and refreshes both indicators. A
 * not-loaded result starts an expansion from resources. An expansion error hides the refresh
 * spinner.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74982$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio74982 activity;

	public Audio74982$PlaylistManagerReceiver(Audio74982 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This is computed from the old activity.playlist before any branch replaces it. It is
		// true when the service has no playlist or holds one that isSameAs the activity's, and
		// only then is the new playlist pushed to the service again.
		boolean wasPlaying = false;
		if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
			wasPlaying = true;
		}
		String action = intent.getAction();
		if ("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The stored repeat and shuffle preferences override whatever modes the loaded file
			// carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio74982_PlaylistManager.getLoadedPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				// syncServicePlaylist may already hand the playlist to the service. The wasPlaying
				// block below then repeats setPlaylist and prepareQueue.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Saves again right after loading, so the mode changes just applied are written
				// back through the manager.
				activity.savePlaylist();
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepareQueue();
				}
				activity.updateSeekBar();
				// Paused playback of this playlist gets its blinking time back, as a Paused state
				// broadcast would give it.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.startBlinking();
					}
				}
			}
		}
		else
		if ("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved copy to load, expandPlaylist builds the playlist from the resource
			// arrays. Its result comes back here as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		else
		if ("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This matches the loaded branch except that nothing is saved here, because
			// expandPlaylist already asked the manager for SAVE_AFTER_EXPANDING.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio74982_PlaylistManager.getLoadedPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepareQueue();
				}
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshing();
		}
		else
		if ("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else
		if ("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for a status name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING changes anything: it ends the spinner that expandPlaylist
				// started.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshing();
						break;
					default:
						break;
				}
			}
		}
	}
}
