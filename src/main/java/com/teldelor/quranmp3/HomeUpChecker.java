package com.teldelor.quranmp3;

import android.app.Activity;

public final class HomeUpChecker {
    private boolean homeAsUpChecked;
    private boolean useHomeAsUp;

    public final boolean shouldUseHomeAsUp(Activity activity, String homeAsUpMode) {
        // Computed once per instance and cached; later calls return the first answer even if the
        // activity or mode differs.
        if (!this.homeAsUpChecked) {
            String message = "shouldUseHomeAsUp called from " + activity;
            // Home-as-up is used unless disabled with "none" and no parent activity is known
            this.useHomeAsUp = !"none".equals(homeAsUpMode) || NavigationHelper.getParentActivityName(activity) != null;
            this.homeAsUpChecked = true;
        }

        return this.useHomeAsUp;
    }
}
