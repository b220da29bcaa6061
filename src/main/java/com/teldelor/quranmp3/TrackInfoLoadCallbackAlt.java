package com.teldelor.quranmp3;

/**
 * Receives loaded TrackInfo for one item, removes dialog 3, clears infoTask and sets Audio74100's
 * track-info fields before showing dialog 2. A null trackInfo leaves artist, album and year empty,
 * and the shoutcast text is always empty.
 */
final class TrackInfoLoadCallbackAlt implements TrackInfoListener {
  final Audio74100 activity;
  final AudioItem item;
  
  TrackInfoLoadCallbackAlt(Audio74100 audio, AudioItem audioItem) {
    activity = audio;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    activity.infoTask = null;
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
    activity.trackInfoDescription = item.getSubtitle();
    // The scroll position restarts at 0 so the new dialog opens at the top of its text.
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.pendingTrackItem = null;
    activity.showDialog(2);
  }
}
