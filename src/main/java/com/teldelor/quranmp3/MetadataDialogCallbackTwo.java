package com.teldelor.quranmp3;

/**
 * Fills in the metadata dialog from a stream metadata result and shows it.
 */
final class MetadataDialogCallbackTwo implements MetadataListener
{
    /**
     * Reference to parent object
     */
    final Audio74952 audio;

    /**
     * The item whose metadata was requested
     */
    final AudioItem item;

    // Inject dependencies
    MetadataDialogCallbackTwo(Audio74952 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    // This is the handler for when a metadata request is fulfilled
    @Override
    public final void onMetadataReceived(StreamMetadata metadata)
    {
        // Remove the old dialog
        audio.removeDialog(3);
        // The empty check below compares by reference, so only the instance returned by
        // StreamMetadata.empty() skips the stats.
        audio.trackInfoItem = null;

        // Ensure our metadata is set
        if ((metadata == null) || (metadata == StreamMetadata.empty()))
        {
            // No metadata available, so just show the item's title
            audio.trackInfoTitle = item.getTitle();

            // Nothing else to display
            audio.trackInfoShoutcast = "";
        }
        else
        {
            // Display updated metadata
            String newLineSeparator = System.getProperty("line.separator");
            // getSongTitle must not return null. With a separator of "\n", title "A" and song "B"
            // give "A\n\nB", a blank line between them.
            if (metadata.getSongTitle().length() > 0)
            {
                audio.trackInfoTitle = item.getTitle() + newLineSeparator +
                        newLineSeparator + metadata.getSongTitle();
            }
            else
            {
                audio.trackInfoTitle = item.getTitle();
            }

            // Build the misc metadata field
            StringBuilder sb = new StringBuilder();
            // Any nonzero status counts as online; only 0 reads as offline.
            if (metadata.getStatus() != 0)
            {
                sb.append(audio.getString(R.string.metadata_status_online));
            }
            else
            {
                sb.append(audio.getString(R.string.metadata_status_offline));
            }

            sb.append(newLineSeparator);
            // Each line is a formatted string resource, so the arguments must match its format
            // specifiers in count and order.
            sb.append(audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                    metadata.getUniqueListeners()));
            sb.append(newLineSeparator);
            sb.append(audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            sb.append(newLineSeparator);
            sb.append(audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            sb.append(newLineSeparator);
            sb.append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

            audio.trackInfoShoutcast = sb.toString();
        }

        // Track fields are not part of stream metadata
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        // Source always comes from the item, whatever the metadata holds.
        audio.trackInfoDescription = item.getSubtitle();

        // Once metadata retrieval completes, the view needs to scroll
        audio.trackInfoScrollY = 0;

        // Display the metadata
        audio.showingTrackInfo = true;
        // showingTrackInfo is already true and the task reference is dropped before dialog 2 is
        // shown.
        audio.trackLoadTask = null;
        audio.showDialog(2);
    }
}
