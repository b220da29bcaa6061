package com.teldelor.quranmp3;

/**
 * Fills the activity's track-info fields from a TrackInfo result and then opens dialog 2.
 */
final class TrackInfoLoadCallback implements TrackInfoListener {
  final Audio74082 activity;
  final AudioItem item;
  
  TrackInfoLoadCallback(Audio74082 audio, AudioItem audioItem) {
    activity = audio;
    item = audioItem;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo) {
    activity.removeDialog(3);
    Audio74082.access$4400(activity);
    activity.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog, with artist, album and year set to empty strings.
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
    Audio74082.access$4800(activity);
    activity.showingTrackInfo = true;
    Audio74082.access$5100(activity);
    activity.showDialog(2);
  }
}
