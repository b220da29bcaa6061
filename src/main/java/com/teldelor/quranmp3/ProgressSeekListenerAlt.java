/*
 * Applies user drags on the seek bar. Only user changes made while a service is bound count.
 */
package com.teldelor.quranmp3;

import android.widget.SeekBar;

/**
 * Progress bar listener
 */
final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio74970 activity;

    ProgressSeekListenerAlt(Audio74970 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from the progress updater arrive with fromUser false and
        // are ignored, so they cause no seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlaylistActive()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the thumb even when no seek is sent.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
