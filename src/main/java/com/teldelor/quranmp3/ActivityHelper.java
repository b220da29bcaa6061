/*
 * Uses a static flag so that FallbackChainManager.onBootstrap runs once per process, on the first
 * init from any screen; later calls return at once.
 */
package com.teldelor.quranmp3;

import android.app.Activity;

/** The one-shot start-up hook that each screen calls after its first lifecycle call. */
final class ActivityHelper {
    private static boolean started;

    /** Starts the ad chain the first time any screen is created. */
    static void init(Activity activity) {
        if (!started) {
            started = true;
            FallbackChainManager.onBootstrap();
        }
    }
}
