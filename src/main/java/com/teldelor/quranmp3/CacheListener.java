/*
 * Callback the cache store uses to report each entry's state change.
 */
package com.teldelor.quranmp3;

/** Hears that a cache entry's state changed. */
interface CacheListener {

	void onStateChanged(String streamURL, CacheState state);
}
