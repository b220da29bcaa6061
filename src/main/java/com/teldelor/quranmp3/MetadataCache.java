package com.teldelor.quranmp3;

/** The owner of the stations' metadata (StationMetadata); no screen reads one yet. */
final class MetadataCache {
}
