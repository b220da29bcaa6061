package com.teldelor.quranmp3;

/**
 * Opens dialog 2 with only the item's title and subtitle; every other track-info field is emptied.
 */
final class TrackInfoDefaultRunnable implements Runnable
{
  final Audio74082 activity;
  final AudioItem item;

  TrackInfoDefaultRunnable(Audio74082 audio, AudioItem audioItem)
  {
    activity = audio;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio74082.access$4400(this.activity);
    // Unlike TrackInfoLoadCallback, access$5100 runs here before the fields are assigned.
    Audio74082.access$5100(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getSubtitle();
    Audio74082.access$4800(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
