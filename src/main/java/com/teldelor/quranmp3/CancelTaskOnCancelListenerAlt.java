/*
 * When the dialog is cancelled while infoTask is set, it cancels that task with interruption
 * allowed. It then drops the pending item and the task and removes dialog 3. Otherwise it does
 * nothing.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class CancelTaskOnCancelListenerAlt
  implements DialogInterface.OnCancelListener
{
  final Audio74100 activity;

  CancelTaskOnCancelListenerAlt(Audio74100 audio)
  {
    activity = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.infoTask != null)
    {
      this.activity.infoTask.cancel(true);
      this.activity.pendingTrackItem = null;
      this.activity.infoTask = null;
      this.activity.removeDialog(3);
    }
  }
}
