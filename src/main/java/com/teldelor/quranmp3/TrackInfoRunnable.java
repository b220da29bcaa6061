/*
 * Shows the track-info dialog using only what the item itself provides: its title, and its URI as
 * the description. Artist, album, year and stream status are left blank. It removes dialog 3,
 * clears the pending item and the info task, resets the scroll offset, and shows dialog 2.
 */
package com.teldelor.quranmp3;

final class TrackInfoRunnable implements Runnable {

    final Audio74633 activity;
    final AudioItem item;

    TrackInfoRunnable(Audio74633 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;
        activity.infoTask = null;

        // store track info
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUri();

        activity.trackInfoScrollY = 0;

        // show dialog
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
