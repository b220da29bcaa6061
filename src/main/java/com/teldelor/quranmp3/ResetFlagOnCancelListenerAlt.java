/*
 * Clears Audio74100's showingTrackInfo flag, which the track-info callbacks set before showing
 * dialog 2, on dialog cancellation.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerAlt
  implements DialogInterface.OnCancelListener
{
  final Audio74100 activity;

  ResetFlagOnCancelListenerAlt(Audio74100 audio)
  {
    activity = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
