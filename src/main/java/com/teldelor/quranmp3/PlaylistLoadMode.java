/*
 * PlaylistBuilder starts every playlist with AUTOMATIC, the only value.
 */
package com.teldelor.quranmp3;

/** How a playlist is loaded: the screens load theirs automatically. */
public enum PlaylistLoadMode {
	AUTOMATIC
}
