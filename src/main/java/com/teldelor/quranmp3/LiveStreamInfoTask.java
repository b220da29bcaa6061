/*
 * Keeps only the scheme, host and port of the stream URL and replaces the path with /7.html. It
 * reads the whole body as UTF-8 and hands it to StreamMetadata.parse. The result reaches the
 * listener on the main thread unless the task was cancelled.
 */
package com.teldelor.quranmp3;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's statistics in the background: GET /7.html on the stream's host and port
 * (a SHOUTcast v1 server answers browsers only). StreamMetadata.empty() on any failure.
 */
final class LiveStreamInfoTask extends AsyncTask<String, Void, StreamMetadata> implements MetadataSource {
	private MetadataListener listener;

	LiveStreamInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... urls) {
		try {
			URL stream = new URL(urls[0]);
			// A stream URL without a port makes getPort() return -1, which keeps the protocol's
			// default port.
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			try {
				connection.setRequestProperty("User-Agent", "Mozilla/5.0");
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) > 0) {
					page.write(buffer, 0, count);
				}
				in.close();
				return StreamMetadata.parse(page.toString("UTF-8"));
			}
			finally {
				connection.disconnect();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			return StreamMetadata.empty();
		}
	}

	@Override
	protected void onCancelled() {
		// Dropping the listener means a cancelled task keeps no reference to it, and onPostExecute
		// then skips delivery.
		listener = null;
	}

	@Override
	protected void onPostExecute(StreamMetadata result) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataReceived(result);
		}
	}
}
