/*
 * Turns audio-service broadcasts into UI updates on the owning Audio74741 activity, but only while
 * that activity's playlist is the one the service holds. State changes drive the title, play/pause
 * buttons, time blink and seek bar, then redraw the list's icons. Position changes move the seek
 * bar, and text changes and errors set the title.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives player state changes, track title changes, etc. from the audio service.
 */
public class Audio74741$AudioServiceReceiver extends BroadcastReceiver {
	final Audio74741 activity;

	public Audio74741$AudioServiceReceiver (Audio74741 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();

		// only react while the service plays this activity's playlist
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.teldelor.quranmp3.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.teldelor.quranmp3.extra.STATE");
				// valueOf throws if the STATE extra is missing or names no PlaybackState constant.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					// update the metadata
					if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
					// Preparing counts as playing for the buttons, and the time restarts at 0:00
					// for the new track.
					Audio74741.refreshPlayPauseButtons(activity, true);
					Audio74741.stopTicker(activity);
					if (activity.seekBar != null) activity.seekBar.setProgress(0);
					Audio74741.showCurrentTime(activity, "0:00");
					break;
					
				case Stopped:
					Audio74741.resetSeekBar(activity);
					Audio74741.refreshPlayPauseButtons(activity, false);
					Audio74741.stopTicker(activity);

					// erase old message unless it is the "no track" text
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				case Playing:
					// Playing re-reads duration and position from the service and ends any paused
					// blink.
					activity.updateSeekBar();
					Audio74741.refreshPlayPauseButtons(activity, true);
					Audio74741.stopTicker(activity);
					break;
					
				case Paused:
					Audio74741.refreshPlayPauseButtons(activity, false);
					// Paused makes the current time blink.
					Audio74741.startTicker(activity);
					break;

				default:
					break;
				}

				// update list's play/pause icons
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.teldelor.quranmp3.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra reads as 0.
					int seekPosition = intent.getIntExtra("com.teldelor.quranmp3.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					Audio74741.showCurrentTime(activity, Audio74741.formatTime(seekPosition));
				}
			} else if ("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.teldelor.quranmp3.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. With the service stopped and the title not showing
				// no_track, which includes a title blanked on Stop, any new text is blanked too.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if (!"com.teldelor.quranmp3.broadcast.TRACK_CHANGED".equals(action)
					&& "com.teldelor.quranmp3.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches here; TRACK_CHANGED, though registered, has no effect. A null
				// message keeps the title.
				String errorMessage = intent.getStringExtra("com.teldelor.quranmp3.extra.ERROR_MESSAGE");
				if (errorMessage != null) activity.setTrackTitle(errorMessage);
			}
		}
	} // onReceive
}
