package com.teldelor.quranmp3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {

    /**
     * Returns the dialog without showing it, so the caller decides when to show it. The title is
     * made by putting the app name into the title format string.
     */
    static AlertDialog createAboutDialog(Context c) {
        String title = c.getString(R.string.about_dialog_title, c.getString(R.string.app_name));
        // The inflated view and the builder both use this themed wrapper, so the dialog style
        // applies to the content and to the dialog frame alike.
        Context themedContext = new ContextThemeWrapper(c, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);

        // update app version string
        TextView tv = (TextView) view.findViewById(R.id.app_version);
        if (tv != null) {
            // The formatted text goes through Html.fromHtml so that markup in the format resource
            // is rendered. If the version lookup fails, the format receives an empty string.
            tv.setText(Html.fromHtml(c.getString(R.string.about_dialog_app_version, getAppVersion(c))));
        }

        tv = (TextView) view.findViewById(R.id.app_developer);
        if (tv != null) {
            // The argument carries bold tags, so the text is passed through Html.fromHtml. The
            // view is made visible here whatever its layout default is.
            tv.setText(Html.fromHtml(c.getString(R.string.about_dialog_developed_by, "<b>User</b>")));
            tv.setVisibility(View.VISIBLE);
        }

        tv = (TextView) view.findViewById(R.id.build_version);
        if (tv != null) {
            tv.setText(c.getString(R.string.about_dialog_build_version, "4.6.1/334"));
        }

        tv = (TextView) view.findViewById(R.id.copyright);
        if (tv != null) {
            tv.setText(c.getString(R.string.about_dialog_copyright, "2016"));
        }

        View sep = view.findViewById(R.id.about_separator);
        if (sep != null) {
            sep.setVisibility(View.VISIBLE);
        }

        View adView = view.findViewById(R.id.about_andromo);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }

        adView = view.findViewById(R.id.andromo_logo);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }

        adView = view.findViewById(R.id.andromo_banner);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }

        tv = (TextView) view.findViewById(R.id.custom_text);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }

        // Analytics informational settings
        AnalyticsHelper.isEnabled();
        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon);

        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return builder.create();
    }

    /**
     * Reads this package's own versionName through PackageManager. On NameNotFoundException it
     * returns the initial empty string rather than throwing.
     */
    private static String getAppVersion(Context c) {
        String version = "";
        try {
            PackageManager manager = c.getPackageManager();
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
