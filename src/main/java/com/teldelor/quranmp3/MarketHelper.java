/*
 * Store links open through ACTION_VIEW intents. openUrl tries the preferred URL, then the
 * fallback, and shows a toast only when no app handles either one.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/** Opens store links: Amazon's store on an Amazon device, else the market; this build names no other store. */
final class MarketHelper {

    static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    static boolean isOtherStore() {
        return false;
    }

    /** The Amazon content id for a market sublink: a package for details?id=, else a search. */
    static String getAmazonId(String sublink) {
        // Only the text after the first '=' is kept. "details?id=com.example.app" gives
        // "android?p=com.example.app", "search?q=quran" gives "android?s=quran", and a sublink
        // with no '=' gives an empty string.
        int eq = sublink.indexOf('=');
        if (eq < 0) {
            return "";
        }
        return (sublink.startsWith("details?") ? "android?p=" : "android?s=") + sublink.substring(eq + 1);
    }

    /** The URL of the same link in another store; none on this build. */
    static String getStoreId(Context context, String sublink) {
        return null;
    }

    static void openUrl(Context context, String url, String fallbackUrl) {
        if (!view(context, url) && !view(context, fallbackUrl)) {
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean view(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-activity context has no task to start the activity in, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
