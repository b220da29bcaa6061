package com.teldelor.quranmp3;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action-bar and menu helper: the theme (this build has one, the application theme,
 * numbered 0), home-as-up, the app title for share texts, and the items every screen leaves to it:
 * Up to the start screen and About (dialog 0). The screens call each operation by its own name;
 * the first name of each holds the code.
 */
final class ShareHelper {

    static int getThemeColor(Activity activity) {
        return 0;
    }

    static int getThemeIndex(Activity activity) {
        return getThemeColor(activity);
    }

    static int getThemeId(Activity activity) {
        return getThemeColor(activity);
    }

    static int getTitleId(Activity activity) {
        return getThemeColor(activity);
    }

    static void applyActionBarStyle(ActionBar actionBar, boolean showLogo, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void configureActionBar(ActionBar actionBar, boolean showLogo, boolean homeAsUp) {
        applyActionBarStyle(actionBar, showLogo, homeAsUp);
    }

    static void configureHomeButton(ActionBar actionBar, boolean showLogo, boolean homeAsUp) {
        applyActionBarStyle(actionBar, showLogo, homeAsUp);
    }

    static void applyActionBar(ActionBar actionBar, boolean showLogo, boolean homeAsUp) {
        applyActionBarStyle(actionBar, showLogo, homeAsUp);
    }

    static void setupActionBar(ActionBar actionBar, boolean showLogo, boolean homeAsUp) {
        applyActionBarStyle(actionBar, showLogo, homeAsUp);
    }

    /** The one theme is the application theme, which the action bar already has. */
    static void applyThemeColor(Activity activity, ActionBar actionBar, int theme) {
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int theme) {
        applyThemeColor(activity, actionBar, theme);
    }

    static void applyTitle(Activity activity, ActionBar actionBar, int theme) {
        applyThemeColor(activity, actionBar, theme);
    }

    static void applyThemeToActionBar(Activity activity, ActionBar actionBar, int theme) {
        applyThemeColor(activity, actionBar, theme);
    }

    static void applyActionBarTheme(Activity activity, ActionBar actionBar, int theme) {
        applyThemeColor(activity, actionBar, theme);
    }

    /** Called again in onStart; as above, there is nothing to apply. */
    static void applyActionBarColor(ActionBar actionBar, int theme) {
    }

    static void refreshTheme(ActionBar actionBar, int theme) {
        applyActionBarColor(actionBar, theme);
    }

    static void updateActionBar(ActionBar actionBar, int theme) {
        applyActionBarColor(actionBar, theme);
    }

    static void updateTitle(ActionBar actionBar, int theme) {
        applyActionBarColor(actionBar, theme);
    }

    static void applyActionBarTheme(ActionBar actionBar, int theme) {
        applyActionBarColor(actionBar, theme);
    }

    static void updateActionBarColor(ActionBar actionBar, int theme) {
        applyActionBarColor(actionBar, theme);
    }

    static void refreshActionBar(ActionBar actionBar, int theme) {
        applyActionBarColor(actionBar, theme);
    }

    static String getDefaultShareText(Context context, int theme) {
        return context.getString(R.string.app_name);
    }

    static String getShareName(Context context, int theme) {
        return getDefaultShareText(context, theme);
    }

    static String getAppName(Context context, int theme) {
        return getDefaultShareText(context, theme);
    }

    static String getTitle(Context context, int theme) {
        return getDefaultShareText(context, theme);
    }

    static String getThemeName(Context context, int theme) {
        return getDefaultShareText(context, theme);
    }

    static String getAppTitle(Context context, int theme) {
        return getDefaultShareText(context, theme);
    }

    static boolean handleShareItem(Activity activity, MenuItem item) {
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

    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        return handleShareItem(activity, item);
    }

    static boolean handleMenuItem(Activity activity, MenuItem item) {
        return handleShareItem(activity, item);
    }
}
