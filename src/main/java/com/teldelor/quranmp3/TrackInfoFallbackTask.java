package com.teldelor.quranmp3;

/**
 * Task to fall back to displaying basic track info
 */
final class TrackInfoFallbackTask implements Runnable {

    final PlayerActivity activity;
    final AudioItem item;

    TrackInfoFallbackTask(PlayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // Same outcome as a null tag result, but resetTrackInfoState runs here before the fields
        // are filled, not after prepareTrackInfoDialog.
        activity.removeDialog(3);
        PlayerActivity.clearTrackInfo(activity);
        PlayerActivity.resetTrackInfoState(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoSource = item.getSource();
        PlayerActivity.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
