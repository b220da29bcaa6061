/*
 * Drives AudioCacheService with action intents against a server at localhost that serves
 * stubs/server/files, started once for the whole class. Each test then checks the service's state,
 * its files and the last broadcast. Before each test, external storage is marked mounted and Host
 * supplies the service.
 */
package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** AudioCacheService driven by its intents: downloads from the stand-in host, deletes, index files. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	private static final String TRACK = "http://localhost:8765/remote1.ogg";
	@ClassRule
	public static final ExternalResource server = Host.stubServer();
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioCacheService cache;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cache = host.service(AudioCacheService.class);
	}

	/**
	 * Builds the action and extra names from their suffixes. Each test checks results right after
	 * send, which follows every request with host.deliver().
	 */
	private void send(String action, String extra, String value) {
		app.startService(new Intent("com.teldelor.quranmp3.AudioCache.action." + action, null, app, AudioCacheService.class)
				.putExtra("com.teldelor.quranmp3.extra." + extra, value));
		host.deliver();
	}

	/**
	 * The last intent recorded by the application's shadow, so only the latest broadcast is
	 * checked.
	 */
	private String lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void aDownloadEndsWithTheFileInTheCacheAndASecondIsNotNeeded() throws IOException {
		send("DOWNLOAD", "FROM_URI", TRACK);
		assertEquals(CacheState.DOWNLOADED, cache.getState(TRACK));
		File file = new File(cache.getLocalPath(TRACK));
		assertEquals(new File("stubs/server/files/remote1.ogg").length(), file.length());
		assertEquals("com.teldelor.quranmp3.AudioCache.broadcast.DOWNLOADED", lastBroadcast());

		// A second request for a cached file does not download; it reports ALREADY_IN_CACHE and
		// leaves the state READY.
		send("DOWNLOAD", "FROM_URI", TRACK);
		assertEquals("com.teldelor.quranmp3.AudioCache.broadcast.ALREADY_IN_CACHE", lastBroadcast());
		assertEquals(CacheState.READY, cache.getState(TRACK));

		// The cached copy is cut to one byte. With OVERWRITE, a boolean extra that send() can't
		// carry, the download must restore the full length.
		Files.write(file.toPath(), new byte[1]);
		app.startService(new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
				.putExtra("com.teldelor.quranmp3.extra.FROM_URI", TRACK).putExtra("com.teldelor.quranmp3.extra.OVERWRITE", true));
		host.deliver();
		assertEquals(new File("stubs/server/files/remote1.ogg").length(), file.length());

		// Deleting removes both the file and the cache entry, and the state returns to READY.
		send("DELETE", "FROM_URI", TRACK);
		assertFalse(file.exists());
		assertFalse(cache.isCached(TRACK));
		assertEquals(CacheState.READY, cache.getState(TRACK));
		assertEquals("com.teldelor.quranmp3.AudioCache.broadcast.DELETED", lastBroadcast());
	}

	@Test
	public void aWebPageIsRefused() {
		send("DOWNLOAD", "FROM_URI", "http://localhost:8765/");
		assertEquals(CacheState.ERROR, cache.getState("http://localhost:8765/"));
		assertFalse(new File(cache.getLocalPath("http://localhost:8765/")).exists());
	}

	@Test
	public void aRunningDownloadIsCancelled() throws Exception {
		String live = "http://localhost:8765/live";
		// startId 1 is passed by hand. The request the service then started for FileDownloader is
		// taken from the started services and run on a second thread.
		cache.onStartCommand(new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD")
				.putExtra("com.teldelor.quranmp3.extra.FROM_URI", live), 0, 1);
		FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
		Intent request = shadowOf(app).getNextStartedService();
		Thread download = new Thread(() -> downloader.onHandleIntent(request));
		download.start();
		// Polls for up to 100 × 50 ms, five seconds, calling Host.idle() each time until the state
		// reads DOWNLOADING.
		for (int wait = 0; wait < 100 && cache.getState(live) != CacheState.DOWNLOADING; wait++) {
			Thread.sleep(50);
			Host.idle();
		}
		cache.cancelDownload(live);
		// The intent that cancelDownload started is delivered with startId 2 while the first
		// request is still running.
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		download.join(10000);
		Host.idle();
		assertEquals(CacheState.CANCELLED, cache.getState(live));
		assertFalse(new File(cache.getLocalPath(live)).exists());
	}

	@Test
	public void theIndexIsSavedAndLoadedAgain() {
		send("DOWNLOAD", "FROM_URI", TRACK);
		send("SAVE_CACHE", "FILENAME", "Audio74100_cache.dat");
		assertEquals("com.teldelor.quranmp3.AudioCache.broadcast.SAVED", lastBroadcast());

		// A fresh service instance shows that the index survives in the saved file, with the same
		// local path.
		AudioCacheService loaded = Robolectric.buildService(AudioCacheService.class).create().get();
		loaded.onStartCommand(new Intent("com.teldelor.quranmp3.AudioCache.action.LOAD_CACHE")
				.putExtra("com.teldelor.quranmp3.extra.FILENAME", "Audio74100_cache.dat"), 0, 1);
		host.deliver();
		assertTrue(loaded.isCached(TRACK));
		assertEquals(cache.getLocalPath(TRACK), loaded.getLocalPath(TRACK));

		// Loading a missing file still reports LOADED, and the instance then no longer has TRACK,
		// so the earlier load's entries are gone.
		loaded.onStartCommand(new Intent("com.teldelor.quranmp3.AudioCache.action.LOAD_CACHE")
				.putExtra("com.teldelor.quranmp3.extra.FILENAME", "missing_cache.dat"), 0, 1);
		host.deliver();
		assertEquals("com.teldelor.quranmp3.AudioCache.broadcast.LOADED", lastBroadcast());
		assertFalse(loaded.hasItem(TRACK));
	}
}
