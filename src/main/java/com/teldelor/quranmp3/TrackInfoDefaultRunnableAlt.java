/*
 * Shows the track-info dialog for an item without loaded details. It removes dialog 3 and drops
 * infoTask and the pending item. It then fills the title and description from the item, blanks the
 * other fields, sets the scroll to 0 and the flag, and shows dialog 2.
 */
package com.teldelor.quranmp3;

final class TrackInfoDefaultRunnableAlt implements Runnable {
  final Audio74100 activity;
  final AudioItem item;
  
  TrackInfoDefaultRunnableAlt(Audio74100 audio, AudioItem audioitem) 
  {
    activity = audio;
    this.item = audioitem;
  }
  
  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.infoTask = null;
    // pendingTrackItem is cleared here before the fields are assigned.
    activity.pendingTrackItem = null;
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
