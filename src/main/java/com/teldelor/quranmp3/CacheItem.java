/*
 * A mutable record the cache store keeps for each stream URL. Its fields are package-visible so
 * the store can update them in place.
 */
package com.teldelor.quranmp3;

/** One entry of the audio cache: a stream URL, its local file name, state and play position. */
final class CacheItem
{
	/**
	 * One shared instance, so a change to its fields is seen by every caller of empty().
	 */
	private static final CacheItem EMPTY = new CacheItem("");

	final String streamURL;
	String localName = "";
	CacheState state = CacheState.NONE;
	/** The file was downloaded and is kept in the cache. */
	boolean downloaded;
	int lastPlayed;

	CacheItem(String streamURL)
	{
		this.streamURL = streamURL;
	}

	/** The entry of no URL: no state, nothing downloaded. */
	static CacheItem empty()
	{
		return EMPTY;
	}

	CacheState getState()
	{
		return state;
	}

	boolean isCached()
	{
		return downloaded;
	}
}
