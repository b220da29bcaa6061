package com.teldelor.quranmp3;

/**
 * Stand-in for the analytics service, which this build does not include: nothing is collected, so
 * it is never enabled.
 */
final class AnalyticsHelper {

    static boolean isEnabled() {
        return false;
    }
}
