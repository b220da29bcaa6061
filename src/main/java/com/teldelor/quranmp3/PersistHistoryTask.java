/*
 * Copies the model's history under its lock when constructed, so run() can write on any thread
 * without holding the lock. Each record becomes a historical-record element inside
 * historical-records. The activity is flattened to a string, and time and weight are written as
 * decimal text.
 */
package com.teldelor.quranmp3;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Writes a chooser model's history to its file. */
final class PersistHistoryTask
  implements Runnable
{
  private final ActivityChooserModel model;
  private final List<HistoricalRecord> records;

  PersistHistoryTask(ActivityChooserModel model)
  {
    this.model = model;
    synchronized (model.mInstanceLock)
    {
      // Working from the copy keeps later changes to the model's list out of this write.
      records = new ArrayList<HistoricalRecord>(model.mHistoricalRecords);
    }
  }

  @Override
  public void run()
  {
    try
    {
      // MODE_PRIVATE replaces the file's contents each time, so the file holds exactly this
      // snapshot.
      FileOutputStream out = model.mContext.openFileOutput(model.mHistoryFileName, Context.MODE_PRIVATE);
      try
      {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "historical-records");
        for (HistoricalRecord record : records)
        {
          serializer.startTag(null, "historical-record");
          serializer.attribute(null, "activity", record.activity.flattenToString());
          serializer.attribute(null, "time", String.valueOf(record.time));
          serializer.attribute(null, "weight", String.valueOf(record.weight));
          serializer.endTag(null, "historical-record");
        }
        serializer.endTag(null, "historical-records");
        serializer.endDocument();
      }
      finally
      {
        out.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
