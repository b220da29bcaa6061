/*
 * Checks MainActivity's start screen: the size and last entry of its list, the link its store
 * entry opens on ordinary and Amazon devices and when nothing can open it, and the About dialog's
 * title and version.
 */
package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly set-up MainActivity.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * Clicks a list position and returns the intent that click started, or null when nothing was
     * started.
     */
    private Intent tap(int position) {
        ListView list = activity.getListView();
        Shadows.shadowOf(list).performItemClick(position);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsThePlaylistsAndStoreLinks() {
        ListView list = activity.getListView();
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("More apps", list.getAdapter().getItem(8));
    }

    @Test
    public void storeEntryOpensTheMarketUrlOfItsSublink() {
        Intent intent = tap(7);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://" + activity.getString(R.string.Market66347_sublink), intent.getDataString());

        ShadowBuild.setManufacturer("Amazon");
        assertEquals("amzn://apps/android?p=com.teldelor.quranmp3", tap(7).getDataString());

        // With activity checking on, Robolectric throws when no activity can handle a started
        // intent, so nothing is recorded as started and the screen must show a toast instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(tap(7));
        assertEquals("Unable to open the market link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        Shadows.shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Quran MP3", Shadows.shadowOf(dialog).getTitle().toString());
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals("Version 4.6.1", version.getText().toString());
    }
}
