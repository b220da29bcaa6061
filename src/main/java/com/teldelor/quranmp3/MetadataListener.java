/*
 * Gets one result per task on the main thread; it may be StreamMetadata.empty().
 */
package com.teldelor.quranmp3;

/** Hears the statistics an info task read from a live stream's server. */
interface MetadataListener {

	void onMetadataReceived(StreamMetadata metadata);
}
