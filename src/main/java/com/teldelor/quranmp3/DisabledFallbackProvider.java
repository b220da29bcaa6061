/*
 * Provider that reports itself unavailable, gives container id 0 and returns false from both
 * showInContainer and show.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledFallbackProvider extends FallbackProvider {

    @Override
    protected final boolean isAvailable() { return false; }
    @Override
    protected final int getContainerViewId() { return 0; }
    @Override
    protected final boolean showInContainer(final Activity context, final View adsContainer) { return false; }

    @Override
    public final boolean show(final Activity context, final ViewGroup container, final AdLayout adLayout) { return false; }
}
