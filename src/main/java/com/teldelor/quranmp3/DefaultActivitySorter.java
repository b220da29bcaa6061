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
  public void sort(List activities, List historicalRecords)
  {
    for (Object activity : activities)
    {
      ((ActivityResolveInfo) activity).weight = 0;
    }
    float decay = 1;
    for (int i = historicalRecords.size() - 1; i >= 0; i--)
    {
      HistoricalRecord record = (HistoricalRecord) historicalRecords.get(i);
      for (Object activity : activities)
      {
        ActivityResolveInfo target = (ActivityResolveInfo) activity;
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
