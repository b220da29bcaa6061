package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Cancels the metadata task if the user cancels the progress dialog.
 */
final class CancelTaskOnDismissListener implements DialogInterface.OnCancelListener
{
    /**
     * Reference to parent object
     */
    final Audio74767 audio;

    // Inject dependencies
    CancelTaskOnDismissListener(Audio74767 audio)
    {
        this.audio = audio;
    }

    // Stops an ongoing task when a dialog is canceled
    public final void onCancel(DialogInterface dialog)
    {
        // With no task running there is nothing to undo, and the dialog closes on its own.
        if (audio.trackInfoTask != null)
        {
            // cancel(true) may interrupt the worker thread. The task is cancelled before its
            // reference is cleared.
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.trackInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
