package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Audio74100's long press: ringtone, notification and alarm sounds, and sharing. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneAndShareTest {
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's media store, as far as the app uses it: rows with their MIME type. */
	public static final class MediaStoreProvider extends ContentProvider {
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

	private Audio74100 open() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ogg", "audio/ogg");
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		shadowOf(start.getListView()).performItemClick(0);
		Audio74100 screen = Robolectric.buildActivity(Audio74100.class, shadowOf(start).getNextStartedActivity()).setup().get();
		host.deliver();
		return screen;
	}

	@Test
	public void eachSoundIsCopiedAndMadeTheDefault() {
		Audio74100 screen = open();
		int[][] sounds = {
			{R.string.audio_context_menu_ringtone, RingtoneManager.TYPE_RINGTONE},
			{R.string.audio_context_menu_notification_sound, RingtoneManager.TYPE_NOTIFICATION},
			{R.string.audio_context_menu_alarm_sound, RingtoneManager.TYPE_ALARM}};
		String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
		for (int i = 0; i < sounds.length; i++) {
			TrackInfoTest.longPress(screen, 0, sounds[i][0]);
			host.deliver();
			assertTrue(new File(Environment.getExternalStoragePublicDirectory(folders[i]), "track1.ogg").isFile());
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, sounds[i][1]);
			assertEquals(MediaStore.AUTHORITY, sound.getAuthority());
			assertEquals("audio/ogg", app.getContentResolver().getType(sound));
		}
		assertEquals("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET", shadowOf(app).getBroadcastIntents().stream()
				.filter(b -> b.getAction().startsWith("com.teldelor.quranmp3.SetRingtoneService")).findFirst().get().getAction());
	}

	@Test
	public void aLiveStreamIsRefused() {
		Audio74100 screen = open();
		TrackInfoTest.longPress(screen, 4, R.string.audio_context_menu_alarm_sound);
		assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).peekNextStartedService());
	}

	@Test
	public void shareFromTheLongPressAndShareWhatPlays() {
		Audio74100 screen = open();
		TrackInfoTest.longPress(screen, 0, R.string.audio_context_menu_share);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Recitation 1", share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(screen.getListView()).performItemClick(3);
		host.deliver();
		shadowOf(screen).clickMenuItem(R.id.share);
		share = shadowOf(screen).getNextStartedActivity();
		assertEquals("Listening to Remote recitation http://localhost:8765/remote1.ogg", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theShareProviderListsTargetsAndPutsTheChosenFirstNextTime() throws Exception {
		for (String name : new String[] {"Mail", "Notes"}) {
			ComponentName target = new ComponentName("org.example." + name.toLowerCase(), "org.example.Share");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addDataType("text/plain");
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
		}
		Audio74100 screen = open();
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		SubMenu targets = menu.addSubMenu("targets");
		provider.onPrepareSubMenu(targets);
		assertEquals(2, targets.size());
		assertEquals("org.example.mail", packageOf(screen, targets, 0));

		targets.performIdentifierAction(targets.getItem(1).getItemId(), 0);
		Intent chosen = shadowOf(app).getNextStartedActivity();
		assertEquals("org.example.notes", chosen.getComponent().getPackageName());
		assertEquals("Listening to Quran MP3", chosen.getStringExtra(Intent.EXTRA_TEXT));
		File history = new File(app.getFilesDir(), "share_history.xml");
		for (int wait = 0; wait < 50 && !history.exists(); wait++) {
			Thread.sleep(100);
		}
		assertTrue(history.exists());

		provider.onPrepareSubMenu(targets);
		assertEquals("org.example.notes", packageOf(screen, targets, 0));
	}

	private static String packageOf(Audio74100 screen, SubMenu targets, int index) {
		return ActivityChooserModel.getInstance(screen, "share_history.xml").getActivity(index).activityInfo.packageName;
	}
}
