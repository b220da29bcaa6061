/*
 * Handles stream metadata for one AudioItem in Audio74633. It removes dialog 3, clears infoTask
 * and sets the track-info fields before showing dialog 2. Usable metadata adds the song title and
 * a status block of online state, listener counts and bitrate. A null or empty result leaves the
 * item's title and an empty status.
 */
package com.teldelor.quranmp3;

final class MetadataStatusCallbackAlt implements MetadataListener {
  final Audio74633 activity;
  final AudioItem item;
  
  MetadataStatusCallbackAlt(Audio74633 audio, AudioItem audioItem) {
    activity = audio;
    item = audioItem;
  }

  @Override
  public final void onMetadataReceived(StreamMetadata metadata) {
    activity.removeDialog(3);
    activity.infoTask = null;
    // The empty case is detected by reference against StreamMetadata.empty(), not by content.
    if ((metadata != null) && (metadata != StreamMetadata.empty())) {
      String str = System.getProperty("line.separator");
      // Example: title A with song B becomes A, two line separators, then B; without a song title
      // it stays A.
      if (metadata.getSongTitle().length() > 0) {
        activity.trackInfoTitle = (item.getTitle() + str + str + metadata.getSongTitle());
      } else {
        activity.trackInfoTitle = item.getTitle();
      }
      // A non-zero status selects the online text; each listener figure and the bitrate follow on
      // separate lines.
      activity.trackInfoShoutcast = ((metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + str + activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }) + str + activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }) + str + activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }) + str + activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }));
    } else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getSubtitle();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    // The pending item is cleared just before dialog 2 is shown.
    activity.pendingTrackInfoItem = null;
    activity.showDialog(2);
  }
}
