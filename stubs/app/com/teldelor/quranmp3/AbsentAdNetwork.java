package com.teldelor.quranmp3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad networks that this build does not include (the numbered fallback providers
 * and LeadBolt): never available, shows nothing.
 */
public class AbsentAdNetwork extends FallbackProvider {

    @Override
    protected boolean isAvailable() { return false; }
    @Override
    protected int getContainerViewId() { return 0; }
    @Override
    protected boolean showInContainer(final Activity context, final View adsContainer) { return false; }
    @Override
    public boolean show(final Activity context, final ViewGroup container, final AdLayout adLayout) { return false; }
}
