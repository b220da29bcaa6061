/*
 * Does the same as Market66347 but reads the Market66348_sublink resource: an Amazon content id on
 * Amazon devices, a store URL on other stores, and otherwise a Play Store link with a web
 * fallback.
 */
package com.teldelor.quranmp3;

import android.content.Context;
import android.widget.Toast;

public class Market66348 { public void runIntent(Context context) { Context ctx = context.getApplicationContext(); String sublink = ctx.getResources().getString(R.string.Market66348_sublink); if (MarketHelper.isAmazonDevice()) {
 String contentId = MarketHelper.getAmazonId(sublink);
 if (contentId.length() > 0) {
 MarketHelper.openUrl(context,"amzn://apps/"+contentId,"http://www.amazon.com/gp/mas/dl/"+contentId);
 } else {
 Toast toast = Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT);
 toast.show();
 }
 } else if (MarketHelper.isOtherStore()) {
 String url = MarketHelper.getStoreId(context, sublink);
 // If the URL is null or empty, nothing opens and no message is shown.
 if (null != url && ! url.equals("")) MarketHelper.openUrl(context, url, url);
 } else {
 // Web fallbacks for sublinks starting with details? or developer? go under store/apps/, and all
 // other sublinks go under store/.
 MarketHelper.openUrl(context,"market://"+sublink,(sublink.startsWith("details?") || sublink.startsWith("developer?")) ? "http://play.google.com/store/apps/"+sublink : "http://play.google.com/store/"+sublink);
} }
}
