package com.teldelor.quranmp3;

/**
 * Shows dialog 2 with only the item's title and URL; every other track-info field is blanked.
 */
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
		activity.removeTrackInfoTimerTask();
		activity.clearTrackInfoTask();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		activity.initTrackInfo();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
