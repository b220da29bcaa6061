/*
 * An Android IntentService that loads, expands and saves one playlist on its worker thread,
 * choosing the job by the intent action and reporting each outcome by broadcast. Every status
 * change is written both to a field and to private shared preferences under "STATUS", so the
 * static helpers can report progress without a reference to the running service. The loaded or
 * expanded playlist sits in a static field, and EXPAND and SAVE work from whatever it holds, so a
 * LOAD or setCurrentPlaylist must come first. CANCEL is caught in onStartCommand on the main
 * thread, so it can flag the job that onHandleIntent is running.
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

public class Audio74100_PlaylistManager extends IntentService {
	/**
	 * Shared by all instances and callers. It is replaced only by a successful LOAD or EXPAND or
	 * by setCurrentPlaylist, and it is the input for EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on each load or save, so cancelling marks only the latest file task.
	 */
	private volatile PlaylistFileStore playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so later jobs in this instance also end as
	 * cancelled.
	 */
	private volatile boolean cancelRequested;

	public Audio74100_PlaylistManager() {
		super("Audio74100_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return (getStatus(cw) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN until setStatus has stored a value under the key.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.teldelor.quranmp3.Audio74100.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String _status = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(_status);
			}
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// stop any running loading or expanding
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Returns the playlist only if the read neither failed nor was cancelled and the age check
	 * passes. A maxAgeMillisecs of zero or less turns the check off. For example, with 86400000
	 * and a timestamp 90000000 ms old, the status becomes STALE and the result is null.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist result = null;
		playlistFile = new PlaylistFileStore();
		if (playlistFile != null) {
			try {
				// Taken before the read, so time spent reading does not count toward the age.
				long now = System.currentTimeMillis();
				playlistFile.readFromFile(this, fileName);
				if ( ! playlistFile.isCancelled() && ! playlistFile.hasFailed() ) {
					long age = now - playlistFile.timestamp;
					if (maxAgeMillisecs > 0
							&&
							(age < 0
									||
									age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist or a null or empty name skips the write and falls through to
		// ERROR_SAVING.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFileStore(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.writeToFile(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(broadcastIntent);
				}
				// The early return keeps a successful save from reaching the error path below.
				return;
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.quranmp3.Audio74100.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as this
				// returns.
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status name tells receivers which failure or cancel occurred.
		broadcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, which is 24 hours.
				long maxAgeMillisecs = intent.getLongExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (fileName != null && ! "".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// The cancel check comes before the result check, so a playlist that loaded is
					// still thrown away once a cancel has arrived.
					if (cancelRequested
							||
							(playlistFile != null && playlistFile.isCancelled())
							||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", fileName);
								sendBroadcast(broadcastIntent);
							}
						}
					}
					else {
						{
							// Carries the status that loadPlaylist left behind, such as STALE or
							// NOT_FOUND.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcastIntent);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist seedPlaylist = currentPlaylist;
				if (seedPlaylist != null) {
					String playlistID = seedPlaylist.getId();
					// A missing resource ID defaults to 0.
					int filesResID = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
					// An empty name turns saving off. A null name is let through, but savePlaylist
					// then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = ("".equals(fileName) ? false : intent.getBooleanExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist expandedPlaylist = null;
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, seedPlaylist.getId());
					}
					else if (seedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(seedPlaylist.getId(), seedPlaylist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypes = resources.getStringArray(trackTypesResID);
								// Copies the seed's metadata and builds tracks from four parallel
								// string-array resources.
								expandedPlaylist = expander
										.withDescription(seedPlaylist.getDescription())
										.withAuthor(seedPlaylist.getAuthor())
										.withCategory(seedPlaylist.getCategory())
										.withImage(seedPlaylist.getImage())
										.withTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Checked before success, so a build interrupted by CANCEL is reported as
					// cancelled even if it returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before sendBroadcast, so receivers calling
								// getCurrentPlaylist get the expanded list.
								currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
						}
						if (saveAfterExpanding) {
							// The status moves on from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
							savePlaylist(expandedPlaylist, fileName);
						}
					}
					else if (!cancelRequested) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, fileName);
			}
			else if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.teldelor.quranmp3.Audio74100.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
