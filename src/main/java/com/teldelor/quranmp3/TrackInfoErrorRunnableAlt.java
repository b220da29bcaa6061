package com.teldelor.quranmp3;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast when loading
 * track details fails.
 */
final class TrackInfoErrorRunnableAlt implements Runnable
{
  final Audio74100 activity;

  TrackInfoErrorRunnableAlt(Audio74100 audio)
  {
    activity = audio;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // The track-info fields and flag stay untouched.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
