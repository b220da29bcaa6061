/*
 * Turns playback broadcasts from the audio service into updates of the audio activity's controls,
 * title and list. Every broadcast is ignored unless the service holds a list that isSameAs the
 * activity's playlist, so updates for another list never reach this screen. State changes switch
 * the play and pause buttons, the progress ticker and the seek bar, and then redraw the list rows.
 * Position changes move the seek bar and the time label, and text changes and errors set the track
 * title.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio74952$AudioServiceReceiver extends BroadcastReceiver {

    final Audio74952 activity;

    /**
     * The activity passed here is the one that registers this receiver in onStart, and every
     * handler reads and writes its fields directly.
     */
    public Audio74952$AudioServiceReceiver(Audio74952 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlaylistPlaying()) {
            if ("com.teldelor.quranmp3.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.teldelor.quranmp3.extra.STATE");
                // The STATE extra carries an enum constant name, and valueOf turns it back into
                // the PlaybackState that picks the branch below.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch(playbackState) {
                    case Preparing:
                        // A new track is starting: the service's now-playing text becomes the
                        // title, the pause button shows, the time stops blinking, and the seek bar
                        // and clock go back to zero.
                        Audio74952 activity = this.activity;
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.startProgressTicker();
                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity = this.activity;
                        // refreshPlayback pulls duration, position and title from the service
                        // before the buttons are switched.
                        activity.refreshPlayback();
                        activity.updatePlayButtons(true);
                        activity.startProgressTicker();
                        break;
                    case Paused:
                        activity = this.activity;
                        activity.updatePlayButtons(false);
                        // When paused, the play button comes back and the current time starts
                        // blinking.
                        activity.stopProgressTicker();
                        break;
                    case Stopped:
                        activity = this.activity;
                        activity.resetProgressDisplay();
                        activity.updatePlayButtons(false);
                        activity.startProgressTicker();
                        // The title is cleared only when it shows something other than the
                        // no-track text, so that text is kept.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // This runs after every state branch, so the rows are rebuilt for the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) { adapter.notifyDataSetChanged(); }
            } else if("com.teldelor.quranmp3.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, and the same value moves the bar
                    // and, formatted by TimeFormatter, sets the time label.
                    int seekPosition = intent.getIntExtra("com.teldelor.quranmp3.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                        intent.getStringExtra("com.teldelor.quranmp3.extra.NOW_PLAYING_TEXT");
                // Empty or absent text shows the no-track string. Non-empty text is still blanked
                // while the service is stopped and the title is not already the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null) {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if(!"com.teldelor.quranmp3.broadcast.TRACK_CHANGED".equals(action)
                    && "com.teldelor.quranmp3.broadcast.ERROR".equals(action)) {
                // Of the remaining actions, an ERROR broadcast sets its message as the title when
                // one is present, and TRACK_CHANGED matches no branch.
                String error = intent.getStringExtra("com.teldelor.quranmp3.extra.ERROR_MESSAGE");
                if (error != null) { activity.setTrackTitle(error); }
            }
        }
    }
}
