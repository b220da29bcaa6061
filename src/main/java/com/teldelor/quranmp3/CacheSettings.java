package com.teldelor.quranmp3;

import android.os.Environment;

/**
 * The audio cache's settings. Files are kept on external storage. A refresh checks that a
 * downloaded file is still there (else the entry is no longer downloaded), and starts a queued
 * download again when its file is missing. The cache tasks read each setting by their own name.
 */
final class CacheSettings {

	static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A downloaded entry stays downloaded only while its file is there. */
	static boolean millis() {
		return true;
	}

	static boolean isPinAllEnabled() {
		return millis();
	}

	static boolean isAutoDeleteEnabled() {
		return millis();
	}

	static boolean isCacheEnabled() {
		return millis();
	}

	/** A queued download whose file is missing is started again. */
	static boolean core() {
		return true;
	}

	static boolean isCleanupEnabled() {
		return core();
	}

	static boolean isCachingAllowed() {
		return core();
	}

	static boolean isDownloadBeforePlayEnabled() {
		return core();
	}

	static boolean isQueueEnabled() {
		return core();
	}
}
