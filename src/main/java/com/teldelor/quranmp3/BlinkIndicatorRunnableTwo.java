package com.teldelor.quranmp3;

import android.view.View;

/**
 * This runnable causes the blink indicator to blink.
 */
final class BlinkIndicatorRunnableTwo implements Runnable
{
    /**
     * Reference to parent object
     */
    final Audio74952 audio;

    // Inject dependencies
    BlinkIndicatorRunnableTwo(Audio74952 audio)
    {
        this.audio = audio;
    }

    // Called when it's time to blink the indicator
    public final void run()
    {
        // With no indicator nothing happens, and blinkVisible is not flipped.
        if (audio.currentTimeView != null)
        {
            if (audio.blinkVisible)
            {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flip follows the update, so each run shows the state the previous run left. Two
            // runs make one blink.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
