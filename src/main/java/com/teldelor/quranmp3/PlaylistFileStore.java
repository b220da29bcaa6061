/*
 * Saves one Playlist as a JSON object and loads it back. Writing needs a store built with a
 * playlist. Reading uses the no-argument form, and readFromFile() must finish before toPlaylist()
 * builds a new Playlist from the parsed JSON. Each operation sets state to RUNNING and ends it at
 * FINISHED, or at FAILED when the JSON can't be built or parsed.
 */
package com.teldelor.quranmp3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as a JSON file in the app's internal storage, with the time it was
 * saved. A missing file throws FileNotFoundException, an unreadable one IOException. Its playlist
 * manager may cancel a read from another thread through state.
 */
final class PlaylistFileStore {
	volatile TaskState state = TaskState.PENDING;
	/** When the file that was read had been saved, in milliseconds. */
	long timestamp;
	private final Playlist playlist;
	private JSONObject json;

	PlaylistFileStore() {
		this(null);
	}

	PlaylistFileStore(Playlist playlist) {
		this.playlist = playlist;
	}

	void readFromFile(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			// Copies the whole file into memory in 8192-byte chunks. The loop stops at the end of
			// the file or as soon as state reads CANCELLED.
			while (state != TaskState.CANCELLED && (count = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
		}
		finally {
			in.close();
		}
		// A cancelled read returns without parsing, so json and timestamp keep whatever they held
		// before.
		if (state == TaskState.CANCELLED) {
			return;
		}
		try {
			json = new JSONObject(bytes.toString("UTF-8"));
			// A file without a numeric timestamp is rejected as not a playlist file, in the same
			// way as text that is not JSON.
			timestamp = json.getLong("timestamp");
		}
		catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Not a playlist file: " + fileName, e);
		}
		state = TaskState.FINISHED;
	}

	/** The playlist of the file that was read. */
	Playlist toPlaylist(Context context) throws IOException {
		// id, playOrder, repeatMode and each track's uri are required. A missing one, or an order
		// or mode name that the enums don't have, becomes an IOException. Missing names, titles,
		// descriptions and types read as empty strings.
		try {
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				items.add(new AudioItem(track.getString("uri"), track.optString("title"),
						track.optString("description"), track.optString("type")));
			}
			Playlist result = new Playlist(json.getString("id"), json.optString("name"), items);
			result.owner = text("owner");
			result.description = text("description");
			result.author = text("author");
			result.category = text("category");
			result.image = text("image");
			result.location = text("location");
			result.type = text("type");
			result.created = text("created");
			result.version = text("version");
			result.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
			result.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
			return result;
		}
		catch (JSONException e) {
			throw new IOException("Not a playlist file", e);
		}
		catch (IllegalArgumentException e) {
			throw new IOException("Not a playlist file", e);
		}
	}

	private String text(String key) {
		// A missing key and a JSON null both read back as null, where optString alone would give
		// an empty string.
		return json.isNull(key) ? null : json.optString(key);
	}

	void writeToFile(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		JSONObject out = new JSONObject();
		try {
			out.put("timestamp", System.currentTimeMillis());
			out.put("id", playlist.getId());
			out.put("name", playlist.getName());
			// org.json's put with a null value leaves the key out, and text() turns that absence
			// back into null when the file is read.
			out.put("owner", playlist.owner);
			out.put("description", playlist.getDescription());
			out.put("author", playlist.getAuthor());
			out.put("category", playlist.getCategory());
			out.put("image", playlist.getImage());
			out.put("location", playlist.getLocation());
			out.put("type", playlist.getType());
			out.put("created", playlist.getCreated());
			out.put("version", playlist.getVersion());
			out.put("playOrder", playlist.getPlayOrder().name());
			out.put("repeatMode", playlist.getRepeatMode().name());
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject()
						.put("uri", item.getUri())
						.put("title", item.getTitle())
						.put("description", item.getSubtitle())
						.put("type", item.getSource().getType()));
			}
			out.put("tracks", tracks);
		}
		catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Playlist not written", e);
		}
		// The JSON is complete before the file is opened, so a JSONException leaves an existing
		// file as it was. MODE_PRIVATE replaces the file's contents.
		OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			stream.write(out.toString().getBytes("UTF-8"));
		}
		finally {
			stream.close();
		}
		state = TaskState.FINISHED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
