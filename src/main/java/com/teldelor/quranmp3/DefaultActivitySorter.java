/*
 * Ranks share targets by their choice history. Weights are recomputed from scratch on each call,
 * then the list is sorted by the targets' own ordering.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

/**
 * Gives each share target the weights of its choices, the newest counting fully and each older
 * one a little less, and puts the heaviest first.
 */
final class DefaultActivitySorter
  implements ActivitySorter
{
  private static final float DECAY = 0.95f;

  @Override
  public void sort(List<ActivityResolveInfo> activities, List<HistoricalRecord> historicalRecords)
  {
    for (ActivityResolveInfo activity : activities)
    {
      // Resetting first keeps weights from an earlier sort from adding up.
      activity.weight = 0;
    }
    float decay = 1;
    // Walks the history newest first, so the first matching record counts with decay 1. Decay
    // shrinks after every match: three matches weigh 1, 0.95 and 0.9025 times their record weight.
    for (int i = historicalRecords.size() - 1; i >= 0; i--)
    {
      HistoricalRecord record = historicalRecords.get(i);
      for (ActivityResolveInfo target : activities)
      {
        if (record.activity.equals(new ComponentName(target.info.activityInfo.packageName, target.info.activityInfo.name)))
        {
          target.weight += record.weight * decay;
          decay *= DECAY;
        }
      }
    }
    Collections.sort(activities);
  }
}
