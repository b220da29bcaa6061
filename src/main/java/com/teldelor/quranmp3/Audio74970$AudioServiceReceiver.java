/*
 * Turns playback broadcasts from the audio service into updates of the owning Audio74970 screen.
 * Every broadcast is ignored unless the activity's playlist is the one the service holds.
 * STATE_CHANGED switches the play/pause buttons, resets or advances the seek bar and time, starts
 * or stops the blinking time and then redraws the list. POSITION_CHANGED moves the seek bar and
 * current time, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. The receiver works
 * directly on the activity's package-visible fields, such as seekBar, progressTicker,
 * timeCurrentView, statusText and audioService, which can be null at any time and are checked
 * before each use.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcast messages containing updates from AudioService.
 */
public class Audio74970$AudioServiceReceiver extends BroadcastReceiver 
{	
    /**
     * The activity whose views and fields are updated. It creates this receiver and registers it
     * in its onStart and unregisters it in its onStop, so broadcasts arrive only while it is
     * started.
     */
    final Audio74970 activity;
    
    public Audio74970$AudioServiceReceiver(Audio74970 activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Broadcasts meant for another playlist the service is playing must not touch this screen,
        // so the whole dispatch sits behind this check.
        if (this.activity.isPlaylistActive()) {
            if ("com.teldelor.quranmp3.broadcast.STATE_CHANGED".equals(action)) {
				// Retrieve the state and perform actions based on the new state.
                String strState = intent.getStringExtra("com.teldelor.quranmp3.extra.STATE");
                int type = intent.getIntExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE",
                        0);
                
                // The sender must supply a valid PlaybackState name: Enum.valueOf throws on a null
                // or unknown string, and nothing here catches it.
                switch (PlaybackState.valueOf(strState)) {
                    case Playing:
                        // updateSeekBar also sets the seek bar's max and times from the service
                        // and, while the service is playing, schedules the periodic progress
                        // update.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTicker != null &&
                            this.activity.timeCurrentView != null) {
                            // The ticker is stopped and the view forced to VISIBLE so the current
                            // time stays shown once playback runs again.
                            this.activity.progressTicker.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                        
                    case Preparing:
                        if (this.activity.audioService != null) {
                            // A new track is starting, so the title comes from the service and the
                            // position is reset to zero below.
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressTicker != null &&
                            this.activity.timeCurrentView != null) {
                            this.activity.progressTicker.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                                            
                    case Paused:
                        // Paused shows the play button, and the blinking current time marks the
                        // paused position.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTicker != null) {
                            this.activity.progressTicker.startBlinking();
                        }
                        break;
                                
                    case Stopped:
                        // onStop clears the seekBar field, so the view is looked up again here
                        // before it is reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressTicker != null &&
                            this.activity.timeCurrentView != null) {
                            this.activity.progressTicker.stopBlinking();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // A "no track" message is left in place, while any other title is blanked
                        // once playback stops.
                        if (this.activity.statusText != null &&
                            !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                                
                    default:
                        // Ignore any other state.
                        break;
                }

                // Rows show per-track state, so the adapter is told to redraw after any state
                // change.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            
            else if ("com.teldelor.quranmp3.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position uses the same units as the seek bar's max, which updateSeekBar
                    // takes from the service's duration. A missing extra gives 0.
                    int position = intent.getIntExtra("com.teldelor.quranmp3.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
    
            else if ("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing or empty text leaves this default, so the title falls back to the "no
                // track" string.
                String trackTitle = this.activity.getString(R.string.no_track);
                String text =
                    intent.getStringExtra("com.teldelor.quranmp3.extra.NOW_PLAYING_TEXT");
            
                if (text != null &&
                    text.length() != 0) {
                    trackTitle = text;
                    // If the player's stopped and the title isn't the no-track text, keep it blank.
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped) {
                        if (this.activity.statusText != null &&
                            !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            trackTitle = "";            
                        }
                    }
                }
                this.activity.setTrackTitle(trackTitle);
            }
            
            else if ("com.teldelor.quranmp3.broadcast.TRACK_CHANGED".equals(action)) {
            }
    
            else if ("com.teldelor.quranmp3.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra(
                        "com.teldelor.quranmp3.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (text != null) {
                    this.activity.setTrackTitle(text);
                }
            }
        }
    }
}
