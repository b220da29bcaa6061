/*
 * Queued intents are handled one at a time on the service's worker thread, while onStartCommand
 * runs on the main thread as each intent arrives. That lets a CANCEL reach a download already
 * running, through the shared cancelledURL. A download intent carries FROM_URI and TO_PATH. The
 * result broadcast reports back the path and the AUTOPLAY flag, and every broadcast carries
 * FROM_URI and the default category.
 */
package com.teldelor.quranmp3;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a URL to a file: an HTTP GET with the Accept header it is given, refused when the
 * answer has one of the unacceptable MIME types. It writes a temporary file and renames it when
 * complete. A CANCEL for the URL stops the download that runs. It broadcasts DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR.
 */
public class FileDownloader extends IntentService {
	/**
	 * Written on the main thread and read on the worker thread during the copy loop; volatile
	 * makes the write visible across them. It holds one URL at a time, so a later CANCEL replaces
	 * an earlier one.
	 */
	private volatile String cancelledURL;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Recorded before the intent is queued, so the cancel takes effect even while the worker
		// is busy with the download it targets.
		if (intent != null && "com.teldelor.quranmp3.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			cancelledURL = intent.getStringExtra("com.teldelor.quranmp3.extra.FROM_URI");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents with any action, CANCEL included once queued, are not downloads and are dropped
		// here.
		if (intent == null || intent.getAction() != null) {
			return;
		}
		String fromURI = intent.getStringExtra("com.teldelor.quranmp3.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.teldelor.quranmp3.extra.TO_PATH");
		File file = new File(toPath);
		// Built as DOWNLOADED up front. The failure paths only swap the action, keeping TO_PATH
		// and AUTOPLAY.
		Intent result = new Intent("com.teldelor.quranmp3.FileDownloader.broadcast.DOWNLOADED")
				.putExtra("com.teldelor.quranmp3.extra.TO_PATH", toPath)
				.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", intent.getBooleanExtra("com.teldelor.quranmp3.extra.AUTOPLAY", false));
		// An existing file without OVERWRITE skips the download and is reported as DOWNLOADED at
		// once.
		if (!file.exists() || intent.getBooleanExtra("com.teldelor.quranmp3.extra.OVERWRITE", false)) {
			broadcast(new Intent("com.teldelor.quranmp3.FileDownloader.broadcast.DOWNLOADING")
					.putExtra("com.teldelor.quranmp3.extra.TO_PATH", toPath), fromURI);
			// Writing to a .part file keeps a half-finished download from sitting at the final
			// path.
			File part = new File(toPath + ".part");
			try {
				if (!download(intent, fromURI, part)) {
					result.setAction("com.teldelor.quranmp3.FileDownloader.broadcast.CANCELLED");
				}
				else if (!part.renameTo(file)) {
					throw new IOException("Unable to write " + toPath);
				}
			}
			catch (IOException e) {
				result.setAction("com.teldelor.quranmp3.FileDownloader.broadcast.ERROR")
						.putExtra("com.teldelor.quranmp3.extra.ERROR_MESSAGE", e.getMessage());
			}
			// Removes the .part file after a cancel or an error. After a successful rename it no
			// longer exists.
			part.delete();
		}
		broadcast(result, fromURI);
	}

	/** Writes the answer to the file; false when the download was cancelled. */
	private boolean download(Intent intent, String fromURI, File part) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fromURI).openConnection();
		try {
			connection.setRequestProperty("Accept", intent.getStringExtra("com.teldelor.quranmp3.extra.ACCEPT_HEADER"));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(fromURI + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
			}
			String contentType = connection.getContentType();
			ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.teldelor.quranmp3.extra.UNACCEPTABLE_MIME_TYPES");
			if (contentType != null && unacceptable != null
					&& unacceptable.contains(contentType.split(";")[0].trim().toLowerCase())) {
				throw new IOException(fromURI + ": unacceptable content type " + contentType);
			}
			part.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					// Checked once per buffer read. Clearing the field lets a later download of
					// the same URL run.
					if (fromURI.equals(cancelledURL)) {
						cancelledURL = null;
						return false;
					}
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
				in.close();
			}
			return true;
		}
		finally {
			connection.disconnect();
		}
	}

	private void broadcast(Intent intent, String fromURI) {
		sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("com.teldelor.quranmp3.extra.FROM_URI", fromURI));
	}
}
