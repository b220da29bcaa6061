package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {

	@Test
	public void audio74100OpensFromTheStartScreenAndPlays() {
		Host host = new Host();
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		shadowOf(start.getListView()).performItemClick(0);
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Audio74100.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Audio74100 screen = Robolectric.buildActivity(Audio74100.class, intent).setup().get();
		host.deliver();
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());

		shadowOf(list).performItemClick(1);
		host.deliver();
		assertEquals("Recitation 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("0:02", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
	}
}
