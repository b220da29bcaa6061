/*
 * Wraps a startActivity call as a Runnable, so a launch can be passed to LaunchCoordinator and run
 * there. It keeps a reference to the activity until it runs.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.content.Intent;

/** A launch that starts one intent from the activity that asked for it. */
final class IntentLaunchAction implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentLaunchAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
