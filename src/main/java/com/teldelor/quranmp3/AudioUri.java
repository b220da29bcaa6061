/*
 * Classifies a track by the type string it was listed with and by its URI. The type picks audio
 * file, live stream or playlist, and the URI prefix alone decides remote or local.
 */
package com.teldelor.quranmp3;

/**
 * The kind of a track, from its entry in the track types array: an audio file (packaged in the
 * assets or at a URL), a live stream, or an M3U playlist that expands into the tracks it lists.
 */
public final class AudioUri {
	static final String AUDIO_FILE = "audio";
	static final String LIVE_STREAM = "livestream";
	static final String M3U_PLAYLIST = "m3u";

	private final String uri;
	private final String type;

	AudioUri(String uri, String type) {
		this.uri = uri;
		this.type = type;
	}

	boolean isLiveStream() {
		return LIVE_STREAM.equals(type);
	}

	boolean isPlaylist() {
		return M3U_PLAYLIST.equals(type);
	}

	/** A packaged asset, not a URL: nothing to download. */
	boolean isLocal() {
		return !isRemote();
	}

	boolean isRemote() {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	String getType() {
		return type;
	}
}
