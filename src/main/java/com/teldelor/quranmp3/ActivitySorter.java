/*
 * Its one method orders the candidate activities using the records of past choices.
 */
package com.teldelor.quranmp3;

import java.util.List;

/** Orders the share targets by the history of choices. */
interface ActivitySorter
{

  void sort(List<ActivityResolveInfo> activities, List<HistoricalRecord> historicalRecords);
}
