/*
 * Starts with every field empty and fills them through chained setters. read() pulls the four kept
 * tags from a retriever in one chain, and build() packs them into a TrackInfo.
 */
package com.teldelor.quranmp3;

import android.media.MediaMetadataRetriever;

/**
 * Collects the tags read from a file into a TrackInfo; a null tag becomes an empty string. The
 * title and duration that MetadataLoadTask hands in are not kept: no screen shows them.
 */
final class MetadataBuilder {
	private String artist = "", album = "", year = "", genre = "";

	/**
	 * With this, TrackInfo never gets a null field from this builder.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	MetadataBuilder title(String title) {
		return this;
	}

	MetadataBuilder artist(String artist) {
		this.artist = text(artist);
		return this;
	}

	MetadataBuilder album(String album) {
		this.album = text(album);
		return this;
	}

	MetadataBuilder year(String year) {
		this.year = text(year);
		return this;
	}

	MetadataBuilder duration(String duration) {
		return this;
	}

	MetadataBuilder genre(String genre) {
		this.genre = text(genre);
		return this;
	}

	/** Takes the tags from a retriever that has its data source set, as MetadataLoadTask does. */
	MetadataBuilder read(MediaMetadataRetriever retriever) {
		String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		// Falls back to the album artist when the artist tag is missing. When both are missing,
		// the artist is left empty.
		return artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
	}

	TrackInfo build() {
		return new TrackInfo(artist, album, year, genre);
	}
}
