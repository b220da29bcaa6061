/*
 * The names are broadcast as they are, so renaming a constant changes what receivers get.
 */
package com.teldelor.quranmp3;

/** The player's state; broadcast by name in STATE_CHANGED. */
public enum PlaybackState {
	Preparing, Playing, Paused, Stopped
}
