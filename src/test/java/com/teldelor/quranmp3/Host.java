package com.teldelor.quranmp3;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part that Robolectric leaves to the test: it builds the app's real services, hands
 * their binders to the app's connections, delivers the service intents the app sent, gives
 * MediaPlayer the media info of any data source (tracks last 2 s), names a file descriptor's data
 * source after the file it reads, so that its tags can be registered, and runs background tasks
 * when they are executed.
 */
final class Host {
	/**
	 * Every data source reports this length, so a track ends after 2000 ms of looper time; tests
	 * idle a little past it to reach a track's end.
	 */
	static final int TRACK_MILLIS = 2000;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One instance per service class, created on first request, so bound binders, started commands
	 * and audio() all reach the same object.
	 */
	private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

	Host() {
		// The second MediaInfo argument is the preparation delay, so preparing finishes without
		// waiting on the clock.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		// Keys a descriptor source as path@offset; assetSource builds its DataSource through this
		// same transform, so metadata registered in a test reaches the app's retriever.
		DataSource.setFileDescriptorTransform((FileDescriptor fd, long offset) -> pathOf(fd) + "@" + offset);
		// Background tasks run on the calling thread when executed, so their results are ready
		// once the main looper idles; a test may install another executor after this.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// AudioService is matched by component and AudioCacheService by its START intent; both
		// hand out the binders of the cached instances that service() creates here.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioService.class), service(AudioService.class).onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.teldelor.quranmp3.AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), service(AudioCacheService.class).onBind(null));
	}

	/**
	 * Builds and creates the service on first request and returns that instance afterwards; the
	 * cast holds because each map entry is stored under its own class.
	 */
	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		Service service = services.get(type);
		if (service == null) {
			service = Robolectric.buildService(type).create().get();
			services.put(type, service);
		}
		return (T) service;
	}

	AudioService audio() {
		return service(AudioService.class);
	}

	/**
	 * Delivers the intents the app started services with, and what they sent in turn, then idles.
	 * Each must name a service the manifest declares. Robolectric lists the intents of binds with
	 * them: those (AudioService's start action without a track index, AudioCacheService's start
	 * action) are not delivered.
	 */
	void deliver() {
		// Idling first runs work posted before the call, which may itself start services.
		idle();
		Intent intent;
		// Each call removes the intent it returns, so the loop ends once handling the queued
		// intents starts no new ones.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// resolveService gives null for a component the manifest doesn't declare, and the test
			// then fails with that component's name.
			assertNotNull("undeclared service " + intent.getComponent(), app.getPackageManager().resolveService(intent, 0));
			try {
				Class<?> type = Class.forName(intent.getComponent().getClassName());
				// && binds tighter than ||, so this skips AudioService's START without a track
				// index, and any intent with the AudioCache START action whatever its component.
				if (type == AudioService.class && AudioService.ACTION_START.equals(intent.getAction())
						&& !intent.hasExtra("com.teldelor.quranmp3.extra.TRACK_INDEX")
						|| "com.teldelor.quranmp3.AudioCache.action.START".equals(intent.getAction())) {
					continue;
				}
				// Each IntentService intent gets a new instance that handles it synchronously;
				// other services reuse the cached instance, always with startId 1.
				if (IntentService.class.isAssignableFrom(type)) {
					Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
				}
				else {
					service(type.asSubclass(Service.class)).onStartCommand(intent, 0, 1);
				}
			}
			catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// Idling after each intent lets its broadcasts and posted work run before the next
			// intent is taken.
			idle();
		}
	}

	/** The data source of an asset file, as MediaPlayer and MediaMetadataRetriever see it. */
	static DataSource assetSource(String path) {
		// Closing the asset is harmless because the returned DataSource only keeps the path@offset
		// key. That key comes from the transform the Host constructor installs, so a Host must
		// exist first.
		try (AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd(path)) {
			return DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		}
		catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads FileDescriptor's private int field fd and resolves /proc/self/fd/<n> to the file it is
	 * open on; this needs a /proc file system, and any failure fails the test.
	 */
	private static String pathOf(FileDescriptor fd) {
		try {
			Field field = FileDescriptor.class.getDeclaredField("fd");
			field.setAccessible(true);
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The device's media store, as far as the app uses it: rows with their MIME type. */
	public static final class MediaStoreProvider extends ContentProvider {
		/**
		 * Insert number n gets id n, so getType reads index id − 1: the third insert returns …/3,
		 * and getType(…/3) reads rows.get(2).
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}
		@Override public String getType(Uri uri) {
			return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
	}

	/** External storage mounted, with a media store that knows Ogg files. */
	void mountStorage() {
		// The ogg mapping gives audio/ogg for .ogg files, which tests later read back through
		// getType; the provider takes the MediaStore authority so the app's inserts land in it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ogg", "audio/ogg");
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Static, so every rule instance in this class loader shares the server and the count of
	 * before() calls not yet matched by after().
	 */
	private static StubServer server;
	private static int serverUsers;

	/**
	 * Runs the stand-in audio host while a test class runs. A parameterized class applies the rule
	 * once outside Robolectric's class loader and again inside it, for each parameter set: the
	 * first that starts the host serves them all.
	 */
	static ExternalResource stubServer() {
		return new ExternalResource() {
			@Override
			protected void before() throws IOException {
				// Only the first user starts the server; a BindException means the port is already
				// served, by the loader that started first, so this loader keeps no server.
				if (serverUsers++ == 0) {
					try {
						server = StubServer.start();
					}
					catch (BindException alreadyServing) {
						server = null;
					}
				}
			}

			@Override
			protected void after() {
				// The last after() stops the server, and only in the loader that started it.
				if (--serverUsers == 0 && server != null) {
					server.stop();
				}
			}
		};
	}

	/**
	 * Runs every task already due on the main looper without moving its clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
