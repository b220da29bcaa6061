/*
 * Keeps one shared model per history file name, listing the activities that can handle an intent,
 * ranked by a record of past choices. getInstance returns or creates the model and schedules a
 * background read of the history. setIntent fills the activity list from the package manager.
 * chooseActivity and setDefaultActivity append weighted history records, which are pruned to the
 * size cap, persisted on a single background thread and used to re-sort the list before observers
 * are told. A record may only be added after getInstance has scheduled the read; otherwise an
 * IllegalStateException is thrown.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel
  extends DataSetObservable
{
  private static final Object sInstanceLock = new Object();
  static final String LOG_TAG = ActivityChooserModel.class.getSimpleName();
  /**
   * Models keyed by the caller's file name and guarded by sInstanceLock; the key is the name as
   * passed, before any .xml suffix is added.
   */
  private static final Map<String, ActivityChooserModel> sRegistry = new HashMap<String, ActivityChooserModel>();
  /**
   * One worker thread for history reads and writes, so those tasks run one at a time in the order
   * they are submitted.
   */
  private static final Executor sExecutor = Executors.newSingleThreadExecutor();
  private final List<ActivityResolveInfo> mActivities = new ArrayList<ActivityResolveInfo>();
  /**
   * Records are appended in time order, so index 0 is the oldest and pruning removes from the
   * front.
   */
  final List<HistoricalRecord> mHistoricalRecords = new ArrayList<HistoricalRecord>();
  private ActivitySorter mActivitySorter = new DefaultActivitySorter();
  private int mHistoryMaxSize = 50;
  /**
   * getInstance schedules a read only when this flag and mHistoryChanged are both true; a persist
   * sets this back to true and clears mHistoryChanged.
   */
  private boolean mCanReadHistoricalData = true;
  private boolean mReadShareHistoryCalled = false;
  boolean mHistoryChanged = true;
  final Object mInstanceLock = new Object();
  private Intent mIntent;
  final String mHistoryFileName;
  /**
   * Created on the thread that constructs the model, so that thread needs a Looper.
   */
  final Handler mHandler = new Handler();
  final Context mContext;
  private OnChooseActivityListener mOnChooseActivityListener;

  public static ActivityChooserModel getInstance(Context context, String historyFileName)
  {
    ActivityChooserModel model;
    synchronized (sInstanceLock)
    {
      model = sRegistry.get(historyFileName);
      if (model == null)
      {
        model = new ActivityChooserModel(context, historyFileName);
        sRegistry.put(historyFileName, model);
      }
      // Read the stored history once, in the background.
      synchronized (model.mInstanceLock)
      {
        if (model.mCanReadHistoricalData && model.mHistoryChanged)
        {
          model.mCanReadHistoricalData = false;
          model.mReadShareHistoryCalled = true;
          // An empty file name turns off both reading and persisting, though the flags still
          // change.
          if (!TextUtils.isEmpty(model.mHistoryFileName))
            sExecutor.execute(new ReadHistoryTask(model));
        }
      }
    }
    return model;
  }

  private ActivityChooserModel(Context context, String historyFileName)
  {
    // The application context is held because the model lives on in the static registry after any
    // caller.
    mContext = context.getApplicationContext();
    // Example: "share_history" becomes "share_history.xml", while "a.xml" or an empty or null name
    // is kept as it is.
    if ((!TextUtils.isEmpty(historyFileName)) && (!historyFileName.endsWith(".xml")))
    {
      mHistoryFileName = (historyFileName + ".xml");
      return;
    }
    mHistoryFileName = historyFileName;
  }

  public Intent chooseActivity(int index)
  {
    ActivityResolveInfo chosenActivity = mActivities.get(index);
    ComponentName chosenName = new ComponentName(chosenActivity.info.activityInfo.packageName, chosenActivity.info.activityInfo.name);
    Intent defaultIntent = new Intent(mIntent);
    defaultIntent.setComponent(chosenName);
    if (mOnChooseActivityListener != null)
    {
      // A listener returning true takes over the launch: null is returned and no history record is
      // added.
      if (mOnChooseActivityListener.onChooseActivity())
        return null;
    }
    // Each plain choice adds a record of weight 1 for that component.
    HistoricalRecord historicalRecord = new HistoricalRecord(chosenName, System.currentTimeMillis(), 1.0F);
    addHistoricalRecord(historicalRecord);
    return defaultIntent;
  }

  public ResolveInfo getDefaultActivity()
  {
    synchronized (mInstanceLock)
    {
      if (!mActivities.isEmpty())
        return mActivities.get(0).info;
      return null;
    }
  }

  public void setDefaultActivity(int newDefaultActivityIndex)
  {
    ActivityResolveInfo defaultActivity = mActivities.get(newDefaultActivityIndex);
    // Index 0 is taken as the current default; the list must not be empty, or get throws.
    ActivityResolveInfo oldDefaultActivity = mActivities.get(0);
    float weight;
    // The record weight is the gap to the old default plus 5: old weight 3 and new weight 1 give 5
    // + (3 - 1) = 7.
    if (oldDefaultActivity != null)
      weight = 5.0F + (oldDefaultActivity.weight - defaultActivity.weight);
    else
      weight = 1.0F;
    ComponentName defaultName = new ComponentName(defaultActivity.info.activityInfo.packageName, 
                                                  defaultActivity.info.activityInfo.name);
    HistoricalRecord historicalRecord = new HistoricalRecord(defaultName, System.currentTimeMillis(), weight);
    addHistoricalRecord(historicalRecord);
  }

  private boolean addHistoricalRecord(HistoricalRecord historicalRecord)
  {
    boolean added;
    synchronized (mInstanceLock)
    {
      // ArrayList.add always returns true, so every record goes through the prune, persist and
      // notify steps.
      added = mHistoricalRecords.add(historicalRecord);
      if (added)
      {
        mHistoryChanged = true;
        pruneExcessiveHistoricalRecords();
        // Persist the history if it changed.
        synchronized (mInstanceLock)
        {
          if (!mReadShareHistoryCalled)
            throw new IllegalStateException("No preceding call to #readHistoricalData");
          if (mHistoryChanged)
          {
            // The flag is cleared before queuing so the same change is not persisted twice;
            // reopening mCanReadHistoricalData lets getInstance read again once history changes.
            mHistoryChanged = false;
            mCanReadHistoricalData = true;
            if (!TextUtils.isEmpty(mHistoryFileName))
              sExecutor.execute(new PersistHistoryTask(this));
          }
        }
        notifyChangedIfNeeded();
      }
    }
    return added;
  }

  final void pruneExcessiveHistoricalRecords()
  {
    List<HistoricalRecord> pruneableRecords = mHistoricalRecords;
    // Example: 53 records with a cap of 50 gives 3, and the 3 oldest are removed; at or under the
    // cap nothing changes.
    int pruneCount = pruneableRecords.size() - mHistoryMaxSize;
    if (pruneCount <= 0)
      return;
    mHistoryChanged = true;
    for (int i = 0; i < pruneCount; i++)
    {
      pruneableRecords.remove(0);
    }
  }

  public int getActivityCount()
  {
    synchronized (mInstanceLock)
    {
      return mActivities.size();
    }
  }

  public ResolveInfo getActivity(int index)
  {
    synchronized (mInstanceLock)
    {
      return mActivities.get(index).info;
    }
  }

  /**
   * Matches by reference against the ResolveInfo handed out by getActivity or getDefaultActivity,
   * not by equality; -1 means not found.
   */
  public int getActivityIndex(ResolveInfo activity)
  {
    List<ActivityResolveInfo> activities = mActivities;
    int count = activities.size();
    for (int index = 0; index < count; index++)
    {
      ActivityResolveInfo currentActivity = activities.get(index);
      if (currentActivity.info != activity)
        continue;
      return index;
    }
    return -1;
  }

  public void setIntent(Intent intent)
  {
    synchronized (mInstanceLock)
    {
      // Only the same reference is a no-op, so an equal but distinct intent still re-queries the
      // package manager.
      if (mIntent == intent)
        return;
      mIntent = intent;
      mActivities.clear();
      // A null intent leaves the list empty and notifies observers directly, since
      // notifyChangedIfNeeded skips empty lists; a query that resolves nothing notifies no one.
      if (mIntent != null)
      {
        List<ResolveInfo> resolveInfos = mContext.getPackageManager()
                                    .queryIntentActivities(mIntent, 0);
        int resolveInfoCount = resolveInfos.size();
        for (int i = 0; i < resolveInfoCount; i++)
        {
          ResolveInfo resolveInfo = resolveInfos.get(i);
          mActivities.add(new ActivityResolveInfo(this, resolveInfo));
        }
        notifyChangedIfNeeded();
      }
      else
      {
        notifyChanged();
      }
    }
  }

  public void setOnChooseActivityListener(OnChooseActivityListener onChooseActivityListener)
  {
    mOnChooseActivityListener = onChooseActivityListener;
  }

  final void notifyChangedIfNeeded()
  {
    synchronized (mInstanceLock)
    {
      // The sorter sees a read-only view of history, and observers hear of a change only when
      // there is a list to sort.
      if ((mActivitySorter != null) && (!mActivities.isEmpty()))
      {
        mActivitySorter.sort(mActivities, Collections.unmodifiableList(mHistoricalRecords));
        notifyChanged();
      }
    }
  }
}
