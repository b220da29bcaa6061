package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Audio74100, opened from the start screen, plays its playlist through AudioService. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {
	private final Host host = new Host();

	private Audio74100 open() {
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		shadowOf(start.getListView()).performItemClick(0);
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Audio74100.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Audio74100 screen = Robolectric.buildActivity(Audio74100.class, intent).setup().get();
		host.deliver();
		return screen;
	}

	private static String text(Audio74100 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(Audio74100 screen, int id) {
		screen.findViewById(id).performClick();
		host.deliver();
	}

	@Test
	public void aTappedTrackPlaysAndTheControlsFollow() {
		Audio74100 screen = open();
		ListView list = screen.getListView();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("No track", text(screen, R.id.track_title));

		shadowOf(list).performItemClick(1);
		host.deliver();
		assertEquals("Recitation 2", text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals("0:02", text(screen, R.id.time_total));
		assertTrue(screen.playlist.isCurrent(1));
		View row = list.getChildAt(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.row_current).getVisibility());
	}

	@Test
	public void pauseResumeNextPreviousAndStop() {
		Audio74100 screen = open();
		shadowOf(screen.getListView()).performItemClick(0);
		host.deliver();

		click(screen, R.id.pause);
		assertEquals(PlaybackState.Paused, host.audio().getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(screen, R.id.play);
		assertEquals(PlaybackState.Playing, host.audio().getState());
		assertEquals("Recitation 1", text(screen, R.id.track_title));

		click(screen, R.id.next);
		assertEquals("Recitation 2", text(screen, R.id.track_title));
		click(screen, R.id.prev);
		assertEquals("Recitation 1", text(screen, R.id.track_title));

		shadowOf(screen).clickMenuItem(R.id.stop);
		host.deliver();
		assertEquals(PlaybackState.Stopped, host.audio().getState());
		assertEquals("", text(screen, R.id.track_title));
		assertEquals("0:00", text(screen, R.id.time_current));
	}

	@Test
	public void theSeekBarFollowsPlayAndSeeks() {
		Audio74100 screen = open();
		shadowOf(screen.getListView()).performItemClick(0);
		host.deliver();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("0:01", text(screen, R.id.time_current));
		screen.seekBar.setProgress(0);
		shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 0, true);
		host.deliver();
		assertEquals("0:00", text(screen, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatTogglesPersist() {
		Audio74100 screen = open();
		click(screen, R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.indicator_repeat_box);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.indicator_repeat_box);

		Audio74100 again = open();
		assertEquals(PlayOrder.SHUFFLE, again.playlist.getPlayOrder());
		assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
		assertEquals("ALL_TRACKS", again.getSharedPreferences("com.teldelor.quranmp3.AudioActivity", Context.MODE_PRIVATE)
				.getString("REPEAT_MODE", null));
	}

	@Test
	public void theServiceMovesOnAtATracksEndAsTheRepeatModeSays() {
		Audio74100 screen = open();
		shadowOf(screen.getListView()).performItemClick(4);
		host.deliver();
		ShadowLooper.idleMainLooper(Host.TRACK_MILLIS + 100, TimeUnit.MILLISECONDS);
		host.deliver();
		assertEquals(PlaybackState.Stopped, host.audio().getState());

		click(screen, R.id.indicator_repeat_box);
		click(screen, R.id.indicator_repeat_box);
		shadowOf(screen.getListView()).performItemClick(4);
		host.deliver();
		ShadowLooper.idleMainLooper(Host.TRACK_MILLIS + 100, TimeUnit.MILLISECONDS);
		host.deliver();
		assertEquals(PlaybackState.Playing, host.audio().getState());
		assertEquals("Recitation 1", text(screen, R.id.track_title));
	}

	@Test
	public void gotoCurrentTrackSaysThereIsNone() {
		Audio74100 screen = open();
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
	}
}
