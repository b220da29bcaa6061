/*
 * Clears Audio74100's showingTrackInfo flag, set by the track-info callbacks before dialog 2 is
 * shown, whenever a dialog button is clicked.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerAlt
  implements DialogInterface.OnClickListener
{
  final Audio74100 activity;

  ResetFlagOnClickListenerAlt(Audio74100 audio)
  {
    activity = audio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
