/*
 * An immutable entry of the share history. PersistHistoryTask writes all three fields, and
 * DefaultActivitySorter scales the weight by recency.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;

/** One choice of a share target: which activity, when, and how much it weighs. */
final class HistoricalRecord
{
  final ComponentName activity;
  final long time;
  final float weight;

  HistoricalRecord(ComponentName activity, long time, float weight)
  {
    this.activity = activity;
    this.time = time;
    this.weight = weight;
  }
}
