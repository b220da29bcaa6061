/*
 * The download states come first, then the playback states an entry can take.
 */
package com.teldelor.quranmp3;

/** State of one audio cache entry: its download, or how it is being played. */
public enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR,
	PLAYING, STREAMING, PAUSED, STOPPED
}
