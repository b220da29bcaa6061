/*
 * Drives the track-info item of the playlist screens' context menu against a local HTTP host on
 * port 8765: tags of a remote track, statistics of a live stream, cancelling while loading, and a
 * track without its asset. It also checks how a stream's statistics page is parsed. open walks
 * from the start screen into a playlist screen, longPress opens a row's menu and picks an item by
 * its title, and tag feeds Robolectric's metadata retriever.
 */
package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Track info from a long press: remote and live-stream tracks, cancel and errors. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	@ClassRule
	public static final ExternalResource server = Host.stubServer();
	private final Host host = new Host();

	private Audio74100 open() {
		return open(0, Audio74100.class);
	}

	private <T extends SherlockListActivity> T open(int entry, Class<T> screenClass) {
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		shadowOf(start.getListView()).performItemClick(entry);
		// The screen is built from the intent the click started, so it gets whatever that intent
		// carries; setup takes it through create, start and resume before host.deliver is called.
		T screen = Robolectric.buildActivity(screenClass, shadowOf(start).getNextStartedActivity()).setup().get();
		host.deliver();
		return screen;
	}

	/** A long press on the row, then the context menu item with the title. */
	static void longPress(SherlockListActivity screen, int row, int title) {
		ListView list = screen.getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		// The row serves as both position and id; getChildAt counts laid-out children, so it
		// matches the position only while the list is scrolled to its top.
		screen.onCreateContextMenu(menu, list, new android.widget.AdapterView.AdapterContextMenuInfo(list.getChildAt(row), row, row));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(screen.getString(title))) {
				screen.onContextItemSelected(item);
				Host.idle();
				return;
			}
		}
		throw new AssertionError("No menu item " + screen.getString(title));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void tag(DataSource source, int key, String value) {
		// Robolectric's retriever returns this value for the key whenever it is given this same
		// data source.
		ShadowMediaMetadataRetriever.addMetadata(source, key, value);
	}

	@Test
	public void aRemoteTracksTagsShow() {
		tag(DataSource.toDataSource("http://localhost:8765/remote1.ogg"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote reciter");
		Audio74100 screen = open();
		longPress(screen, 3, R.string.audio_context_menu_track_info);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the artist is tagged, so the title must come from somewhere other than the file's
		// tags.
		assertEquals("Remote recitation", text(dialog, R.id.title_text));
		assertEquals("Remote reciter", text(dialog, R.id.artist_text));
	}

	@Test
	public void aLiveStreamShowsItsServersStatistics() throws Exception {
		// Reading one byte waits until the stream has begun, so the statistics page counts this
		// connection as one listener, one unique and a peak of one; the finally block closes it.
		InputStream listener = new URL("http://localhost:8765/live").openStream();
		listener.read();
		try {
			String nl = System.getProperty("line.separator");
			SherlockListActivity[] screens = {open(), open(5, Audio74970.class)};
			int[] rows = {4, 3};
			for (int i = 0; i < screens.length; i++) {
				longPress(screens[i], rows[i], R.string.audio_context_menu_track_info);
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertEquals("Live recitations" + nl + nl + "Live recitation, part 1", text(dialog, R.id.title_text));
				assertEquals("Online" + nl + "Listeners: 1 (1 unique)" + nl + "Peak listeners: 1" + nl
						+ "Max listeners: 32" + nl + "Bitrate: 14 kbps", text(dialog, R.id.shoutcast_text));
			}
		}
		finally {
			listener.close();
		}
	}

	@Test
	public void cancellingWhileLoadingShowsNothing() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Background work of async tasks is queued here instead of being run, so the load is still
		// pending when the progress dialog is cancelled.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Audio74100 screen = open();
		longPress(screen, 3, R.string.audio_context_menu_track_info);
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		Host.idle();
		// Running the held work only after the cancel checks that a late result opens no dialog
		// and leaves no task behind.
		held.forEach(Runnable::run);
		Host.idle();
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(screen.showingTrackInfo);
		assertNull(screen.infoTask);
	}

	@Test
	public void aMissingAssetShowsWhatThePlaylistSaysAndNoTrackAToast() {
		Audio74100 screen = open();
		screen.pendingTrackItem = new AudioItem("missing.ogg", "Missing", "Not packaged", "audio");
		// pendingTrackItem is set directly, without a long press, so the dialog has only the
		// playlist's title and description to show; removeDialog then drops the built dialog so
		// that the next showDialog builds it again.
		screen.showDialog(3);
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Missing", text(dialog, R.id.title_text));
		assertEquals("Not packaged", text(dialog, R.id.description_text));

		screen.removeDialog(3);
		screen.showDialog(3);
		Host.idle();
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sevenHtmlPages() {
		// Fields come in the order listeners, status, peak, max, unique, bitrate, title;
		// everything after the sixth comma belongs to the title, commas and all.
		StreamMetadata page = StreamMetadata.parse("<html><body>3,1,10,100,2,128,Title, with, commas</body></html>");
		assertEquals(3, page.getCurrentListeners());
		assertEquals(2, page.getUniqueListeners());
		assertEquals(128, page.getBitrate());
		assertEquals("Title, with, commas", page.getSongTitle());
		assertEquals(0, StreamMetadata.parse("<html><body>0,0,4,32,4,0,</body></html>").getStatus());
		// Text without the seven fields, or with fields that are not numbers, gives the shared
		// empty instance.
		assertSame(StreamMetadata.empty(), StreamMetadata.parse("<html><body>Server offline</body></html>"));
		assertSame(StreamMetadata.empty(), StreamMetadata.parse("a,b,c,d,e,f,g"));
	}
}
