/*
 * Matches AsyncTask's cancel signature, so an AsyncTask subclass implements it with no extra code.
 */
package com.teldelor.quranmp3;

/** A background task that fetches track info for the info dialog; the screens cancel it by this type. */
interface MetadataSource {

	boolean cancel(boolean mayInterruptIfRunning);
}
