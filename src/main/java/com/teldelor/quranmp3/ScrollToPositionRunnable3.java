package com.teldelor.quranmp3;

import android.widget.ScrollView;

/**
 * This runnable scrolls back to a previous position on the screen.
 */
final class ScrollToPositionRunnable3 implements Runnable
{
    /**
     * Reference to parent object
     */
    final Audio74767 audio;

    /**
     * The scroll view that we need to scroll
     */
    final ScrollView view;

    // Inject dependencies
    ScrollToPositionRunnable3(Audio74767 audio, ScrollView view)
    {
        this.audio = audio;
        this.view = view;
    }

    // Called when it's time to scroll back to the original position
    public final void run()
    {
        // trackInfoScrollY is read when this runs, not when it is built. The horizontal position is
        // always reset to 0.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
