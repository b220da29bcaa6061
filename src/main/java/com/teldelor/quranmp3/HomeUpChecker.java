package com.teldelor.quranmp3;

import android.app.Activity;
import android.support.v4.app.NavUtils;

public final class HomeUpChecker {
    private boolean homeAsUpChecked;
    private boolean useHomeAsUp;

    public final boolean shouldUseHomeAsUp(Activity activity, String homeAsUpMode) {
        // Computed once per instance and cached; later calls return the first answer even if the
        // activity or mode differs.
        if (!this.homeAsUpChecked) {
            // Home-as-up is used unless disabled with "none" and no parent activity is known
            this.useHomeAsUp = !"none".equals(homeAsUpMode) || NavUtils.getParentActivityName(activity) != null;
            this.homeAsUpChecked = true;
        }

        return this.useHomeAsUp;
    }
}
