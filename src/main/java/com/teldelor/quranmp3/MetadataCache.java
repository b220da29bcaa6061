package com.teldelor.quranmp3;

/** The owner of a station's metadata: the type of StationMetadata's owner field. */
final class MetadataCache {
}
