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
    public final void onTrackInfoReceived(TrackInfo trackInfo)
    {
        // The waiting dialog and progress state are cleared before the fields are filled.
        audio.removeDialog(3);
        audio.hideMetadataProgress();

        // Display updated track info
        audio.metadataTitle = item.getTitle();

        // A null result still opens the dialog, showing only the title and source.
        if (trackInfo != null)
        {
            audio.metadataArtist = trackInfo.getArtist();
            audio.metadataAlbum = trackInfo.getAlbum();
            audio.metadataGenre = trackInfo.getGenre();
        }
        else
        {
            audio.metadataArtist = "";
            audio.metadataAlbum = "";
            audio.metadataGenre = "";
        }

        // Stream stats never apply to a track. Clearing them also drops any left by an earlier
        // stream lookup.
        audio.metadataStats = "";
        audio.metadataSource = item.getSource();

        // Once metadata retrieval completes, the view needs to scroll
        audio.scrollMetadataToTop();

        // Display the metadata
        audio.metadataDialogShown = true;
        // metadataDialogShown is already true and the task reference is dropped just before the
        // dialog is shown.
        audio.clearMetadataTask();
        audio.showDialog(2);
    }
}
