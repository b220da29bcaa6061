/*
 * When the dialog is cancelled while a metadata task exists, it cancels that task with
 * interruption allowed. It then clears the task and item through Audio74741's helpers and removes
 * dialog 3. With no task nothing happens.
 */
package com.teldelor.quranmp3;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio74741 activity;

  CancelTaskOnCancelListener(Audio74741 audio)
  {
    activity = audio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.activity.metadataAsyncLoadTask != null)
    {
      this.activity.metadataAsyncLoadTask.cancel(true);
      Audio74741.clearMetadataTask(this.activity);
      Audio74741.clearMetadataItem(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
