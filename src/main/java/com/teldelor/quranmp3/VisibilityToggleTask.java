/*
 * Runnable for a blinking time label: each run applies the current flag to currentTimeView, then
 * flips it.
 */
package com.teldelor.quranmp3;

import android.view.View;

// Toggles the blinking view between visible and invisible
final class VisibilityToggleTask implements Runnable {

    final Audio74741 audio;

    VisibilityToggleTask(final Audio74741 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            // The flag is read before it is flipped, so true shows the view and the next run hides
            // it.
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Only flipped when the view exists, so runs with a null view leave the phase
            // unchanged.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
