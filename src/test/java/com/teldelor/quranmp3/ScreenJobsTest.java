/*
 * Runs one suite once for each of seven playlist screens reached from start-screen rows 0 to 6.
 * The expandable flag says whether the screen has Refresh. Each test opens its screen through
 * MainActivity and delivers service intents after every tap, so the views and AudioService's
 * state, read through host.audio(), show the finished command. Time advances only by idling the
 * main looper's clock: a track lasts Host.TRACK_MILLIS, so 1000 ms reads 0:01 and 2100 ms passes a
 * track's end. Some settings persist between opens within a test, as the shuffle and repeat test
 * shows on reopening.
 */
package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * In each playlist screen, opened from the start screen: the list, playing, the controls and the
 * seek bar, shuffle and repeat, track info, ringtone sounds, sharing, Refresh, About and Up, and
 * going to the current track.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
	@ClassRule
	public static final ExternalResource server = Host.stubServer();
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The start-screen row that leads to screenClass.
	 */
	private final int entry;
	private final Class<? extends SherlockListActivity> screenClass;
	/**
	 * True when the screen's menu has Refresh, which expands its playlist.
	 */
	private final boolean expandable;
	/**
	 * Set by open(), so a test can recreate that same activity; a second open() replaces it.
	 */
	private ActivityController<? extends SherlockListActivity> controller;

	/**
	 * "{1}" names each run after its screen class.
	 */
	@Parameters(name = "{1}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] {
			{0, Audio74100.class, true},
			{1, Audio74633.class, true},
			{2, Audio74741.class, true},
			{3, Audio74767.class, false},
			{4, Audio74952.class, true},
			{5, Audio74970.class, false},
			{6, Audio74982.class, true},
		});
	}

	/**
	 * Receives one row of screens() at a time, in the order entry, class, expandable.
	 */
	public ScreenJobsTest(int entry, Class<? extends SherlockListActivity> screenClass, boolean expandable) {
		this.entry = entry;
		this.screenClass = screenClass;
		this.expandable = expandable;
	}

	private SherlockListActivity open() {
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		shadowOf(start.getListView()).performItemClick(entry);
		Intent intent = shadowOf(start).getNextStartedActivity();
		// The start screen must have targeted the expected class with FLAG_ACTIVITY_CLEAR_TOP set.
		assertEquals(screenClass.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		controller = Robolectric.buildActivity(screenClass, intent).setup();
		host.deliver();
		return controller.get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String title(SherlockListActivity screen, int row) {
		return ((AudioItem) screen.getListAdapter().getItem(row)).getTitle();
	}

	private void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		host.deliver();
	}

	private void play(SherlockListActivity screen, int row) {
		shadowOf(screen.getListView()).performItemClick(row);
		host.deliver();
	}

	private void playToTheEnd() {
		// 2000 ms of track plus 100 ms ensures the end-of-track callback has fired before its
		// intents are delivered.
		ShadowLooper.idleMainLooper(Host.TRACK_MILLIS + 100, TimeUnit.MILLISECONDS);
		host.deliver();
	}

	/** Whether the current time blinks: hidden at one of the next two ticks. */
	private static boolean timeBlinks(Activity screen) {
		// Two 500 ms steps cover a full second: a blinking time is hidden at one of them, while a
		// steady time stays visible at both.
		boolean hidden = false;
		for (int tick = 0; tick < 2; tick++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			hidden |= screen.findViewById(R.id.time_current).getVisibility() != View.VISIBLE;
		}
		return hidden;
	}

	@Test
	public void opensListsAndPlaysATappedTrack() {
		SherlockListActivity screen = open();
		ListView list = screen.getListView();
		assertTrue(list.getAdapter().getCount() >= 3);
		assertEquals("No track", text(screen, R.id.track_title));
		assertTrue(((ImageView) screen.findViewById(R.id.background_image)).getDrawable() != null);
		// The LOADED broadcast must name this screen's own cache file, for example
		// Audio74100_cache.dat for Audio74100.
		assertTrue("the screen's cache index is loaded", shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> (screenClass.getSimpleName() + "_cache.dat").equals(sent.getStringExtra("com.teldelor.quranmp3.extra.FILENAME"))
						&& "com.teldelor.quranmp3.AudioCacheLoader.broadcast.LOADED".equals(sent.getAction())));

		play(screen, 1);
		assertEquals(title(screen, 1), text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		// Every track lasts 2000 ms, shown as 0:02.
		assertEquals("0:02", text(screen, R.id.time_total));
		// A new list sits at its top, so child index equals row and only row 1 shows the
		// current-row mark.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.row_current).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.row_current).getVisibility());
	}

	@Test
	public void pauseResumeNextPreviousAndStop() {
		SherlockListActivity screen = open();
		play(screen, 0);
		click(screen, R.id.pause);
		assertEquals(PlaybackState.Paused, host.audio().getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		// A paused time blinks; after Stop it no longer blinks and reads 0:00.
		assertTrue(timeBlinks(screen));
		click(screen, R.id.play);
		assertEquals(PlaybackState.Playing, host.audio().getState());
		assertEquals(title(screen, 0), text(screen, R.id.track_title));

		click(screen, R.id.next);
		assertEquals(title(screen, 1), text(screen, R.id.track_title));
		click(screen, R.id.prev);
		assertEquals(title(screen, 0), text(screen, R.id.track_title));

		// clickMenuItem delivers nothing itself, so deliver is called by hand.
		shadowOf(screen).clickMenuItem(R.id.stop);
		host.deliver();
		assertEquals(PlaybackState.Stopped, host.audio().getState());
		assertEquals("", text(screen, R.id.track_title));
		assertFalse(timeBlinks(screen));
		assertEquals("0:00", text(screen, R.id.time_current));
	}

	@Test
	public void theSeekBarFollowsPlayAndSeeks() {
		SherlockListActivity screen = open();
		play(screen, 0);
		// One second of looper time shows as 0:01.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals("0:01", text(screen, R.id.time_current));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Progress 0 with fromUser true must seek to the start; after delivery the service's
		// position is under 500 ms.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
		host.deliver();
		assertEquals("0:00", text(screen, R.id.time_current));
		assertTrue(host.audio().getPosition() < 500);
	}

	@Test
	public void shuffleAndRepeatTogglesPersistAndRuleTheTracksEnd() {
		SherlockListActivity screen = open();
		// Repeat is off at first, so the last track's end stops playback.
		int last = screen.getListAdapter().getCount() - 1;
		play(screen, last);
		playToTheEnd();
		assertEquals(PlaybackState.Stopped, host.audio().getState());

		// Each click moves on and toasts the new state: shuffle on, then off; repeat one track,
		// then all tracks.
		click(screen, R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.indicator_repeat_box);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.indicator_repeat_box);
		assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
		// With repeat all, the last track's end wraps to row 0 and keeps playing.
		play(screen, last);
		playToTheEnd();
		assertEquals(PlaybackState.Playing, host.audio().getState());
		assertEquals(title(screen, 0), text(screen, R.id.track_title));

		// Reopening must restore repeat all and shuffle off, read from the indicators' resource
		// ids.
		SherlockListActivity again = open();
		assertEquals(R.drawable.ic_indicator_repeat_all,
				shadowOf(((ImageView) again.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_indicator_shuffle_off,
				shadowOf(((ImageView) again.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void trackInfoOfAPackagedTrackShowsItsTags() {
		SherlockListActivity screen = open();
		String file = ((AudioItem) screen.getListAdapter().getItem(0)).getUri();
		// The asset path is the screen's simple class name, a slash and the row's uri; tags are
		// registered under the same path@offset source the app's retriever opens.
		DataSource source = Host.assetSource(screenClass.getSimpleName() + "/" + file);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reciter");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Recitations");
		TrackInfoTest.longPress(screen, 0, R.string.audio_context_menu_track_info);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title(screen, 0), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Reciter", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("Recitations", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
	}

	@Test
	public void trackInfoStillLoadsAfterTheScreenTurns() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are held instead of run, so the turn can happen before the info loads.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		SherlockListActivity screen = open();
		String file = ((AudioItem) screen.getListAdapter().getItem(0)).getUri();
		DataSource source = Host.assetSource(screenClass.getSimpleName() + "/" + file);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reciter");
		TrackInfoTest.longPress(screen, 0, R.string.audio_context_menu_track_info);
		// Drops the task started before the turn; only the tasks queued after recreation run.
		held.clear();
		screen = controller.recreate().get();
		// Robolectric does not restore managed dialogs; this is the framework's part of it.
		screen.showDialog(3);
		host.deliver();
		// Runs the tasks queued during recreation and delivery, then idles so their results fill
		// the new dialog.
		held.forEach(Runnable::run);
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title(screen, 0), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Reciter", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
	}

	@Test
	public void aTrackBecomesTheRingtoneNotificationAndAlarmSound() {
		host.mountStorage();
		SherlockListActivity screen = open();
		String file = ((AudioItem) screen.getListAdapter().getItem(0)).getUri();
		// Each row pairs a menu label with its RingtoneManager type; folders follows the same
		// order.
		int[][] sounds = {
			{R.string.audio_context_menu_ringtone, RingtoneManager.TYPE_RINGTONE},
			{R.string.audio_context_menu_notification_sound, RingtoneManager.TYPE_NOTIFICATION},
			{R.string.audio_context_menu_alarm_sound, RingtoneManager.TYPE_ALARM}};
		String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
		for (int i = 0; i < sounds.length; i++) {
			TrackInfoTest.longPress(screen, 0, sounds[i][0]);
			host.deliver();
			// The file must be copied under its own name into the matching public folder, and the
			// type's default uri must resolve through the media store provider to audio/ogg.
			assertTrue(new File(Environment.getExternalStoragePublicDirectory(folders[i]), file).isFile());
			assertEquals("audio/ogg", app.getContentResolver().getType(RingtoneManager.getActualDefaultRingtoneUri(app, sounds[i][1])));
		}
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> "com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET".equals(sent.getAction())));
	}

	@Test
	public void aTrackIsSharedAndSoIsWhatPlays() {
		SherlockListActivity screen = open();
		TrackInfoTest.longPress(screen, 0, R.string.audio_context_menu_share);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Sharing from the context menu gives exactly "Listening to " plus the title; the menu
		// share while row 1 plays only has to start with it.
		assertEquals("Listening to " + title(screen, 0), share.getStringExtra(Intent.EXTRA_TEXT));

		play(screen, 1);
		shadowOf(screen).clickMenuItem(R.id.share);
		share = shadowOf(screen).getNextStartedActivity();
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + title(screen, 1)));
	}

	@Test
	public void refreshExpandsTheListWhenItCan() {
		SherlockListActivity screen = open();
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		// Screens without expansion have no Refresh item, and the test ends there.
		if (!expandable) {
			assertNull(menu.findItem(R.id.refresh));
			return;
		}
		ListAdapter before = screen.getListAdapter();
		Object firstItem = before.getItem(0);
		shadowOf(screen).clickMenuItem(R.id.refresh);
		// Refresh must queue this screen's EXPAND; peeking leaves it queued for deliver to run.
		assertTrue(shadowOf(app).peekNextStartedService().getAction().endsWith(".PlaylistManager.action.EXPAND"));
		host.deliver();
		// After expansion the adapter holds new item objects in the same number, so the list was
		// rebuilt.
		assertNotSame(firstItem, screen.getListAdapter().getItem(0));
		assertEquals(before.getCount(), screen.getListAdapter().getCount());
	}

	@Test
	public void aboutAndUpToTheStartScreen() {
		SherlockListActivity screen = open();
		shadowOf(screen).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 4.6.1", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

		// Up must start MainActivity and finish the screen.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void goToCurrentTrackSaysThereIsNone() {
		SherlockListActivity screen = open();
		// Nothing has played yet, so the screen reports that there is no current track.
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
	}
}
