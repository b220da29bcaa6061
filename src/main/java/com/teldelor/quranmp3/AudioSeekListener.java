package com.teldelor.quranmp3;

import android.widget.SeekBar;

/**
 * Implements logic for user interaction with the seek control
 */
final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Reference to parent object
     */
    final Audio74741 audio;

    // Inject dependency
    AudioSeekListener(Audio74741 audio74741)
    {
        audio = audio74741;
    }

    // Called when the seek progress changes
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Only user drags act here. Progress set from code arrives with fromUser false, so
        // refreshing the bar never feeds back into a seek. With no service nothing happens.
        if (fromUser && (audio.audioService != null))
        {
            // The user moved the seek bar to a new location
            if (audio.isPlayingCurrentPlaylist())
            {
                // Try to seek to the position requested
                audio.audioService.seekTo(progress);
            }

            // The time text follows the thumb even when no seek was issued because another
            // playlist is playing.
            Audio74741.showCurrentTime(audio, Audio74741.formatTime(progress));
        }
    }

    // Called when the user starts interacting with the seek bar
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { } // Ignore event

    // Called when the user stops interacting with the seek bar
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { } // Ignore event
}
