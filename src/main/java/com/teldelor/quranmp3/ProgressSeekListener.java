package com.teldelor.quranmp3;

import android.widget.SeekBar;

/**
 * Progress bar listener
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final PlayerActivity activity;

    ProgressSeekListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act here; setProgress calls from the updater arrive with fromUser false,
        // so they never seek.
        if (fromUser && activity.audioService != null) {
            // With another playlist active, the time label follows the thumb but the service does
            // not seek.
            if (activity.isPlaylistActive()) {
                activity.audioService.seekTo(progress);
            }
            PlayerActivity.setCurrentTime(activity, PlayerActivity.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
