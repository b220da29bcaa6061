/*
 * Handles one intent at a time on IntentService's worker thread. It takes the AudioItem, its asset
 * folder and the sound type from the extras, copies the audio to a public file, and registers that
 * file in MediaStore with flags for its role. The new content URI then becomes the default for
 * that type.
 */
package com.teldelor.quranmp3;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies it (from the assets below
 * its playlist's folder, or from its URL) into the public Ringtones, Notifications or Alarms folder,
 * adds it to the media store and sets it with RingtoneManager. Broadcasts RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_FOLDER");
		// Without a type extra, the track becomes the ringtone.
		int type = intent.getIntExtra("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "RINGTONE_SET";
		try {
			String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
					: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: Environment.DIRECTORY_RINGTONES;
			// The file keeps the last segment of the item's URI, so "set/001.mp3" is saved as
			// "001.mp3"; an existing file of that name is overwritten.
			File file = new File(Environment.getExternalStoragePublicDirectory(directory),
					Uri.parse(item.getUri()).getLastPathSegment());
			file.getParentFile().mkdirs();
			// Asset items are read below the given folder, or by their bare path when the folder
			// is missing or empty. All other items are opened from their URL.
			InputStream in = item.isAssetFile()
					? getAssets().open(folder == null || folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri())
					: new URL(item.getUri()).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
				in.close();
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					MimeTypeMap.getFileExtensionFromUrl(file.getName())));
			// Only the flag that matches the type is true; the MIME type comes from the extension,
			// so mp3 gives audio/mpeg.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			Uri sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			// A refused insert is turned into an IOException so that it reaches the same ERROR
			// broadcast.
			if (sound == null) {
				throw new IOException("The media store did not take " + file);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
		}
		catch (IOException e) {
			e.printStackTrace();
			result = "ERROR";
		}
		sendBroadcast(new Intent("com.teldelor.quranmp3.SetRingtoneService." + result)
				.addCategory(Intent.CATEGORY_DEFAULT));
	}
}
