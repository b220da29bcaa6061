package com.teldelor.quranmp3;

import android.widget.Toast;

/**
 * Used when an error occurs while getting track metadata.
 */
final class TrackInfoErrorRunnable3 implements Runnable
{
    /**
     * Reference to parent object
     */
    final Audio74767 audio;

    // Inject dependencies
    TrackInfoErrorRunnable3(Audio74767 audio)
    {
        this.audio = audio;
    }

    // This runnable prints a message for the user and continues
    @Override
    public final void run()
    {
        // Only dialog 3 is removed. showingTrackInfo is left as it was, and dialog 2 is not
        // shown.
        audio.removeDialog(3);
        // The activity serves as the toast's context.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).
                show();
    }
}
