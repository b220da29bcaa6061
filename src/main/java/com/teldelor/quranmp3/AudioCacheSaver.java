/*
 * Serializes the AudioCacheMap from the AUDIO_CACHE extra into the named private file in the same
 * layout AudioCacheLoader reads. It then broadcasts an action ending in SAVED or ERROR, with the
 * file name.
 */
package com.teldelor.quranmp3;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the audio cache index it is handed to its file in internal storage. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.teldelor.quranmp3.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.teldelor.quranmp3.extra.AUDIO_CACHE");
		String result = "SAVED";
		try {
			// MODE_PRIVATE replaces any earlier contents of the file rather than appending.
			DataOutputStream out = new DataOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE));
			try {
				cache.write(out);
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			result = "ERROR";
		}
		// The result string completes the action, for example ".broadcast.SAVED" on success.
		sendBroadcast(new Intent("com.teldelor.quranmp3.AudioCacheSaver.broadcast." + result)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("com.teldelor.quranmp3.extra.FILENAME", fileName));
	}
}
