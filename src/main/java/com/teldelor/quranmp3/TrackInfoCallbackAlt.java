/*
 * Receives the tag lookup result for item. It drops loading dialog 3 and the pending item, copies
 * artist, album and year or blanks them, clears the stream text, resets the scroll, forgets
 * infoTask and opens dialog 2.
 */
package com.teldelor.quranmp3;

/**
 * Callback for track info retrieval
 */
final class TrackInfoCallbackAlt implements TrackInfoListener {

    final Audio74970 activity;
    final AudioItem item;

    TrackInfoCallbackAlt(Audio74970 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo tt) {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;
        activity.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with only the item's title and subtitle filled.
        if (tt != null) {
            activity.trackInfoArtist = tt.getArtist();
            activity.trackInfoAlbum = tt.getAlbum();
            activity.trackInfoYear = tt.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getSubtitle();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Once this is null, a later cancel of the loading dialog does nothing.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
