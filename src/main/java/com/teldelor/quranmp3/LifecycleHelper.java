/*
 * One chain instance lives for the process and is shared by every screen. The dispatch methods are
 * static, so providers get lifecycle calls independently of that instance.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hands every screen's lifecycle to the ad chain (FallbackChainManager): create, start and stop go
 * to its providers, and the screen's content layout is the container it may show an ad in. The ad
 * chain has no use for the other lifecycle calls.
 */
final class LifecycleHelper {
    private static final FallbackChainManager chain = new FallbackChainManager();

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        FallbackChainManager.dispatchCreate(activity);
        // Asks the chain to fill the new screen's content layout, after the providers have seen
        // onCreate.
        chain.onFallbackRequested(activity, contentLayout);
    }

    static void onStart(Activity activity) {
        FallbackChainManager.dispatchStart(activity);
    }

    static void onStop(Activity activity) {
        FallbackChainManager.dispatchStop(activity);
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    static void onRestart() {
    }
}
