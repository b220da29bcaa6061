/*
 * Carries the audio service's broadcasts into the activity's player controls, but only while the
 * service is playing the activity's own playlist; at any other time every broadcast is dropped.
 * STATE_CHANGED sets the buttons, seek bar, clock and clock blinking for the new playback state,
 * then redraws the list rows. POSITION_CHANGED moves the seek bar and the clock.
 * NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line. The receiver reads and writes the
 * activity's package-private fields directly and null-checks each view, because onStop clears some
 * of them.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio74633$AudioServiceReceiver extends BroadcastReceiver {
    final Audio74633 activity;

    public Audio74633$AudioServiceReceiver(Audio74633 ma) {
        activity = ma;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist needs a bound service whose playlist isSameAs the activity's playlist,
        // so broadcasts about another playlist never touch this screen.
        if (activity.isPlayingPlaylist()) {
            if ("com.teldelor.quranmp3.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.teldelor.quranmp3.extra.STATE");
                // The STATE extra must hold the exact name of a PlaybackState constant, because
                // valueOf accepts nothing else.
                switch (PlaybackState.valueOf(stateString)) {
                    // Preparing shows the pause button and resets the clock to 0:00. Blinking is
                    // stopped and the clock is forced visible because a previous pause may have
                    // left it hidden in mid-blink.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressHelper != null && activity.timeCurrentView != null) {
                            activity.progressHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        break;

                    // The seek bar is looked up again here because onStop and refreshPlaybackUi
                    // can leave the field null.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        activity.updatePlayPauseButtons(false);

                        if (activity.progressHelper != null && activity.timeCurrentView != null) {
                            activity.progressHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Clears the title after a stop, but leaves the no_track placeholder in
                        // place so an empty line never replaces it.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }

                        break;

                    case Playing:
                        // refreshPlaybackUi rereads duration, position and title from the service
                        // and schedules the seek updater, so Playing does more than flip the
                        // buttons.
                        activity.refreshPlaybackUi();

                        activity.updatePlayPauseButtons(true);

                        if (activity.progressHelper != null && activity.timeCurrentView != null) {
                            activity.progressHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        break;

                    // Paused keeps the current time on screen and only starts blinking it; the
                    // seek bar is left where it is.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressHelper != null) {
                            activity.progressHelper.startBlinking();
                        }
                        break;

                    default:
                        break;
                }

                // Every state change redraws the list rows so they can reflect the new state of
                // the current track.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.teldelor.quranmp3.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position extra uses the same units as the seek bar's progress and
                    // defaults to 0 when it is missing.
                    int changePosition = intent.getIntExtra("com.teldelor.quranmp3.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(changePosition);
                    activity.setCurrentTime(TimeFormatter.format(changePosition));
                }
            }
            else if ("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.teldelor.quranmp3.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track placeholder instead of a blank title.
                if ((statusText == null) || (statusText.length() == 0)) {
                    statusText = activity.getString(R.string.no_track);
                } else {
                    // While the service is stopped, a non-empty text is swapped for "" unless the
                    // placeholder is showing. This matches the Stopped branch above, so a late
                    // text broadcast cannot bring a title back after a stop.
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            statusText = "";
                        }
                    }
                }
                activity.setTrackTitle(statusText);
            }
            else if ("com.teldelor.quranmp3.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.teldelor.quranmp3.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast without a message leaves the title as it is.
                String errorMessage = intent.getStringExtra("com.teldelor.quranmp3.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
