/*
 * A plain enum with no data; callers compare the two values directly.
 */
package com.teldelor.quranmp3;

/** Why the playlist moves on: the user asked, or a track came to its end. */
public enum TrackAdvance {
	MANUAL, AUTOMATIC
}
