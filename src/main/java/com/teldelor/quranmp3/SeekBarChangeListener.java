/*
 * Handles seek bar changes in Audio74741. Only changes made by the user with an audio service
 * present count. The service seeks only when it is playing the activity's current playlist, while
 * the time text always follows the thumb. Starting and stopping a touch need no work.
 */
package com.teldelor.quranmp3;

import android.widget.SeekBar;

final class SeekBarChangeListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio74741 activity;

  SeekBarChangeListener(Audio74741 audio)
  {
    activity = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.activity.audioService != null))
    {
      if (this.activity.isPlayingCurrentPlaylist())
        this.activity.audioService.seekTo(progress);
      Audio74741.showCurrentTime(this.activity, Audio74741.formatTime(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
