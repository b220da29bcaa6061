/*
 * Runnable that copies the service's playback position into the seek bar and time label, then
 * posts itself again.
 */
package com.teldelor.quranmp3;

// Updates the seek bar and current position label every second during playback
final class ProgressUpdater implements Runnable {

    final Audio74741 audio;

    ProgressUpdater(final Audio74741 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                // A position of -1 sets the bar to -1 and shows the label as 0:00 instead of a
                // formatted time.
                int position = audio.audioService.getPosition();
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    Audio74741.showCurrentTime(audio, Audio74741.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    Audio74741.showCurrentTime(audio, "0:00");
                }

                // Continue updating while playback is active
                if (audio.audioService.isPlaying()) {
                    // Reposts through audio.progressRunnable; once playback stops the chain ends
                    // and is not resumed here. It also ends when the service or the seek bar is
                    // null.
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            }
        }
    }
}
