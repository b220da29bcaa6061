/*
 * Repeats the callback every 500 ms on the looper of the thread that created it, so it must be
 * built on a thread with a looper. The first run comes 500 ms after startBlinking(), and the
 * running flag keeps a second start from doubling the rate.
 */
package com.teldelor.quranmp3;

import android.os.Handler;

/** Runs a screen's callback, such as a blink of the time shown, twice a second while started. */
final class ProgressTicker {
	private static final long INTERVAL = 500;

	private final Handler handler = new Handler();
	private final Runnable tick;
	private boolean running;

	ProgressTicker(final Runnable callback) {
		tick = new Runnable() {
			@Override
			public void run() {
				callback.run();
				handler.postDelayed(this, INTERVAL);
			}
		};
	}

	void startBlinking() {
		if (!running) {
			running = true;
			handler.postDelayed(tick, INTERVAL);
		}
	}

	void stopBlinking() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
