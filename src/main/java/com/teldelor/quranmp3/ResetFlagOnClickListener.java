/*
 * Clears Audio74741's showingTrackInfo flag, set by the track-info callbacks before dialog 2 is
 * shown, when a dialog button is clicked.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class ResetFlagOnClickListener
  implements DialogInterface.OnClickListener
{
  final Audio74741 activity;

  ResetFlagOnClickListener(Audio74741 audio)
  {
    activity = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
