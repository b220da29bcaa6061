/*
 * Clears Audio74741's showingTrackInfo flag, which the track-info callbacks set before showing
 * dialog 2, when a dialog is cancelled.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio74741 activity;

  ResetFlagOnCancelListener(Audio74741 audio)
  {
    activity = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
