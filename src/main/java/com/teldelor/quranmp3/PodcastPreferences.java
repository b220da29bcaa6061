/*
 * Returns STREAM for every context, so callers never get any other source.
 */
package com.teldelor.quranmp3;

import android.content.Context;

/** Playback preferences. This build streams every track from its URI. */
final class PodcastPreferences {

	static PlaybackSource getPlaybackSource(Context context) {
		return PlaybackSource.STREAM;
	}
}
