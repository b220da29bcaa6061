/*
 * Turns stream metadata delivered for one audio entry into text fields on the Audio74741 activity,
 * then swaps dialog 3 for dialog 2. Null metadata or the shared empty instance yields a title-only
 * result; anything else adds the song title and a multi-line block of listener and bitrate
 * figures. All fields are assigned before showDialog(2) runs.
 */
package com.teldelor.quranmp3;

final class AudioMetadataCallback implements MetadataListener {

    /**
     * Activity whose metadata fields and dialogs this callback writes.
     */
    final Audio74741 audio;
    // Audio entry the metadata belongs to
    final AudioItem item;

    AudioMetadataCallback(final Audio74741 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    // Called with the stream metadata
    @Override
    public final void onMetadataReceived(final StreamMetadata metadata) {
        // Dialog 3 is removed first, before any field is changed.
        audio.removeDialog(3);
        Audio74741.clearMetadataItem(audio);

        // Compared with ==, so only the very instance returned by StreamMetadata.empty() takes
        // this branch; an equal but different object goes down the detailed path.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            // Fallback: only station name, no track info
            audio.metadataTitle = item.getTitle();
            audio.metadataShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With item title T and song title S the result is T, two line separators, then S;
                // an empty song title leaves just T.
                audio.metadataTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                audio.metadataTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Connection status
            if (metadata.getStatus() != 0) {
                // Any nonzero status counts as online; only 0 gives the offline string.
                sb.append(audio.getString(R.string.metadata_status_online));
            } else {
                sb.append(audio.getString(R.string.metadata_status_offline));
            }
            // Current listeners
            sb.append(newline).append(audio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            // Peak listeners
            sb.append(newline).append(audio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners()));
            // Maximum listeners
            sb.append(newline).append(audio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners()));
            // Bitrate
            sb.append(newline).append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            // The block holds five lines: status, current and unique listeners, peak, maximum and
            // bitrate.
            audio.metadataShoutcast = sb.toString();
        }

        // Album, artist and year are blanked on both paths, and the description is set to the
        // entry's URI.
        audio.metadataAlbum = "";
        audio.metadataArtist = "";
        audio.metadataYear = "";
        audio.metadataDescription = item.getUri();

        // Scroll reset, flag set and task cleared all happen before the dialog is shown.
        Audio74741.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio74741.clearMetadataTask(audio);
        audio.showDialog(2);
    }
}
