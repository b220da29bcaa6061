package com.teldelor.quranmp3;

import android.app.Activity;
import android.support.v4.app.NavUtils;

/** The parent screen that the manifest declares for an activity. */
final class NavigationHelper {

    static String getParentActivityName(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }
}
