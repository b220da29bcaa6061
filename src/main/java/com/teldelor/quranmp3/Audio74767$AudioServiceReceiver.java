/*
 * Turns AudioService broadcasts into changes on an Audio74767's controls, reading each extra under
 * the key AudioService writes it with. State changes set the play/pause buttons, progress timer,
 * seek bar and status text, and then redraw the list. Position, text and error broadcasts update
 * the bar, the time label or the status line.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors AudioService broadcasts onto the activity's controls. Registered in onStart and
 * unregistered in onStop.
 */
public class Audio74767$AudioServiceReceiver extends BroadcastReceiver {
    final Audio74767 activity;

    public Audio74767$AudioServiceReceiver(Audio74767 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each action is matched by calling equals on the literal, so an intent with no action
        // matches no branch instead of throwing.
        String action = intent.getAction();

        // Every broadcast is ignored unless the service is working on this activity's playlist.
        if (activity.isPlaybackActive()) {
        if ("com.teldelor.quranmp3.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.teldelor.quranmp3.extra.STATE");
            int playerType = intent.getIntExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);

            // The STATE extra must be a PlaybackState constant name; a missing or unknown value
            // makes valueOf throw.
            switch (PlaybackState.valueOf(state)) {
                case Stopped:
                    // A stop resets the shown progress and puts the buttons in their not-playing
                    // form.
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.startProgressUpdates();
                    // On stop the title is cleared, unless it already shows the "no track"
                    // placeholder.
                    if (activity.statusText != null) {
                        // statusText is compared by value with the localized placeholder, so only
                        // the exact no_track text survives the stop.
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setStatusText("");
                        }
                    }
                    break;

                case Preparing:
                    if (activity.audioService != null) {
                        // Reads the title text from the bound service now, since this broadcast
                        // carries none.
                        activity.setStatusText(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.startProgressUpdates();
                    if (activity.seekBar != null) {
                        // A new track starts from zero, so the bar and the time label are reset
                        // before the first position arrives.
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;

                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.startProgressUpdates();
                    break;

                case Paused:
                    // Stopping the progress updates leaves the time at the paused position.
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressUpdates();
                    break;

                default:
                    break;
            }

            // The rows are redrawn on every state change, so per-row indicators follow the player.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // The cast requires the list's adapter to be a BaseAdapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.teldelor.quranmp3.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // SEEK_POSITION is the player's position in milliseconds once a seek completes,
                // and it feeds both the bar and the time label.
                int position = intent.getIntExtra("com.teldelor.quranmp3.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            }

        } else if ("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.teldelor.quranmp3.extra.NOW_PLAYING_TEXT");
            // An empty or missing text becomes the "no track" placeholder. While stopped, a new
            // text is blanked unless the placeholder is showing.
            if (text != null && text.length() != 0) {
                if (activity.audioService != null) {
                    // Example: the service is stopped and a stop has already blanked the status,
                    // so a late title is blanked too. Only a showing placeholder lets the title
                    // through.
                    if (activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                }
            } else {
                text = activity.getString(R.string.no_track);
            }
            activity.setStatusText(text);

        } else if ("com.teldelor.quranmp3.broadcast.TRACK_CHANGED".equals(action)) {

        } else if ("com.teldelor.quranmp3.broadcast.ERROR".equals(action)) {
            // AudioService sends this right after its Stopped broadcast, for example "Playback
            // error 1 (0)" for what 1 and extra 0, so the error replaces the blank the stop left.
            String error = intent.getStringExtra("com.teldelor.quranmp3.extra.ERROR_MESSAGE");
            if (error != null) {
                activity.setStatusText(error);
            }
        }
        }
    }
}
