package com.teldelor.quranmp3;

/**
 * Refreshes the seek bar and the time display, once a second while
 * playing.
 */
final class ProgressUpdateRunnable2 implements Runnable
{
    /**
     * Reference to parent object
     */
    final Audio74767 audio;

    // Inject dependencies
    ProgressUpdateRunnable2(Audio74767 audio)
    {
        this.audio = audio;
    }

    // Handles the runnable action
    public final void run()
    {
        // With no service the runnable stops and does not repost itself.
        if (audio.audioService == null)
        {
            return;
        }

        if (audio.seekBar != null)
        {
            // Set the seek bar's progress based on the media player's
            // current position
            int currentPos = audio.audioService.getPosition();
            // -1 means no valid position, and the display then reads 0:00.
            if (currentPos != -1)
            {
                audio.seekBar.setProgress(currentPos);
                audio.setCurrentTimeText(TimeFormatter.format(currentPos));
            }
            else
            {
                // No valid position, so reset the time display
                audio.seekBar.setProgress(currentPos);
                audio.setCurrentTimeText("0:00");
            }

            // Update every second
            if (audio.audioService.isPlaying())
            {
                // The runnable reposts only while playing, so the loop ends once playback pauses
                // or stops and must be posted again to resume.
                audio.seekBar.postDelayed(audio.seekBarUpdater, 1000);
            }
        }
    }
}
