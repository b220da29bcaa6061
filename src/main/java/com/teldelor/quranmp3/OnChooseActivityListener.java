/*
 * Returning false lets the normal launch go ahead.
 */
package com.teldelor.quranmp3;

/** May take over the choice of a share target; true means it did, and nothing is started. */
interface OnChooseActivityListener
{

  boolean onChooseActivity();
}
