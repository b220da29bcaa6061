/*
 * Receives the result of a track-info lookup: removes the progress dialog, fills the activity's
 * track-info fields and shows dialog 2. A null result leaves artist, album and year empty. The
 * title and the description (the item's URI) come from the item, and the scroll position restarts
 * at the top.
 */
package com.teldelor.quranmp3;

final class ExtendedInfoCallback implements TrackInfoListener
{
	final Audio74982 activity;
	final AudioItem item;
	
	ExtendedInfoCallback(Audio74982 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUri();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
