package com.teldelor.quranmp3;

/**
 * Task to fall back to displaying basic track info
 */
final class TrackInfoFallbackTaskAlt implements Runnable {

    final Audio74970 activity;
    final AudioItem item;

    TrackInfoFallbackTaskAlt(Audio74970 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Same outcome as a null tag result, but the task reference is dropped here before the fields
        // are filled, not after the scroll is reset.
        activity.removeDialog(3);
        activity.pendingInfoItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getSubtitle();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
