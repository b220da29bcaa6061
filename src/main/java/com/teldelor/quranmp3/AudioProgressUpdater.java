package com.teldelor.quranmp3;

/**
 * Updates the seek bar and elapsed time while playing
 */
final class AudioProgressUpdater implements Runnable {

    final Audio74952 activity;

    AudioProgressUpdater(Audio74952 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no service bound there is nothing to read, and returning here also ends the
        // one-second loop because no new post is made.
        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar != null) {
            int progress = activity.audioService.getPosition();
            if (progress != -1) {
                activity.seekBar.setProgress(progress);
                activity.setCurrentTime(TimeFormatter.format(progress));
            } else {
                // No position available - show the placeholder time
                activity.seekBar.setProgress(progress);
                activity.setCurrentTime("0:00");
            }
            // Only continue updating if currently playing
            if (activity.audioService.isPlaying()) {
                // Reposts itself every 1000 ms only while playing, so a stop or pause ends the
                // loop until something posts it again.
                activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
