/*
 * Shows the track-info dialog for an item when no details were loaded. It removes dialog 3 and
 * clears the pending metadata item and task. It then sets the title and description from the item,
 * blanks the artist, album, year and shoutcast fields, resets the scroll, sets the flag and shows
 * dialog 2.
 */
package com.teldelor.quranmp3;

final class TrackInfoDefaultRunnable implements Runnable
{
  final Audio74741 activity;
  final AudioItem item;

  TrackInfoDefaultRunnable(Audio74741 audio, AudioItem audioItem)
  {
    activity = audio;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio74741.clearMetadataItem(this.activity);
    // Unlike TrackInfoLoadCallback, clearMetadataTask runs here before the fields are assigned.
    Audio74741.clearMetadataTask(this.activity);
    this.activity.metadataTitle = this.item.getTitle();
    this.activity.metadataArtist = "";
    this.activity.metadataAlbum = "";
    this.activity.metadataYear = "";
    this.activity.metadataShoutcast = "";
    this.activity.metadataDescription = this.item.getSubtitle();
    Audio74741.resetTrackInfoScroll(this.activity);
    // The flag is raised before showDialog, matching TrackInfoLoadCallback's order.
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
