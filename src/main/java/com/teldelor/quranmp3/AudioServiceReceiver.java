/*
 * Turns the player service's broadcasts into updates on the Audio74100 screen: playback state,
 * seek position, now-playing text and error messages. The activity creates and registers it in
 * onStart and unregisters it in onStop. Every broadcast is ignored unless the service is playing
 * the activity's own playlist.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

	final Audio74100 activity;
	
	public AudioServiceReceiver(Audio74100 audioActivity) {
		super();
		this.activity = audioActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This check covers all four actions, so a service busy with another playlist never
		// touches this screen.
		if (activity.isPlayingPlaylist()) {
			if ("com.teldelor.quranmp3.broadcast.STATE_CHANGED".equals(action)) {
				String stateExtra = intent.getStringExtra("com.teldelor.quranmp3.extra.STATE");
				// A missing or unknown state name returns early, which also skips the adapter
				// refresh below.
				PlaybackState state = parseState(stateExtra);
				if (state == null) {
					return;
				}

				switch (state) {
					// The pause button and a 0:00 time are shown as soon as a track starts
					// preparing, before playback begins.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.loadingIndicator != null && activity.timeCurrentView != null) {
							activity.loadingIndicator.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if (activity.loadingIndicator != null && activity.timeCurrentView != null) {
							activity.loadingIndicator.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					// A paused track starts the blinking time display.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.loadingIndicator != null) {
							activity.loadingIndicator.startBlinking();
						}
						break;
					case Stopped:
						// The seek bar is looked up here because onStop drops the reference, and a
						// stop may arrive before updateSeekBar runs again.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.loadingIndicator != null && activity.timeCurrentView != null) {
							activity.loadingIndicator.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// A stopped track clears the title unless it already shows the no_track
						// text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				
				// Update the list position indicator.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			// The current play position changed.
			else if ("com.teldelor.quranmp3.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra moves the bar to 0, and the label uses the same value the
					// bar does.
					int seekPosition = intent.getIntExtra("com.teldelor.quranmp3.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			
			else if ("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText = intent.getStringExtra("com.teldelor.quranmp3.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. While stopped, non-empty text
				// becomes empty instead, unless the screen already shows the placeholder, so a
				// track name does not reappear after a stop.
				if (statusText == null || statusText.length() == 0) {
					statusText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlaybackState.Stopped) {
						// Avoid re-displaying track name after playback stopped.
						if (activity.statusText != null && 
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							statusText = "";
						}
					}
				}
				activity.setTrackTitle(statusText);
			}

			else if ("com.teldelor.quranmp3.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.teldelor.quranmp3.extra.ERROR_MESSAGE");
				if (message != null) {
					// Show the message in the track area.
					activity.setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Returns null for a null or unknown state name instead of letting valueOf throw
	 * IllegalArgumentException.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

}
