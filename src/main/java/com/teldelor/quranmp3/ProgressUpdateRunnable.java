/*
 * Copies the service's playback position into Audio74100's seek bar and time text. While the
 * service plays, it reposts activity.progressUpdater one second later, so the loop ends once
 * playback stops.
 */
package com.teldelor.quranmp3;

final class ProgressUpdateRunnable implements Runnable {
  final Audio74100 activity;
  
  ProgressUpdateRunnable(Audio74100 audio) {
    activity = audio;
  }

  @Override
  public final void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        int position = activity.audioService.getPosition();
        // A position of -1 still goes to setProgress, but the time text shows 0:00 instead of a
        // formatted value.
        if (position != -1) {
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(TimeFormatter.format(position));
        } else {
          activity.seekBar.setProgress(position);
          activity.setCurrentTime("0:00");
        }
        if (activity.audioService.isPlaying())
          activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
      }
    }
  }
}
