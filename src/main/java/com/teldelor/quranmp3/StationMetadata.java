/*
 * Mutable holder of one station's title, artist, album, genre and entry list, all starting empty
 * instead of null.
 */
package com.teldelor.quranmp3;

import java.util.ArrayList;
import java.util.List;

final class StationMetadata {

    final MetadataCache owner;
    String title;
    String artist;
    String album;
    String genre;
    List entries;

    private StationMetadata(final MetadataCache owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        // Starts as an empty raw list, so callers can add entries without a null check.
        this.entries = new ArrayList();
    }

    /**
     * Delegates to the private constructor; the byte is ignored.
     */
    StationMetadata(final MetadataCache owner, final byte unused) {
        this(owner);
    }
}
