/*
 * Base for one ad network. The lifecycle hooks do nothing by default, and subclasses report
 * whether they are available, which container view they use and how to show an ad.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** One ad network in FallbackChainManager's chain; it hears the screens' lifecycle. */
public abstract class FallbackProvider {
    /**
     * Where this provider sends its reset and fallback requests.
     */
    FallbackEventListener listener;
    boolean fallbackMode;

    public void onActivityCreate(Activity context) {
    }

    public void onActivityStart(Activity context) {
    }

    public void onActivityStop(Activity context) {
    }

    protected abstract boolean isAvailable();

    protected abstract int getContainerViewId();

    protected abstract boolean showInContainer(Activity context, View adsContainer);

    public abstract boolean show(Activity context, ViewGroup container, AdLayout adLayout);
}
