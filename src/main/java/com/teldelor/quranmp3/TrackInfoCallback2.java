package com.teldelor.quranmp3;

/**
 * Used by the dialogs to display information about tracks' configuration.
 */
final class TrackInfoCallback2 implements TrackInfoListener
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
    TrackInfoCallback2(Audio74767 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    // This is the handler for when a track information request is fulfilled
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // The waiting dialog and progress state are cleared before the fields are filled.
        audio.removeDialog(3);
        audio.trackInfoItem = null;

        // Display updated track info
        audio.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, showing only the title and source.
        if (trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getGenre();
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        // Stream stats never apply to a track. Clearing them also drops any left by an earlier
        // stream lookup.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getSubtitle();

        // Once metadata retrieval completes, the view needs to scroll
        audio.trackInfoScrollY = 0;

        // Display the metadata
        audio.showingTrackInfo = true;
        // showingTrackInfo is already true and the task reference is dropped just before the
        // dialog is shown.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
