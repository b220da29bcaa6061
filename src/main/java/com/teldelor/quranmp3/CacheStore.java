/*
 * Every method is keyed by stream URL. The listener set here hears state changes, and the
 * three-argument setLastPlayed stores a position together with a new state.
 */
package com.teldelor.quranmp3;

/** The audio cache index: one entry for each stream URL, with its local file and state. */
interface CacheStore
{

	void setListener(CacheListener listener);

	boolean hasItem(String streamURL);

	String getLocalPath(String streamURL);

	String createLocalName(String streamURL);

	CacheState getState(String streamURL);

	boolean isCached(String streamURL);

	String getLocalUri(String streamURL);

	CacheItem getItem(String streamURL);

	String getCacheDirectory();

	void setState(String streamURL, CacheState state);

	void setDownloaded(String streamURL, boolean downloaded);

	void setLocalName(String streamURL, String localName);

	void setLastPlayed(String streamURL, int lastPlayedTime);

	void setLastPlayed(String streamURL, int lastPlayedTime, CacheState state);
}
