/*
 * doInBackground reads the tags with MediaMetadataRetriever, and onPostExecute hands them to the
 * listener on the main thread. Only the first URL passed to execute() is used.
 */
package com.teldelor.quranmp3;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/** Reads the tags of a track at a URL in the background; TrackInfo.empty() when they can't be read. */
final class RemoteInfoTask extends AsyncTask<String, Void, TrackInfo> implements MetadataSource {
	private TrackInfoListener listener;

	RemoteInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The header map selects the overload that takes a network URL.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return new MetadataBuilder().read(retriever).build();
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			return TrackInfo.empty();
		}
		finally {
			try {
				retriever.release();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Clearing the listener means a cancelled task never reports its result.
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackInfo result) {
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(result);
		}
	}
}
