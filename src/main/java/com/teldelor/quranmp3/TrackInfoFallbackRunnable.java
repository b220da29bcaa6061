package com.teldelor.quranmp3;

/**
 * Shows the metadata dialog with only the item's own details when no
 * track information is available.
 */
final class TrackInfoFallbackRunnable implements Runnable
{
    /**
     * Reference to parent object
     */
    final Audio74767 audio;

    /**
     * The item whose track information was requested
     */
    final AudioItem item;

    // Inject dependencies
    TrackInfoFallbackRunnable(Audio74767 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    // Displays the dialog with the item's title and source only
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        // The task is cleared first. The rest matches the handlers that have a result.
        audio.trackInfoTask = null;

        audio.trackInfoTitle = item.getTitle();

        // Blank out all other fields
        audio.trackInfoArtist = "";
        // Every field but title and source is blanked, so nothing from an earlier lookup remains.
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getSubtitle();

        // The view needs to scroll
        audio.trackInfoScrollY = 0;

        // Display the track info
        audio.showingTrackInfo = true;
        // The flag is set before showDialog(2), so it is true once the dialog is up.
        audio.showDialog(2);
    }
}
