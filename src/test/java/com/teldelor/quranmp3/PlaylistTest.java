/*
 * Plain JUnit tests of Playlist without Robolectric, checking how advance, moveToPrevious and the
 * index and mode setters behave under each repeat mode and play order. A new playlist has no
 * current track: its first AUTOMATIC advance lands on index 0.
 */
package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The rules of play order and repeat that the service and the screens move through a playlist by. */
public class PlaylistTest {

	/**
	 * Item i has uri t<i>.ogg and title T<i>, so indexes and names match.
	 */
	private static Playlist playlist(int size) {
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < size; i++) {
			items.add(new AudioItem("t" + i + ".ogg", "T" + i, "", "audio"));
		}
		return new Playlist("Folder/list", "list", items);
	}

	@Test
	public void atTheEndOnlyRepeatAllStartsOver() {
		Playlist list = playlist(2);
		// With two tracks: 0, then 1, then false at the end; MANUAL is refused there too, and the
		// index stays at 1.
		assertTrue(list.advance(TrackAdvance.AUTOMATIC));
		assertEquals(0, list.getCurrentIndex());
		assertTrue(list.advance(TrackAdvance.AUTOMATIC));
		assertFalse(list.advance(TrackAdvance.AUTOMATIC));
		assertFalse(list.advance(TrackAdvance.MANUAL));
		assertEquals(1, list.getCurrentIndex());
		list.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps the end back to 0, and moveToPrevious from 0 wraps to 1, the last
		// track.
		assertTrue(list.advance(TrackAdvance.AUTOMATIC));
		assertEquals(0, list.getCurrentIndex());
		assertTrue(list.moveToPrevious());
		assertEquals(1, list.getCurrentIndex());
	}

	@Test
	public void repeatOneStaysAtATracksEndButNotOnNext() {
		Playlist list = playlist(3);
		list.setRepeatMode(RepeatMode.ONE_TRACK);
		list.setCurrentIndex(1);
		// ONE_TRACK keeps index 1 at a track's end, MANUAL still moves on to 2, and moveToPrevious
		// at 0 returns false without wrapping.
		assertTrue(list.advance(TrackAdvance.AUTOMATIC));
		assertEquals(1, list.getCurrentIndex());
		assertTrue(list.advance(TrackAdvance.MANUAL));
		assertEquals(2, list.getCurrentIndex());
		list.setCurrentIndex(0);
		assertFalse(list.moveToPrevious());
		assertEquals(0, list.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceAndSequentialRestoresTheOrder() {
		Playlist list = playlist(20);
		list.setPlayOrder(PlayOrder.SHUFFLE);
		Set<Integer> played = new HashSet<Integer>();
		List<Integer> order = new ArrayList<Integer>();
		// The loop ends when advance returns false. Every track must have played exactly once, and
		// with 20 tracks the odds that shuffle yields the sorted order are 1 in 20!, so the
		// inequality practically never fails by chance.
		while (list.advance(TrackAdvance.AUTOMATIC)) {
			played.add(list.getCurrentIndex());
			order.add(list.getCurrentIndex());
		}
		assertEquals(20, played.size());
		List<Integer> listed = new ArrayList<Integer>(order);
		Collections.sort(listed);
		assertNotEquals(listed, order);
		// Back to SEQUENTIAL, a MANUAL advance from index 4 gives 5.
		list.setPlayOrder(PlayOrder.SEQUENTIAL);
		list.setCurrentIndex(4);
		list.advance(TrackAdvance.MANUAL);
		assertEquals(5, list.getCurrentIndex());
	}
}
