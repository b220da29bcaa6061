/*
 * Keeps the tracks in their listed order, plus a separate list of indices that gives the play
 * order. currentIndex always refers to the listed order, and advance and moveToPrevious look it up
 * in the play order to step from it. The state and currentIndex fields are volatile, so reads on
 * other threads see the latest write.
 */
package com.teldelor.quranmp3;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's playlist, shared in the process by the screen, its playlist manager and the audio
 * service. The current index is an index into the tracks as listed; the play order (listed or
 * shuffled) and the repeat mode decide which track comes next.
 */
public final class Playlist {
	private final String id;
	private final String name;
	String description, author, category, image, location, type, created, version;
	String owner;
	PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private volatile PlaybackState state = PlaybackState.Stopped;
	/**
	 * -1 means no track has been chosen yet; advance then starts at the first entry of the play
	 * order.
	 */
	private volatile int currentIndex = -1;
	private final List<AudioItem> items;
	/** The track indices in play order. */
	private final List<Integer> order = new ArrayList<Integer>();

	/**
	 * Starts in sequential order, with the play order holding 0 to size-1. The tracks list is kept
	 * as passed in, not copied.
	 */
	Playlist(String id, String name, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.items = items;
		for (int i = 0; i < items.size(); i++) {
			order.add(i);
		}
	}

	/** True when the playlist has an M3U entry, which its playlist manager expands. */
	static boolean isExpandable(Context context, int trackTypesRes, int trackFilesRes) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesRes);
		String[] files = resources.getStringArray(trackFilesRes);
		// Stops at the shorter array, so a type with no matching file, or a file with no type, is
		// ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (new AudioUri(files[i], types[i]).isPlaylist()) {
				return true;
			}
		}
		return false;
	}

	/** Comparisons read only ids and instances, so there is nothing to prepare. */
	static void prepareComparison() {
	}

	String getId() {
		return id;
	}

	/** The asset folder of the playlist's packaged tracks: its id up to the first "/". */
	String getFolder() {
		return folderOf(id);
	}

	static String folderOf(String id) {
		int slash = id.indexOf('/');
		// "juz/01" gives "juz"; an id with no slash gives an empty folder.
		return slash < 0 ? "" : id.substring(0, slash);
	}

	String getName() {
		return name;
	}

	String getDescription() {
		return description;
	}

	String getAuthor() {
		return author;
	}

	String getCategory() {
		return category;
	}

	String getImage() {
		return image;
	}

	String getLocation() {
		return location;
	}

	String getType() {
		return type;
	}

	String getCreated() {
		return created;
	}

	String getVersion() {
		return version;
	}

	List<AudioItem> getTracks() {
		return items;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The track at the index, or null for an index out of range. */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getItemUri(int index) {
		AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Compares by identity, so an equal but separate AudioItem is not found.
			if (items.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the first track with the URI, or -1. */
	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Compared with equals, so a null argument matches no track.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	boolean isCurrent(int index) {
		return index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	PlaybackState getState() {
		return state;
	}

	void setState(PlaybackState state) {
		this.state = state;
	}

	PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** Sequential goes back to the listed order; the switch to shuffle makes a random one. */
	void setPlayOrder(PlayOrder playOrder) {
		if (playOrder == PlayOrder.SEQUENTIAL) {
			// Sorting gives back 0 to size-1, because the play order always holds each index
			// exactly once.
			Collections.sort(order);
		}
		else if (this.playOrder == PlayOrder.SEQUENTIAL) {
			shuffle();
		}
		this.playOrder = playOrder;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	/** Makes a new random play order. */
	void shuffle() {
		Collections.shuffle(order);
	}

	/**
	 * Moves to the next track in play order. The first move goes to the first track. At a
	 * track's end, repeat one track stays on it. At the end of the list, repeat all tracks starts
	 * over; otherwise nothing moves and false is returned.
	 */
	boolean advance(TrackAdvance reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (currentIndex == -1) {
			currentIndex = order.get(0);
			return true;
		}
		// Only an automatic advance repeats the track; any other reason still moves on.
		if (reason == TrackAdvance.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		// With play order [2,0,1] and current track 0, the position is 2, so track 1 plays next.
		// With current track 1 the position is 3, which equals the size and marks the end of the
		// list.
		int position = order.indexOf(currentIndex) + 1;
		if (position == order.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = order.get(position);
		return true;
	}

	/** Moves to the previous track in play order; at the first, repeat all tracks goes to the last. */
	boolean moveToPrevious() {
		if (items.isEmpty()) {
			return false;
		}
		// With no current track the position is taken as 1, so the move lands on the first entry
		// of the play order.
		int position = currentIndex == -1 ? 1 : order.indexOf(currentIndex);
		if (position == 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			// Using the size here makes the next line pick the last entry.
			position = order.size();
		}
		currentIndex = order.get(position - 1);
		return true;
	}

	/** The same playlist: the same id, whichever load or expansion made this instance. */
	boolean isSameAs(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** Another instance of the same playlist, which a screen then takes over. */
	boolean differsFrom(Playlist other) {
		// Two loads of the same id give different instances, so differsFrom is true for them.
		// Comparing an instance with itself gives false.
		return isSameAs(other) && !isIdentical(other);
	}

	/** The very same instance, so its tracks and play order are shared too. */
	boolean isIdentical(Playlist other) {
		return other == this;
	}
}
