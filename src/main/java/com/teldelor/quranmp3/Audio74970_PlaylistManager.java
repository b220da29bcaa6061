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
 * An {@link android.app.IntentService} subclass for handling asynchronous "playlist" actions
 * (load, expand and save playlist) in a service on a separate handler thread.
 */
public class Audio74970_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance of this service. Broadcasts carry only a filename or id, and
	 * receivers fetch the playlist itself through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	
	public Audio74970_PlaylistManager() {
		super("Audio74970_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads a {@link Playlist} from an internal storage file, if the file exists
	 * and meets the freshness criteria.
	 * 
	 * @param fileName
	 * @param maxAgeMillis	The maximum age of the playlist file to be considered fresh.
	 * The file will be loaded only if its age is between zero and this value.
	 * A value of zero or less accepts a file of any age.
	 * @return	The restored {@link Playlist}, or null if the file does not exist or
	 * does not meet the freshness criteria or another exception occurs while loading the file.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		long nowMillis, fileAgeMillis;
		Playlist pl = null;
		
		fileStore = new PlaylistFileStore();
		if (fileStore != null) {
			try {
				// The clock is read before the file, so reading time is not counted as age. With
				// the default 86400000, a file stamped 1000 ms earlier is fresh, while one stamped
				// 5 ms ahead has age -5 and is stale.
				nowMillis = System.currentTimeMillis();
				fileStore.readFromFile(this, fileName);
				// Check for task cancellation.
				if (fileStore.isCancelled() || fileStore.hasFailed()) {
					// Task was cancelled during load. Don't bother checking if the file is current.
					if (fileStore.hasFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); }
				} else {
					// Check if the file is still fresh (not stale).
					// A file whose timestamp lies in the future counts as stale.
					fileAgeMillis = nowMillis - fileStore.timestamp;
					if (maxAgeMillis <= 0
							|| (fileAgeMillis >= 0
							&& fileAgeMillis <= maxAgeMillis)) {
						// The file is fresh.
						pl = fileStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// The file is stale.
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// The playlist file is not currently present in internal storage.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// The playlist file was found but could not be successfully loaded.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	
	/**
	 * Reads the last status of the service from shared preferences,
	 * so that other components can query it without binding to the service.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp;
		// This preference file name and the "STATUS" key must match those in setStatus, or readers
		// only ever see UNKNOWN.
		sp = context.getSharedPreferences("com.teldelor.quranmp3.Audio74970.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				// valueOf needs the stored text to be an existing PlaylistStatus name. Renaming a
				// constant makes values persisted under the old name unreadable.
				result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	/**
	 * Saves a playlist to an internal storage file.
	 * @param pl
	 * @param fileName
	 */
	private void savePlaylist(Playlist pl, String fileName) {
		if (pl == null || fileName == null || "".equals(fileName)) { // An error must be stored.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			// SAVING is set before the write so that onDestroy lets this write finish instead of
			// cancelling it.
			setStatus(PlaylistStatus.SAVING);
			if ((fileStore = new PlaylistFileStore(pl)) != null) {
				try {
					fileStore.writeToFile(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast a message: the playlist has been saved in (internal) storage.
					Intent messageIntent = new Intent();
					messageIntent.setAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_SAVED");
					messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
					messageIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", fileName);
					this.sendBroadcast(messageIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}
	
	/**
	 * The field is set first because broadcastError and the NOT_LOADED broadcast read it. commit
	 * writes synchronously, so the static readers see the new value at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Also save status to shared preferences.
		SharedPreferences sp;
		sp = getSharedPreferences("com.teldelor.quranmp3.Audio74970.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor;
			editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra is the current field, so callers set the status first. Null arguments leave
	 * their extras out.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent messageIntent = new Intent();
		messageIntent.setAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.ERROR");
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) messageIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null) messageIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		this.sendBroadcast(messageIntent);
	}
	
	/**
	 * Check whether the service is expanding a playlist (i.e. creating
	 * a playlist which has not been yet disclosed to other components).
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Checks if the service is loading a playlist or expanding it.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
				return true;
		else
				return false;
	}
	
	/**
	 * Check whether the service is saving a playlist to internal storage.
	 * Includes the case of saving during expand.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context); 
		// EXPANDING counts as saving because an expand request may end with a save.
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
				return true;
		else
				return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish; other pending or running work is cancelled.
		if (status != PlaylistStatus.SAVING &&
				fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		Intent messageIntent;
		
		if (intent != null) {
			action = intent.getAction();
			
			if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Extract the filename to be loaded from the intent
				// and the maximum age at which the file is considered fresh (default 86400000 msecs = 24 hours).
				String fileName = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist pl = loadPlaylist(fileName, maxAge);
					// Cancellation wins over any result. The cancelled flag is not cleared in this
					// class, so it stays set for this instance's life.
					if (cancelled ||
							(fileStore != null && fileStore.isCancelled()) ||
							(expander != null && expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (pl != null) {
							// Playlist successfully loaded.
							if (pl != null) {
								// Broadcast a message: here is your playlist.
								messageIntent = new Intent();
								messageIntent.setAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_LOADED");
								messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Asynchronous communication: hold on to a reference to the
								// playlist and send a small associated value with it.
								setCurrentPlaylist(pl);
								messageIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", fileName);
								// Sent only after the static reference is set, so a receiver
								// calling getCurrentPlaylist gets this playlist.
								this.sendBroadcast(messageIntent);
							}
						} else {
							// Could not load playlist. Status indicates reason.
							messageIntent = new Intent();
							messageIntent.setAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Send the current status value as a small associated value.
							messageIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS", status.name());
							messageIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", fileName);
							this.sendBroadcast(messageIntent);
						}
					}
				}
			} else if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist initialPl;
				Playlist pl = null;
				String plId = "";
				boolean saveAfterExpanding = false;
				int filenamesResId;
				int titlesResId;
				int descriptionsResId;
				int trackTypesResId;
				String filename;
				
				// Expansion starts from the static playlist, so something such as a LOAD must have
				// set it first. Without it the result is ERROR_EXPANDING with no id.
				initialPl = getCurrentPlaylist();
				if (initialPl != null) {
					plId = initialPl.getId();
					// Resource ids of the string arrays describing the playlist items.
					filenamesResId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					// Optional filename for saving the expanded playlist to internal storage.
					filename = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
					if (!"".equals(filename)
							&& intent.getBooleanExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
						saveAfterExpanding = true; // Save in internal storage.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, initialPl.getId());
					} else if (initialPl != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(initialPl.getId(), initialPl.getName());
							if (expander != null) {
								// Each of the four extras must name a string-array resource. A
								// missing extra defaults to 0, which is not a valid resource id.
								String[] filenames = res.getStringArray(filenamesResId); 
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								pl = (expander
										.withDescription(initialPl.getDescription())
										.withAuthor(initialPl.getAuthor())
										.withCreationDate(initialPl.getCreated())
										.withImage(initialPl.getImage())
										.withTracks(filenames, titles, descriptions, trackTypes)
										.build());
							}
						}
					}
					// Checked before the result, so a cancelled build is reported as
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plId);						
					} else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (pl != null) {
							// Broadcast a message: here is your playlist after expansion.
							messageIntent = new Intent();
							messageIntent.setAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Asynchronous communication: hold on to a reference to the
							// playlist and send a small associated value with it.
							setCurrentPlaylist(pl);
							messageIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							this.sendBroadcast(messageIntent);
						}
						// The save runs after the EXPANDED broadcast, so receivers get the
						// playlist first. The save then replaces EXPANDED with SAVING, then SAVED
						// or ERROR_SAVING.
						if (saveAfterExpanding) savePlaylist(pl, filename);
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, fileName);
			} else if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL reaches work that
	 * onHandleIntent is already doing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		
		if (intent != null) {
			action = intent.getAction();
			
			if ("com.teldelor.quranmp3.Audio74970.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) fileStore.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				// stopSelf ends the service, so onDestroy runs its own cancellation too. The
				// intent still goes to super below and is later handled as a no-op.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
