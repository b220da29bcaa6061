/*
 * PlaylistBuilder defaults to OFF; renaming a value makes names saved under the old one
 * unreadable.
 */
package com.teldelor.quranmp3;

/** What happens at the end of a track; stored by name under REPEAT_MODE. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
