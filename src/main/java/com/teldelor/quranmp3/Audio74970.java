/*
 * Shows a fixed playlist of tracks and controls their playback through a bound AudioService, with
 * an AudioCacheService for downloads and cached copies. The playlist is either built at once from
 * resource arrays or, when expandable, loaded or expanded by Audio74970_PlaylistManager through
 * service intents, with results arriving as broadcasts handled by
 * Audio74970$PlaylistManagerReceiver. Buttons, list taps and context-menu items send action
 * intents to the service, and the service's broadcasts come back through
 * Audio74970$AudioServiceReceiver, which updates the views and fields here. Binding and receiver
 * registration happen in onStart and are undone in onStop. Shuffle and repeat choices are saved to
 * a shared preferences file and read again each time they are needed.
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

/**
 * Activity that lists the playlist's tracks and controls their playback.
 */
@SuppressWarnings("deprecation")
public class Audio74970 extends SherlockListActivity implements View.OnClickListener 
{     
    static boolean debugEnabled = true;
    /**
     * A shared instance, used in onCreate to decide whether the action bar shows home-as-up.
     */
    private static HomeUpChecker themeHelper = new HomeUpChecker();
    
    /**
     * -1 means the theme index has not been resolved yet. onCreate fills it from ShareHelper when
     * still -1.
     */
    int themeId = -1;
    
    /**
     * Reloaded from preferences on every onStart.
     */
    private PlaybackSource playerType = PlaybackSource.STREAM;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Nulled in onStop and in playTrack so the view is looked up again. updateSeekBar also treats
     * a null value as a sign that it should fetch the now-playing title.
     */
    private TextView trackTitleView;
    /**
     * Package-visible because the audio service receiver sets its visibility directly.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * Package-visible because the receivers reset it. It is nulled in onStop, and updateSeekBar
     * looks it up again on every call.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    
    /**
     * The last text passed to setTrackTitle, even when the title view was missing. It is saved as
     * "StatusText" and compared with the "no track" string by the service receiver.
     */
    String statusText;
    
    /**
     * One Toast is reused by showToast, so quick repeated messages replace each other's text.
     */
    private Toast toast = null;
    
    private View trackInfoView;
    
    /**
     * Cleared in onStop after unbinding. onStart binds only while both this flag and bindRequested
     * are false.
     */
    boolean serviceConnected = false;
    boolean cacheServiceBound;
    
    /**
     * Set as soon as bindService is called, so a second onStart or playTrack does not bind again
     * before the connection is up. onStop resets it only when it unbinds a connected service.
     */
    private boolean bindRequested = false;
    
    /**
     * Chooses between loading or expanding through the playlist manager and building directly from
     * arrays. It also decides whether onStop saves and onRestart reloads, and it survives
     * recreation through the saved state.
     */
    private boolean playlistIsExpandable;
    
    /**
     * The four context-menu flags are checked when the menu is built and again when an item is
     * handled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    
    /**
     * Used for downloads, deletes and cache lookups when bound. Several actions fall back to
     * sending an intent to AudioCacheService when it is null.
     */
    AudioCacheService cacheService;
    /**
     * When false, the share item is removed from the options menu.
     */
    private boolean shareProviderEnabled = true;
    
    /**
     * The activity's own copy of the playlist. The playlist manager receiver replaces it after a
     * load or expansion.
     */
    Playlist playlist;
    
    /**
     * Null until assigned and again after onDestroy, so callers here check it first.
     */
    AudioService audioService;
    boolean blinkVisible = false;
    
    // Set when the list should start playing once the playlist is shown.
    boolean needsSync;
    /**
     * Set true in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    
    // Offset of the first list row within the playlist.
    private int listOffset;
    
    /**
     * Filled by onRestoreInstanceState, then applied to the list and cleared in onResume.
     */
    private Parcelable savedListState;
    /**
     * Created with the activity on the main thread, so posted tasks run on the UI thread.
     * onPrepareDialog uses it to post the info fallback and error tasks.
     */
    private final Handler handler = new Handler();
    
    /**
     * Stays -1 when no default display is available.
     */
    private int displayRotation = -1;

    // Connection to the playback service.
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection3(this);
        
    /**
     * The cache service connection is bound in onStart whenever cacheServiceBound is false.
     */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);

    // Ticker for the progress display.
    ProgressTicker progressTicker = new ProgressTicker(new BlinkTask(this));

    // Periodically updates the SeekBar and the current time position.
    Runnable progressRunnable = new ProgressUpdaterAlt(this);

    // Background task cancelled in onStop.
    private CacheSyncTask fileLoadTask;
    
    // Receives playback broadcasts from the audio service to refresh the activity's UI
    // (buttons, status text, progress, etc.).
    private Audio74970$AudioServiceReceiver audioServiceReceiver;

    // Receives broadcasts from SetRingtoneService.
    private Audio74970$SetRingtoneReceiver ringtoneReceiver;
        
    /**
     * Like the other two receivers, created and registered in onStart and unregistered and nulled
     * in onStop.
     */
    private Audio74970$PlaylistManagerReceiver playlistManagerReceiver;
                
    /**
     * Decides whether the options menu keeps the refresh item. It is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Null when the menu has no refresh item or has not been created yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress made before refreshMenuItem existed.
     * onCreateOptionsMenu applies it later.
     */
    private boolean refreshProgressPending;
    
    // Track info dialog
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. It must be set before showDialog(3), because
     * onPrepareDialog for that id reads it, and it is saved as "GettingTrackInfo".
     */
    AudioItem pendingInfoItem;
    /**
     * Cancelled and cleared in onDestroy.
     */
    MetadataSource infoTask;
    /**
     * These six strings fill the track info dialog and are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's ScrollView, saved and restored across recreation.
     */
    int trackInfoScrollY;
    CacheStore trackInfoLoader;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The helper runs before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // No view means there is no id to dispatch on.
        if (v == null) {
            return;
        }

        int id = v.getId();
        
        if (id == R.id.play) {
            // Play/resume
            if (audioService != null) {
                // The service always gets this playlist first, even when it was on another one, so
                // play switches the service to this list.
                audioService.setPlaylist(playlist);
                audioService.prepareQueue();
                Intent intent = new Intent(audioService.getStartAction(), null,
                        this, audioService.getClass());
                // The current index of the activity's playlist picks the track. With no playlist
                // it falls back to 0.
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX",
                        trackIndex); 
                intent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE",
                        0);
                startService(intent);
            }
        }
        
        else if (id == R.id.pause) {
            // Pause
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        }
        
        else if (id == R.id.stop) {
            if (audioService != null) {
                // Stop
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        }
        
        else if (id == R.id.prev) {
            // Previous
            if (isPlaylistActive()) {
                // Only an active playlist is stepped through the service, and isPlaylistActive
                // being true also means audioService is non-null.
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            else {
                // The playlist isn't active, so roll its index back to the previous
                // track, but don't actually play it.
                if (playlist != null) {
                    // Only the index moves. The adapter is told to redraw so the row showing the
                    // current track changes.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter(); 
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
                }
            }
        }        
        
        else if (id == R.id.next) {
            // Next
            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            else {
                // The playlist isn't active, so roll its index forward to the next
                // track, but don't actually play it.
                if (playlist != null) {
                    // MANUAL names a user-driven skip for Playlist.advance, the counterpart of
                    // moveToPrevious in the previous branch.
                    playlist.advance(TrackAdvance.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter(); 
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
                }
            }
        }
        
        else if (id == R.id.indicator_shuffle_box) {
            // Toggle shuffle mode
            PlayOrder mode = getPlaylistMode();
            // Any mode other than SEQUENTIAL counts as shuffled, so toggling from it always goes
            // back to SEQUENTIAL.
            if (mode == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }

        else if (id == R.id.indicator_repeat_box) {
            // Toggle repeat mode
            RepeatMode mode = getRepeatMode();
            // Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
            // toast naming the new mode.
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
                default:
                    break;
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        // This stays false only when the item carries INVALID_POSITION: every case below sets it
        // to true, and the default case returns directly.
        boolean handled = false;

        // onCreateContextMenu stores the adapter row as the item id, so the offset added below
        // turns it back into a playlist index.
        int position = item.getItemId();
        // INVALID_POSITION carries no row and goes straight to the superclass.
        if (position != AdapterView.INVALID_POSITION) {

            // The item id is the list row; add the offset to get the playlist position.
            position += listOffset;
            
            // The group id picks the action. onCreateContextMenu adds groups 1 to 4 and 6.
            switch (item.getGroupId()) {

                // Ringtone
                case 1:
                    // The item is marked handled even when its feature flag is off, so a disabled
                    // entry is consumed and does nothing.
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                // Notification sound
                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                // Alarm sound
                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                // Share
                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // The share text describes the selected row, not the track the service
                            // is playing.
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String trackTitle = describeTrack(selectedItem);
                                // An empty description falls back to the app name.
                                if (trackTitle.length() == 0) {
                                    trackTitle = getString(R.string.listening_to, ShareHelper.getAppName(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                .show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                    
                // Track info
                case 6:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // The field must be set before showDialog(3), because that dialog's
                            // onPrepareDialog starts the info task from pendingInfoItem.
                            pendingInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                    
				// Play track
				case 14:
				    playTrack(position);
				    handled = true;
				    break;
				    
				// Play track
				case 15:
				    playTrack(position);
	                handled = true;
				    break;
				    
				// Pause track
				case 16:
				    // Pause and stop act only when this playlist is the service's and the chosen
				    // row is its current track. Otherwise the item is consumed with no effect.
				    if (audioService != null && playlist != null &&
				        playlist.isSameAs(audioService.getPlaylist()) && 
				        playlist.isCurrent(position)) {
				        // prepareQueue and setShouldResume(false) come before the pause intent,
				        // the same order playTrack uses before it starts the service.
				        audioService.prepareQueue();
                        audioService.setShouldResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
				    }
				    handled = true;
				    break;
				    
				// Stop track
				case 17:
				    if (audioService != null && playlist != null &&
					    playlist.isSameAs(audioService.getPlaylist()) && 
					    playlist.isCurrent(position)) {
				        audioService.prepareQueue();
					    audioService.setShouldResume(false);
				        Intent intent = new Intent(audioService.getStopAction(), null,
				                this, audioService.getClass());
				        startService(intent);
					}
				    handled = true;
					break;
					
				// Stop track and reset its cache state
				case 18:
				    if (audioService != null && playlist != null) {
				        // Tells whether any stored position was reset, so the list is redrawn only
				        // when something changed.
				        boolean stopped = false;
					    if (playlist.isSameAs(audioService.getPlaylist()) && 
					        playlist.isCurrent(position)) {
					        audioService.prepareQueue();
					        audioService.setShouldResume(false);
					        // For the current track the playback position goes back to 0 as well
					        // as the cache service's last-played position.
					        audioService.seekTo(0);
					        if (cacheService != null) {
					            cacheService.setLastPlayed(playlist.getItemUri(position), 0);
					        }
					        stopped = true;
					    }
					    else if (cacheService != null) {
				            cacheService.setLastPlayed(playlist.getItemUri(position), 0);
				            stopped = true;
				        }
				        if (stopped) {
				            BaseAdapter adapter = (BaseAdapter)getListAdapter(); 
					        if (adapter != null) {
					            adapter.notifyDataSetChanged();
					        }
				        }
				    }
				    handled = true;
					break;

				// Download track and play it
				case 11:
				    if (playlist != null) {
				        AudioItem selectedItem = playlist.getItem(position);
				        // Downloads are offered only for downloadable items that are not live
				        // streams. Other rows are consumed silently.
				        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
				            if (cacheService != null) {
				                // With the cache service bound it is called directly. Otherwise a
				                // DOWNLOAD intent starts AudioCacheService with the same URI.
				                cacheService.download(selectedItem.getUri(), false, true);
				            }
				            else {
					            Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null,
					                    this.getApplicationContext(), AudioCacheService.class);
					            intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
					            intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", true);
					            startService(intent);
				            }
				        }
				    }
				    handled = true;
				    break;

				// Download track without playing it
				case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                // Case 12 differs from case 11 only in passing false here and in
                                // the AUTOPLAY extra.
                                cacheService.download(selectedItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

				case 13:
				    // Cancelling needs a bound cache service. There is no intent fallback, so
				    // without one nothing happens.
				    if (playlist != null && cacheService != null) {
				        AudioItem selectedItem = playlist.getItem(position);
				        if (selectedItem != null) {
				            cacheService.cancelDownload(selectedItem.getUri());
				        }
				    }
				    handled = true;
					break;
					
                // Delete cached track
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                // Deleting uses the bound cache service when present, otherwise a
                                // DELETE intent to AudioCacheService with the item's URI.
                                cacheService.deleteDownload(selectedItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    // Unknown groups go straight to the superclass and skip the handled check
                    // below.
                    return super.onContextItemSelected(item);
			}
		}

        // Only the INVALID_POSITION path reaches this with handled still false.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, which return null otherwise.
        setContentView(R.layout.audio_list);

        // Inflate the music controls.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The stub may be absent from the layout, in which case no controls are inflated and the
        // buttons below are simply not found.
        if (stub != null) {
            // With View.NO_ID the inflated controls keep their own root id instead of taking the
            // stub's.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            
            View view = stub.inflate();
            if (view == null) {
                // If inflation gives no view, the stub is hidden so it takes no space.
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)view.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // Color.parseColor throws IllegalArgumentException for a bad string, which
                        // the catch turns into keeping the layout's own color.
                        final int newTextColor = Color.parseColor("#bebebe");
                        titleView.setTextColor(newTextColor);
                    }
                    catch (IllegalArgumentException e) {
                        // If we get here, we won't use the color code.
                    }
                }
            }
        }

        // The controls inflated above hold these buttons. Each lookup is null-checked, so a layout
        // without one still starts.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        // The theme index is resolved only on the first pass.
        if (themeId == -1) {
            themeId = ShareHelper.getThemeIndex(this);
        }

        // Set up the action bar if we have one.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.applyActionBarStyle(actionBar, 
                    false,
                    themeHelper.shouldUseHomeAsUp(this, "classic"));
            ShareHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Registering the list makes long presses call onCreateContextMenu with an
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage,
                    getResources(), R.drawable.audio74970_background_image);
        }

        // Semi-transparent "frosting" layer over the background image so the controls are more visible.
        view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(2134061875);
        }

        // True when the saved state shows either an info fetch in progress or the info dialog on
        // screen.
        boolean checkedShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // If we were in the process of getting track info, try to pick up where we left off.
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // For example, a saved "GettingTrackInfo" item makes this true even when
            // "ShowingTrackInfo" was false.
            checkedShowingTrackInfo = pendingInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title is shown at once, before any service broadcast arrives.
                setTrackTitle(statusText);
            }
            
            // These three flags are restored here, but the later branches may overwrite
            // playlistIsExpandable and needRefreshAction.
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable  = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // If the PlaylistManager already holds the playlist, don't load it again.
        needsSync = false;
        // If the manager is already loading or expanding, no new request is started, because its
        // result broadcast will bring the playlist in.
        if (!Audio74970_PlaylistManager.isLoadingOrExpanding(this)) {

            // Whether the track arrays describe an expandable playlist decides between the manager
            // path and building straight from arrays.
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio74970_track_types,
                    R.array.Audio74970_track_files);
            
            // If the playlist is expandable, load its file.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, so a saved playlist file up to one day old
                // is accepted.
                long maxAgeMillis = 24 * 60 * 60 * 1000; 
                if (showingTrackInfo || checkedShowingTrackInfo) {
                    // When track info was showing or being fetched, the allowed file age drops to
                    // 0.
                    maxAgeMillis = 0;
                }
                
                loadPlaylistFile(maxAgeMillis);
            }
        
            // Otherwise, just build the playlist from the array definitions.
            else {
                // A non-expandable playlist is built at once from the four resource arrays under a
                // fixed id, with play order and repeat mode taken from the saved preferences.
                playlist = new PlaylistBuilder(this)
                .setId("Audio74970/playlist_501874_503402_74970")
                .setTracks(this, R.array.Audio74970_track_files,
                        R.array.Audio74970_track_titles,
                        R.array.Audio74970_track_descriptions,
                        R.array.Audio74970_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                
                updateList(listView);
            }
        }

        else {

            // On a fresh start the flags are worked out again. After recreation the restored
            // values are kept.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio74970_track_types,
                        R.array.Audio74970_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            if (Audio74970_PlaylistManager.isExpanding(this)) {
                // While an expansion is still running, the refresh spinner is requested again. It
                // is deferred through refreshProgressPending until the menu exists.
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ActivityHelper.init(this);

        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	// The rotation is recorded once at creation.
        	displayRotation = display.getRotation();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast assumes the menu comes from the list, the only view registered for a context
        // menu.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Adding the offset turns the adapter row into a playlist index.
        int index = acmi.position + listOffset;
        int titleId = R.string.audio_context_menu_title;
        
        if (playlist != null &&
            playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Each entry's item id is the adapter row, not the playlist index.
                // onContextItemSelected adds the offset back.
                menu.add(6, acmi.position, 0, 
                        R.string.audio_context_menu_track_info);
            }
            else {
                // A missing item gets a generic header and no track-info entry, but the other
                // entries are still added.
                menu.setHeaderTitle(titleId);
            }
            // If we have no phone, don't add the ringtone item
            if (ringtoneMenuEnabled && hasPhone()) {
                menu.add(1, acmi.position, 0, 
                        R.string.audio_context_menu_ringtone);
            }            
            if (notificationMenuEnabled) {
                menu.add(2, acmi.position, 0, 
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, acmi.position, 0, 
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, acmi.position, 0, 
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        // Id 0 is the about dialog, 2 the track info dialog and 3 the loading dialog. Dialogs
        // shown through showDialog are created once and reused, so onPrepareDialog refills them
        // before each show.
        switch (id) {
            // About
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            // Track info
            case 2:
                {
                    LayoutInflater factory = LayoutInflater.from(this);
                    // The inflated view is kept in a field so onPrepareDialog and
                    // onSaveInstanceState can reach its children.
                    trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickDismissListenerAlt(this))
                    .setOnCancelListener(new LoadingDismissListenerAlt(this));
                    dialog = builder.create();
                }
                break;

            // Loading track info
            case 3:
                {
                    // An indeterminate progress dialog is shown while track info loads.
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    // Cancelling the loading dialog is routed to LoadingCancelListenerAlt.
                    progressDialog.setOnCancelListener(new LoadingCancelListenerAlt(this));
                    dialog = progressDialog;
                }
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;        
    }
    
    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // Remove the share item if disabled
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share intent is built once, when the menu is created, so it reflects the
                // now-playing text at that moment.
                ShareActionProvider actionProvider = 
                        (ShareActionProvider)item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // My preferred default share intent.
                    actionProvider.setShareIntent(
                            createShareIntent());
                }
            }
        }
        else {
            // With the share provider disabled, the share item is removed entirely.
            menu.removeItem(R.id.share);
        }

        // The default menu is added after the audio items, so its items follow them.
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is kept only when a refresh action is needed, and a spinner requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
    
        // The helper is called before the superclass handles destruction.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        
        AudioService theService = audioService;
        
        // A running info task is cancelled so its callback does not act on this destroyed
        // activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        
        // Dropping the service reference makes later checks treat the service as gone.
        audioService = null;
        
        if (backgroundImage != null) {
            // Both the image and background drawables are cleared before the view reference is
            // dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Add the offset so that the playing track will be the correct row.
        int playlistPosition = position + listOffset;
        // A negative playlist position is not played, but the superclass still sees the click.
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
        
        super.onListItemClick(l, v, position, id);
    }
    

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    
        boolean handled = false;
        
        // Shuffle items leave handled false, and repeat items stay unhandled when there is no
        // playlist. These fall through to ShareHelper and then the superclass.
        switch (item.getItemId()) {

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                handled = true;
                break;
    
            case R.id.refresh:
                handled = true;
                // The scroll position is saved first, so updateList can restore it once the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.share:
                handled = true;
                // Sharing from the menu builds a fresh intent rather than reusing the one given to
                // the share provider.
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                handled = false;
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                handled = false;
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Without a playlist, the repeat choice is not applied at all, not even to the
                // service or the preferences.
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
                
            case R.id.goto_current_track:
                // This item always shows the "no current track" toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                .show();
                handled = true;
                break;

            default:
                break;
        }

        // The chain stops at the first handler that returns true.
        return handled ||
               ShareHelper.handleMenuItem(this, item) ||
               super.onOptionsItemSelected(item);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {

        LifecycleHelper.onPause(this);
        
        super.onPause();
        
        // The list position, playlist state and current track index are saved each time the
        // activity leaves the foreground.
        saveListPosition();

        retainingConfig = false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
        
        switch (id) {

            // Track info
            case 2:
                // The info dialog is filled only while track info is meant to be showing and its
                // view has been inflated.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView valueView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (valueView != null) {
                        if (trackInfoTitle != null &&
                            trackInfoTitle.length() > 0) {
                            // An empty or missing title shows the "no title" string instead of a
                            // blank line.
                            valueView.setText(trackInfoTitle);
                        }
                        else {
                            valueView.setText(getString(R.string.track_has_no_title));
                        }
                    }                    
                    valueView = null;
                    
                    // For each optional field, the heading, divider line and value are shown
                    // together when the value is non-empty and hidden together otherwise. The same
                    // pattern repeats for album, year, Shoutcast info and description.
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    valueView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && 
                        trackInfoArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoArtist);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    headingView = null;
                    lineView = null;
                    valueView = null;

                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    valueView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && 
                        trackInfoAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoAlbum);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    headingView = null;
                    lineView = null;
                    valueView = null;
                    
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    valueView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && 
                        trackInfoYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoYear);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    headingView = null;
                    lineView = null;
                    valueView = null;
                    
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    valueView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && 
                        trackInfoShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoShoutcast);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    headingView = null;
                    lineView = null;
                    valueView = null;

                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    valueView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && 
                        trackInfoDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(trackInfoDescription);
                            valueView.setVisibility(View.VISIBLE);
                            
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so it runs after the dialog's layout pass.
                                scrollView.post(new ScrollToPositionTaskAlt(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                
            // Loading track info
            case 3:
                // Showing the loading dialog is what starts the fetch. The task is chosen by where
                // the item lives.
                if (pendingInfoItem != null) {
                    AudioItem item = pendingInfoItem;
                    // Live streams are queried by URI with LiveStreamInfoTask.
                    if (item.getSource().isLiveStream()) {
                        pendingInfoItem = item;
                        MetadataInfoCallback callback = new MetadataInfoCallback(this, item);
                        LiveStreamInfoTask liveStreamTask = new LiveStreamInfoTask(callback);
                        infoTask = liveStreamTask; 
                        liveStreamTask.execute(item.getUri());
                    }
                    else {
                        pendingInfoItem = item;
                        TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item); 
                        // Assets are opened through the app's AssetManager. Other items go to
                        // RemoteInfoTask by URI.
                        if (item.isAssetFile()) {
                            // Tracks in the assets folder are read through an asset file descriptor.
                            MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                            infoTask = metadataTask;
                            try {
                                String filename = item.getUri();
                                // Until a reloading playlist arrives, the folder comes from its id.
                                String path = playlist != null ? playlist.getFolder()
                                        : Playlist.folderOf("Audio74970/playlist_501874_503402_74970");
                                if (path != null && !"".equals(path)) {
                                    // For example, folder "x" and URI "a.mp3" give "x/a.mp3". A
                                    // null or empty folder leaves the URI unchanged.
                                    filename = path + "/" + filename;
                                }
                                AssetFileDescriptor afd = 
                                    getAssets().openFd(filename);
                                metadataTask.execute(afd);
                            }
                            catch (IOException e) {
                                // If the asset cannot be opened, the task and pending item are
                                // cleared and a fallback task for the item is posted to the main
                                // thread.
                                e.printStackTrace();
                                infoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFallbackTaskAlt(this, item));
                                }
                            }
                        }
                        else {
                            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                            infoTask = remoteTask; 
                            remoteTask.execute(item.getUri());
                        }
                    }
                }
                else {
                    // Showing dialog 3 with no pending item posts an error toast instead of
                    // starting a fetch.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorToastAlt(this));
                    }
                }
                break;
                            
            default:
               break;
        }
    }
    

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // Any order other than SEQUENTIAL checks the "shuffle on" item.
                PlayOrder mode = getPlaylistMode();
                MenuItem subitem = 
                    submenu.findItem((mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }
        
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // Starts at the "off" item, so the default branch below still checks it.
                int id = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode(); 
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem subitem = submenu.findItem(id);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

		return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        
        // Only an expandable playlist is refreshed on restart.
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio74970_PlaylistManager.readStatus(this);
            // An EXPANDED status expands again. A SAVED status reloads the file with the one-day
            // limit, and any other status does nothing.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 24 * 60 * 60 * 1000; 
                loadPlaylistFile(maxAgeMillis);
            }
        }
    }

    
    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        
        // The list state cannot be applied until the list is filled, so it is kept and applied in
        // onResume.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {

        super.onResume();
      
        // Restore the scroll position after the screen has been rebuilt.
        if (savedListState != null) {
            // The saved state is applied once, then dropped so a later resume does not jump back.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        
        LifecycleHelper.onResume(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        
        // Marks that this stop is part of a configuration change. onPause clears it again.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    
    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
        
        // Add this playlist position.
        savedListState = getListView().onSaveInstanceState();
        // The same list state is also kept in the field.
        outState.putParcelable("listState", savedListState);
        // The item is written only when present, so onCreate reads null back when no fetch was
        // running.
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view, and only while the info dialog is
        // showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        // These keys must match the ones onCreate reads back.
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
    
        super.onStart();

        LifecycleHelper.onStart(this);
        
        // Apply the theme to the action bar.
        ShareHelper.refreshTheme(getSupportActionBar(), themeId);
        
        // The playback source is read from preferences on every start.
        playerType = PodcastPreferences.getPlaybackSource(this);

        // Bind to the playback service while the activity is visible.
        if (!serviceConnected && !bindRequested) {
            // The flag is set before binding, so a second request cannot start while the first
            // connection is pending.
            bindRequested = true;
            Intent serviceIntent = new Intent("com.teldelor.quranmp3.audio.action.START", null,
                                              this, AudioService.class);
            serviceIntent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE",
                    0); 
            // BIND_AUTO_CREATE creates the service if it is not running. The connection object
            // receives it once it connects.
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start while not yet bound, and unbound in onStop.
        if (!cacheServiceBound) {
            bindService(new Intent("com.teldelor.quranmp3.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop nulls them,
        // so every start registers each one exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio74970$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.teldelor.quranmp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio74970$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.quranmp3.Audio74970.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio74970$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // If the service is not bound yet, or holds another playlist, this just disables the seek
        // bar.
        updateSeekBar();
    }

    @Override
    protected void onStop() {

        super.onStop();
        
        // Saving is skipped while the manager is already saving or expanding, since an expansion
        // started here saves on its own.
        if (playlistIsExpandable && !Audio74970_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        // Any background file task still running is cancelled, not left to finish after the screen
        // is stopped.
        if (fileLoadTask != null) {
            fileLoadTask.cancel(true);
            fileLoadTask = null;
        }
        
        // Unbinding is done only for a connected service, and both flags are reset so onStart
        // binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            // Receivers are unregistered so no broadcast reaches a stopped activity, and they are
            // nulled so onStart registers fresh ones.
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // The cached views are nulled so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        
        // Clearing the spinner also clears any pending request to show it.
        hideRefreshProgress();
        
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the "listening to" text for an item.
     * @param item an AudioItem
     * @return a descriptive string
     */
    private String describeTrack(AudioItem item) {
        // For example, title "T", album "A", no artist and year "Y" give "T (A, Y)". For a remote
        // item " " and the URI are added. With no title only the URI is used, and the result is
        // always wrapped in the "listening to" string.
        String trackDescription = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                trackDescription = title;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    trackDescription += " (";

                    // Include whichever of them are available, separated by commas.
                    if (hasAlbum) {
                        trackDescription += album;

                        if (hasArtist) {
                            trackDescription += ", " + artist;
                        }

                        if (hasYear) {
                            trackDescription += ", " + year;
                        }
                    }

                    else if (hasArtist) {
                        trackDescription += artist;
                        if (hasYear) {
                            trackDescription += ", " + year;
                        }
                    }

                    else if (hasYear) {
                        trackDescription += year;
                    }

                    trackDescription += ")";
                }
                
                // Only the titled branch adds the remote URI. The untitled branch already uses it.
                if (item.isRemote()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";
                    }
                    trackDescription += item.getUri();
                }
            }

            else {
                String chapterNumber = item.getUri();
                if (chapterNumber != null && chapterNumber.length() > 0) {
                    trackDescription = item.getUri();
                }
            }
        }

        // A null item still gives the "listening to" string, filled with an empty description.
        trackDescription = getString(R.string.listening_to, trackDescription);
        return trackDescription;
    }

    /**
     * Attempts to set the selected track as one of the system sounds:
     * Ringtone, alarm sound or notification sound.
     * @param position the position in the playlist
     * @param ringtoneType the RingtoneManager type specifying how it will be used as a system sound
     */
    private void setAsRingtone(int position, int ringtoneType) {

        // Every system sound needs mounted external storage. Otherwise a toast names the sound
        // type that could not be set.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An invalid index leaves item null, which shows the "could not get selected item"
                // toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // A live stream cannot become a system sound, so only a toast naming the type
                    // is shown.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),  
                                Toast.LENGTH_LONG).show(); 
                    }
                    else {    
                        // A device without a phone can't take a ringtone.
                        if (!hasPhone() && 
                        	ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,  
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Start a service to set the ringtone in the background.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            
                            // The service gets the item, the playlist folder and the sound type as
                            // extras.
                            setRingtoneIntent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_ITEM", 
                                    item);
                            setRingtoneIntent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_FOLDER", 
                                    playlist.getFolder());
                            setRingtoneIntent.putExtra("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_TYPE", 
                                    ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            }
        }
        else {
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),  
                    Toast.LENGTH_LONG).show(); 
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file.
     * @param maxAgeMillis the maximum age of the file
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        
        // The result is not returned here. The manager's broadcasts reach the
        // PlaylistManagerReceiver registered in onStart.
        Intent intent = new Intent("com.teldelor.quranmp3.Audio74970.PlaylistManager.action.LOAD", null, 
                this, Audio74970_PlaylistManager.class);
        
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", 
                "Audio74970_playlist.json");
        
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        
        startService(intent);
    }

    /**
     * Updates the playlist view to render the data from a potentially updated or changed Playlist.
     */
    void updateList(ListView listView) {
        
        if (listView != null) {
            
            // Update the list view with the latest data from the playlist
            if (getListAdapter() == null) {
                // The first call creates the adapter. Later calls swap the new playlist into the
                // existing PlaylistAdapter, which the cast below assumes.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74970));
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            
            // Restore the playlist scroll position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // The position comes from saveListPosition. With nothing saved, both default to 0,
                // the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
    
            // needsSync plays track 0 once the playlist and service are both present. This happens
            // when the service is stopped, or active on another playlist, and the flag is then
            // cleared.
            if (needsSync &&
                playlist != null &&
                audioService != null) {
                boolean equal = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() ||    
                    (audioService.isActive() &&
                    !equal)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, carrying over the service's
     * current track and playback state.
     */
    void syncServicePlaylist(Playlist newPlaylist) {

        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // prepareComparison is called before isIdentical below.
                Playlist.prepareComparison();
                // This compares with the activity's playlist field, not the argument. When they
                // are identical, the service keeps its index and only the state below is copied.
                if (!currentPlaylist.isIdentical(playlist)) {
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        // A different playlist in the service is left alone, and the new one is
                        // not handed over.
                        return;
                    }
                    int currentTrackIndex = currentPlaylist.getCurrentIndex();
                    // When the service's index is -1 or no longer matches its current item, the
                    // item is looked up in the new playlist, first as an item and then by URI. -1
                    // means it was not found.
                    if (currentTrackIndex == -1 ||
                        !AudioItem.isSameItem(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem foundItem = audioService.getCurrentItem();
                        if (foundItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(foundItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(foundItem.getUri());
                            }
                        }
                        else {
                            currentTrackIndex = -1;
                        }
                    }
                    // An index not found in the new playlist leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The new playlist takes over the service's playback state.
                newPlaylist.setState(audioService.getState());
            }
            // A service with no playlist also gets the new one, but without any index or state
            // carried over.
            audioService.setPlaylist(newPlaylist);
            audioService.prepareQueue();
        }
    }

    /**
     * Whether the given track has a cached copy on the device.
     */
    boolean isCached(String uri) {
        // Cached means the cache service is bound, the URI is non-empty and a file exists at the
        // cache service's local path for it.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }
    
    void updateShuffleIndicator(PlayOrder playlistMode) {

        ImageView shuffleIndicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicatorView != null) {
            // Any order other than SHUFFLE shows the "shuffle off" icon.
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIndicatorView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicatorView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicatorView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
        
    private void setPlaylistMode(PlayOrder playlistMode, String statusMessage) {

        // Set the mode on the playlists.
        if (playlist != null) {
            // The activity's playlist is updated and reshuffled first.
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist thePlaylist = null;
        AudioService theService = audioService;
        if (theService != null) {
            thePlaylist = audioService.getPlaylist();
        }
        if (thePlaylist != null) {
            thePlaylist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                // The service's playlist is shuffled again only when it is not the identical
                // object, so one list is not shuffled twice. With no activity playlist it is
                // always shuffled.
                if (playlist != null ? !thePlaylist.isIdentical(playlist) : true) {
                    thePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(playlistMode);
        
        
        // Save the player settings.
        SharedPreferences audioPrefs = getSharedPreferences(
                "com.teldelor.quranmp3.AudioActivity",
                Context.MODE_PRIVATE);
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                // The enum name is stored. getPlaylistMode parses it back with valueOf.
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the next getPlaylistMode sees the new value.
                editor.commit();
            }
        }

        if (statusMessage != null &&
            statusMessage.length() > 0) {
            // Menu changes pass null and show no toast. Indicator taps pass a message.
            showToast(statusMessage);
        }
    }
    
    void updateRepeatIndicator(RepeatMode repeatMode) {

        ImageView repeatIndicatorView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicatorView != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicatorView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicatorView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicatorView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicatorView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {

        AudioService theService = audioService;

        // Set the mode on the player service.
        if (theService != null) {
            // Unlike the shuffle order, repeat is set on the service itself, not on its playlist.
            theService.setRepeatMode(repeatMode);
        }
        
        // And store it in the playlist.
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Save the player settings.
        SharedPreferences audioPrefs = getSharedPreferences(
                "com.teldelor.quranmp3.AudioActivity",
                Context.MODE_PRIVATE);
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                // The enum name is stored, and getRepeatMode parses it back with valueOf.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (statusMessage != null &&
            statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

	/**
	 * Displays a toast message, reusing a single toast object if possible.
	 * @param message the message to be displayed.
	 */
	private void showToast(String message) {
		
		if (message != null && 
			message.length() > 0) {
			// The Toast is made once with empty text. Later calls reuse it, so a new message
			// replaces one still showing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
    void updatePlayPauseButtons(boolean enableImages) {

        // Pause is shown only when asked for and this playlist is the service's. Playing another
        // playlist still shows the play button here.
        enableImages = enableImages && isPlaylistActive();
        
        // Hide play and show pause, or vice-versa, depending on the state.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (enableImages) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (enableImages) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Plays the track at the specified position in the playlist.
     * @param position the position of the track
     */
    void playTrack(int position) {
    
        if (playlist != null) {
            // The index is set before the service gets the playlist, so the service sees the
            // chosen track as current.
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.prepareQueue();
                // Resuming is turned off before the start intent, which names the track
                // explicitly.
                audioService.setShouldResume(false);
                Intent intent = new Intent(audioService.getStartAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX",
                         position); 

                // Start the service and send it the index of the track to play.
                startService(intent);

                // Clearing the view makes the next updateSeekBar take the title from the service.
                trackTitleView = null;
    
                // If not connected yet, the service is also bound with the same intent, and the
                // connection takes over the updates.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    private void setTotalTime(String time) {

        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    private String getRingtoneTypeName(int type) {

        String ringtoneTypeName = null;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            default:
                // Only the three RingtoneManager types are supported. Any other value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return ringtoneTypeName;
    }

    void setCurrentTime(String time) {

        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

	/**
	 * Sets the track title.
	 * @param title the title to display
	 */
    final void setTrackTitle(String title) {

	    // statusText is updated even when no title view exists, so the text can still be saved and
	    // compared.
	    statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
	}

	/**
     * Starts the playlist manager service to expand the playlist.
     */
    final void expandPlaylist() {
                
        Intent intent = new Intent("com.teldelor.quranmp3.Audio74970.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Audio74970_PlaylistManager.class);
        
        // The playlist has an id and modes but no tracks. The manager is given the four resource
        // arrays to fill it.
        Playlist thePlaylist = new PlaylistBuilder(this)
            .setId("Audio74970/playlist_501874_503402_74970")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (thePlaylist != null) {
            // The playlist is put in the manager's static slot before the intent is sent.
            Audio74970_PlaylistManager.setCurrentPlaylist(thePlaylist);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74970_track_files);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74970_track_titles);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74970_track_descriptions);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74970_track_types);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74970_playlist.json");
            // The manager is asked to save after expanding, which is why the expansion handler
            // does not save again.
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // When no playlist could be built, a toast is shown and the list is redrawn from the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,  
                    Toast.LENGTH_LONG).show(); 

            updateList(getListView());
        }
    }

    /**
     * Returns the repeat mode stored in the preferences file.
     * @return the last-selected repeat mode
     */
    final RepeatMode getRepeatMode() {

        RepeatMode mode = null;

        SharedPreferences audioPrefs = getSharedPreferences(
                "com.teldelor.quranmp3.AudioActivity",
                Context.MODE_PRIVATE);
        if (audioPrefs != null) {
            // A stored value always wins, and a missing key gives OFF. valueOf throws if the
            // stored string is not a RepeatMode name.
            mode =
                RepeatMode.valueOf(audioPrefs.getString(
                        "REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // The fallbacks apply only when no preferences object was returned: the playlist first,
        // then the service, then OFF.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }

            else {
                AudioService theService = audioService;
                if (theService != null) {
                    mode = theService.getRepeatMode();
                }
                else {
                    mode = RepeatMode.OFF;
                }
            }
        }

        return mode;
    }

    /**
     * Returns the play order of the most recently selected playlist,
     * taken from the settings in the preferences file.
     * @return the last-selected play order 
     */
    final PlayOrder getPlaylistMode() {

        PlayOrder mode = null;

        SharedPreferences audioPrefs = getSharedPreferences(
                "com.teldelor.quranmp3.AudioActivity",
                Context.MODE_PRIVATE);
        if (audioPrefs != null) {
            // A stored value always wins, and a missing key gives SEQUENTIAL. valueOf throws for
            // an unknown name.
            mode =
                PlayOrder.valueOf(audioPrefs.getString(
                        "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        // Without preferences, the order comes from the playlist, then the service, and finally
        // SEQUENTIAL.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            }

            else {
                AudioService theService = audioService;
                if (theService != null) {
                    mode = theService.getPlayOrder();
                }
                else {
                    mode = PlayOrder.SEQUENTIAL;
                }
            }
        }

        return mode;
    }
    
    /**
     * Remembers the current position in the track list so we can 
     * restore it later.
     */
    private void saveListPosition() {
        
        int index = getListView().getFirstVisiblePosition();  
        View target = getListView().getChildAt(0);  
        // For example, row 5 scrolled 20 px above the top saves index 5 and top -20, and
        // setSelectionFromTop(5, -20) puts it back. An empty list saves top 0.
        int top = (target == null) ? 0 : target.getTop(); 
        
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index); 
                prefsEditor.putInt("listTop", top); 
                if (playlist != null) {
                    // With a playlist, its state name and current index are stored as well.
                    prefsEditor.putString("playerState", playlist.getState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * Determines whether this activity's playlist is the one the audio service is using.
     * @return true if the service is using this playlist; otherwise, false   
     */
    final boolean isPlaylistActive() {

        boolean isActive = false;

        AudioService theService = audioService;
        if (theService != null) {
            if (playlist != null) {
                // Active means this playlist isSameAs the service's, so a bound service with no
                // playlist or another one counts as inactive.
                isActive = playlist.isSameAs(theService.getPlaylist());
            }
        }

        return isActive;
    }

    /**
     * Determines whether this device has a phone. Returns true when the
     * telephony service isn't available.
     * @return false if the device has no phone; otherwise, true
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager counts as having a phone. Only PHONE_TYPE_NONE counts as
        // none.
        return telephonyManager == null ||
               telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the intent used to share what is currently playing.
     */
    private Intent createShareIntent() {
        String text = "";
        // With a service track, the now-playing text is used unless it is empty or the "no track"
        // string, and a remote item's URI is added. Otherwise the playlist's current item is
        // described.
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeTrack(playlist.getCurrentItem());
        }
        // Empty text falls back to "listening to" plus the app name.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ShareHelper.getAppName(this, themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Shows the progress indicator on the refresh action, or remembers to do so
     * once the action exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // The progress view replaces the refresh icon. Without the menu item, the request is
            // remembered until onCreateOptionsMenu.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else {
            refreshProgressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // Clearing the action view brings back the normal refresh icon.
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Brings the seek bar, times and play/pause buttons up to date with the audio service.
     */
    final void updateSeekBar() {
        // The seek bar is looked up on every call, because onStop nulls the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only when this playlist is the service's. Otherwise it is
            // disabled and the times are left alone.
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The duration sets the bar's range, and positions from the service and
                    // broadcasts use the same units.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position of -1 from the service shows as 0 and "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Progress updates start one second later, and only while the service is
                        // playing.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is set on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Asks the playlist manager to save the playlist to its file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.quranmp3.Audio74970.PlaylistManager.action.SAVE", null,
                this, Audio74970_PlaylistManager.class);
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74970_playlist.json");
        // The manager saves whatever playlist is in its static slot, so the activity's playlist is
        // put there first.
        Audio74970_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
