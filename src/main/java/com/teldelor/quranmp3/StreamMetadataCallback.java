/*
 * Receives stream metadata for an item and turns it into the activity's track-info fields, then
 * opens the track-info dialog. It first removes dialog 3 and clears the pending item. It then
 * builds the title and a multi-line status block, and blanks the artist, album and year. It stores
 * the item URI as the description, resets the saved scroll offset, and shows dialog 2 with
 * showingTrackInfo set.
 */
package com.teldelor.quranmp3;

final class StreamMetadataCallback implements MetadataListener {

    final Audio74633 activity;
    final AudioItem item;

    StreamMetadataCallback(Audio74633 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;

        // build track info strings
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The song title follows a blank line. For example, a station title and a song
                // title become the station, two line separators, then the song.
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // One line each: online or offline (any nonzero status counts as online), current and
            // unique listeners, peak listeners, max listeners and bitrate.
            activity.trackInfoShoutcast =
                    (metadata.getStatus() != 0 ?
                            activity.getString(R.string.metadata_status_online) :
                            activity.getString(R.string.metadata_status_offline)) + newline +
                            activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline +
                            activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline +
                            activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline +
                            activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getUri();

        activity.trackInfoScrollY = 0;

        // show dialog
        activity.showingTrackInfo = true;
        // The lookup has finished, so infoTask is cleared. This way a later cancel of the dialog
        // finds no task to cancel.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
