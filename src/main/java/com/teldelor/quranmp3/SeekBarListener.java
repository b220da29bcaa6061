/*
 * Turns user drags of the seek bar into seeks. Only changes flagged fromUser are handled, so
 * progress set by the updaters never triggers a seek. The time label follows the thumb whenever
 * the service is bound, but the service seeks only while a playlist is playing.
 */
package com.teldelor.quranmp3;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio74633 activity;

    SeekBarListener(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (activity.audioService != null) {
                if (activity.isPlayingPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }
}
