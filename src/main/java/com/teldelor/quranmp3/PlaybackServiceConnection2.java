/*
 * Links the activity to the playback service once bound. It stores the service, refreshes the seek
 * bar and starts blinking if playback is paused. It then reconciles the two playlists, plays the
 * first track if a sync was requested, and refreshes the shuffle and repeat indicators.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection
{
	final Audio74982 activity;

	PlaybackServiceConnection2(Audio74982 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName cname, IBinder service)
	{
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceBound = true;

		activity.updateSeekBar();

		if (activity.audioService.getState() == PlaybackState.Paused)
			activity.progressTicker.startBlinking();

		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist serviceList = activity.audioService.getPlaylist();
			// An empty service takes the activity's playlist. Otherwise the service's list
			// replaces the activity's when differsFrom reports a change, and the adapter follows
			// it.
			if (serviceList == null || serviceList.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.prepareQueue();
				// Debug mode is pushed whenever the queue is prepared; when the lists already
				// match, neither step runs.
				activity.audioService.setDebug(Audio74982.debugEnabled);
			}
			else if (activity.playlist.differsFrom(serviceList))
			{
				activity.playlist = serviceList;
				activity.audioService.prepareQueue();
				activity.audioService.setDebug(Audio74982.debugEnabled);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(activity.playlist);
			}
			// A pending sync starts track 0 after either branch and is cleared, so a later
			// reconnect does not restart playback.
			if (activity.needsPlaylistSync)
			{
				activity.playTrack(0);
				activity.needsPlaylistSync = false;
			}
		}

		activity.updateShuffleIndicator(activity.getPlaylistMode());

		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the bound flag is cleared here; audioService keeps its last reference.
		activity.serviceBound = false;
	}
}
