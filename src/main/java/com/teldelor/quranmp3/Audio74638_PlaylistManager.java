/*
 * Runs load, expand and save requests for a playlist on the IntentService worker thread, one
 * intent at a time, choosing the work by the intent's action string. A loaded or expanded playlist
 * is kept in a static field shared with the rest of the process, and each outcome is broadcast as
 * an intent carrying the filename, playlist id or status. Every status change is written to
 * private SharedPreferences, so the static helpers can report progress from any ContextWrapper
 * without a service instance. A CANCEL intent is acted on in onStartCommand on the main thread,
 * where it flags the running file store or expander; its queued copy does nothing on the worker.
 */
package com.teldelor.quranmp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread.
 */
//------------------------------------------------------------------------------
public class Audio74638_PlaylistManager extends IntentService 
{
    /**
     * Shared by every instance in the process and outlives the service. A successful LOAD or
     * EXPAND replaces it, setCurrentPlaylist sets it directly, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread replaces it for each load or save, while onStartCommand
     * and onDestroy read it on the main thread to mark it cancelled.
     */
    volatile private PlaylistFileStore playlistFile;
    /**
     * Set only when an EXPAND builds a playlist, and kept afterwards. Later LOAD checks and
     * onDestroy therefore still see the last expander this instance used.
     */
    volatile private PlaylistExpander playlistExpander;
    /**
     * In-memory copy of the last value written by setStatus. broadcastError sends its name, and
     * onDestroy reads it to leave a running save alone.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set to true only by a CANCEL in onStartCommand and never cleared, so it holds for every
     * later intent this instance handles. A recreated service starts again with false.
     */
    volatile private boolean cancelled;

//------------------------------------------------------------------------------
    public Audio74638_PlaylistManager() 
    {
        // IntentService uses this name for its worker thread.
        super("Audio74638_PlaylistManager");
    }
    
//------------------------------------------------------------------------------
    static Playlist getCurrentPlaylist()
    {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called in this process.
        return currentPlaylist;
    }

//------------------------------------------------------------------------------
    private Playlist loadPlaylist(String filename, long maxAgeMs)
    {
        // A non-null result comes only from toPlaylist on a FRESH path. Every other outcome
        // returns null and leaves the reason in status (NOT_FOUND, STALE or ERROR_LOADING). A
        // cancelled read is the exception: it leaves the caller's LOADING for onHandleIntent to
        // replace.
        Playlist playlist = null;
        long dateLastModified;
        
        // The new store goes into the field before reading, so a CANCEL arriving meanwhile marks
        // this store and not an earlier one.
        playlistFile = new PlaylistFileStore();
    
        if (playlistFile != null)
        {
            try
            {
                // Taken before the read, so time spent reading does not add to the file's measured
                // age.
                long dateRetreived = System.currentTimeMillis();
                
                playlistFile.readFromFile(this, filename);
                
                // A cancelled read that has not failed sets no status here, and playlist stays
                // null.
                if (playlistFile.isCancelled() || playlistFile.hasFailed())
                {
                    // Either there isn't an existing file, or the loading has been cancelled.
                    if (playlistFile.hasFailed())
                    {
                        setStatus(PlaylistStatus.NOT_FOUND);
                    }
                }
                else
                {
                    // If we need to check the file's age before we try to load it...
                    if (maxAgeMs > 0)
                    {
                        // Worked example with the default of 86400000: a file last modified
                        // 3600000 ms before dateRetreived gives a difference of 3600000, which is
                        // within range, so it loads as FRESH. One modified 90000000 ms earlier
                        // exceeds the limit and is STALE.
                        dateLastModified = playlistFile.timestamp;
                        
                        // A timestamp later than dateRetreived makes the difference negative. A
                        // file dated 5000 ms in the future is therefore also treated as STALE and
                        // not loaded.
                        if ((dateRetreived - dateLastModified < 0) || ((dateRetreived - dateLastModified) > maxAgeMs))
                        {
                            // The file is too old...
                            setStatus(PlaylistStatus.STALE);
                        }
                        else
                        {
                            // The file was last modified recently...
                            playlist = playlistFile.toPlaylist(this);
                            // FRESH is set after toPlaylist returns, whatever it returned. If
                            // toPlaylist throws an IOException, the catch below sets ERROR_LOADING
                            // instead.
                            setStatus(PlaylistStatus.FRESH);
                        }
                    }
                    // Not testing for age...
                    else
                    {
                        // Die trying to load the file...
                        playlist = playlistFile.toPlaylist(this);
                        // Reached when maxAgeMs is zero or negative, for example -1 passed as
                        // MAX_AGE_MILLISECS. Any successfully read file is then converted
                        // regardless of age.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // This isn't really an error; let the caller deal with the file not being found... 
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                // Java requires the FileNotFoundException catch above to come first, because it is
                // a subclass of IOException. Every other read or conversion failure lands here.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
//------------------------------------------------------------------------------
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Stays UNKNOWN when setStatus has never written the STATUS key.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name is specific to this class, so its status
        // is kept apart from classes using other names.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.teldelor.quranmp3.Audio74638.PlaylistManager", MODE_PRIVATE);
        
        if (sharedPreferences != null)
        {
            String statusName;
            
            if (sharedPreferences.contains("STATUS"))
            {
                statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // setStatus stores name(), so the stored string converts back to the same
                // constant.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        
        return status;
    }
    
//------------------------------------------------------------------------------
    static void setCurrentPlaylist(Playlist p)
    {
        // Lets other code supply the playlist that EXPAND and SAVE work on without a LOAD. Passing
        // null makes the next EXPAND end in ERROR_EXPANDING and the next SAVE in ERROR_SAVING.
        currentPlaylist = p;
    }
    
//------------------------------------------------------------------------------
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Rejects a null playlist and a null or empty filename before touching the disk. For
        // example, a SAVE with no FILENAME extra ends in the else branch with ERROR_SAVING and an
        // error broadcast without a filename.
        if (playlist != null && (filename != null) && !"".equals(filename))
        {
            // Set here as well as in the SAVE branch, because EXPAND calls this method directly
            // after setting EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            
            // Stored in the field so onStartCommand can mark it cancelled while it writes.
            // onDestroy leaves it alone while status is SAVING.
            playlistFile = new PlaylistFileStore(playlist);
            
            if (playlistFile != null)
            {
                try
                {
                    playlistFile.writeToFile(this, filename);
                    
                    // Status becomes SAVED before the broadcast goes out, so a receiver that calls
                    // readStatus sees SAVED rather than SAVING.
                    setStatus(PlaylistStatus.SAVED);
                    
                    // Broadcast whatever was saved...
                    Intent intent = new Intent();
                    intent.setAction("com.teldelor.quranmp3.Audio74638.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
                    
                    sendBroadcast(intent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // The error broadcast carries ERROR_SAVING, because broadcastError reads the
                    // status that was just set.
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // An empty filename is not null, so the error broadcast still carries it as an empty
            // FILENAME extra. A null filename leaves that extra out.
            broadcastError(filename, null);
        }
    }
    
//------------------------------------------------------------------------------
    private void setStatus(PlaylistStatus status)
    {
        // The field is updated first, then the same value is persisted. commit() writes
        // synchronously, so once this returns, readStatus in another component sees the new value.
        // Every call comes from the worker thread, where the blocking write does not hold up the
        // main thread.
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.teldelor.quranmp3.Audio74638.PlaylistManager", MODE_PRIVATE);
        
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            
            if (editor != null)
            {
                // Stored by constant name so readStatus can convert it back with valueOf.
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    //------------------------------------------------------------------------------
    private void broadcastError(String filename, String playlistId)
    {
        // Callers set status first, because the STATUS extra is read from the field at send time.
        // FILENAME and PLAYLIST_ID are added only when non-null.
        Intent intent = new Intent();
        intent.setAction("com.teldelor.quranmp3.Audio74638.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS", status.name());
        
        if (filename != null)
        {
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
        }
        
        if (playlistId != null)
        {
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        
        sendBroadcast(intent);
    }

//------------------------------------------------------------------------------
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        // Reads the persisted value, so it reports whatever the last setStatus stored, even after
        // the service has stopped, until another run changes it.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

//------------------------------------------------------------------------------
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        
        // True during a LOAD from its start until loadPlaylist sets a result, and during an EXPAND
        // until it finishes, fails or is cancelled.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
//------------------------------------------------------------------------------
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        
        // SAVING covers both the SAVE action and a save that follows an EXPAND with
        // SAVE_AFTER_EXPANDING.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    
//------------------------------------------------------------------------------
    @Override
    public void onCreate() 
    {
        // IntentService.onCreate starts the worker thread that onHandleIntent runs on, so the call
        // to super is required.
        super.onCreate();
    }
    
//------------------------------------------------------------------------------
    @Override
    public void onDestroy() 
    {
        // Cancel the operation if not saving, and either loading or downloading.
        if (status != PlaylistStatus.SAVING)
        {
            // Skipped while status is SAVING, so a write in progress is not marked cancelled.
            // Otherwise a running load is flagged the same way a CANCEL flags it.
            if ((playlistFile != null) && (playlistFile.isRunning() || playlistFile.isRunning()))
            {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        
        // If loading or downloading...
        if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isRunning()))
        {
            // Stops an expansion that is still running when the service is destroyed.
            playlistExpander.cancel();
        }
    
        // IntentService.onDestroy quits the worker thread's looper, so intents still queued are
        // not handled.
        super.onDestroy();
    }
    
//------------------------------------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        // Runs on the worker thread, one intent after another, so each instance has at most one
        // load, expand or save in progress. A null intent is ignored.
        if (intent != null) 
        {
            final String action = intent.getAction();
    
            if ("com.teldelor.quranmp3.Audio74638.PlaylistManager.action.LOAD".equals(action)) // Load a pre-existing playlist.
            {
                // Set before the filename is checked, so isLoadingOrExpanding reports true from
                // the moment the request starts.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                String filename = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
                // A caller that wants no age check passes zero or a negative value, which
                // loadPlaylist treats as no limit.
                long maxAge = intent.getLongExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // Default to 24 hours.
                
                if ((filename != null) && (!"".equals(filename)))
                {
                    playlist = loadPlaylist(filename, maxAge);
                        
                    // Cancellation is tested before the result, so a playlist read just before a
                    // CANCEL is dropped rather than published. playlistExpander may be left from
                    // an earlier EXPAND on this instance, so its cancelled state also counts here.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            // Successful from the service's point of view at least!
                            Intent _intent = new Intent();
                            _intent.setAction("com.teldelor.quranmp3.Audio74638.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            _intent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Assigned before sendBroadcast, so a receiver that calls
                            // getCurrentPlaylist gets the playlist just loaded.
                            currentPlaylist = playlist;
                            _intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
                            
                            sendBroadcast(_intent);
                        }
                    }
                    else
                    {
                        // The reason why it failed to load is indicated by status.
                        // Broadcast this...
                        Intent _intent = new Intent();
                        // Sent for every outcome that left playlist null without a cancel. The
                        // STATUS extra tells receivers which outcome it was.
                        _intent.setAction("com.teldelor.quranmp3.Audio74638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        _intent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, or FRESH if toPlaylist itself returned null.
                        _intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.STATUS", status.name()); // Indicate why the file was not loaded...
                        _intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", filename);
                        
                        sendBroadcast(_intent);
                    }
                }
                else // No filename given?
                {
                    // Reached for a null or empty FILENAME. An empty one is still sent as the
                    // FILENAME extra; a null one is left out.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.teldelor.quranmp3.Audio74638.PlaylistManager.action.EXPAND".equals(action)) // Expand an existing playlist to add tracks.
            {
                // Set at the start, so isExpanding and the other helpers report progress while
                // resources are read and the playlist is built.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Snapshot of the shared playlist. The expanded copy is built from this one even
                // if the static field changes meanwhile.
                Playlist oldPlaylist = currentPlaylist;
                String playlistId = null;
                
                if (oldPlaylist != null)
                {
                    // Kept outside the branches so every error broadcast below can name the
                    // playlist.
                    playlistId = oldPlaylist.getId();
                    
                    // Each id defaults to 0 when its extra is absent, and is passed unchanged to
                    // getStringArray.
                    int filesResourceId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesTypesResourceId = intent.getIntExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    boolean save = false;

                    String filename = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");

                    // Only an empty string turns saving off here. A null filename still lets
                    // SAVE_AFTER_EXPANDING through, and savePlaylist then rejects it with
                    // ERROR_SAVING after the EXPANDED broadcast.
                    if ((!("").equals(filename)))
                    {
                        save = intent.getBooleanExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL that arrived before this intent was handled skips building
                    // entirely. playlist then stays null, and the !cancelled test at the end keeps
                    // the ERROR_EXPANDING branch from running.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                    }
                    else
                    {
                        if (oldPlaylist != null)
                        {
                            Resources resources = getResources();

                            if (resources != null)
                            {
                                // Stored in the field before building, so a CANCEL or onDestroy on
                                // the main thread can call cancel() while build runs.
                                playlistExpander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
                                
                                if (playlistExpander != null)
                                {
                                    // Get string arrays of file names and their corresponding audio track titles, descriptions and types.
                                    String[] fileNames = resources.getStringArray(filesResourceId);
                                    String[] audioTrackTitles = resources.getStringArray(titlesResourceId);
                                    String[] audioTrackDescriptions = resources.getStringArray(descriptionsResourceId);
                                    String[] audioTrackTypes = resources.getStringArray(trackTypesTypesResourceId);
                                    
                                    // Starts from the old playlist's tracks, description, author
                                    // and location, then adds the tracks from the four resource
                                    // arrays. The expander was created with the old id and name.
                                    playlist = playlistExpander.setTracks(oldPlaylist.getTracks())
                                                               .withDescription(oldPlaylist.getDescription())
                                                               .withAuthor(oldPlaylist.getAuthor())
                                                               .setLocation(oldPlaylist.getLocation())
                                                               .withTracks(fileNames, audioTrackTitles, audioTrackDescriptions, audioTrackTypes)
                                                               .build();
                                }
                            }
                        }
                    }
                    
                    // Tested after build, so a cancel that landed during building reports
                    // CANCELLED_EXPANDING even if a playlist was returned.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // Order matters: EXPANDED is stored, currentPlaylist is replaced and
                        // broadcast, and only then does an optional save move status on to SAVING
                        // and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null)
                        {
                            // Successful from the service's point of view at least!
                            Intent _intent = new Intent();
                            _intent.setAction("com.teldelor.quranmp3.Audio74638.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            _intent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            currentPlaylist = playlist;
                            _intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            
                            sendBroadcast(_intent);
                        }
                        
                        if (save)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else if (!cancelled)
                    {
                        // Reached when nothing was cancelled and nothing was built, which includes
                        // getResources returning null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // There is no current playlist, so playlistId is still null and the error
                    // broadcast carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if ("com.teldelor.quranmp3.Audio74638.PlaylistManager.action.SAVE".equals(action)) // Save the current in-memory playlist.
            {
                // This might be saving a loaded playlist or an expanded playlist.
                setStatus(PlaylistStatus.SAVING);
                
                // Saves whatever the shared field holds: the last loaded or expanded playlist, or
                // one given through setCurrentPlaylist. Null ends in ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.teldelor.quranmp3.Audio74638.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancelling is handled in onStartCommand(Intent intent, int flags, int startId) below.
            }
        }
    }
    
//------------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // Runs on the main thread as each start request arrives, before the intent is queued. A
        // CANCEL therefore reaches work already running on the worker thread instead of waiting
        // behind it.
        if (intent != null)
        {
            String action = intent.getAction();
            
            if ("com.teldelor.quranmp3.Audio74638.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                
                // If loading or saving a file...
                if (playlistFile != null)
                {
                    // Marks the store of the latest load or save; onHandleIntent checks this
                    // through isCancelled after a load.
                    playlistFile.state = TaskState.CANCELLED;
                }
                
                // If expanding...
                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
                
                // Asks the service to stop. When it is destroyed, onDestroy flags any running work
                // again and IntentService drops queued intents.
                stopSelf();
            }
        }
        
        // The superclass still queues the CANCEL intent, which reaches onHandleIntent, where its
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
