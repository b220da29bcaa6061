/*
 * Runs one file deletion on a background thread and hands the result to a CacheCheckCallback on
 * the main thread.
 */
package com.teldelor.quranmp3;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a cached file off the main thread and tells its callback whether it is gone. */
final class CacheFileCheckTask extends AsyncTask<String, Void, Boolean>
{
	private final CacheCheckCallback callback;

	CacheFileCheckTask(CacheCheckCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		File file = new File(paths[0]);
		// A file that was already gone counts as deleted, so deleting the same path twice still
		// reports success.
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onChecked(deleted);
	}
}
