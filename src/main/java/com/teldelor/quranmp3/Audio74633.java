/*
 * Shows one playlist of audio tracks and drives playback through a bound AudioService, with an
 * AudioCacheService for downloads. onCreate either builds the playlist from resource arrays or
 * asks Audio74633_PlaylistManager to load or expand it, and the manager's answer arrives as
 * broadcasts to the playlist receiver. onStart binds both services and registers three receivers,
 * and onStop undoes them in reverse. Clicks, the context menu and the options menu become
 * startService intents that use the service's action strings, and the screen is redrawn from state
 * broadcasts and refreshPlaybackUi. Shuffle and repeat modes live in the shared preferences
 * "com.teldelor.quranmp3.AudioActivity" and are read back on every use.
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

public class Audio74633 extends SherlockListActivity implements View.OnClickListener {

    static boolean debugEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar should show home-as-up for
     * the "classic" setting.
     */
    private static HomeUpChecker themeHelper = new HomeUpChecker();

    /**
     * Non-null only between registration in onStart and unregistration in onStop, so onStart
     * registers it again after every stop.
     */
    private Audio74633$PlaylistManagerReceiver playlistReceiver;
    private CacheRefreshTask2 loadTask;
    /**
     * Inflated by dialog 2 in onCreateDialog; onPrepareDialog fills it, and onSaveInstanceState
     * reads the scroll position of its description.
     */
    private View trackInfoView;
    /**
     * Contents of the track info dialog. They are saved into and restored from the instance bundle
     * so the dialog survives recreation, and onPrepareDialog shows only the ones that are
     * non-empty.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info dialog 3 is fetching. It is set from context menu group 6, saved as
     * "GettingTrackInfo", and cleared when its asset cannot be opened and in onDestroy.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata lookup, kept so onDestroy can cancel it.
     */
    MetadataSource infoTask;
    /**
     * True when the track arrays make the playlist expandable. It decides whether the manager
     * loads it, whether onStop saves it, and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList that has both a playlist and a service may start track 0,
     * then clears the flag; onCreate resets it to false.
     */
    boolean pendingAutoLoad;
    private boolean retainingConfig;
    /**
     * List scroll state captured in onSaveInstanceState, picked up in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Null whenever needRefreshAction is false, because the refresh item is then removed from the
     * menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the spinner made before the menu existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indexes in click and context-menu
     * handling.
     */
    private int listOffset;
    /**
     * The playlist on screen. The playlist receiver replaces it, and the audio service may hold
     * the same list or a different one.
     */
    Playlist playlist;
    PendingAction listHelper;
    /**
     * Looked up again by refreshPlaybackUi and set to null in onStop, so every user checks for
     * null.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved in the bundle and compared with the no_track placeholder.
     */
    String statusText;
    /**
     * Null-checked at every use; onDestroy sets it to null.
     */
    AudioService audioService;
    private Audio74633$AudioServiceReceiver audioServiceReceiver;
    /**
     * Checked in onStart before binding the cache service and cleared in onStop after unbinding
     * it.
     */
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    private Audio74633$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been read yet; onCreate fills it from ShareHelper.
     */
    int themeIndex = -1;
    private PlaybackSource streamType = PlaybackSource.STREAM;
    /**
     * One toast is reused so that quick mode changes replace its text instead of queueing several
     * toasts.
     */
    private Toast toast = null;
    boolean isBound = false;
    /**
     * Set as soon as a bind is issued, so onStart and playTrack do not bind twice while the
     * connection is pending; onStop clears it together with isBound.
     */
    private boolean bindRequested = false;
    /**
     * These switches decide which context-menu entries and which share action the activity offers.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so its posts run on the thread that built the activity.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection playerConnection = new StreamServiceConnection(this);
    private ServiceConnection cacheConnection = new StreamCacheServiceConnection(this);
    /**
     * Makes the current-time view blink while playback is paused; each receiver stops it on any
     * other state.
     */
    ProgressTicker progressHelper = new ProgressTicker(new StreamBlinkTask(this));
    /**
     * refreshPlaybackUi posts this on the seek bar one second after a refresh, and only while the
     * service is playing.
     */
    Runnable seekUpdater = new StreamProgressUpdater(this);

    /**
     * Checks run in this order: external storage must be mounted, a playlist must exist, the index
     * must be valid, the item must not be a live stream, and the ringtone type additionally needs
     * a phone. Only then does SetRingtoneService receive the item, its folder and the type; its
     * result is broadcast to the ringtone receiver.
     */
    private void setAsRingtone(int position, int typeCode) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem ai = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    ai = playlist.getItem(position);
                }
                if (ai != null) {
                    if (ai.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(typeCode)), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds can be set on any device, but a ringtone
                        // only when isPhone reports telephony.
                        if (isPhone() || typeCode != RingtoneManager.TYPE_RINGTONE) {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_ITEM", ai);
                            serviceIntent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_TYPE", typeCode);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(typeCode)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The manager loads "Audio74633_playlist.json" only if the saved copy is no older than
     * maxAgeMillis; it answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
     * receiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.teldelor.quranmp3.Audio74633.PlaylistManager.action.LOAD", null, this, Audio74633_PlaylistManager.class);
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74633_playlist.json");
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Does nothing without a list view. The first call creates the adapter, and later calls only
     * swap its playlist. Then the scroll position from savePositionState is restored and any
     * pending auto-start is handled.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74633));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                // Missing keys default to row 0 with offset 0, so a first run opens at the top of
                // the list.
                int index = sp.getInt("listIndex", 0);
                int top = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Track 0 starts only if the service is stopped, or active on a different playlist; if
            // the service is already busy with this playlist, nothing is restarted.
            if (pendingAutoLoad && playlist != null && audioService != null) {
                boolean playlistUsedBeforeIsPlaying = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isActive() && !playlistUsedBeforeIsPlaying)) {
                    playTrack(0);
                }
                pendingAutoLoad = false;
            }

        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }


    /**
     * Sets the order on both the activity's list and the service's list, shuffling on SHUFFLE. It
     * then updates the icon, stores the mode for getPlaylistMode and shows the optional status
     * text.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String statusString) {
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            // The list is reshuffled each time SHUFFLE is chosen, even if it was already on.
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service may hold a separate playlist object, so the order is set on it too.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playlistMode);
            // The service's list is reshuffled unless isIdentical reports that it already matches
            // the activity's freshly shuffled list. With no activity playlist it is always
            // reshuffled.
            if (playlistMode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.isIdentical(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(playlistMode);

        // Stored under "PLAYLIST_MODE". commit writes synchronously, so a getPlaylistMode call
        // right after this one already sees the new value.
        SharedPreferences sp = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("PLAYLIST_MODE", playlistMode.name());
                spe.commit();
            }
        }

        if (statusString != null && statusString.length() > 0) {
            showToast(statusString);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Both modes are read from preferences, not from the playlist, so the icons follow the last
     * stored choice.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }


    /**
     * Applies the mode to the service and to the playlist, updates the icon, stores it under
     * "REPEAT_MODE" and shows the optional status text.
     */
    private void setRepeatMode(RepeatMode mode, String status) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences sp = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("REPEAT_MODE", mode.name());
                spe.commit();
            }
        }

        if (status != null && status.length() > 0) {
            showToast(status);
        }
    }


    /**
     * Null or empty text shows nothing. Otherwise the single toast is created once and then only
     * has its text replaced.
     */
    private void showToast(String status) {
        if (status != null && status.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(status);
                toast.show();
            }
        }
    }

    /**
     * Pause is shown only when the caller says playing and the service is also playing this
     * activity's playlist; otherwise play is shown. For example, if the service is playing another
     * playlist, the play button stays visible. Exactly one of the two buttons is visible after
     * each call.
     */
    void updatePlayPauseButtons(boolean playingPlaylist) {
        playingPlaylist = playingPlaylist && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the location is non-empty and the local file for
     * that location exists on disk.
     */
    boolean isCached(String location) {
        return cacheService != null && location != null && location.length() > 0
                && new File(cacheService.getLocalPath(location)).exists();
    }

    /**
     * Marks the track as current, gives the whole playlist to the service with a fresh queue and
     * resume turned off, then starts the service with TRACK_INDEX. The adapter must already be
     * set, because the item is read from it.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem selItem = (AudioItem) getListAdapter().getItem(index);
        if (selItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepareQueue();
            audioService.setShouldResume(false);
            Intent serviceIntent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", index);
            startService(serviceIntent);

            // Clearing the view makes the next refreshPlaybackUi rewrite the title from the
            // service's now-playing text, since it only does so when the view field is null.
            trackTitleView = null;

            // When not yet bound, it binds with the same intent and sets bindRequested so onStart
            // does not bind again; when already bound, the controls are refreshed at once.
            if (!isBound) {
                bindRequested = true;
                bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track and state it is playing
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing changes. When the service holds no playlist,
        // the new one is simply installed.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                // If the service already holds the activity's playlist instance, its index is left
                // alone and only the state is copied.
                if (!current.isIdentical(playlist)) {
                    // A service playing some other playlist keeps it, and the new list is not
                    // handed over at all.
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    // If the service's index is -1 or no longer points at the item being played,
                    // the item is looked up in the new list, first as an item and then by its URI.
                    // For example, a track at index 5 in the old list and at index 7 in the new
                    // one gives 7.
                    int position = current.getCurrentIndex();
                    if (position == -1 || !AudioItem.isSameItem(current.getItem(position), audioService.getCurrentItem())) {
                        AudioItem ai = audioService.getCurrentItem();
                        if (ai != null) {
                            position = newPlaylist.indexOf(ai);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(ai.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // A position of -1 leaves the new list's own current index untouched.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The new list takes the service's playback state so the list and the controls
                // agree about it.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.prepareQueue();
        }
    }

    /**
     * The total-time view is looked up lazily and cached; if the layout lacks it, the call does
     * nothing.
     */
    private void setTotalTime(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for any other type.
     */
    private String ringtoneTypeName(int type) {
        String name = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return (name);
    }


    /**
     * Same lazy lookup as setTotalTime, for the current-time view.
     */
    void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }


    /**
     * statusText is updated before the view is touched, so the text is kept even when the layout
     * has no title view.
     */
    final void setTrackTitle(String value) {
        statusText = value;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * Builds an empty playlist carrying the id, the stored modes and the owner, makes it the
     * manager's current playlist, and sends the ids of the four track arrays to EXPAND with
     * save-after enabled. The receiver later takes the result from getCurrentPlaylist. While that
     * runs, the refresh spinner is shown.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.teldelor.quranmp3.Audio74633.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio74633_PlaylistManager.class);

        Playlist aPlaylist = new PlaylistBuilder(this)
                .setId("Audio74633/playlist_501874_503402_74633")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();


        if (aPlaylist != null) {
            Audio74633_PlaylistManager.setCurrentPlaylist(aPlaylist);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74633_track_files);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74633_track_titles);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74633_track_descriptions);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74633_track_types);
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74633_playlist.json");
            intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }


    /**
     * The stored "REPEAT_MODE" wins, with OFF as the default for a missing key. The playlist and
     * the service are consulted only when no preferences object is returned. The stored string
     * must name a RepeatMode constant, because valueOf accepts nothing else.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences sp = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
        if (sp != null)
        {
            repeatMode = RepeatMode.valueOf(sp.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
        return(repeatMode);
    }

    /**
     * The same lookup as getRepeatMode for "PLAYLIST_MODE", with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playlistMode = null;
        SharedPreferences sp = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
        if (sp != null)
        {
            playlistMode = PlayOrder.valueOf(sp.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode== null)
        {
            if (playlist != null)
                playlistMode = playlist.getPlayOrder();
            else if (audioService != null)
                playlistMode = audioService.getPlayOrder();
            else
                playlistMode = PlayOrder.SEQUENTIAL;
        }
        return(playlistMode);
    }


    /**
     * Stores the first visible row and its pixel offset, plus the playlist's state and current
     * track. For example, row 12 scrolled 30 pixels up is stored as listIndex 12 and listTop -30,
     * which refreshList passes to setSelectionFromTop.
     */
    private void savePositionState() {
        int index = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int top = item == null ? 0 : item.getTop();
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putInt("listIndex", index);
                spe.putInt("listTop", top);
                if (playlist != null) {
                    spe.putString("playerState", playlist.getState().name());
                    spe.putInt("currentTrack", playlist.getCurrentIndex());
                }
                spe.commit();
            }
        }
    }

    /**
     * True only when both exist and the service's playlist isSameAs this activity's playlist; most
     * controls and all service broadcasts depend on this check.
     */
    final boolean isPlayingPlaylist() {
        return ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()));
    }

    private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as a phone; only PHONE_TYPE_NONE counts as having
        // no telephony.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }



    /**
     * Text priority: the service's now-playing text, unless it is the no_track placeholder,
     * followed by the URI for remote items; otherwise a description of the playlist's current
     * item; otherwise the app name inside the listening_to string.
     */
    private Intent createShareIntent() {
        String sharedString = "";
        if (audioService != null && audioService.hasTrack()) {
            String statusText = audioService.getNowPlayingText();
            if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track))) {
                sharedString = getString(R.string.listening_to, statusText);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (sharedString.length() > 0) {
                    sharedString = sharedString + " ";
                }
                sharedString = sharedString + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            sharedString = describeItem(playlist.getCurrentItem());
        }

        if (sharedString.length() == 0) {
            sharedString = getString(R.string.listening_to, ShareHelper.getAppName(this, themeIndex));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedString);

        return (shareIntent);
    }


    /**
     * A title with metadata gives "Title (Album, Artist, Year)", skipping empty parts; for
     * example, artist "A" and year "Y" without an album give "Title (A, Y)". Remote items get
     * their URI appended. Without a title, the URI alone is used. The result is always wrapped in
     * the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String altText = "";
        if (item != null) {
            altText = item.getTitle();

            if (altText == null || altText.length() <= 0) {
                altText = item.getUri();
                if (altText == null || altText.length() <= 0) {
                    altText = "";
                } else {
                    altText = item.getUri();
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    altText = altText + " (";
                    if (hasAlbum) {
                        altText = altText + album;
                        if (hasArtist) {
                            altText = altText + ", " + artist;
                        }
                        if (hasYear) {
                            altText = altText + ", " + year;
                        }
                    } else if (hasArtist) {
                        altText = altText + artist;
                        if (hasYear) {
                            altText = altText + ", " + year;
                        }
                    } else if (hasYear) {
                        altText = altText + year;
                    }
                    altText = altText + ")";
                }

                if (item.isRemote()) {
                    if (altText.length() > 0) {
                        altText = altText + " ";
                    }
                    altText = altText + item.getUri();
                }
            }
        }
        else {
            altText = "";
        }

        altText = getString(R.string.listening_to, altText);
        return (altText);
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in progressPending and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag even without a menu item, so a spinner requested earlier is not
     * shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks up the seek bar again and enables it only while the service plays this playlist. With
     * a track loaded, the bar's maximum, the position and both clocks come from the service, where
     * -1 means unknown and shows 0:00. The seek listener is installed again on every call.
     */
    final void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // The progress updater is posted only while the service is playing, so a
                    // paused track leaves the bar still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }

    }

    /**
     * The playlist must be the manager's current playlist before SAVE is sent; the manager writes
     * it to "Audio74633_playlist.json".
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.quranmp3.Audio74633.PlaylistManager.action.SAVE", null, this, Audio74633_PlaylistManager.class);
        intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74633_playlist.json");
        Audio74633_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Play sends the playlist's current index, or 0 without a playlist, and PLAYER_TYPE 0. Prev
     * and next go to the service only when it plays this playlist; otherwise they just move the
     * list's current track and redraw the rows. Shuffle toggles, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets this playlist and a fresh queue before every play, so
                    // pressing play after another playlist was playing switches to this one.
                    audioService.setPlaylist(playlist);
                    audioService.prepareQueue();
                    Intent serviceIntent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(TrackAdvance.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
        boolean went = false;

        // The item id carries the list position that onCreateContextMenu stored, and the group id
        // chooses the action.
        int position = item.getItemId();
        if (position != AdapterView.INVALID_POSITION) {
            position += listOffset;

            // Groups 1 to 3 set a ringtone, 4 shares, 6 opens track info, 11 and 12 download with
            // and without autoplay, 13 cancels a download, 14 and 15 play, 16 and 17 pause and
            // stop, 18 rewinds, and 19 deletes a download.
            switch (item.getGroupId()) {
                case 1:
                    went = true;
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    went = true;
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    went = true;
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: {
                    went = true;
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem selItem = playlist.getItem(position);
                            if (selItem != null) {
                                String altText = describeItem(selItem);
                                if (altText.length() == 0) {
                                    altText = getString(R.string.listening_to, ShareHelper.getAppName(this, themeIndex));
                                }

                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, altText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                }
                break;

                // Dialog 3 starts the info lookup in onPrepareDialog from pendingTrackInfoItem, so
                // the item must be set before showDialog.
                case 6:
                    went = true;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null) {
                            pendingTrackInfoItem = ai;
                            showDialog(3);
                        }
                    }
                    break;

                // Live streams and items that are not downloadable are skipped. Without a bound
                // cache service, the request goes out as a DOWNLOAD intent with the same autoplay
                // choice.
                case 11:
                    went = true;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null && ai.isDownloadable()) {
                            if (!ai.getSource().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(ai.getUri(), false, true);
                                } else {
                                    Intent serviceIntent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    serviceIntent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", ai.getUri());
                                    serviceIntent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", true);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    went = true;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null && ai.isDownloadable()) {
                            if (!ai.getSource().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(ai.getUri(), false, false);
                                } else {
                                    Intent serviceIntent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    serviceIntent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", ai.getUri());
                                    serviceIntent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", false);
                                    startService(serviceIntent);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    went = true;
                    if (playlist != null && cacheService != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null) {
                            cacheService.cancelDownload(ai.getUri());
                        }
                    }
                    break;

                case 14:
                    went = true;
                    playTrack(position);
                    break;

                case 15:
                    went = true;
                    playTrack(position);
                    break;

                // Pause and stop apply only when the clicked row is the current track of the
                // playlist that the service is playing.
                case 16: {
                    went = true;
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrent(position)) {
                            audioService.prepareQueue();
                            audioService.setShouldResume(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                }
                break;

                case 17: {
                    went = true;
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrent(position)) {
                            audioService.prepareQueue();
                            audioService.setShouldResume(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                }
                break;

                // On the playing track this seeks to 0 and resets its last-played position. On any
                // other row only the cached last-played position is reset, which needs the cache
                // service. Rows are redrawn only when something changed.
                case 18: {
                    went = true;
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(position)) {
                            changed = true;
                            audioService.prepareQueue();
                            audioService.setShouldResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setLastPlayed(playlist.getItemUri(position), 0);
                            }
                        } else {
                            if (cacheService != null) {
                                changed = true;
                                cacheService.setLastPlayed(playlist.getItemUri(position), 0);
                            }
                        }
                    }

                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                case 19: {
                    went = true;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(position);
                        if (ai != null) {
                            if (cacheService != null) {
                                cacheService.deleteDownload(ai.getUri());
                            } else {
                                Intent serviceIntent = new Intent("com.teldelor.quranmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                serviceIntent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", ai.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                }
                break;

            }
        }

        // Groups not handled above go to the superclass, which decides the return value.
        if (!went) {
            went = super.onContextItemSelected(item);
        }

        return (went);
    }

    /**
     * Sets up the layout, control listeners and theme, restores the saved instance fields, then
     * picks the playlist source. If the manager is busy, the activity waits for its broadcasts. If
     * the playlist is expandable, it loads the saved copy. Otherwise it builds the list directly
     * from the resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView != null) {
                TextView tv = (TextView) inflatedView.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // The title of the inflated controls gets a light grey text colour; a
                        // colour string that cannot be parsed is ignored.
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                    }
                }
            }
            else {
                // If inflation yields no view, the stub is hidden so the layout keeps no empty
                // space for it.
                stub.setVisibility(View.GONE);
            }
        }


        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ShareHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ShareHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // The list's long-press menu is built by onCreateContextMenu and handled by
        // onContextItemSelected.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio74633_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // Semi-transparent dark grey over the background image: the alpha byte 0x7f is 127 of
            // 255.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the bundle shows a track info lookup in progress or a track info dialog
            // open; it makes the first load ignore the saved file's age.
            restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        pendingAutoLoad = false;
        if (!Audio74633_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio74633_track_types, R.array.Audio74633_track_files);
            if (playlistExpandable) {
                // The refresh item stays in the options menu for expandable playlists so the user
                // can rebuild the list.
                needRefreshAction = true;
                // A saved playlist is reused for up to a day unless track info is being restored
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24L * 60L * 60L * 1000L : 0L);
            } else {
                // A playlist that cannot be expanded is built here from the arrays and shown at
                // once, with no manager round trip.
                playlist = new PlaylistBuilder(Audio74633.this)
                        .setId("Audio74633/playlist_501874_503402_74633")
                        .setTracks(this, R.array.Audio74633_track_files, R.array.Audio74633_track_titles, R.array.Audio74633_track_descriptions, R.array.Audio74633_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // A restored bundle already holds these flags; a fresh start while the manager is busy
            // computes them again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio74633_track_types, R.array.Audio74633_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio74633_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityHelper.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Menu items use the raw list position as their id and the action as their group. The header
     * and entries appear only for a valid playlist index, and the ringtone entry only on a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);

        AdapterView.AdapterContextMenuInfo ai = (AdapterView.AdapterContextMenuInfo) info;
        // listOffset is added here only to look up the item; onContextItemSelected adds it again
        // to the stored raw position.
        int position = ai.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem selectedAudioItem = playlist.getItem(position);
                if (selectedAudioItem != null) {
                    menu.setHeaderTitle(selectedAudioItem.getTitle());
                    menu.add(6, ai.position, 0, R.string.audio_context_menu_track_info);
                } else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && isPhone()) {
                    menu.add(1, ai.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, ai.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, ai.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(4, ai.position, 0, R.string.audio_context_menu_share);
                }

            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view and 3 the progress dialog shown while info
     * is fetched; any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;


            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                View newTrackInfoView = factory.inflate(R.layout.audio_track_info, null);
                // Kept in a field because onPrepareDialog fills this view each time the dialog is
                // shown.
                trackInfoView = newTrackInfoView;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(newTrackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider's intent is built when the menu is created, so it shows the track playing
     * at that moment. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is shown as soon as the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Cancels any info lookup and drops the background drawables so the image is released with the
     * activity.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored; any other click plays that track through playTrack.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh and share always count as handled. The repeat items count only when a playlist
     * exists. The shuffle items leave went false, so they also reach ShareHelper and the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean went = false;

        switch (item.getItemId()) {
            case R.id.stop:
                went = true;
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.refresh:
                went = true;
                // The scroll position is saved first so the refreshList that follows the expansion
                // can restore it.
                savePositionState();
                expandPlaylist();
                break;

            case R.id.share:
                went = true;
                startActivity(createShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                went = playlist != null;
                if (went) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                went = playlist != null;
                if (went) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                went = playlist != null;
                if (went) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;

            // This item only shows the no_current_track message.
            case R.id.goto_current_track:
                went = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
        }

        return (went || ShareHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item));

    }


    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // Saving here lets refreshList restore the scroll position and keeps the last state and
        // track in preferences.
        savePositionState();

        retainingConfig = false;
    }

    /**
     * For dialog 2, each metadata field with text shows its heading, rule and value, and an empty
     * field hides all three. For dialog 3, the lookup starts: a live stream goes to
     * LiveStreamInfoTask, an asset file is opened from the playlist folder for MetadataLoadTask,
     * and anything else goes to RemoteInfoTask with its URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows track_has_no_title instead of a blank line.
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleView.setText(trackInfoTitle);
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // Scrolling is posted to the scroll view so it runs after the new text has
                        // been laid out.
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToPositionRunnable2(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }

            }
        }
        else if (id == 3) {
            AudioItem ai = pendingTrackInfoItem;
            if (ai != null) {
                if (ai.getSource().isLiveStream()) {
                    pendingTrackInfoItem = ai;
                    StreamMetadataCallback callback = new StreamMetadataCallback(this, ai);
                    LiveStreamInfoTask streamInfoTask = new LiveStreamInfoTask(callback);
                    infoTask = streamInfoTask;

                    streamInfoTask.execute(ai.getUri());

                }
                else {
                    pendingTrackInfoItem = ai;
                    TrackInfoCallback callback = new TrackInfoCallback(this, ai);
                    if (ai.isAssetFile()) {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                        infoTask = metadataTask;
                        try {
                            String assetName = ai.getUri();
                            // Until a reloading playlist arrives, the folder comes from its id.
                            String basePath = playlist != null ? playlist.getFolder()
                                    : Playlist.folderOf("Audio74633/playlist_501874_503402_74633");
                            // A non-empty folder is prepended to the asset name; for example,
                            // folder "x" and URI "a.mp3" open "x/a.mp3".
                            if (basePath != null && !"".equals(basePath)) {
                                assetName = basePath + "/" + assetName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetName);

                            metadataTask.execute(fd);
                        } catch (IOException ioe) {
                            // When the asset cannot be opened, the lookup state is cleared and
                            // TrackInfoRunnable is posted with the item instead of running a task.
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable(this, ai));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                        infoTask = remoteInfoTask;
                        remoteInfoTask.execute(ai.getUri());
                    }
                }
            }
            else {
                // Without a pending item, an error runnable is posted instead of starting any
                // lookup.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
        }
    }

    /**
     * Checks the shuffle and repeat submenu items that match the stored modes before the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleHeader = menu.findItem(R.id.shuffle_mode);
        if (shuffleHeader != null) {
            SubMenu shuffleMenu = shuffleHeader.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder mode = getPlaylistMode();
                MenuItem checkedItem = shuffleMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatHeader = menu.findItem(R.id.repeat_mode);
        if (repeatHeader != null) {
            SubMenu repeatMenu = repeatHeader.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode = getRepeatMode();
                // Starts at the off item so a mode outside the three cases still checks a valid
                // item.
                int itemId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem checkedItem = repeatMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return (super.onPrepareOptionsMenu(menu));
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            // An EXPANDED status triggers a fresh expansion, and SAVED reloads a saved copy up to
            // 86,400,000 ms (one day) old; any other status leaves the playlist as it is.
            PlaylistStatus status = Audio74633_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60L * 60L * 1000L );
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then dropped, so later resumes keep the user's
        // own scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        retainingConfig = true;
        return (super.onRetainNonConfigurationInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The description's scroll offset is saved only while the info dialog is showing.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service unless it is bound or a bind is pending, binds the cache service
     * unless it is bound, and registers the three receivers whose fields are null. It then
     * refreshes the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ShareHelper.refreshTheme(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getPlaybackSource(this);

        if (!isBound && !bindRequested) {
            bindRequested = true;
            Intent runIntent = new Intent("com.teldelor.quranmp3.audio.action.START", null, this, AudioService.class);
            runIntent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
            bindService(runIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // There is no pending flag for the cache service, so only cacheServiceBound prevents
        // binding it twice.
        if (!cacheServiceBound) {
            bindService(new Intent("com.teldelor.quranmp3.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.quranmp3.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio74633$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.teldelor.quranmp3.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio74633$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.teldelor.quranmp3.Audio74633.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio74633$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is not saved while the manager is already saving or expanding it.
        if (playlistExpandable && !Audio74633_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Clearing both flags lets the next onStart bind again.
        if (isBound) {
            unbindService(playerConnection);
            isBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // The cached views are dropped so the next refresh looks them up again; a receiver can
        // also use the cleared trackTitleView to rewrite the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
