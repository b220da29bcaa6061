/*
 * Fixed switches the cache code reads. Both policy methods always return true, so only the storage
 * state varies at runtime.
 */
package com.teldelor.quranmp3;

import android.os.Environment;

/**
 * The audio cache's settings. Files are kept on external storage. A refresh checks that a
 * downloaded file is still there (else the entry is no longer downloaded), and starts a queued
 * download again when its file is missing.
 */
final class CacheSettings {

	static boolean isStorageAvailable() {
		// Only MEDIA_MOUNTED counts, so read-only or absent storage makes the cache unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A downloaded entry stays downloaded only while its file is there. */
	static boolean isAutoDeleteEnabled() {
		return true;
	}

	/** A queued download whose file is missing is started again. */
	static boolean isQueueEnabled() {
		return true;
	}
}
