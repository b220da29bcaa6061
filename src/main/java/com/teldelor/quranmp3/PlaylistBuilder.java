/*
 * Collects a playlist's id, tracks and playback settings through chained setters, and build()
 * turns them into a Playlist whose name is also its id. Creating a builder stores the
 * application's AssetManager in PlaylistExpander's shared static field, so a builder must exist
 * before any expansion reads an asset M3U file.
 */
package com.teldelor.quranmp3;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's playlist from its four parallel resource arrays (files, titles, descriptions,
 * track types). Without the arrays it builds the empty seed that the playlist manager expands.
 */
final class PlaylistBuilder {
	private String id = "";
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String owner;

	PlaylistBuilder(Context context) {
		// The playlist manager reads M3U entries from the same assets.
		PlaylistExpander.assets = context.getApplicationContext().getAssets();
	}

	PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	/**
	 * Pairs the four arrays by index and adds the result to any tracks added before. The loop runs
	 * over files, so the other three arrays need at least as many entries; any extra entries in
	 * them are ignored.
	 */
	PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources resources = context.getResources();
		String[] files = resources.getStringArray(filesRes);
		String[] titles = resources.getStringArray(titlesRes);
		String[] descriptions = resources.getStringArray(descriptionsRes);
		String[] types = resources.getStringArray(typesRes);
		for (int i = 0; i < files.length; i++) {
			items.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
		}
		return this;
	}

	PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** The class name of the screen that owns the playlist. */
	PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Owner and load mode are written straight into the playlist's fields, while play order and
	 * repeat mode go through its setters.
	 */
	Playlist build() {
		Playlist playlist = new Playlist(id, id, items);
		playlist.loadMode = loadMode;
		playlist.owner = owner;
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		return playlist;
	}
}
