/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by broadcast. A LOAD reads a playlist file into the static
 * loadedPlaylist if the file is not older than the requested age. An EXPAND rebuilds that playlist
 * with tracks from four string-array resources, replaces loadedPlaylist with the result and can
 * then save it; a SAVE writes loadedPlaylist to a file. EXPAND and SAVE therefore need a
 * successful LOAD or a setLoadedPlaylist call first. Each step records a PlaylistStatus both in a
 * field and in SharedPreferences, and the static readStatus helpers read it back from there.
 * CANCEL intents take effect in onStartCommand, which flags and cancels the current file store and
 * expander.
 */
package com.teldelor.quranmp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

// == SERVICE ===============================================================

/**
 * Background service for saving/loading/expanding playlist.
 * <p/>
 * Request and cancel using Intents and Broadcasts only!  The only
 * thing you can read directly from here is:
 * <p/>
 * isExpanding(context)
 * isLoadingOrExpanding(context)
 * isSavingOrExpanding(context)
 * readStatus(context)
 */
public class Audio74982_PlaylistManager extends IntentService {
    // == ACTIONS ===============================================================
    /* Actions (Intent) */
    public static final String ACTION_CANCEL =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.action.CANCEL";
    public static final String ACTION_LOAD =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.action.SAVE";
    // = BROADCASTS (Intent) ====================================================
    public static final String PLAYLIST_ERROR =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.ERROR";
    public static final String PLAYLIST_SAVED =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_LOADED =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /* Extra data (Intent) */
    /* Status from Service indicates which action failed */
    public static final String EXTRA_STATUS =
            "com.teldelor.quranmp3.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME =
            "com.teldelor.quranmp3.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * This and the next three extras carry string-array resource ids for EXPAND; each is read with
     * a default of 0 and passed to Resources.getStringArray.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; if the flag is missing, nothing
     * is saved.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read with getLongExtra; when absent, the LOAD handler uses one day
     * (DateUtils.DAY_IN_MILLIS), and a value of 0 or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /* SharedPreferences */
    private static final String PLAYLIST_MANAGER_PREF_KEY =
            "com.teldelor.quranmp3.Audio74982.PlaylistManager";
    /**
     * Status is stored under this key as the enum constant's name, for example "EXPANDED", inside
     * the preferences file named by the key above.
     */
    private static final String PLAYLIST_MANAGER_PREF_STATUS_KEY = "STATUS";
    /** Playlist loaded by PlaylistManager. */
    private static Playlist loadedPlaylist;
    /** Status of this service. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** File Store interface  for creating the playlist file. */
    private volatile PlaylistFileStore fileStore;

    /**
     * Returns the playlist last stored by a successful LOAD, a successful EXPAND or
     * setLoadedPlaylist, or null if there is none; because the field is static, every instance in
     * the process shares it.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Loads the playlist from the given file, unless it is older than the given max age.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeInMillisecs) {
        Playlist result = null;
        // A fresh store is made for each load and kept in the field, so that a CANCEL handled in
        // onStartCommand can reach the read in progress.
        fileStore = new PlaylistFileStore();
        if (fileStore != null) {
            try {
                // The time is taken before the read, so a slow read does not add to the measured
                // age.
                long now = System.currentTimeMillis();
                fileStore.readFromFile(this, playlistFilename);
                // A cancelled read returns null and sets no status; onHandleIntent then reports
                // CANCELLED_LOADING.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    // Calculate file age
                    long fileAge = now - fileStore.timestamp;
                    // A max age of 0 or less disables the age check.
                    if ((maxAgeInMillisecs > 0) &&
                            (fileAge < 0 || fileAge > maxAgeInMillisecs)) {
                        // With the default max age of 86,400,000 ms, a file stamped 90,000,000 ms
                        // before now is STALE and null is returned, so the caller broadcasts
                        // PLAYLIST_NOT_LOADED with status STALE; a stamp later than now gives a
                        // negative age and is also STALE.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = fileStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.hasFailed()) {
                    // The result stays null, and the caller reports it as PLAYLIST_NOT_LOADED
                    // carrying ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fex) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // before the next one for a missing file to be reported as NOT_FOUND rather than
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Helper method to read the status of this PlaylistManager.
     *
     * @return Returns PlaylistStatus.UNKNOWN if previous saved value could not be read.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences settings =
                context.getSharedPreferences(PLAYLIST_MANAGER_PREF_KEY, MODE_PRIVATE);
        // The value was written by setStatus, so other components can follow progress without
        // binding to the service; if no entry exists yet, the result is UNKNOWN.
        if ((settings != null) && (settings.contains(PLAYLIST_MANAGER_PREF_STATUS_KEY))) {
            // Read status from string value saved as enum name.
            result = PlaylistStatus.valueOf(
                    settings.getString(PLAYLIST_MANAGER_PREF_STATUS_KEY,
                            PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    // == HELPERS ===============================================================

    /**
     * Helper method to set the loaded playlist.
     */
    static void setLoadedPlaylist(Playlist value) {
        // Lets other code supply the playlist that a later EXPAND or SAVE will use.
        loadedPlaylist = value;
    }

    private void savePlaylist(Playlist playlist, String playlistFilename) {
        // A missing playlist or a null or empty filename is rejected before any file store is
        // made; the error broadcast carries the filename only when it is non-null.
        if ((playlist == null) ||
                (playlistFilename == null) ||
                ("".equals(playlistFilename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Because status is SAVING while this store writes, onDestroy leaves it running.
            fileStore = new PlaylistFileStore(playlist);
            if (fileStore != null) {
                try {
                    fileStore.writeToFile(this, playlistFilename);
                    // Set before broadcasting, so a receiver that calls readStatus already sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast intent that playlist saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFilename, null);
                }
            }
        }
    }

    /**
     * Callers always set the failing status before calling broadcastError, because broadcastError
     * copies this field into EXTRA_STATUS.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Store status internally
        status = newStatus;
        // Save status externally in SharedPreferences
        SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREF_KEY, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor preferencesEditor = settings.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(PLAYLIST_MANAGER_PREF_STATUS_KEY, newStatus.name());
                // commit writes synchronously, so once setStatus returns, readStatus in another
                // component sees the new value.
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Sends PLAYLIST_ERROR with the status the caller has just set; load and save failures pass
     * the filename, expand failures pass the playlist id, and either may be omitted.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    // == PUBLIC METHODS ========================================================

    /**
     * Helper method to check the status of this PlaylistManager.
     * Is only expanding if readStatus(context) == PlaylistStatus.EXPANDING;
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        if (readStatus(context) == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * Helper method to check the status of this PlaylistManager.
     * True if readStatus(context) is PlaylistStatus.LOADING or PlaylistStatus.EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        // Reads the persisted status, so the answer reflects the last step any instance of this
        // service recorded.
        PlaylistStatus status = readStatus(context);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }
        return result;
    }

    /**
     * Helper method to check the status of this PlaylistManager.
     * True if readStatus(context) is PlaylistStatus.SAVING or PlaylistStatus.EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel current read write tasks if possible, but not while saving.
        if ((status != PlaylistStatus.SAVING) &&
            (fileStore != null) && (fileStore.isPending() || fileStore.isRunning())) {
            // Setting the state directly marks a pending or running read as cancelled; the SAVING
            // test above keeps a write from being interrupted.
            fileStore.state = TaskState.CANCELLED;
        }
        // Cancel PlaylistExpander if possible
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread for one queued intent at a time, so LOAD,
        // EXPAND and SAVE never overlap.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded first, so isLoadingOrExpanding reports true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // After loadPlaylist returns, status holds FRESH, STALE, NOT_FOUND or
                    // ERROR_LOADING, or is still LOADING if the read was cancelled.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // If NOT cancelled then process the playlist.
                    if (cancelled ||
                        ((fileStore != null) && fileStore.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Broadcast intent that playlist loaded
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Publishing the playlist through the static field is what lets a
                            // later EXPAND or SAVE find it.
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Broadcast intent that playlist not loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers tell STALE, NOT_FOUND and ERROR_LOADING apart by this status
                        // name.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // If PlaylistManager contains a previously loaded compact playlist
                // serialization, then expand it.
                final Playlist compactPlaylist = loadedPlaylist;
                // Expansion works on whatever loadedPlaylist holds, usually the result of an
                // earlier LOAD.
                if (compactPlaylist != null) {
                    // The id is captured before expanding, so the error broadcasts below can still
                    // carry it.
                    final String playlistId = compactPlaylist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename arrives as null, which passes the empty-string test, and
                    // savePlaylist then records ERROR_SAVING; an empty filename skips saving
                    // altogether.
                    final boolean saveAfterExpanding =
                            (!"".equals(playlistFilename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // If NOT cancelled then process the playlist.
                    Playlist playlist = null;  // playlist result, default null
                      if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compactPlaylist.getId());
                    } else if (compactPlaylist != null) {
                        // Expand using the string arrays from resources.
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(compactPlaylist.getId(),
                                                            compactPlaylist.getName());
                            if (expander != null) {
                                // Read arrays from resource file
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                // Expand compact playlist
                                playlist = expander.withDescription(compactPlaylist.getDescription())
                                        .withAuthor(compactPlaylist.getAuthor())
                                        .withCreationDate(compactPlaylist.getCreated())
                                        .setVersion(compactPlaylist.getVersion())
                                        .withTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel during build is checked first, so it is reported as
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        // A cancel seen before expanding has been reported already.
                        if (!cancelled) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast intent that playlist expanded
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the compact one, so a following SAVE
                            // writes the expanded form.
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId()); // send playlist ID
                            sendBroadcast(broadcastIntent);
                        }
                        // if set, saved expanded playlist to filename provided via intent.
                        if (saveAfterExpanding) {
                            // Saving leaves status at SAVED or ERROR_SAVING instead of EXPANDED.
                            savePlaylist(playlist, playlistFilename);
                        }
                    }
                } else {  // NULL compactPlaylist, nothing to expand
                    // Reached when no LOAD has succeeded and setLoadedPlaylist has not been
                    // called; the error broadcast carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist then overwrites this with SAVING, SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Cancels running tasks as soon as a cancel request arrives and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives and before it is queued,
        // so a cancel can reach work that onHandleIntent is still doing on the worker thread.
        if ( (intent != null) && (Audio74982_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) ) {
            cancelled = true;
            // Cancel current read write tasks
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            // Cancel PlaylistExpander if possible
            if (expander != null) {
                expander.cancel();
            }
            // stop the IntentService
            this.stopSelf();
        }
        // super queues every intent, CANCEL included, for onHandleIntent, where CANCEL has no
        // further effect.
        return super.onStartCommand(intent, flags, startId);
    }

    public Audio74982_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio74982_PlaylistManager");
    }


    /**
     * Volatile because onStartCommand and onDestroy read this on the main thread while
     * onHandleIntent assigns it on the worker thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set to true only in onStartCommand on a CANCEL, and checked by the LOAD and EXPAND handlers
     * on the worker thread.
     */
    private volatile boolean cancelled;

}
