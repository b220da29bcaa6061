/*
 * RemoteInfoTask calls it from onPostExecute, that is, on the main thread.
 */
package com.teldelor.quranmp3;

/** Hears the tags an info task read from a track. */
interface TrackInfoListener {

	void onTrackInfo(TrackInfo trackInfo);
}
