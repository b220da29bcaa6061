/*
 * Turns a stream metadata result for item into the track info dialog. It drops loading dialog 3
 * and the pending item, then builds the title and listener statistics text, or falls back to the
 * plain title. It blanks the tag fields, resets the scroll, drops infoTask and opens dialog 2.
 */
package com.teldelor.quranmp3;

/**
 * Callback for streaming metadata retrieval
 */
final class MetadataInfoCallback implements MetadataListener {

    final Audio74970 activity;
    final AudioItem item;

    MetadataInfoCallback(Audio74970 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(StreamMetadata metadata) {
        // The loading dialog goes away in every case, even when no metadata came back.
        activity.removeDialog(3);
        activity.pendingInfoItem = null;

        // Handle stream metadata results
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSep = System.getProperty("line.separator");

            // Format metadata nicely
            if (metadata.getSongTitle().length() > 0) {
                // For example, title "News" and song "Intro" give "News", an empty line, then
                // "Intro", because two separators are joined.
                activity.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // A nonzero status selects the online text and zero the offline text. Five parts are
            // joined by separators, with none after the bitrate.
            activity.trackInfoShoutcast =
                ((metadata.getStatus() != 0) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) +
                lineSep +
                activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners())) +
                lineSep +
                activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) +
                lineSep +
                activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + lineSep +
                activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
        } else {
            // Null metadata or the StreamMetadata.empty() instance itself leaves only the item
            // title, with no statistics text.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Clear MP3 tags
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getSubtitle();


        // The scroll tasks read this value, so a fresh dialog opens at the top.
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.infoTask = null;
        // All fields are set before this call, so whatever dialog 2 reads from the activity is
        // already current.
        activity.showDialog(2);
    }
}
