package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Cancels the dialog display when the user presses the back button.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
    /**
     * Reference to parent object
     */
    final Audio74767 audio;

    // Inject dependencies
    DialogCancelListener2(Audio74767 audio)
    {
        this.audio = audio;
    }

    // This method handles when dialogs are canceled (such as by the user pressing the back button)
    public final void onCancel(DialogInterface dialog)
    {
        // Clearing the flag keeps it in step with the dialog after a back press. Button presses
        // are handled by the click listener.
        audio.showingTrackInfo = false;
    }
}
