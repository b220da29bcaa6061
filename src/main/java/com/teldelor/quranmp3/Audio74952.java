/*
 * Plays a fixed list of audio tracks through a bound playback service and shows the list, track
 * title, seek bar, time labels and shuffle and repeat indicators. The playlist is built straight
 * from resource arrays or, when expandable, handled by a playlist manager service that loads,
 * expands and saves it, with results coming back as broadcasts to the playlist receiver. onStart
 * binds the playback and cache services and registers three receivers, and onStop undoes the
 * bindings and registrations and drops the cached title view and seek bar. Playback commands go to
 * the service as intents built from its action strings, while the service's broadcasts call back
 * into the package-private methods here. Shuffle and repeat choices persist in shared preferences
 * and are copied onto both the activity's and the service's playlist.
 */
package com.teldelor.quranmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio74952 extends SherlockListActivity implements View.OnClickListener {

    /**
     * File name handed to the playlist manager when loading, expanding and saving the playlist.
     */
    private static final String PLAYLIST_FILE_NAME = "Audio74952_playlist.json";
    /**
     * Shared-preferences file that holds the play order and repeat mode under the two ARG keys
     * below.
     */
    private static final String AUDIO_ACTIVITY_PREFS = "com.teldelor.quranmp3.AudioActivity";
    private static final String PLAYLIST_ID = "Audio74952/playlist_501874_503402_74952";

    private static final String ARG_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String ARG_REPEAT_MODE = "REPEAT_MODE";

    /**
     * These are the broadcast actions the playlist receiver is registered for in onStart. It acts
     * on load complete, load fail, update complete and error.
     */
    public static final String PLAYLIST_MANAGER_LOAD_COMPLETE =
            "com.teldelor.quranmp3.Audio74952.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String PLAYLIST_MANAGER_LOAD_FAIL =
            "com.teldelor.quranmp3.Audio74952.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String PLAYLIST_MANAGER_SAVE_COMPLETE =
            "com.teldelor.quranmp3.Audio74952.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String PLAYLIST_MANAGER_UPDATE_COMPLETE =
            "com.teldelor.quranmp3.Audio74952.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String PLAYLIST_MANAGER_ERROR =
            "com.teldelor.quranmp3.Audio74952.PlaylistManager.broadcast.ERROR";

    /**
     * Initial value of the ringtone, notification, alarm, share and share-menu switches below.
     */
    static final boolean defaultEnabled = true;

    private static final HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * Stays -1 until onCreate fetches the theme from ShareHelper. It is also used to look up the
     * app name for share text.
     */
    protected int themeIndex = -1;

    /**
     * Read again from PodcastPreferences on every onStart.
     */
    protected PlaybackSource playbackSource = PlaybackSource.STREAM;

    /**
     * Single reusable Toast for mode changes; see showToast.
     */
    private Toast toast = null;

    /**
     * bound and startRequested together keep onStart and playTrack from binding the playback
     * service twice, and onStop clears both when it unbinds.
     */
    protected boolean bound = false;

    private boolean startRequested = false;

    /**
     * The ringtone, notification, alarm and share switches gate both the context-menu entries and
     * their handlers. shareMenuEnabled gates the options-menu share item.
     */
    private boolean ringtoneEnabled = defaultEnabled;

    private boolean notificationEnabled = defaultEnabled;

    private boolean alarmEnabled = defaultEnabled;

    private boolean shareEnabled = defaultEnabled;

    private boolean shareMenuEnabled = defaultEnabled;

    /**
     * Cleared, together with its drawables, in onDestroy.
     */
    private ImageView backgroundImage = null;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Root of the info dialog layout, set when dialog 2 is created and read by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Playback service handle, cleared in onDestroy. Commands are only sent while it is non-null.
     */
    protected AudioService audioService;

    protected AudioCacheService cacheService;

    protected boolean blinkVisible = false;

    private final Handler handler = new Handler();

    private int rotation = -1;

    /**
     * Added to a list position to get the playlist index in the context menu, item clicks and the
     * context-item handler.
     */
    protected int listOffset;

    protected PendingAction status;

    protected Playlist playlist;

    /**
     * True when the track resources describe a playlist the manager must expand. It is saved
     * across recreation.
     */
    private boolean playlistExpandable;

    /**
     * When set, updatePlaylistAdapter may start track 0 once and then clears it. onCreate resets
     * it to false.
     */
    boolean syncPending;

    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;

    /**
     * Scroll state of the list, taken in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    /**
     * Refresh action item from the options menu, or null when the menu has no refresh item. The
     * spinner is shown in its action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when a spinner was requested before refreshMenuItem existed, so that
     * onCreateOptionsMenu shows it later.
     */
    private boolean progressPending;

    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists.
     */
    private boolean needRefresh;

    /**
     * Looked up again by refreshPlayback and cleared in onStop, so the receivers test it for null.
     */
    protected SeekBar seekBar;

    protected TextView currentTimeView;

    private TextView totalTimeView;

    private TextView trackTitleView;

    /**
     * Background task that fetches metadata for the info dialog. It is cancelled in onDestroy.
     */
    MetadataSource trackLoadTask;

    /**
     * Item whose info is being fetched; it is saved with the instance state.
     */
    AudioItem trackInfoItem;

    /**
     * The trackInfo fields hold the last fetched metadata shown by dialog 2 and are saved across
     * recreation.
     */
    boolean showingTrackInfo;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    int trackInfoScrollY;

    /**
     * Last text passed to setTrackTitle. It is saved across recreation and compared with the
     * no-track string by the receivers.
     */
    protected String statusText;

    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStatusTask cacheStatusTask;

    /**
     * Connections passed to bindService in onStart and to unbindService in onStop. The playback
     * connection is also used by playTrack.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnectionTwo(this);

    private ServiceConnection cacheConnection = new CacheServiceConnectionTwo(this);

    /**
     * The receivers live from onStart to onStop, and a null field means the receiver is not
     * registered.
     */
    private Audio74952$AudioServiceReceiver audioServiceReceiver;

    /**
     * Drives the blinking of the current-time label: startBlinking runs while paused, and
     * stopBlinking runs when progress resumes.
     */
    protected ProgressTicker progressTicker =
            new ProgressTicker(new BlinkIndicatorRunnableTwo(this));

    /**
     * Posted on the seek bar one second after refreshPlayback finds the service playing.
     */
    Runnable progressRunnable = new AudioProgressUpdater(this);

    /**
     * Cleared in onStop after the cache service is unbound.
     */
    protected boolean cacheServiceBound;

    private Audio74952$SetRingtoneReceiver ringtoneReceiver;

    private Audio74952$PlaylistManagerReceiver playlistReceiver;

    /**
     * Builds share text for an item from its title, followed by the non-empty artist, album and
     * year in parentheses joined by commas, followed by the URI for remote items. With no title it
     * uses the URI alone. For a remote item with title T, artist A, no album, year Y and URI U,
     * the inner text is "T (A, Y) U", which is then placed into the listening_to string.
     */
    private String getTrackDescription(AudioItem item) {
        String trackDesc = "";
        if (item != null) {
            trackDesc = item.getTitle();
            if (trackDesc != null && trackDesc.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                if (artist != null && artist.length() > 0) { hasArtist = true; }
                if (album != null && album.length() > 0) { hasAlbum = true; }
                if (year != null && year.length() > 0) { hasYear = true; }
                if (hasArtist || hasAlbum || hasYear) {
                    trackDesc += " (";
                    if (hasArtist) {
                        trackDesc += artist;
                        if (hasAlbum) { trackDesc += ", " + album; }
                        if (hasYear) { trackDesc += ", " + year; }
                    }
                    else if (hasAlbum) {
                        trackDesc += album;
                        if (hasYear) { trackDesc += ", " + year; }
                    }
                    else if (hasYear) { trackDesc += year; }
                    trackDesc += ")";
                }
                if (item.isRemote()) {
                    if (trackDesc.length() > 0) { trackDesc += " "; }
                    trackDesc += item.getUri();
                }
            }
            else {
                String url = item.getUri();
                // A missing title with no URI leaves an empty text inside listening_to.
                if (url == null || url.length() <= 0) { trackDesc = ""; }
                else { trackDesc = item.getUri(); }
            }
        }
        return getString(R.string.listening_to, trackDesc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling runs.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            BaseAdapter adapter;
            if (id == R.id.play) {
                // Play first hands the activity's playlist to the service and rebuilds its queue,
                // then sends the start action with the current index. With no playlist it starts
                // index 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepareQueue();
                    Intent playIntent;
                    String action = audioService.getStartAction();
                    playIntent = new Intent(action, null,
                            this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) { trackIndex = playlist.getCurrentIndex(); }
                    playIntent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent;
                    String action = audioService.getPauseAction();
                    pauseIntent = new Intent(action, null,
                            this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent;
                    String action = audioService.getStopAction();
                    stopIntent = new Intent(action, null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // While the service holds this list, the service moves between tracks. Otherwise
                // only the playlist's current index moves and the rows are redrawn, with nothing
                // played.
                if (isPlaylistPlaying()) {
                    Intent prevIntent;
                    String action = audioService.getPreviousAction();
                    prevIntent = new Intent(action, null,
                            this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) { adapter.notifyDataSetChanged(); }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Next mirrors prev: the service advances while it holds this list, and otherwise
                // the playlist's own index advances.
                if (isPlaylistPlaying()) {
                    Intent nextIntent;
                    String action = audioService.getNextAction();
                    nextIntent = new Intent(action, null,
                            this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    playlist.advance(TrackAdvance.MANUAL);
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) { adapter.notifyDataSetChanged(); }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                PlayOrder mode = getPlayOrder();
                // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (mode == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else { setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off)); }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // the new mode.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        BaseAdapter adapter;
        // Menu items carry the list position as their item id and the action as their group id.
        // For position 3 with listOffset 2, the playlist index is 5.
        int index = item.getItemId();
        if (index != AdapterView.INVALID_POSITION) {
            index += listOffset;
            // Groups 1 to 4 and 6 are the entries onCreateContextMenu adds. Any group not listed
            // here goes to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    // Each ringtone-type entry checks its switch again, and setRingtone then
                    // validates storage, the item and telephony.
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String trackDesc = getTrackDescription(audioItem);
                                // An empty description is replaced by the listening_to text with
                                // the app name.
                                if (trackDesc.length() == 0) {
                                    trackDesc = getString(R.string.listening_to,
                                            ShareHelper.getAppName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackDesc);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) { startActivity(intent); }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            // Dialog 3 is the wait dialog, and its onPrepareDialog starts fetching
                            // metadata for trackInfoItem.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Only downloadable items that are not live streams are fetched, and group
                        // 11 asks for autoplay while group 12 does not. With the cache service
                        // bound the call is direct; otherwise the same request goes out as a
                        // DOWNLOAD intent.
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, true);
                            }
                            else {
                                Intent serviceIntent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
                                serviceIntent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, false);
                            }
                            else {
                                Intent serviceIntent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
                                serviceIntent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service, and without it nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if(selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the chosen row is the current item of a list
                    // that isSameAs the service's list.
                    boolean select = false;
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrent(index)) { select = true; }
                    }
                    if (select) {
                        audioService.prepareQueue();
                        audioService.setShouldResume(false);
                        String action = audioService.getPauseAction();
                        Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case 17:
                    select = false;
                    if (audioService != null && playlist != null &&
                            playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrent(index)) { select = true; }
                    }
                    if (select) {
                        audioService.prepareQueue();
                        audioService.setShouldResume(false);
                        String action = audioService.getStopAction();
                        Intent serviceIntent = new Intent(action, null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        select = false;
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrent(index)) { select = true; }
                        }
                        if (select) {
                            audioService.prepareQueue();
                            audioService.setShouldResume(false);
                            // On the current track the service seeks to 0. For any other row, only
                            // the cache service's stored last-played position is reset, and that
                            // counts as a change only when the cache service is bound.
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setLastPlayed(playlist.getItemUri(index), 0);
                            }
                        }
                        else if (cacheService != null) {
                            cacheService.setLastPlayed(playlist.getItemUri(index), 0);
                            select = true;
                        }
                        if (select) {
                            // Rows are redrawn after either reset.
                            adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) { adapter.notifyDataSetChanged(); }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                // Deletion likewise goes straight to the bound cache service or
                                // through a DELETE intent.
                                cacheService.deleteDownload(selectedItem.getUri());
                            }
                            else {
                                Intent serviceIntent = new Intent("com.teldelor.quranmp3.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Any listed group counts as handled, even when its checks did nothing.
            handled = true;
        }
        else { handled = super.onContextItemSelected(item); }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with its own id.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if(view == null) {
                // If the inflate failed, hide the stub.
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try { trackTitle.setTextColor(Color.parseColor("#bebebe")); }
                    catch (IllegalArgumentException e) { /* Leave text color unchanged. */ }
                }
            }
        }

        // The play and pause buttons are kept in fields because updatePlayButtons toggles them,
        // while prev and next are only wired to onClick.
        if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
        if (playButton != null) { playButton.setOnClickListener(this); }

        if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
        if (pauseButton != null) { pauseButton.setOnClickListener(this); }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) { button.setOnClickListener(this); }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) { button.setOnClickListener(this); }

        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) { shuffleIndicatorBox.setOnClickListener(this); }

        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) { repeatIndicatorBox.setOnClickListener(this); }

        // The theme is resolved once, and an index already set is kept.
        if (themeIndex == -1) {
            themeIndex = ShareHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.applyActionBarStyle(actionBar, false,
                    homeUpChecker.shouldUseHomeAsUp(this, "classic"));
            ShareHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // The background image is loaded through ImageLoader, and the frosting view gets a fixed
        // ARGB tint.
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, this.getResources(),
                    R.drawable.audio74952_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) { frosting.setBackgroundColor(0x7F333333); }

        boolean cancelled = false;
        // Restored state brings back the info dialog data, the title, the spinner request, the
        // refresh flag and expandability before the playlist is handled.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored title is shown at once, before any service broadcast arrives.
            if (statusText != null) { setTrackTitle(statusText); }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            // cancelled marks a recreation during which a track info request or dialog was in
            // progress.
            cancelled = trackInfoItem != null || showingTrackInfo;
        }

        syncPending = false;

        // When the manager is idle, the playlist is loaded or built here. When it is busy, the
        // result arrives later through the playlist receiver.
        if (!Audio74952_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio74952_track_types, R.array.Audio74952_track_files);
            if (playlistExpandable) {
                // Load the saved playlist; a day-old copy is accepted unless track info is being restored.
                needRefresh = true;
                long maxAgeMillis = 0;
                // For example, a fresh start passes 86,400,000 ms, while a recreation with an info
                // request pending passes 0.
                if (!showingTrackInfo && !cancelled) { maxAgeMillis = 86400000L; }
                loadPlaylist(maxAgeMillis);
            }
            else {
                // Not expandable: build the playlist from the resource arrays.
                playlist = new PlaylistBuilder(this).setId(PLAYLIST_ID)
                        .setTracks(this, R.array.Audio74952_track_files,
                                R.array.Audio74952_track_titles,
                                R.array.Audio74952_track_descriptions,
                                R.array.Audio74952_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                // The adapter is bound now because this path does not go through the manager.
                updatePlaylistAdapter(listView);
            }
        }
        else {
            // The playlist manager is already working on this playlist.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio74952_track_types, R.array.Audio74952_track_files);
                // Only a fresh start decides expandability here, because a restored state already
                // carries it.
                needRefresh = playlistExpandable;
            }
            if (Audio74952_PlaylistManager.isExpanding(this)) {
                showLoadingIndicator();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) { rotation = display.getRotation(); }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The offset is used only for the validity check. Menu item ids keep the raw position, and
        // onContextItemSelected adds listOffset again.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The info entry is offered only when the playlist returns an item for the index.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else { menu.setHeaderTitle(R.string.audio_context_menu_title); }
            if (ringtoneEnabled) {
                // The ringtone entry needs a phone radio, and hasTelephony also reports true when
                // no TelephonyManager is available.
                if (hasTelephony()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        String message;
        ProgressDialog progressDialog;
        switch (id) {
            // Dialog 3 is an indeterminate wait dialog whose cancel listener is called if the user
            // backs out while info loads.
            case 3:
                progressDialog = new ProgressDialog(this);
                message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadingCancelListener(this));
                return progressDialog;
            // Dialog 2 inflates the info layout into trackInfoView, which onPrepareDialog and
            // onSaveInstanceState read later.
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                        .setOnCancelListener(new LoadingDismissListener(this)).create();
                return alertDialog;
            case 0:
                return AboutDialog.createAboutDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // With sharing on, the share item's provider gets an intent for the track that is current
        // when the menu is created. Otherwise the item is removed.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else { menu.removeItem(R.id.share); }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefresh is set, and a spinner requested earlier is
        // shown now that the item exists.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) { showLoadingIndicator(); }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService thisService = audioService;
        // The info fetch is cancelled, and the references to the item, the service and the
        // background image are dropped.
        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Both the image and the background drawable are cleared so the view no longer holds
            // them.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The tapped row's position plus listOffset picks the playlist index, and a negative
        // result is ignored.
        int index = position + listOffset;
        if (index >= 0) { playTrack(index); }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        String action;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    action = audioService.getStopAction();
                    Intent stopIntent = new Intent(action, null,
                            this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Refresh saves the scroll position first, because the list that arrives after
                // expansion goes through updatePlaylistAdapter, which restores it from
                // preferences.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // The shuffle entries leave handled false, so ShareHelper and the superclass still see
            // them after the order changes.
            case R.id.shuffle_mode_on:
                setPlayOrder(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat entries change nothing without a playlist and then also fall through.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // Items not handled above go to ShareHelper first and then to the superclass. Anything
        // ShareHelper takes counts as handled.
        if (!handled && !ShareHelper.handleMenuItem(this, item)) {
            handled = super.onOptionsItemSelected(item);
        }
        else { handled = true; }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is stored every time the activity leaves the foreground, for
        // updatePlaylistAdapter to restore.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        int visibility;
        String text;
        if(id == 2) {
            // Dialog 2 fills in the fetched metadata. Artist, album, year, shoutcast and
            // description each show their heading, line and text only when the value is non-empty,
            // and otherwise all three are GONE.
            if (showingTrackInfo && trackInfoView != null) {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or missing title shows the no-title string instead of being hidden.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text = trackInfoTitle;
                    }
                    else { text = getString(R.string.track_has_no_title); }
                    textView.setText(text);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                View artistText = trackInfoView.findViewById(R.id.artist_text);
                TextView textText = (TextView)artistText;
                visibility = View.GONE;
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textText != null) {
                        textText.setText(trackInfoArtist);
                        textText.setVisibility(visibility);
                    }
                }
                else if (textText != null) { textText.setVisibility(visibility); }
                if (artistHeading != null) { artistHeading.setVisibility(visibility); }
                if (artistLine != null) { artistLine.setVisibility(visibility); }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                View albumText = trackInfoView.findViewById(R.id.album_text);
                textText = (TextView)albumText;
                visibility = View.GONE;
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textText != null) {
                        textText.setText(trackInfoAlbum);
                        textText.setVisibility(visibility);
                    }
                }
                else if (textText != null) { textText.setVisibility(visibility); }
                if (albumHeading != null) { albumHeading.setVisibility(visibility); }
                if (albumLine != null) { albumLine.setVisibility(visibility); }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                View yearText = trackInfoView.findViewById(R.id.year_text);
                textText = (TextView)yearText;
                visibility = View.GONE;
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textText != null) {
                        textText.setText(trackInfoYear);
                        textText.setVisibility(visibility);
                    }
                }
                else if (textText != null) { textText.setVisibility(visibility); }
                if (yearHeading != null) { yearHeading.setVisibility(visibility); }
                if (yearLine != null) { yearLine.setVisibility(visibility); }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                View shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                textText = (TextView)shoutcastText;
                visibility = View.GONE;
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textText != null) {
                        textText.setText(trackInfoShoutcast);
                        textText.setVisibility(visibility);
                    }
                }
                else if (textText != null) { textText.setVisibility(visibility); }
                if (shoutcastHeading != null) { shoutcastHeading.setVisibility(visibility); }
                if (shoutcastLine != null) { shoutcastLine.setVisibility(visibility); }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                        (TextView) trackInfoView.findViewById(R.id.description_text);
                visibility = View.GONE;
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    visibility = View.VISIBLE;
                    if(descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(visibility);
                    }
                }
                else if (descriptionText != null) { descriptionText.setVisibility(visibility); }
                if (descriptionHeading != null) { descriptionHeading.setVisibility(visibility); }
                if (descriptionLine != null) { descriptionLine.setVisibility(visibility); }
                // The scroll task is posted rather than run directly, so it runs after the
                // description text set above.
                if (visibility == View.VISIBLE && descriptionText != null) {
                    final ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) { scrollView.post(new ScrollToPositionTask(this, scrollView)); }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the fetch for trackInfoItem. Live streams, asset files and other
            // items each use their own task, and the task is stored in trackLoadTask so onDestroy
            // can cancel it.
            if (trackInfoItem != null) {
                boolean stream = trackInfoItem.getSource().isLiveStream();
                AudioItem item = trackInfoItem;
                trackInfoItem = item;
                if(stream) {
                    MetadataDialogCallbackTwo callback = new MetadataDialogCallbackTwo(this, item);
                    LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
                    trackLoadTask = task;
                    task.execute(item.getUri());
                }
                else {
                    TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
                    if (item.isAssetFile()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackLoadTask = task;
                        try {
                            String absoluteFileName = item.getUri();
                            // Until a reloading playlist arrives, the folder comes from its id.
                            String folder = playlist != null ? playlist.getFolder() : Playlist.folderOf(PLAYLIST_ID);
                            if (folder != null && !"".equals(folder)) {
                                // For folder F and URI a.mp3 the asset opened is F/a.mp3, and an
                                // empty folder opens the URI as given.
                                absoluteFileName = folder + "/" + absoluteFileName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(absoluteFileName);
                            task.execute(fd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the request is dropped and a
                            // fallback task is posted for the item.
                            e.printStackTrace();
                            trackLoadTask = null;
                            trackInfoItem = null;
                            if(handler != null) {
                                TrackInfoFallbackTask errorTask =
                                        new TrackInfoFallbackTask(this, item);
                                handler.post(errorTask);
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else if(handler != null) {
                // With no item to describe, an error toast task is posted.
                handler.post(new TrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Checks the submenu entries that match the current play order and repeat mode, both read
        // from preferences.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlayOrder playOrder = getPlayOrder();
                int menuItemId = playOrder == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem selectedItem = submenu.findItem(menuItemId);
                if (selectedItem != null) { selectedItem.setChecked(true); }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId;
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem selectedItem = submenu.findItem(menuItemId);
                if (selectedItem != null) { selectedItem.setChecked(true); }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            LifecycleHelper.onRestart();
            // After a stop, an expanded playlist is expanded again and a saved one is reloaded,
            // accepting a copy up to one day old. Other statuses do nothing.
            PlaylistStatus status = Audio74952_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) { expandPlaylist(); }
            else if (status == PlaylistStatus.SAVED) { loadPlaylist(86400000L); }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume, where the list view applies it.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // retainingConfig stays true until the next onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The keys here match those read in onCreate and onRestoreInstanceState, so renaming one
        // loses that value on recreation.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                // The info dialog's scroll offset is saved only while the dialog is showing.
                trackInfoScrollY =  scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", needRefresh);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ShareHelper.refreshTheme(getSupportActionBar(), themeIndex);
        playbackSource = PodcastPreferences.getPlaybackSource(this);
        // Binding with BIND_AUTO_CREATE also creates the service. startRequested blocks a second
        // bind request while bound is still false.
        if(!bound && !startRequested) {
            startRequested = true;
            String action = "com.teldelor.quranmp3.audio.action.START";
            Intent playbackIntent = new Intent(action, null, this, AudioService.class);
            playbackIntent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
            bindService(playbackIntent, playbackConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound with auto-create whenever it is not marked bound.
        if(!cacheServiceBound) {
            Intent cacheIntent = new Intent("com.teldelor.quranmp3.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when none is held, and onStop unregisters
        // and nulls all three.
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio74952$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.teldelor.quranmp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio74952$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(PLAYLIST_MANAGER_LOAD_COMPLETE);
            filter.addAction(PLAYLIST_MANAGER_LOAD_FAIL);
            filter.addAction(PLAYLIST_MANAGER_SAVE_COMPLETE);
            filter.addAction(PLAYLIST_MANAGER_UPDATE_COMPLETE);
            filter.addAction(PLAYLIST_MANAGER_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio74952$PlaylistManagerReceiver(this);
            if(playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // The controls are refreshed from whatever service handle is already held.
        refreshPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding it.
        if(playlistExpandable && !Audio74952_PlaylistManager.isSavingOrExpanding(this)) { savePlaylist(); }
        if(cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }
        if(bound) {
            unbindService(playbackConnection);
            bound = false;
            startRequested = false;
        }
        if(cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached title view and seek bar are dropped, and setTrackTitle and refreshPlayback
        // look them up again.
        trackTitleView = null;
        seekBar = null;
        hideLoadingIndicator();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * True only when the service holds a list that isSameAs the activity's. The receivers and
     * controls use this to ignore other lists.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist());
    }

    // True when the cache service already holds a local file for the given URL.
    boolean isCached(String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getLocalPath(url)).exists();
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, the device is treated as able to take calls.
        if (tm == null) { return true; }
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        String trackDesc = "";
        String temp;
        // With a track loaded in the service, the now-playing text is used unless it is the
        // no-track string, followed by the URI of a remote current item.
        if (audioService != null && audioService.hasTrack()) {
            temp = audioService.getNowPlayingText();
            if (temp != null && temp.length() > 0
                    && !temp.equals(getString(R.string.no_track))) {
                trackDesc = getString(R.string.listening_to, temp);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (trackDesc.length() > 0) { trackDesc += " "; }
                trackDesc += item.getUri();
            }
        }
        else if (playlist != null) {
            // Otherwise the playlist's current item is described, and index -1 means there is
            // none.
            int currentTrack = playlist.getCurrentIndex();
            if (currentTrack != -1) {
                trackDesc = getTrackDescription(playlist.getCurrentItem());
            }
        }
        // Any empty result falls back to listening_to with the app name.
        if (trackDesc.length() == 0) {
            trackDesc = getString(R.string.listening_to, ShareHelper.getAppName(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackDesc);
        return shareIntent;
    }

    private void showLoadingIndicator() {
        // Puts an indeterminate spinner into the refresh item. Before the menu exists, the request
        // is remembered in progressPending instead.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else{ progressPending = true; }
    }

    void startProgressTicker() {
        // Stops the time blinking and shows it. Nothing happens until setCurrentTime has found
        // the time view.
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void loadPlaylist(long maxAge) {
        // MAX_AGE_MILLISECS carries maxAge, and the callers here pass one day or 0.
        Intent intent = new Intent("com.teldelor.quranmp3.Audio74952.PlaylistManager.action.LOAD",
                null, this, Audio74952_PlaylistManager.class);
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void saveListPosition() {
        // Stores the first visible row and its top offset in pixels so setSelectionFromTop can
        // restore the exact scroll. A list with no children saves a top of 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int top = (itemView == null) ? 0 : itemView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    void syncPlaylist(Playlist newList) {
        // Gives a new playlist to the service while keeping its current track. If the service's
        // old list is not identical to the activity's, it must hold the same tracks or nothing
        // changes. The current index is then taken from the old list when its item still matches
        // what the service plays, and otherwise the item is looked up in the new list by item and
        // then by URI.
        if (audioService != null && newList != null) {
            Playlist oldList = audioService.getPlaylist();
            if (oldList != null) {
                Playlist.prepareComparison();
                if (!oldList.isIdentical(playlist)) {
                    boolean sameTracks = oldList.isSameAs(newList);
                    if (!sameTracks) { return; }
                    int currentIndex = oldList.getCurrentIndex();
                    AudioItem item = null;
                    if (currentIndex != -1) {
                        item = oldList.getItem(currentIndex);
                        if (!AudioItem.isSameItem(item, audioService.getCurrentItem())) {
                            currentIndex = -1;
                        }
                    }
                    if (currentIndex == -1) {
                        item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newList.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newList.indexOfUri(item.getUri());
                            }
                        }
                    }
                    if (newList.isValidIndex(currentIndex)) {
                        newList.setCurrentIndex(currentIndex);
                    }
                }
                // The playback state is copied whenever the service had a list, identical or not.
                newList.setState(audioService.getState());
            }
            // A service with no list at all simply receives the new one.
            audioService.setPlaylist(newList);
            audioService.prepareQueue();
        }
    }

    void updatePlaylistAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter, and later calls swap in the current playlist so
            // the list view keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74952));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) { adapter.setPlaylist(playlist); }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // The scroll position comes from saveListPosition, and defaults to 0 and 0 when
                // nothing was saved.
                getListView().setSelectionFromTop(listIndex, top);
            }
            // syncPending is consumed only when a playlist and a service exist; otherwise it stays
            // set for a later call.
            if (!syncPending || playlist == null || audioService == null) { return; }
            boolean sameList = playlist.isSameAs(audioService.getPlaylist());
            // Track 0 starts when the service is active or holds a track from a different list.
            if (audioService.isActive() || (audioService.hasTrack() && !sameList)) {
                playTrack(0);
            }
            syncPending = false;
        }
    }

    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
        if (image != null) {
            Resources res;
            // Any order other than SHUFFLE shows the off icon.
            switch (mode) {
                case SEQUENTIAL:
                    res = getResources();
                    image.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    res = getResources();
                    image.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    res = getResources();
                    image.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    void refreshModeIndicators() {
        updateShuffleIndicator(getPlayOrder());
        updateRepeatIndicator(getRepeatMode());
    }

    private void setPlayOrder(PlayOrder mode, String toast) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            // Choosing SHUFFLE reshuffles the activity's playlist each time.
            if (mode == PlayOrder.SHUFFLE) { playlist.shuffle(); }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) { servicePlaylist = audioService.getPlaylist(); }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                boolean shuffle = true;
                // When the service holds a list that isSameAs the activity's, it is not shuffled a
                // second time. With no activity list, the service's list is shuffled regardless.
                if (playlist != null) { shuffle = !servicePlaylist.isSameAs(playlist); }
                if (shuffle) { servicePlaylist.shuffle(); }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences sharedPreferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // The enum name is stored, and getPlayOrder reads it back with valueOf.
                editor.putString(ARG_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null, so they show no toast.
        if (toast != null && toast.length() > 0) { showToast(toast); }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
        if (image != null) {
            Resources res;
            switch (mode) {
                case OFF:
                    res = getResources();
                    image.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    res = getResources();
                    image.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    res = getResources();
                    image.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    res = getResources();
                    image.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode mode, String toast) {
        // The mode is set on the service directly and on the activity's list, then persisted like
        // the play order.
        if (audioService != null) { audioService.setRepeatMode(mode); }
        if (playlist != null) { playlist.setRepeatMode(mode); }
        updateRepeatIndicator(mode);
        SharedPreferences sharedPreferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString(ARG_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) { showToast(toast); }
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.teldelor.quranmp3.Audio74952.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio74952_PlaylistManager.class);
        // A trackless playlist with only id, modes and owner is registered as the manager's
        // current playlist before the service starts. The track resource ids travel in the intent.
        Playlist playlist = new PlaylistBuilder(this).setId(PLAYLIST_ID)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
        if (playlist != null) {
            // Start expanding this playlist now.
            Audio74952_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio74952_track_files);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio74952_track_titles);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio74952_track_descriptions);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio74952_track_types);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            // SAVE_AFTER_EXPANDING requests a save to PLAYLIST_FILE_NAME once the list is
            // expanded.
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideLoadingIndicator runs, which the playlist receiver does
            // after an update or an expansion error.
            showLoadingIndicator();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistAdapter(getListView());
        }
    }

    final void savePlaylist() {
        String action = "com.teldelor.quranmp3.Audio74952.PlaylistManager.action.SAVE";
        Intent intent = new Intent(action, null, this, Audio74952_PlaylistManager.class);
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        // The list to save is handed over through the manager's static slot rather than the
        // intent, so it is set before startService.
        Audio74952_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void hideLoadingIndicator() {
        // Clearing progressPending as well keeps a later menu creation from bringing the spinner
        // back.
        if (refreshMenuItem != null) { refreshMenuItem.setActionView(null); }
        progressPending = false;
    }

    private void setRingtone(int i, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        // External storage must be mounted before anything else is checked.
        if(!Environment.MEDIA_MOUNTED.equals(state)) {
            String type = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage, type), Toast.LENGTH_LONG).show();
            return;
        }
        if(playlist != null) {
            AudioItem item = null;
            // An invalid index gives no item and ends in the could-not-get-item toast.
            if (playlist.isValidIndex(i)) { item = playlist.getItem(i); }
            if (item != null) {
                // A live stream is refused first. After that, only the phone ringtone type
                // requires telephony, so notification and alarm sounds are allowed without it.
                if (item.getSource().isLiveStream()) {
                    String type = getRingtoneTypeName(ringtoneType);
                    Toast.makeText(this, getString(
                            R.string.unable_to_set_live_stream, type), Toast.LENGTH_LONG).show();
                }
                else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        }
        else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // setRingtone is only called with the three RingtoneManager types, so this throw
                // is not reached from this class.
                throw new IllegalArgumentException(
                        "Invalid type: " + ringtoneType);
        }
    }

    void playTrack(int i) {
        // Marks the track as current in the activity's list, then makes the service play that list
        // from index i.
        if (playlist != null) { playlist.setCurrentIndex(i); }
        // The item comes from the list adapter, and nothing is sent when it is null or no service
        // is held.
        AudioItem item = (AudioItem) getListAdapter().getItem(i);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepareQueue();
            audioService.setShouldResume(false);
            String action = audioService.getStartAction();
            Intent intent = new Intent(action, null,
                    this, audioService.getClass());
            intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", i);
            startService(intent);
            // Dropping the title view makes refreshPlayback call setTrackTitle with the service's
            // now-playing text.
            trackTitleView = null;
            // If unbound, the same start intent is used for binding, with startRequested set so
            // onStart does not bind again.
            if(!bound) {
                startRequested = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            }
            else { refreshPlayback(); }
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if(sharedPreferences != null) {
            // valueOf throws IllegalArgumentException for a stored name that is not a constant.
            // With no stored value, OFF is used.
            String modeName = sharedPreferences.getString(ARG_REPEAT_MODE, RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        // Because valueOf does not return null, the playlist and service fallbacks apply only when
        // getSharedPreferences gives null.
        if (mode == null) {
            if (playlist != null) { mode = playlist.getRepeatMode(); }
            else if (audioService != null) { mode = audioService.getRepeatMode(); }
            else { mode = RepeatMode.OFF; }
        }
        return mode;
    }

    final PlayOrder getPlayOrder() {
        PlayOrder order = null;
        SharedPreferences sharedPreferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
        if(sharedPreferences != null) {
            // Same scheme as getRepeatMode, with SEQUENTIAL as the default.
            String modeName = sharedPreferences.getString(ARG_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
            order = PlayOrder.valueOf(modeName);
        }
        if (order == null) {
            if (playlist != null) { order = playlist.getPlayOrder(); }
            else if (audioService != null) { order = audioService.getPlayOrder(); }
            else { order = PlayOrder.SEQUENTIAL; }
        }
        return order;
    }

    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            // One Toast is created lazily and reused, so quick mode changes replace its text
            // rather than queue new toasts.
            if(toast == null) { toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); }
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTime(String s) {
        // The label is looked up on first use and cached.
        if(totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if(totalTimeView != null) { totalTimeView.setText(s); }
    }

    void setCurrentTime(String s) {
        if(currentTimeView == null) {
                currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if(currentTimeView != null) { currentTimeView.setText(s); }
    }

    final void setTrackTitle(String s) {
        // statusText is updated even when no title view exists, so it is still saved and compared
        // by the receivers.
        statusText = s;
        if(trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if(trackTitleView != null) { trackTitleView.setText(s); }
    }

    void updatePlayButtons(boolean visible) {
        // Pause shows and play hides only when visible is true and the service holds this list; in
        // every other case play shows.
        boolean playing = visible && isPlaylistPlaying();
        if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
        if (playButton != null) {
            if (playing) { playButton.setVisibility(View.GONE); }
            else { playButton.setVisibility(View.VISIBLE); }
        }
        if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
        if (pauseButton != null) {
            if (playing) { pauseButton.setVisibility(View.VISIBLE); }
            else { pauseButton.setVisibility(View.GONE); }
        }
    }

    final void refreshPlayback() {
        // The seek bar is found again on each call, because onStop clears it.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null) {
            // The bar is usable only while the service holds this list; otherwise it is disabled
            // and left as it is.
            if(audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's max is the track duration, so progress values share the unit of
                    // getPosition.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    // A position or duration of -1 shows 0:00.
                    if(seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if(totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else { setTotalTime("0:00"); }
                    // A progress update is posted one second later, but only while the service is
                    // playing.
                    if(audioService.isPlaying()) { seekBar.postDelayed(progressRunnable, 1000); }
                } else { seekBar.setProgress(0); }
                // A fresh seek listener is installed on every refresh.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else { seekBar.setEnabled(false); }
        }
    }

    void resetProgressDisplay() {
        // Used when playback stops: the bar and clock go back to zero without touching the total
        // time.
        if (seekBar == null) { seekBar = (SeekBar) findViewById(R.id.seekbar); }
        if (seekBar != null) { seekBar.setProgress(0); }
        setCurrentTime("0:00");
    }

    // The time blinks while paused.
    void stopProgressTicker() {
        if(progressTicker != null) { progressTicker.startBlinking(); }
    }

}
