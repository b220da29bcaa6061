/*
 * Only one source exists, so every track is played from its URI.
 */
package com.teldelor.quranmp3;

/** Where tracks are played from: streamed from their URI. */
public enum PlaybackSource {
	STREAM
}
