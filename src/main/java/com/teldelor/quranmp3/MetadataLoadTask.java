/*
 * Reads title, artist, album, year, duration and genre from a file descriptor range on a worker
 * thread and hands the result to a listener on completion. Any failure or a null descriptor gives
 * TrackInfo.empty() rather than null. Cancelling drops the listener, so a late result is never
 * delivered.
 */
package com.teldelor.quranmp3;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

// Reads track metadata from an asset file descriptor in the background.
public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements MetadataSource {

    /**
     * Not final, so onCancelled can clear it.
     */
    private TrackInfoListener listener;

    public MetadataLoadTask(final TrackInfoListener listener) {
        this.listener = listener;
    }

    // Background: extract metadata from audio file descriptor
    @Override
    protected final TrackInfo doInBackground(final AssetFileDescriptor... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // Only the first descriptor is read; further arguments are ignored.
        if (params[0] != null) {
            try {
                final AssetFileDescriptor afd = params[0];
                // Offset and length restrict reading to the descriptor's slice, so a track packed
                // inside a larger file is read on its own.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                MetadataBuilder builder = new MetadataBuilder();
                builder.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // When the file has no artist tag, the album artist is used instead; if both are
                // missing the builder gets null.
                if (artist == null) {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                builder.artist(artist);
                builder.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                builder.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
                builder.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                builder.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
                return builder.build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The finally block releases the retriever on every path, including after the
                // successful return has been computed.
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }
        // Reached for a null descriptor or after a caught exception.
        return TrackInfo.empty();
    }

    // Called on cancellation - drops the listener
    @Override
    protected final void onCancelled() {
        listener = null;
    }

    // Called on completion - dispatch to listener
    @Override
    protected final void onPostExecute(final TrackInfo result) {
        // Checks both cancellation and the listener, so a cleared listener never receives a
        // result.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(result);
        }
    }
}
