/*
 * Immutable: four final strings, set once in the constructor.
 */
package com.teldelor.quranmp3;

/** The tags of one audio file (the screens show artist, album, year or genre); a missing tag is an empty string. */
final class TrackInfo {
	/**
	 * Built by a MetadataBuilder that read nothing, so every tag is empty; empty() always returns
	 * this one instance.
	 */
	private static final TrackInfo EMPTY = new MetadataBuilder().build();

	private final String artist, album, year, genre;

	TrackInfo(String artist, String album, String year, String genre) {
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
	}

	/** The info of a file whose tags could not be read. */
	static TrackInfo empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	String getGenre() {
		return genre;
	}
}
