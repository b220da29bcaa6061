package com.teldelor.quranmp3;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Hands every screen's lifecycle to the ad chain (FallbackChainManager): create, start and stop go
 * to its providers, and the screen's content layout is the container it may show an ad in. The ad
 * chain has no use for the other lifecycle calls. The screens use one name or another for each
 * call; the first of each holds the code.
 */
final class LifecycleHelper {
    private static final FallbackChainManager chain = new FallbackChainManager();

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        FallbackChainManager.dispatchCreate(activity);
        chain.onFallbackRequested(activity, contentLayout);
    }

    static void attach(Activity activity, LinearLayout contentLayout) {
        onCreate(activity, contentLayout);
    }

    static void attachLayout(Activity activity, LinearLayout contentLayout) {
        onCreate(activity, contentLayout);
    }

    static void onStart(Activity activity) {
        FallbackChainManager.dispatchStart(activity);
    }

    static void notifyStart(Activity activity) {
        onStart(activity);
    }

    static void onStop(Activity activity) {
        FallbackChainManager.dispatchStop(activity);
    }

    static void notifyStop(Activity activity) {
        onStop(activity);
    }

    static void onResume(Activity activity) {
    }

    static void notifyResume(Activity activity) {
        onResume(activity);
    }

    static void onPause(Activity activity) {
    }

    static void notifyPause(Activity activity) {
        onPause(activity);
    }

    static void onDestroy(Activity activity) {
    }

    static void notifyDestroy(Activity activity) {
        onDestroy(activity);
    }

    static void onBackPressed(Activity activity) {
    }

    static void notifyBackPressed(Activity activity) {
        onBackPressed(activity);
    }

    static void onRestart() {
    }

    static void notifyRestart() {
        onRestart();
    }
}
