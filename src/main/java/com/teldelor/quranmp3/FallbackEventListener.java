/*
 * Callbacks through which a provider directs the ad chain.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.view.View;

/** What an ad provider tells the chain: start over, or try the next provider in this container. */
interface FallbackEventListener {

    void onFallbackReset();

    void onFallbackRequested(Activity context, View adsContainer);
}
