/*
 * Chained setters first collect the metadata and the entries; build() then walks the entries once,
 * copies the metadata onto a new Playlist and returns it. A volatile state field is shared by
 * build() and cancel(), so another thread can stop the walk between entries. Asset M3U files are
 * read through the static AssetManager that a PlaylistBuilder stores.
 */
package com.teldelor.quranmp3;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Expands a playlist for its playlist manager: each entry of the M3U track type is replaced by the
 * tracks its M3U file lists (an asset below the playlist's folder, or a URL); #EXTINF gives a
 * track's title. Other entries stay as they are. build() runs on the manager's worker thread, and
 * cancel() may come from the main thread.
 */
final class PlaylistExpander {
	/** The app's assets, where asset M3U files are read; set by PlaylistBuilder. */
	static volatile AssetManager assets;

	private final String id;
	private String name;
	private String description, author, category, image, location, type, created, version;
	private final List<AudioItem> entries = new ArrayList<AudioItem>();
	/**
	 * Starts PENDING; build() moves it to RUNNING and then to FINISHED or FAILED, and cancel()
	 * sets CANCELLED.
	 */
	private volatile TaskState state = TaskState.PENDING;

	PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	PlaylistExpander withDescription(String description) {
		this.description = description;
		return this;
	}

	PlaylistExpander withAuthor(String author) {
		this.author = author;
		return this;
	}

	PlaylistExpander withCategory(String category) {
		this.category = category;
		return this;
	}

	PlaylistExpander withImage(String image) {
		this.image = image;
		return this;
	}

	PlaylistExpander setLocation(String location) {
		this.location = location;
		return this;
	}

	PlaylistExpander withType(String type) {
		this.type = type;
		return this;
	}

	PlaylistExpander withCreationDate(String created) {
		this.created = created;
		return this;
	}

	PlaylistExpander setVersion(String version) {
		this.version = version;
		return this;
	}

	PlaylistExpander withName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Adds to the entries already held and never clears them.
	 */
	PlaylistExpander setTracks(List<AudioItem> tracks) {
		entries.addAll(tracks);
		return this;
	}

	/** Appends one entry for each index of the four parallel arrays. */
	PlaylistExpander withTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			entries.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
		}
		return this;
	}

	/** The expanded playlist, or null when an M3U file can't be read or the expansion was cancelled. */
	Playlist build() {
		// Cancellation is checked before the walk, before each entry and after the last one. An
		// M3U file that is already being read is therefore read to its end before the cancel takes
		// effect.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			for (AudioItem entry : entries) {
				if (state == TaskState.CANCELLED) {
					return null;
				}
				if (entry.getSource().isPlaylist()) {
					readM3u(entry.getUri(), tracks);
				}
				else {
					tracks.add(entry);
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.FINISHED;
		Playlist playlist = new Playlist(id, name, tracks);
		playlist.description = description;
		playlist.author = author;
		playlist.category = category;
		playlist.image = image;
		playlist.location = location;
		playlist.type = type;
		playlist.created = created;
		playlist.version = version;
		return playlist;
	}

	private void readM3u(String uri, List<AudioItem> tracks) throws IOException {
		boolean remote = new AudioUri(uri, AudioUri.M3U_PLAYLIST).isRemote();
		String folder = Playlist.folderOf(id);
		// Asset paths are taken below the playlist's folder. With folder "set" and uri "list.m3u"
		// the asset is "set/list.m3u"; with an empty folder the uri is used as it is.
		InputStream in = remote ? new URL(uri).openStream() : assets.open(folder.length() == 0 ? uri : folder + "/" + uri);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String title = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// An #EXTINF line only names the next track: the title is the trimmed text after
				// the first comma, or none when the line has no comma. Blank lines and other #
				// lines are skipped.
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					title = comma < 0 ? null : line.substring(comma + 1).trim();
				}
				else if (line.length() > 0 && !line.startsWith("#")) {
					// A relative entry names a file beside the M3U file.
					String track = line.contains("://") ? line
							: remote ? new URL(new URL(uri), line).toString()
							: uri.substring(0, uri.lastIndexOf('/') + 1) + line;
					// Without a title, the entry's own text is used. The title is then cleared so
					// that one #EXTINF never labels two tracks. For the asset uri "set/list.m3u",
					// the line "001.mp3" becomes "set/001.mp3"; a uri with no slash adds nothing
					// in front of the line.
					tracks.add(new AudioItem(track, title == null ? line : title, "", AudioUri.AUDIO_FILE));
					title = null;
				}
			}
		}
		finally {
			reader.close();
		}
	}

	/**
	 * Only sets the flag. build() sees it at its next check, and isCancelled() reports it at once.
	 */
	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
