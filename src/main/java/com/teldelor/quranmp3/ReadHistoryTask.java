/*
 * Parses the model's XML history off the main thread: each historical-record element gives one
 * HistoricalRecord from its activity, time and weight attributes. The list is then posted through
 * the model's handler. Under the model's instance lock, the records go in ahead of those already
 * held, excess records are pruned, and the model decides whether to notify.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads a chooser model's history file, then hands the records to the model on the main thread. */
final class ReadHistoryTask
  implements Runnable
{
  private final ActivityChooserModel model;

  ReadHistoryTask(ActivityChooserModel model)
  {
    this.model = model;
  }

  @Override
  public void run()
  {
    final List<HistoricalRecord> records = new ArrayList<HistoricalRecord>();
    try
    {
      FileInputStream in = model.mContext.openFileInput(model.mHistoryFileName);
      try
      {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
          if (event == XmlPullParser.START_TAG && "historical-record".equals(parser.getName()))
          {
            records.add(new HistoricalRecord(
                ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
                Long.parseLong(parser.getAttributeValue(null, "time")),
                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
          }
        }
      }
      finally
      {
        in.close();
      }
    }
    catch (FileNotFoundException e)
    {
      // No choice made yet.
    }
    catch (IOException | XmlPullParserException | RuntimeException e)
    {
      // A malformed file, or a missing or non-numeric attribute, ends the parse here. Records read
      // before the error are still merged.
      e.printStackTrace();
    }
    // The post always happens, even with an empty list, so the prune and notify steps run whatever
    // the read gave.
    model.mHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (model.mInstanceLock)
        {
          model.mHistoricalRecords.addAll(0, records);
          model.pruneExcessiveHistoricalRecords();
          model.notifyChangedIfNeeded();
        }
      }
    });
  }
}
