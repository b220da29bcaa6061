/*
 * Stores the tag info returned for an item in the activity's track-info fields and shows dialog 2.
 * A null trackInfo gives an empty artist, album and year. The title and description come from the
 * item's title and URI in both cases. The stream status text and the scroll offset are reset.
 */
package com.teldelor.quranmp3;

final class TrackInfoCallback implements TrackInfoListener {

    final Audio74633 activity;
    final AudioItem item;

    TrackInfoCallback(Audio74633 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;

        // store track info
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();

        activity.trackInfoScrollY = 0;

        // show dialog
        activity.showingTrackInfo = true;
        // Cleared before the dialog is shown, so that cancelling the dialog later does not try to
        // cancel a task that has already finished.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
