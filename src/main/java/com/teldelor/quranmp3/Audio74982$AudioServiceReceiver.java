/*
 * Mirrors the playback service's broadcasts onto the activity's screen. onReceive acts only while
 * the service plays the activity's own playlist, then dispatches on the action. State changes
 * switch the play and pause buttons, reset or refresh the seek bar and time text, start or stop
 * the paused blink, and then redraw the list rows. Position broadcasts move the seek bar, and
 * now-playing and error broadcasts replace the title. It reads and writes the activity's
 * package-private fields directly, and registerReceiver without a handler delivers on the main
 * thread, so those view calls are made there.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio74982$AudioServiceReceiver extends BroadcastReceiver {
	final Audio74982 activity;

	public Audio74982$AudioServiceReceiver(Audio74982 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts sent while some other playlist is playing are dropped, so they cannot
		// overwrite the controls shown for this playlist.
		if (activity.isPlayingPlaylist()) {
			if ("com.teldelor.quranmp3.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.teldelor.quranmp3.extra.STATE");
				// valueOf needs an exact PlaybackState constant name: it throws
				// IllegalArgumentException for an unknown name and NullPointerException when the
				// extra is missing.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				
				switch (playbackState) {
					case Preparing:
						// Preparing means a new track is starting. The title comes from the
						// service, the pause button is shown, and time and progress go back to
						// zero before any position broadcast arrives.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							// The ticker is stopped before the time view is forced visible, so the
							// view does not stay in whatever state the last blink left it.
							activity.progressTicker.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) {
							activity.progressTicker.startBlinking();
						}
						break;
					case Stopped:
						// onStop sets seekBar to null, so a Stopped broadcast can arrive before
						// updateSeekBar has looked the bar up again. It is fetched here for that
						// reason.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							activity.progressTicker.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is cleared only when it shows real text. If it already holds
						// the no_track placeholder, that placeholder stays.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						// Playing goes through updateSeekBar, which re-reads duration and position
						// from the service and posts the one-second seek updater.
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.timeCurrentView != null) {
							activity.progressTicker.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
				// Rows are redrawn after every handled state, including the default case, so any
				// row content that depends on playback state follows it.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
			else
			if ("com.teldelor.quranmp3.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position goes straight into the seek bar, whose max updateSeekBar set
					// from the service's duration, so both use the same unit. A missing extra
					// counts as 0.
					int position = intent.getIntExtra("com.teldelor.quranmp3.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else
			if ("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.teldelor.quranmp3.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no_track placeholder.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else
				if (activity.audioService != null) {
					// For a non-empty text while the service is stopped, a title that shows real
					// text is blanked instead, which matches what the Stopped case does.
					PlaybackState playbackState = activity.audioService.getState();
					if (playbackState == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else
			if ("com.teldelor.quranmp3.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else
			if ("com.teldelor.quranmp3.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.teldelor.quranmp3.extra.ERROR_MESSAGE");
				// An error without a message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
