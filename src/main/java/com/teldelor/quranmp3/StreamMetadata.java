/*
 * An immutable reading of the statistics page, made only by parse() or taken from the shared EMPTY
 * instance.
 */
package com.teldelor.quranmp3;

/**
 * The statistics of a SHOUTcast (v1) stream, from its /7.html page:
 * current listeners, status, peak listeners, max listeners, unique listeners, bitrate, song title.
 */
final class StreamMetadata {
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
	private final String songTitle;

	private StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The one instance that stands for no statistics; callers compare by reference. */
	static StreamMetadata empty() {
		return EMPTY;
	}

	/** Parses a /7.html page; anything else gives empty(). The song title may hold commas. */
	static StreamMetadata parse(String page) {
		// Tags are stripped, the rest is trimmed and split at most six times, so the title keeps
		// its commas. "<body>3,1,10,50,2,128,Track, part 1</body>" gives the numbers 3, 1, 10, 50,
		// 2 and 128 and the title "Track, part 1".
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// Fewer than seven fields means the text is not a statistics line.
		if (fields.length < 7) {
			return EMPTY;
		}
		try {
			// The six numbers are taken in page order, and the title is left untrimmed.
			return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		}
		catch (NumberFormatException e) {
			// A single non-numeric field discards the whole reading.
			return EMPTY;
		}
	}

	/** 0 when the stream is offline. */
	int getStatus() {
		return status;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}
