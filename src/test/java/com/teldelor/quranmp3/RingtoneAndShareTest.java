/*
 * Robolectric tests of two Audio74100 features. Storage is mounted and the media store provider
 * registered before the screen opens. A long press on the live stream row must only show a refusal
 * toast. Two activities accepting ACTION_SEND of text/plain give the share provider its targets,
 * and the choice it records in share_history.xml reorders them on the next preparation.
 */
package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Audio74100: a live stream is no ringtone; the share item's targets, ordered by the choices made. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneAndShareTest {
	private final Host host = new Host();
	private final Application app = RuntimeEnvironment.getApplication();

	private Audio74100 open() {
		// Storage is mounted first, so only the stream being live, not missing storage, can
		// explain why no service starts.
		host.mountStorage();
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		shadowOf(start.getListView()).performItemClick(0);
		Audio74100 screen = Robolectric.buildActivity(Audio74100.class, shadowOf(start).getNextStartedActivity()).setup().get();
		host.deliver();
		return screen;
	}

	@Test
	public void aLiveStreamIsRefused() {
		Audio74100 screen = open();
		// Row 4 of Audio74100's list is the live stream.
		TrackInfoTest.longPress(screen, 4, R.string.audio_context_menu_alarm_sound);
		assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());
		// A refusal must start no service; peek leaves the queue untouched.
		assertEquals(null, shadowOf(app).peekNextStartedService());
	}

	@Test
	public void theShareProviderListsTargetsAndPutsTheChosenFirstNextTime() throws Exception {
		// Registers packages org.example.mail and org.example.notes, each with an activity
		// accepting text/plain sends, before the screen opens so the provider finds them.
		for (String name : new String[] {"Mail", "Notes"}) {
			ComponentName target = new ComponentName("org.example." + name.toLowerCase(), "org.example.Share");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			filter.addDataType("text/plain");
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
		}
		Audio74100 screen = open();
		// Creating the options menu on a MenuBuilder gives direct access to the share item's
		// action provider.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		SubMenu targets = menu.addSubMenu("targets");
		provider.onPrepareSubMenu(targets);
		assertEquals(2, targets.size());
		// Before any choice has been made, mail is listed first.
		assertEquals("org.example.mail", packageOf(screen, 0));

		// Choosing the second target, notes, must start the send intent aimed at it and record the
		// choice.
		targets.performIdentifierAction(targets.getItem(1).getItemId(), 0);
		Intent chosen = shadowOf(app).getNextStartedActivity();
		assertEquals("org.example.notes", chosen.getComponent().getPackageName());
		assertEquals("Listening to Quran MP3", chosen.getStringExtra(Intent.EXTRA_TEXT));
		File history = new File(app.getFilesDir(), "share_history.xml");
		// The history file isn't there yet when the click returns, so the test polls for up to 50
		// × 100 ms = 5 s.
		for (int wait = 0; wait < 50 && !history.exists(); wait++) {
			Thread.sleep(100);
		}
		assertTrue(history.exists());

		// Preparing again after the choice must put notes first.
		provider.onPrepareSubMenu(targets);
		assertEquals("org.example.notes", packageOf(screen, 0));
	}

	/**
	 * Reads the chooser model under the same history file name, so the order checked is the order
	 * the submenu shows.
	 */
	private static String packageOf(Audio74100 screen, int index) {
		return ActivityChooserModel.getInstance(screen, "share_history.xml").getActivity(index).activityInfo.packageName;
	}
}
