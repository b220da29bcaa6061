/*
 * Copies the audio service's position into the seek bar and the current-time label. While the
 * service is still playing, it reposts activity.seekUpdater one second later, so polling stops on
 * its own when playback stops. It does nothing unless both the service and the seek bar exist.
 */
package com.teldelor.quranmp3;

final class StreamProgressUpdater implements Runnable {

    final Audio74633 activity;

    StreamProgressUpdater(Audio74633 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                // get the current position
                int pos = activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar unchanged, but the label shows
                // 0:00 instead of a formatted time.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                // wait to update again
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000);
                }
            }
        }
    }
}
