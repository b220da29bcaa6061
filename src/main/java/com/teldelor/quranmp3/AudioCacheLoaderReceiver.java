/*
 * Applies the cache loader service's result broadcasts to the shared state of the
 * AudioCacheService it was built with. A result is acted on only when its file name matches
 * service.loadingFile, so results for a load that is no longer current are ignored. Each accepted
 * result is rebroadcast, and then loading and loadingFile are cleared so a new load can start.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		if ( "com.teldelor.quranmp3.AudioCacheLoader.broadcast.LOADED".equals( action ) )
		{
			// Check if this completion record is for the current file.

			String filename = intent.getStringExtra( "com.teldelor.quranmp3.extra.FILENAME" );

			if ( ( filename != null ) && filename.equals( service.loadingFile ) )
			{
				// The loaded file becomes the current file. onDestroy saves the cache back to it,
				// and requestCache compares new requests against it.
				service.pendingSaveFile = filename;

				// The loaded cache replaces the service's cache wholesale and gets a fresh
				// listener below.
				service.cache = intent.getParcelableExtra( "com.teldelor.quranmp3.extra.AUDIO_CACHE" );

				// A queued request for this same file is now satisfied. Clearing it keeps the
				// saver receiver from loading the file again after a save.
				if ( filename.equals( service.pendingLoadFile ) )
				{
					service.pendingLoadFile = "";
				}

				service.cache.setListener( new CacheLoadListener( AudioCacheLoaderReceiver.this ) );

				service.broadcastLoaded( filename );
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ( "com.teldelor.quranmp3.AudioCacheLoader.broadcast.CANCELLED".equals( action ) )
		{
			// Check if this cancelled record is for the current file being loaded.

			String filename = intent.getStringExtra( "com.teldelor.quranmp3.extra.FILENAME" );

			if ( ( filename != null ) && filename.equals( service.loadingFile ) )
			{
				service.broadcastCancelled( filename );
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else if ( "com.teldelor.quranmp3.AudioCacheLoader.broadcast.ERROR".equals( action ) )
		{
			// Check if this error is for the current file being loaded.

			String filename = intent.getStringExtra( "com.teldelor.quranmp3.extra.FILENAME" );

			if ( ( filename != null ) && filename.equals( service.loadingFile ) )
			{
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
