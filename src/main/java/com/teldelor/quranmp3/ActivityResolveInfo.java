/*
 * Pairs a ResolveInfo with a mutable weight that sorting reads.
 */
package com.teldelor.quranmp3;

import android.content.pm.ResolveInfo;

/** An activity that can take the share intent, with the weight its history gives it; heaviest first. */
final class ActivityResolveInfo
  implements Comparable<ActivityResolveInfo>
{
  final ResolveInfo info;
  float weight;

  ActivityResolveInfo(ActivityChooserModel model, ResolveInfo info)
  {
    this.info = info;
  }

  @Override
  public int compareTo(ActivityResolveInfo other)
  {
    // The arguments are swapped: weight 3.0 against 1.0 gives a negative result, so 3.0 sorts
    // first.
    return Float.compare(other.weight, weight);
  }
}
