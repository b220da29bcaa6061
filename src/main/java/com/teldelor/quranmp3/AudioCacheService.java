/*
 * Holds the audio cache in memory and coordinates the background services that load it from a
 * file, save it to a file and download audio into it. Requests arrive as start intents or through
 * the binder, and the work is handed to the loader, saver and downloader services. Their result
 * broadcasts come back through three receivers registered in onCreate, which update fields shared
 * with this class. The loading/loadingFile and saving/savingFile pairs mark the load and the save
 * in flight, pendingSaveFile names the file the cache came from, and pendingLoadFile queues a load
 * behind a save.
 */
package com.teldelor.quranmp3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class AudioCacheService extends Service implements CacheStore
{

	/**
	 * Starts as an empty map so the wrapped CacheStore methods work before any file is loaded. The
	 * loader receiver replaces it with the loaded cache, and onDestroy sets it to null.
	 */
	CacheStore cache = new AudioCacheMap();
	/**
	 * Name of the file being saved, set to "" by onCreate when idle. saveCache refuses another
	 * save under this name until the saver receiver clears it.
	 */
	String savingFile;
	/**
	 * File the current cache was loaded from. onDestroy saves to it and requestCache compares new
	 * requests against it; it stays empty until a load completes.
	 */
	String pendingSaveFile = "";
	boolean saving;
	/**
	 * Name of the file being loaded. The loader receiver accepts a result only for this name.
	 */
	String loadingFile;
	/**
	 * Load queued by requestCache, to start once the current save reports back.
	 */
	String pendingLoadFile = "";
	boolean loading;
	CacheListener listener;
	private final Handler handler = new Handler();
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * Returning true asks the system to call onRebind, not onBind, when clients bind again after
	 * all have unbound.
	 */
	@Override
	public boolean onUnbind( Intent intent )
	{
		return true;
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		return new ServiceBinder( AudioCacheService.this );
	}

	/**
	 * Dispatches a start intent by its action. For save and load, a missing or empty file name
	 * falls back to the default cache file name. START_NOT_STICKY means the system does not
	 * restart the service for these commands if it is killed.
	 */
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		String action = intent.getAction();

		if ( action.equals( "com.teldelor.quranmp3.AudioCache.action.START" ) )
		{
		}
		else if ( action.equals( "com.teldelor.quranmp3.AudioCache.action.SAVE_CACHE" ) )
		{
			String filename = intent.getStringExtra( "com.teldelor.quranmp3.extra.FILENAME" );

			if ( ( filename == null ) || ( filename.length() == 0 ) )
			{
				filename = "com.teldelor.quranmp3_cache.dat";
			}

			saveCache( filename );
		}
		else if ( action.equals( "com.teldelor.quranmp3.AudioCache.action.LOAD_CACHE" ) )
		{
			String filename = intent.getStringExtra( "com.teldelor.quranmp3.extra.FILENAME" );

			if ( ( filename == null ) || ( filename.length() == 0 ) )
			{
				filename = "com.teldelor.quranmp3_cache.dat";
			}

			loadCache( filename );
		}
		else if ( action.equals( "com.teldelor.quranmp3.AudioCache.action.SET_ITEM" ) )
		{
		}
		else if ( action.equals( "com.teldelor.quranmp3.AudioCache.action.DOWNLOAD" ) )
		{
			String streamURL = intent.getStringExtra( "com.teldelor.quranmp3.extra.FROM_URI" );
			boolean overwrite = intent.getBooleanExtra( "com.teldelor.quranmp3.extra.OVERWRITE", false );
			boolean autoplay = intent.getBooleanExtra( "com.teldelor.quranmp3.extra.AUTOPLAY", false );

			download( streamURL, overwrite, autoplay );
		}
		else if ( action.equals( "com.teldelor.quranmp3.AudioCache.action.DELETE" ) )
		{
			String streamURL = intent.getStringExtra( "com.teldelor.quranmp3.extra.FROM_URI" );

			deleteDownload( streamURL );
		}

		return START_NOT_STICKY;
	}

	/**
	 * Receivers are unregistered first so no late result can change state, and the in-flight flags
	 * are reset. The cache is then handed to the saver under pendingSaveFile, which saveCache
	 * skips when that name is empty. Finally the cache is detached and dropped, so the wrapper
	 * methods return their defaults.
	 */
	@Override
	public void onDestroy()
	{
		if ( downloaderReceiver != null )
		{
			unregisterReceiver( downloaderReceiver );
			downloaderReceiver = null;
		}

		if ( saverReceiver != null )
		{
			unregisterReceiver( saverReceiver );
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}

		if ( loaderReceiver != null )
		{
			unregisterReceiver( loaderReceiver );
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		saveCache( pendingSaveFile );

		if ( cache != null )
		{
			cache.setListener( null );
		}

		cache = null;
	}

	/**
	 * Makes sure there is a usable cache carrying this service's listener, then registers each
	 * receiver only if its field is still null. Registering the saver and loader receivers also
	 * resets their in-flight flags to idle, which turns savingFile and loadingFile from null into
	 * "".
	 */
	@Override
	public void onCreate()
	{
		if ( ( cache == null ) || ( cache == AudioCacheMap.EMPTY ) )
		{
			cache = new AudioCacheMap();
		}

		cache.setListener( new ServiceCacheListener(this) );

		if ( downloaderReceiver == null )
		{
			// Register the FileDownloaderReceiver

			IntentFilter filter = new IntentFilter( "com.teldelor.quranmp3.FileDownloader.broadcast.DOWNLOADED" );
			filter.addAction( "com.teldelor.quranmp3.FileDownloader.broadcast.DOWNLOADING" );
			filter.addAction( "com.teldelor.quranmp3.FileDownloader.broadcast.CANCELLED" );
			filter.addAction( "com.teldelor.quranmp3.FileDownloader.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			downloaderReceiver = new FileDownloaderReceiver( AudioCacheService.this );

			if ( downloaderReceiver != null )
			{	// Receiver created, now register it
				registerAppReceiver(downloaderReceiver, filter);
			}
		}

		if ( saverReceiver == null )
		{
			// Register the AudioCacheSaverReceiver

			IntentFilter filter = new IntentFilter( "com.teldelor.quranmp3.AudioCacheSaver.broadcast.SAVED" );
			filter.addAction( "com.teldelor.quranmp3.AudioCacheSaver.broadcast.CANCELLED" );
			filter.addAction( "com.teldelor.quranmp3.AudioCacheSaver.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			saverReceiver = new AudioCacheSaverReceiver( AudioCacheService.this );

			if ( saverReceiver != null )
			{	// Receiver created, now register it
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFile = "";
			}
		}

		if ( loaderReceiver == null )
		{
			// Register the AudioCacheLoaderReceiver

			IntentFilter filter = new IntentFilter( "com.teldelor.quranmp3.AudioCacheLoader.broadcast.LOADED" );
			filter.addAction( "com.teldelor.quranmp3.AudioCacheLoader.broadcast.CANCELLED" );
			filter.addAction( "com.teldelor.quranmp3.AudioCacheLoader.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );

			loaderReceiver = new AudioCacheLoaderReceiver( AudioCacheService.this );

			if ( loaderReceiver != null )
			{	// Receiver created, now register it
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * On Android 13 (API 33) and later the receiver is registered as not exported, so only
	 * broadcasts sent from within this app reach it. Older versions have no such flag and use the
	 * plain overload.
	 */
	private void registerAppReceiver( BroadcastReceiver receiver, IntentFilter filter )
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
		{
			registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
		}
		else
		{
			registerReceiver( receiver, filter );
		}
	}

	/**
	 * Sends the whole cache to the saver service as a parcelable extra, so cache must be an
	 * AudioCacheMap here or the cast fails. Nothing happens for a null or empty name, a null
	 * cache, or a name already being saved. Otherwise saving and savingFile are set before the
	 * service starts, so the saver receiver can match the result.
	 */
	private void saveCache( String filename )
	{
		if ( ( filename != null ) && ( filename.length() > 0 ) && ( cache != null ) && !( filename.equals( savingFile ) ) )
		{
			Intent intent = new Intent( AudioCacheService.this, AudioCacheSaver.class );
			intent.putExtra( "com.teldelor.quranmp3.extra.AUDIO_CACHE", ( AudioCacheMap ) cache );
			intent.putExtra( "com.teldelor.quranmp3.extra.FILENAME", filename );
			saving = true;
			savingFile = filename;
			startService( intent );
		}
	}

	/**
	 * Only the file name is sent; the loaded cache comes back in the loader's LOADED broadcast. A
	 * name equal to loadingFile is ignored, so repeated requests for a file already loading start
	 * only one load. Starting a load satisfies a queued request for the same file, which is then
	 * cleared.
	 */
	final void loadCache( String filename )
	{
		if ( ( filename != null ) && ( filename.length() > 0 ) && ( cache != null ) && !( filename.equals( loadingFile ) ) )
		{
			Intent intent = new Intent( AudioCacheService.this, AudioCacheLoader.class );
			intent.putExtra( "com.teldelor.quranmp3.extra.FILENAME", filename );
			loading = true;
			loadingFile = filename;
			startService( intent );

			if ( filename.equals( pendingLoadFile ) )
			{
				pendingLoadFile = "";
			}
		}
	}

	@Override
	public final void setListener( CacheListener cacheListener )
	{
		listener = cacheListener;
	}

	/**
	 * Each CacheStore method forwards to the current cache. When cache is null, as after
	 * onDestroy, it returns a neutral default: false, "", CacheState.NONE or CacheItem.empty().
	 */
	@Override
	public final boolean hasItem( String localURL )
	{
		return ( cache != null ) ? cache.hasItem( localURL ) : false;
	}

	@Override
	public final String getLocalPath( String localURL )
	{
		return ( cache != null ) ? cache.getLocalPath( localURL ) : "";
	}

	@Override
	public final String createLocalName( String streamURL )
	{
		return ( cache != null ) ? cache.createLocalName( streamURL ) : "";
	}

	@Override
	public final CacheState getState( String localURL )
	{
		return ( cache != null ) ?  cache.getState( localURL ) : CacheState.NONE;
	}

	@Override
	public final boolean isCached( String streamURL )
	{
		return ( cache != null ) ?  cache.isCached( streamURL ) : false;
	}

	@Override
	public final String getLocalUri( String s )
	{
		return ( cache != null ) ? cache.getLocalUri( s ) : "";
	}

	@Override
	public final CacheItem getItem( String localURL )
	{
		return ( cache != null ) ? cache.getItem( localURL ) :  CacheItem.empty();
	}

	@Override
	public final String getCacheDirectory()
	{
		return ( cache != null ) ? cache.getCacheDirectory() : "";
	}

	/**
	 * The setters likewise do nothing while cache is null.
	 */
	@Override
	public final void setState( String localUrl, CacheState cacheState )
	{
		if ( cache != null )
		{
			cache.setState( localUrl, cacheState );
		}
	}

	@Override
	public final void setDownloaded( String localUrl, boolean isDownloaded )
	{
		if ( cache != null )
		{
			cache.setDownloaded( localUrl, isDownloaded );
		}
	}

	@Override
	public final void setLocalName( String streamURL, String localURL )
	{
		if ( cache != null )
		{
			cache.setLocalName( streamURL, localURL );
		}
	}

	@Override
	public final void setLastPlayed( String streamURL, int lastPlayedTime )
	{
		if ( cache != null )
		{
			cache.setLastPlayed( streamURL, lastPlayedTime );
		}
	}

	@Override
	public final void setLastPlayed( String streamURL, int lastPlayedTime, CacheState cacheState )
	{
		if ( cache != null )
		{
			cache.setLastPlayed( streamURL, lastPlayedTime, cacheState );
		}
	}

	/**
	 * Sends the state as its enum name string, together with the URL it applies to.
	 */
	final void broadcastStatusChange( String streamURL, CacheState cacheState )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.STATUS_CHANGE" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.STATUS", cacheState.name() );
		intent.putExtra( "com.teldelor.quranmp3.extra.FILE", streamURL );
		sendBroadcast( intent );
	}

	/**
	 * Reports a failure with no file attached; the FILE extra is an empty string rather than
	 * absent.
	 */
	final void broadcastError()
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.ERROR" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.FILE", "" );
		sendBroadcast( intent );
	}

	/**
	 * Same ERROR action as broadcastError, but with the file supplied by the caller.
	 */
	final void broadcastFileError( String file )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.ERROR" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.FILE", file );
		sendBroadcast( intent );
	}

	final void broadcastErrorMessage( String file, String message )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.ERROR" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.ERROR_MESSAGE", message );
		intent.putExtra( "com.teldelor.quranmp3.extra.FILE", file );
		sendBroadcast( intent );
	}

	final void broadcastSaved( String filename )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.SAVED" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.FILENAME", filename );
		sendBroadcast( intent );
	}

	final void broadcastLoaded( String filename )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.LOADED" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.FILENAME", filename );
		sendBroadcast( intent );
	}

	final void broadcastCancelled( String filename )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.CANCELLED" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.FILENAME", filename );
		sendBroadcast( intent );
	}

	final void broadcastDownloading( String fromURI, String toPath )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.DOWNLOADING" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.FROM_URI", fromURI );
		intent.putExtra( "com.teldelor.quranmp3.extra.TO_PATH", toPath );
		sendBroadcast( intent );
	}

	/**
	 * Forwards the autoplay flag read from the downloader's result along with the source and
	 * destination.
	 */
	final void broadcastDownloaded( String fromURI, String toPath, boolean autoPlay )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.DOWNLOADED" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.FROM_URI", fromURI );
		intent.putExtra( "com.teldelor.quranmp3.extra.TO_PATH", toPath );
		intent.putExtra( "com.teldelor.quranmp3.extra.AUTOPLAY", autoPlay );
		sendBroadcast( intent );
	}

	final void broadcastDeleted( String fromURI, String toPath )
	{
		Intent intent = new Intent();
		intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.DELETED" );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( "com.teldelor.quranmp3.extra.FROM_URI", fromURI );
		intent.putExtra( "com.teldelor.quranmp3.extra.TO_PATH", toPath );
		sendBroadcast( intent );
	}

	/**
	 * Returns true when the file is already present or a download was started. It returns false
	 * for a null cache, an empty URL or unavailable storage. Example: with overwrite false, a
	 * cached URL whose local file exists gives an ALREADY_IN_CACHE broadcast, state READY and no
	 * download; the same case with the file deleted falls through and downloads again.
	 */
	public final boolean download( String streamURL, boolean overwrite, boolean autoplay )
	{
		boolean success = false;

		if ( ( cache != null ) && ( streamURL != null ) && ( streamURL.length() > 0 ) )
		{
			boolean doDownload = true;

			if ( !overwrite && cache.isCached( streamURL ) )
			{
				String toPath = cache.getLocalPath( streamURL );

				File toFile = new File( toPath );

				if ( toFile.exists() )
				{
					doDownload = false;
					success = true;
					cache.setState( streamURL, CacheState.READY );

					Intent intent = new Intent();
					intent.setAction( "com.teldelor.quranmp3.AudioCache.broadcast.ALREADY_IN_CACHE" );
					intent.addCategory( Intent.CATEGORY_DEFAULT );
					intent.putExtra( "com.teldelor.quranmp3.extra.FROM_URI", streamURL );
					intent.putExtra( "com.teldelor.quranmp3.extra.TO_PATH", toPath );
					intent.putExtra( "com.teldelor.quranmp3.extra.AUTOPLAY", autoplay );
					sendBroadcast( intent );
				}
			}

			if ( doDownload )
			{
				// With storage unavailable nothing is queued, and the method returns false.
				if ( CacheSettings.isStorageAvailable() )
				{

					// Setting QUEUED creates or updates the item, so the downloader receiver's
					// hasItem check accepts this URL's events.
					cache.setState(streamURL, CacheState.QUEUED);

					// Ensure that the cache directory exists

					String path = cache.getCacheDirectory();

					File cacheFile = new File(path);
					// The directory may already exist, in which case mkdirs simply returns false.
					cacheFile.mkdirs();

					// Assign the local file name.

					String filename = cache.createLocalName(streamURL);

					// The local name is stored before the intent is built, so getLocalPath below
					// returns the path for this new name.
					cache.setLocalName(streamURL, filename);

					// Set up the download intent

					Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
					intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", streamURL);
					intent.putExtra("com.teldelor.quranmp3.extra.TO_PATH", cache.getLocalPath(streamURL));
					intent.putExtra("com.teldelor.quranmp3.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", autoplay);
					intent.putExtra("com.teldelor.quranmp3.extra.OVERWRITE", overwrite);

                    // Add the unacceptable mime-types.

                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();

                    unacceptableMimeTypes.add( "text/html" );

                    intent.putStringArrayListExtra("com.teldelor.quranmp3.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

					startService(intent);

					success = true;
				}
			}
		}

		return success;
	}

	/**
	 * Switches the cache to another file, saving the current one first. With no current file it
	 * loads at once. With a different current file it queues the request in pendingLoadFile and
	 * saves first, and the saver receiver starts the load when the save reports back. A request
	 * for the current file only cancels any queued load.
	 */
	public final void requestCache( String filename )
	{
		if ( ( filename != null ) && ( filename.length() > 0 ) )
		{
			if ( ( pendingSaveFile == null ) || ( pendingSaveFile.length() == 0 ) )
			{
				// There's no current cache file, so we can load the cache immediately.

				loadCache( filename );
			}
			else if ( !filename.equals( pendingSaveFile ) )
			{
				// This must be a request for a different cache file.
				// Save the current cache immediately and set the pending load request to fire after then.

				pendingLoadFile = filename;
				saveCache( pendingSaveFile );
			}
			else
			{
				// Requesting the same file. Clear the pending load request if there is one.

				pendingLoadFile = "";
			}
		}
	}

    /**
     * Sends a cancel request to the downloader only for an item in DOWNLOADING state; QUEUED and
     * every other state are left alone. The downloader's CANCELLED broadcast later sets the state
     * through FileDownloaderReceiver.
     */
    public final void cancelDownload( String s )
    {
    	if ( ( cache != null ) && ( s != null ) && ( s.length() > 0 ) )
	    {
		    CacheState cacheState = cache.getState( s );

			if (cacheState != CacheState.QUEUED)
			{
				if (cacheState == CacheState.DOWNLOADING)
				{
					Intent intent = new Intent("com.teldelor.quranmp3.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", s);
					startService(intent);
				}
			}
	    }
    }

	/**
	 * Returns false only when a precondition fails: no cache, an empty URL, unavailable storage,
	 * or a URL that is not cached. An empty local path still returns true. When the file exists it
	 * is handed to a CacheFileCheckTask reporting to CacheCheckCallback, so true does not mean the
	 * file is already gone.
	 */
	public final boolean deleteDownload( String streamURL )
	{
		boolean success = true;

		if ( ( cache != null ) && ( streamURL != null ) && ( streamURL.length() > 0 ) && CacheSettings.isStorageAvailable() && cache.isCached( streamURL ) )
		{
			String path = cache.getLocalPath( streamURL );

			if ( ( path != null ) && ( path.length() > 0 ) )
			{
				File file = new File( path );

				if (file.exists())
				{
					new CacheFileCheckTask( new CacheCheckCallback( AudioCacheService.this, streamURL, path ) ).execute( path );
				}
				else
				{
					// A cached entry whose file is missing is simply marked not downloaded and set
					// to READY.
					cache.setDownloaded( streamURL, false );
					cache.setState( streamURL, CacheState.READY );
				}
			}
		}
		else
		{
			success = false;
		}

		return success;
	}
}
