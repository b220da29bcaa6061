/*
 * Static helpers for the screens. Each one returns a fixed value or does the least its job needs,
 * because there is only one theme.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action-bar and menu helper: the theme (this build has one, the application theme,
 * numbered 0), home-as-up, the app title for share texts, and the items every screen leaves to it:
 * Up to the start screen and About (dialog 0).
 */
final class ShareHelper {

    static int getThemeIndex(Activity activity) {
        return 0;
    }

    /**
     * Only home-as-up is applied.
     */
    static void applyActionBarStyle(ActionBar actionBar, boolean showLogo, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** The one theme is the application theme, which the action bar already has. */
    static void applyTheme(Activity activity, ActionBar actionBar, int theme) {
    }

    /** Called again in onStart; as above, there is nothing to apply. */
    static void refreshTheme(ActionBar actionBar, int theme) {
    }

    /**
     * Every share text gets the same title, the app_name string.
     */
    static String getAppName(Context context, int theme) {
        return context.getString(R.string.app_name);
    }

    /**
     * Returns true for the items it handled, so the screen stops there; false leaves the item to
     * the caller. showDialog(0) goes through the activity's onCreateDialog.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(activity);
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }
}
