package com.teldelor.quranmp3;

/**
 * Fills the activity's track-info fields for one item from a lookup result, then shows dialog 2.
 */
final class TrackInfoCallback implements TrackInfoListener {

    final Audio74535 activity;
    final AudioItem item;

    TrackInfoCallback(Audio74535 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.cancelInfoTask();

        // store track info
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // This callback never fills the stream status field.
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

        activity.setupTrackInfoData();

        // show dialog
        activity.showingTrackInfo = true;
        activity.cancelCacheRefreshTask();
        activity.showDialog(2);
    }
}
