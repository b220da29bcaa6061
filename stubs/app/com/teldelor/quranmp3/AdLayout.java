package com.teldelor.quranmp3;

/** Stand-in for an ad network's layout choice, which no provider of this build uses. */
public final class AdLayout {
}
