/*
 * Handles seek bar changes in Audio74100. User changes are handled only while an audio service
 * exists. A seek is sent only when isPlayingPlaylist is true, and the time text is updated either
 * way. Touch start and stop do nothing.
 */
package com.teldelor.quranmp3;

import android.widget.SeekBar;

final class SeekBarChangeListenerAlt
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio74100 activity;

  SeekBarChangeListenerAlt(Audio74100 audio)
  {
    activity = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.activity.audioService != null))
    {
      if (this.activity.isPlayingPlaylist())
        this.activity.audioService.seekTo(progress);
      this.activity.setCurrentTime(TimeFormatter.format(progress));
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
