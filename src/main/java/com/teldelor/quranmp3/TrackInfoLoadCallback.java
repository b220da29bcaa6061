/*
 * Receives loaded TrackInfo for one item, closes dialog 3 and fills Audio74741's metadata fields
 * before showing dialog 2. A null trackInfo blanks artist, album and year. The shoutcast text is
 * always emptied, and the description comes from the item's subtitle.
 */
package com.teldelor.quranmp3;

final class TrackInfoLoadCallback implements TrackInfoListener {
  final Audio74741 activity;
  final AudioItem item;
  
  TrackInfoLoadCallback(Audio74741 audio, AudioItem audioItem) {
    activity = audio;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    Audio74741.clearMetadataItem(activity);
    activity.metadataTitle = item.getTitle();
    if (trackInfo != null) {
      activity.metadataArtist = trackInfo.getArtist();
      activity.metadataAlbum = trackInfo.getAlbum();
      activity.metadataYear = trackInfo.getYear();
    } else {
      activity.metadataArtist = "";
      activity.metadataAlbum = "";
      activity.metadataYear = "";
    }
    activity.metadataShoutcast = "";
    activity.metadataDescription = item.getSubtitle();
    Audio74741.resetTrackInfoScroll(activity);
    activity.showingTrackInfo = true;
    // The task reference is cleared only after all fields are set, right before dialog 2 is shown.
    Audio74741.clearMetadataTask(activity);
    activity.showDialog(2);
  }
}
