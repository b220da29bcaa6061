/*
 * Performs playlist load, expand and save requests sequentially on the IntentService worker
 * thread, chosen by intent action, with every outcome sent as a broadcast. Each step stores a
 * PlaylistStatus in the status field and in a private SharedPreferences file, so the static
 * helpers let other components check progress without a service instance. A static field holds the
 * playlist that LOAD or EXPAND produced, and EXPAND and SAVE both start from it, so a LOAD or
 * setCurrentPlaylist call has to happen first. CANCEL is handled immediately in onStartCommand on
 * the main thread, flagging the active file store or expander and stopping the service; volatile
 * fields carry the flags to the worker thread.
 */
package com.teldelor.quranmp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manager - runs load, expand, and save operations
 * operations can be cancelled by the user 
 *
 */
public class Audio74767_PlaylistManager extends IntentService {

	/**
	 * Playlist produced by the last LOAD or EXPAND, or given through setCurrentPlaylist; static,
	 * so it survives between service instances and is the input to EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Store used by the current load or save; the main thread may mark it cancelled through
	 * onStartCommand or onDestroy while the worker thread uses it.
	 */
	private volatile PlaylistFileStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Only a CANCEL intent sets this and nothing resets it, so subsequent LOAD and EXPAND requests
	 * in this instance take their cancelled branches.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Last status kept in memory; its name goes into the error and not-loaded broadcasts, so
	 * setStatus has to be called first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 

	public Audio74767_PlaylistManager() {
		super("Audio74767_PlaylistManager");
	} // constructor
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	} // getCurrentPlaylist()
	

	/**
	 * Attempt to load an existing playlist from storage
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return the loaded playlist object
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Gives null unless the file is read completely and is fresh, with the status recording
		// the reason. For maxAgeMillisecs 86400000, a file written 5000 ms ago has age 5000 and is
		// FRESH; one written 90000000 ms ago, or with a timestamp 10 ms ahead (age -10), is STALE.
		// Zero or a negative limit turns off the age test.
		Playlist playlist = null;
		
		playlistStore = new PlaylistFileStore();
		
		if (playlistStore != null) {
			try {
				// Captured before reading, so the read time is not added to the age.
				long now = System.currentTimeMillis();
				playlistStore.readFromFile(this, filename);
				// A cancelled load returns null without changing the status; onHandleIntent then
				// reports CANCELLED_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long savedTime = playlistStore.timestamp;
					long age = now-savedTime;
						// if we have a max age and
						// we are already passed it or in the future
						// => playlist is stale
					if ( maxAgeMillisecs > 0 && 
						 (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} // max age
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} // not cancelled and not failed
			} catch (FileNotFoundException e) {
				// A missing file is recorded as NOT_FOUND, separate from ERROR_LOADING, so the
				// not-loaded broadcast's STATUS extra distinguishes them.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	} // loadPlaylist()
	
	
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		// Gives the status setStatus last committed under this preferences name and key, or
		// UNKNOWN if none. The stored string has to be a PlaylistStatus constant name, as valueOf
		// throws otherwise.
		PlaylistStatus status = PlaylistStatus.UNKNOWN; // default
		SharedPreferences prefs = context.getSharedPreferences("com.teldelor.quranmp3.Audio74767.PlaylistManager", 
															   Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS",
																PlaylistStatus.UNKNOWN.name()));
			} // ok - we have a status
		} // ok = we can get prefs
		
		return status;
	} // static getStoredStatus()

	
	/**
	 * Allows another component to provide the playlist a later EXPAND or SAVE uses.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	} // setCurrentPlaylist()


	/**
	 * Attempt to save the playlist to storage
	 * and broadcast to other components
	 * @param aPlaylist
	 * @param filename
	 */
	private void savePlaylist(Playlist aPlaylist,
							  String filename) {
		
		// ERROR_SAVING covers a null playlist, as when SAVE comes before any load, and a null or
		// empty filename; the error broadcast includes the filename only if it is not null.
		if (aPlaylist == null ||
			filename == null ||
			"".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} // invalid input
		
		// Needed because the EXPAND path enters with status EXPANDED; onDestroy looks for SAVING
		// to avoid cancelling an active write.
		setStatus(PlaylistStatus.SAVING);
		
		playlistStore = new PlaylistFileStore(aPlaylist);
		
		if (playlistStore == null) {
			return;
		}
		
		try {
			playlistStore.writeToFile(this, filename);
			// SAVED is committed ahead of the broadcast, so a receiver calling getStoredStatus
			// sees the completed state.
			setStatus(PlaylistStatus.SAVED);
			Intent bcastIntent = new Intent();
			bcastIntent.setAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_SAVED");
			bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			bcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(bcastIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		
	} // savePlaylist()


	/**
	 * commit is synchronous, so another component's getStoredStatus right afterwards agrees with
	 * the field.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = this.getSharedPreferences("com.teldelor.quranmp3.Audio74767.PlaylistManager",
															Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edtr = prefs.edit();
			if (edtr != null) {
				edtr.putString("STATUS", status.name());
				edtr.commit();
			} // ok
		} // ok
		
	} // setStatus()

	/**
	 * Receivers use the STATUS extra to distinguish failures, for example CANCELLED_EXPANDING from
	 * ERROR_EXPANDING.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.ERROR");
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// current status
		bcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS", status.name());
			// filename is optional
		if (filename != null) {
			bcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
		}
			// playlist ID is optional
		if (playlistId != null) {
			bcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(bcastIntent);
	} // broadcastError()
	/**
	 * All three checks use the persisted status, so they give the last recorded step even with no
	 * running service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		boolean isExpanding = false;
		if (getStoredStatus(context) == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		} // expanding
		return isExpanding;
	} // isExpanding()
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = getStoredStatus(context);
		if (status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		} // loading or expanding
		return isLoadingOrExpanding;
	} // isLoadingOrExpanding()

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = getStoredStatus(context);
		if (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING) {
			isSavingOrExpanding = true;
		} // saving or expanding
		return isSavingOrExpanding;
	} // isSavingOrExpanding()


	@Override
	public void onCreate() {
		super.onCreate();
	} // onCreate()
	
	
	@Override
	public void onDestroy() {
		// An active save is allowed to complete; a pending or running load is flagged cancelled
		// via its state field, and the expander via cancel().
		if (status != PlaylistStatus.SAVING &&
			playlistStore != null) {
			if (playlistStore.isPending() ||
				playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() ||
				expander.isRunning()) {
				expander.cancel();
			}
		} // still running
		super.onDestroy();
	} // onDestroy()


	@Override
	protected void onHandleIntent(Intent intent) {
		// Called on the worker thread for one intent at a time; actions outside the three
		// branches, a queued CANCEL among them, are ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
				// If the extra is absent, 86400000 ms is the age limit; 0 or less accepts a file
				// of any age.
				final long maxAgeMillisecs = intent.getLongExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); 
				if (filename == null ||
					"".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// The cancellation test comes after loadPlaylist finishes, so a CANCEL during
					// the read yields CANCELLED_LOADING instead of a load result.
					if (cancelled ||
						(playlistStore != null && playlistStore.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent bcastIntent = new Intent();
								bcastIntent.setAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_LOADED");
								bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before the broadcast goes out, so getCurrentPlaylist
								// already returns the loaded playlist to receivers.
								currentPlaylist = loadedPlaylist;
								bcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(bcastIntent);
							}
						} else {
								// can't load
							Intent notCachedIntent = new Intent();
							// The STATUS extra gives the reason for no playlist, such as STALE,
							// NOT_FOUND or ERROR_LOADING from loadPlaylist.
							notCachedIntent.setAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notCachedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notCachedIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS", status.name());
							notCachedIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notCachedIntent);
						} // not loaded
					} // not cancelled
				} // valid filename
			} else if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// If no playlist is current, ERROR_EXPANDING is broadcast without filename or ID.
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistToExpandId = playlistToExpand.getId();
						// get other params
					final int fileResId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", 
															 0); // invalid default
					// As with the files ID, the remaining three array IDs default to 0; all four
					// must be given, since getStringArray throws Resources.NotFoundException for
					// an ID that names no array.
					final int titlesResId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", 
															   0); 
					final int descriptionsResId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
							                                         0); 
					final int trackTypesResId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
							                                       0); 
					final String filename = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME"); 
					// A null filename differs from the empty string, so the flag is read anyway
					// and savePlaylist later fails it with ERROR_SAVING; only an empty filename
					// prevents saving.
					boolean saveAfterExpanding = false;
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", saveAfterExpanding); 
					} // have extra filename to save with
						// proceed with expansion
					final Playlist expandedPlaylist;
					// A CANCEL received before this point skips the build; the closing !cancelled
					// test stops this case from being reported as ERROR_EXPANDING too.
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
					} else {
						if (playlistToExpand != null) {
							Resources res = this.getResources();
							if (res != null) {
								expander = new PlaylistExpander(playlistToExpand.getId(),
										                        playlistToExpand.getName());
								if (expander != null) {
									// These arrays, together with the source playlist's name,
									// image, description and type, go to the expander; its result
									// is null-checked below.
									String [] files = res.getStringArray(fileResId);
									String [] titles = res.getStringArray(titlesResId);
									String [] descriptions = res.getStringArray(descriptionsResId);
									String [] trackTypeStrings = res.getStringArray(trackTypesResId);
									expandedPlaylist = expander
										.withName(playlistToExpand.getName())
										.withImage(playlistToExpand.getImage())
										.withDescription(playlistToExpand.getDescription())
										.withType(playlistToExpand.getType())
										.withTracks(files, titles, descriptions, trackTypeStrings)
										.build();
								} else {
									expandedPlaylist = null; // error creating the expander object
								}
							} else {
								expandedPlaylist = null; // can't get resources
							}
						} else {
							expandedPlaylist = null; // no playlist to expand
						}
					} // not cancelled
					// Checked before the result, the expander's flag catches a CANCEL during
					// build() so the cancelled expansion is not published.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpandId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent bcastIntent = new Intent();
							bcastIntent.setAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so receivers and a later SAVE get the
							// expanded playlist.
							currentPlaylist = expandedPlaylist;
							bcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(bcastIntent);
						}
							// now save the playlist file
						if (saveAfterExpanding) {
							// Executes on the worker thread after PLAYLIST_EXPANDED is sent, so
							// PLAYLIST_SAVED or the save error follows it.
							savePlaylist(expandedPlaylist, filename);
						} // save parameter
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistToExpandId);
					} // error expanding
				} // have playlist to expand
			} else if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the current static playlist; savePlaylist gives ERROR_SAVING if that is
				// null or the filename extra is missing or empty.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlistToSave = currentPlaylist;
				final String filename = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME"); 
				savePlaylist(playlistToSave, filename);
			}
		}
	} // onHandleIntent()


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread before the intent is queued, so CANCEL can act on work the
		// worker thread is still doing.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.teldelor.quranmp3.Audio74767.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The service stops and onDestroy follows, cancelling the expander and a store not
				// in SAVING again if they are still pending or running.
				stopSelf();
			}
		} // ok
		// Passing CANCEL on still queues it, but onHandleIntent matches no branch for it.
		return super.onStartCommand(intent, flags, startId);
	} // onStartCommand()

} // Audio74767_PlaylistManager
