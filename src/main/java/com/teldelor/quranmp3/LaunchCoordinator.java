/*
 * Both methods stay as the launch path for callers. launch runs the action on the caller's thread
 * before returning.
 */
package com.teldelor.quranmp3;

import android.app.Activity;

/**
 * Runs the launches that ActivityLauncher hands it. This build shows nothing before a launch (no
 * interstitial), so an action runs at once and there is nothing left over for reset() to drop.
 */
final class LaunchCoordinator {

    static void reset() {
    }

    static void launch(Activity activity, IntentLaunchAction action) {
        action.run();
    }
}
