/*
 * SEQUENTIAL follows the listed order; SHUFFLE follows the random permutation that Playlist keeps.
 */
package com.teldelor.quranmp3;

/** The order tracks are played in; stored by name under PLAYLIST_MODE. */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
