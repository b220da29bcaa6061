/*
 * Applies the cache saver service's result broadcasts to the AudioCacheService it was built with,
 * acting only when the file name matches service.savingFile. Saved, cancelled and error results
 * all end the save the same way: rebroadcast, clear saving and savingFile, then start any load
 * that requestCache queued in pendingLoadFile. For example, requesting b.dat while a.dat is
 * current saves a.dat first, and b.dat is loaded only when that save reports back.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		if ( "com.teldelor.quranmp3.AudioCacheSaver.broadcast.SAVED".equals( action ) )
		{
			// Check if this completion record is for the current file.

			String filename = intent.getStringExtra( "com.teldelor.quranmp3.extra.FILENAME" );

			if ( ( filename != null ) && filename.equals( service.savingFile ) )
			{
				service.broadcastSaved( filename );
				service.saving = false;
				service.savingFile = "";

				// The queued load runs whatever the save outcome. loadCache clears pendingLoadFile
				// when it starts a load, and the clear here also drops the request when loadCache
				// skips it.
				if ( ( service.pendingLoadFile != null ) && ( service.pendingLoadFile.length() > 0 ) )
				{
					service.loadCache( service.pendingLoadFile );
					service.pendingLoadFile = "";
				}
			}
		}
		else if ( "com.teldelor.quranmp3.AudioCacheSaver.broadcast.CANCELLED".equals( action ) )
		{
			// Check if this cancelled record is for the current file being saved.

			String filename = intent.getStringExtra( "com.teldelor.quranmp3.extra.FILENAME" );

			if ( ( filename != null ) && filename.equals( service.savingFile ) )
			{
				service.broadcastCancelled( filename );
				service.saving = false;
				service.savingFile = "";

				if ( ( service.pendingLoadFile != null ) && ( service.pendingLoadFile.length() > 0 ) )
				{
					service.loadCache( service.pendingLoadFile );
					service.pendingLoadFile = "";
				}
			}
		}
		else if ( "com.teldelor.quranmp3.AudioCacheSaver.broadcast.ERROR".equals( action ) )
		{
			// Check if this error is for the current file being saved.

			String filename = intent.getStringExtra( "com.teldelor.quranmp3.extra.FILENAME" );

			if ( ( filename != null ) && filename.equals( service.savingFile ) )
			{
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";

				if ( ( service.pendingLoadFile != null ) && ( service.pendingLoadFile.length() > 0 ) )
				{
					service.loadCache( service.pendingLoadFile );
					service.pendingLoadFile = "";
				}
			}
		}
	}
}
