/*
 * Shows the track-info dialog for an item without fetched details. It removes the progress dialog
 * and drops the pending lookup, then sets the title and URI and empties the artist, album, year
 * and stream fields. Dialog 2 opens scrolled to the top.
 */
package com.teldelor.quranmp3;

final class ShowDetailsRunnable implements Runnable
{
	final Audio74982 activity;
	final AudioItem item;
	
	ShowDetailsRunnable(Audio74982 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
