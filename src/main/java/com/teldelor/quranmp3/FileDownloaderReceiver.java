/*
 * Turns the downloader service's progress and result broadcasts into cache state changes on the
 * AudioCacheService it was built with, and rebroadcasts progress and completion under the
 * service's own actions. An event is ignored unless it carries a non-empty FROM_URI that the cache
 * already has an item for. download sets that item to QUEUED before starting the downloader. The
 * item's state then moves to DOWNLOADING and ends as DOWNLOADED, CANCELLED or ERROR.
 */
package com.teldelor.quranmp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		if ( "com.teldelor.quranmp3.FileDownloader.broadcast.DOWNLOADING".equals( action ) )
		{
			String fromURI = intent.getStringExtra( "com.teldelor.quranmp3.extra.FROM_URI" );

			if ( ( fromURI != null ) && ( fromURI.length() > 0 ) && service.cache.hasItem( fromURI ) )
			{
				String toPath = intent.getStringExtra( "com.teldelor.quranmp3.extra.TO_PATH" );

				service.cache.setState( fromURI, CacheState.DOWNLOADING );

				service.broadcastDownloading( fromURI, toPath );
			}
		}

		// This test is a separate if, not an else-if, but the actions differ, so at most one
		// branch runs for an intent.
		if ( "com.teldelor.quranmp3.FileDownloader.broadcast.DOWNLOADED".equals( action ) )
		{
			String fromURI = intent.getStringExtra( "com.teldelor.quranmp3.extra.FROM_URI" );

			if ( ( fromURI != null ) && ( fromURI.length() > 0 ) && service.cache.hasItem( fromURI ) )
			{
				String toPath = intent.getStringExtra( "com.teldelor.quranmp3.extra.TO_PATH" );

				// The downloaded flag is recorded in addition to the DOWNLOADED state.
				service.cache.setDownloaded( fromURI, true );
				service.cache.setState( fromURI, CacheState.DOWNLOADED );
				boolean autoPlay = intent.getBooleanExtra( "com.teldelor.quranmp3.extra.AUTOPLAY", false );

				service.broadcastDownloaded( fromURI, toPath, autoPlay );
			}
		}
		else if ( "com.teldelor.quranmp3.FileDownloader.broadcast.CANCELLED".equals( action ) )
		{
			String fromURI = intent.getStringExtra( "com.teldelor.quranmp3.extra.FROM_URI" );

			if ( ( fromURI != null ) && ( fromURI.length() > 0 ) && service.cache.hasItem( fromURI ) )
			{
				// A cancellation only updates the state; no broadcast is sent for it.
				service.cache.setState( fromURI, CacheState.CANCELLED );
			}
		}
		else if ( "com.teldelor.quranmp3.FileDownloader.broadcast.ERROR".equals( action ) )
		{
			String fromURI = intent.getStringExtra( "com.teldelor.quranmp3.extra.FROM_URI" );

			if ( ( fromURI != null ) && ( fromURI.length() > 0 ) && service.cache.hasItem( fromURI ) )
			{
				service.cache.setState( fromURI, CacheState.ERROR );

				// Check for error message.

				String errorMessage = intent.getStringExtra( "com.teldelor.quranmp3.extra.ERROR_MESSAGE" );

				// A non-empty error message selects broadcastFileError with the message as its
				// argument. Otherwise the generic broadcastError, with an empty FILE, is sent.
				if ( (errorMessage != null) && (errorMessage.length() > 0) )
				{
					service.broadcastFileError( errorMessage );
				}
				else
				{
					service.broadcastError();
				}
			}
		}
	}
}
