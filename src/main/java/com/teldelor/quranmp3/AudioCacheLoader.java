/*
 * On the IntentService worker thread, opens the file named by the FILENAME extra, parses it with
 * AudioCacheMap.read and broadcasts LOADED with the map. Any other IOException broadcasts ERROR
 * without a map. Either way the file name goes back on the result.
 */
package com.teldelor.quranmp3;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Reads an audio cache index from its file in internal storage; a missing file is an empty index. */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.teldelor.quranmp3.extra.FILENAME");
		Intent result = new Intent("com.teldelor.quranmp3.AudioCacheLoader.broadcast.LOADED");
		try {
			DataInputStream in = new DataInputStream(openFileInput(fileName));
			try {
				result.putExtra("com.teldelor.quranmp3.extra.AUDIO_CACHE", AudioCacheMap.read(in));
			}
			finally {
				in.close();
			}
		}
		catch (FileNotFoundException e) {
			// Caught before IOException, of which it is a subclass, so a first run with no file
			// yet loads an empty index.
			result.putExtra("com.teldelor.quranmp3.extra.AUDIO_CACHE", new AudioCacheMap());
		}
		catch (IOException e) {
			e.printStackTrace();
			result.setAction("com.teldelor.quranmp3.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(result.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("com.teldelor.quranmp3.extra.FILENAME", fileName));
	}
}
