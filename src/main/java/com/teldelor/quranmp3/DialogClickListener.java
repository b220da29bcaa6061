package com.teldelor.quranmp3;

import android.content.DialogInterface;

/**
 * Closes the dialog display when the user presses a button, such as Okay.
 */
final class DialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Reference to parent object
     */
    final Audio74767 audio;

    // Inject dependencies
    DialogClickListener(Audio74767 audio)
    {
        this.audio = audio;
    }

    // This method handles when a dialog is closed
    public final void onClick(DialogInterface dialog, int which)
    {
        // Any button clears the flag, whatever which holds. The back key is covered by the cancel
        // listener.
        audio.showingTrackInfo = false;
    }
}
