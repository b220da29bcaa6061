package com.teldelor.quranmp3;

/** Stand-in for an ad network that this build does not include (see AbsentAdNetwork). */
public class SixthFallbackProvider extends AbsentAdNetwork {
}
