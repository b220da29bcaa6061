/*
 * Drives the Audio74100 screen from the start screen and checks its playlist manager service. The
 * manager turns the playlist's M3U entry into tracks and writes them to a JSON file in the app's
 * files directory. It reloads that file while it is fresh, and expands the entry again once the
 * file is too old, future-dated or unreadable. Each open goes through MainActivity and then
 * host.deliver(), so the service intents the screen sent really run and their broadcasts reach the
 * list. The saved file lasts across opens within one test, so later steps depend on earlier ones
 * having written it.
 */
package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Audio74100's playlist has an M3U entry: its manager loads, expands and saves it. */
@RunWith(RobolectricTestRunner.class)
public class ExpandablePlaylistTest {
	/**
	 * Built with each test instance, so its MediaPlayer, executor and bind hooks are in place
	 * before any screen opens.
	 */
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The file the manager writes for Audio74100; the tests read it, rewrite it and check that it
	 * exists.
	 */
	private final File saved = new File(app.getFilesDir(), "Audio74100_playlist.json");

	/**
	 * Taps row 0 of the start screen, builds the activity it started from that very intent, and
	 * delivers the queued service intents, so the returned screen already shows the loaded or
	 * expanded list.
	 */
	private ActivityController<Audio74100> open() {
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		shadowOf(start.getListView()).performItemClick(0);
		ActivityController<Audio74100> screen = Robolectric.buildActivity(Audio74100.class, shadowOf(start).getNextStartedActivity()).setup();
		// Without this step the manager's requests stay queued and its results never reach the
		// screen.
		host.deliver();
		return screen;
	}

	private static String title(Audio74100 screen, int row) {
		return ((AudioItem) screen.getListAdapter().getItem(row)).getTitle();
	}

	/**
	 * The from argument is a regular expression, because replaceAll takes one, and every match is
	 * replaced; the file must already exist, which an earlier open() provides.
	 */
	private void rewriteSaved(String from, String to) throws IOException {
		String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		Files.write(saved.toPath(), json.replaceAll(from, to).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theM3uEntryExpandsIntoItsTracksAndTheResultIsSaved() {
		Audio74100 screen = open().get();
		ListAdapter list = screen.getListAdapter();
		// The expanded list has five rows, and row 2 carries the bare file name track3.ogg as its
		// uri.
		assertEquals(5, list.getCount());
		assertEquals("Recitation 1", title(screen, 0));
		assertEquals("Recitation 3", title(screen, 2));
		assertEquals("track3.ogg", ((AudioItem) list.getItem(2)).getUri());
		// The expansion must have been written out and its status recorded as SAVED, read back
		// through the manager's static getStatus.
		assertTrue(saved.exists());
		assertEquals(PlaylistStatus.SAVED, Audio74100_PlaylistManager.getStatus(app));
	}

	@Test
	public void aFreshSavedFileIsLoadedAndAStaleOneExpandedAgain() throws IOException {
		// The first open writes the file; the screen is then taken down fully, and deliver runs
		// whatever it sent while closing, so the next open starts from the file alone.
		open().pause().stop().destroy();
		host.deliver();
		// Only the file holds this title, so seeing it on the second open proves the manager
		// loaded the file rather than expanding again.
		rewriteSaved("Recitation 3", "Loaded from the file");
		Audio74100 screen = open().get();
		assertEquals("Loaded from the file", title(screen, 2));

		// Dates the file 25 hours back (25 × 3 600 000 = 90 000 000 ms); the test expects it to be
		// treated as stale and expanded again, which brings the original title back.
		rewriteSaved("\"timestamp\":\\d+", "\"timestamp\":" + (System.currentTimeMillis() - 25 * 3600000L));
		screen = open().get();
		assertEquals("Recitation 3", title(screen, 2));
	}

	@Test
	public void aRestartAsksTheManagerToLoadAgain() {
		// The deliver after stop drains what stopping sent, so the intent peeked after the restart
		// is the one the restart itself started.
		ActivityController<Audio74100> controller = open();
		controller.pause().stop();
		host.deliver();
		controller.restart();
		Intent load = shadowOf(app).peekNextStartedService();
		assertEquals("com.teldelor.quranmp3.Audio74100.PlaylistManager.action.LOAD", load.getAction());
	}

	@Test
	public void aFutureOrUnreadableFileIsNotLoaded() throws IOException {
		// A file that holds only a timestamp dated one hour ahead; the manager is then run
		// directly with a LOAD intent instead of through a screen.
		try (FileOutputStream out = new FileOutputStream(saved)) {
			out.write(("{\"timestamp\":" + (System.currentTimeMillis() + 3600000) + "}").getBytes(StandardCharsets.UTF_8));
		}
		Intent load = new Intent("com.teldelor.quranmp3.Audio74100.PlaylistManager.action.LOAD", null, app, Audio74100_PlaylistManager.class)
				.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", saved.getName());
		Robolectric.buildIntentService(Audio74100_PlaylistManager.class, load).create().handleIntent();
		// With the default maximum age, the future-dated file is reported STALE and not loaded.
		assertEquals(PlaylistStatus.STALE, Audio74100_PlaylistManager.getStatus(app));

		// The only change is a maximum age of 0, and the same file must now give ERROR_LOADING.
		load.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		Robolectric.buildIntentService(Audio74100_PlaylistManager.class, load).create().handleIntent();
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio74100_PlaylistManager.getStatus(app));
	}

	@Test
	public void aCancelBeforeTheExpansionIsReportedOnce() {
		Audio74100 screen = open().get();
		// Refresh only queues the EXPAND intent; it is taken off the queue and handed to one
		// manager instance by hand, after that instance has received CANCEL.
		shadowOf(screen).clickMenuItem(R.id.refresh);
		Intent expand = shadowOf(app).getNextStartedService();
		Audio74100_PlaylistManager manager = Robolectric.buildIntentService(Audio74100_PlaylistManager.class).create().get();
		manager.onStartCommand(new Intent("com.teldelor.quranmp3.Audio74100.PlaylistManager.action.CANCEL"), 0, 1);
		// Broadcasts are counted after the cancel, so exactly one more must come from handling the
		// cancelled expansion.
		int sent = shadowOf(app).getBroadcastIntents().size();
		manager.onHandleIntent(expand);
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio74100_PlaylistManager.getStatus(app));
		assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
	}

	/** Audio74633's M3U entry is on the audio host: with the host down, its expansion fails. */
	@Test
	public void aRemoteM3uFailsToExpandWhileTheAudioHostIsDown() {
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		shadowOf(start.getListView()).performItemClick(1);
		Audio74633 screen = Robolectric.buildActivity(Audio74633.class, shadowOf(start).getNextStartedActivity()).setup().get();
		host.deliver();
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio74633_PlaylistManager.readStatus(app));
		assertEquals(0, screen.getListView().getCount());
		assertEquals("No track", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
	}
}
