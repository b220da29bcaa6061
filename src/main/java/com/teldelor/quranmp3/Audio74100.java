/*
 * Shows one fixed audio playlist in a list screen and drives playback through a bound AudioService
 * and downloads through a bound AudioCacheService. When the track resources are expandable,
 * Audio74100_PlaylistManager loads the saved JSON playlist or expands a fresh one in the
 * background. PlaylistManagerReceiver then swaps the result into `playlist`, syncs it to the
 * player service and rebinds the adapter; otherwise `playlist` is built straight from the resource
 * arrays. Buttons, list clicks and context menu entries mostly send start, pause, stop, next or
 * previous intents to the player service, while AudioServiceReceiver updates the title, seek bar
 * and play/pause buttons from its broadcasts. Services are bound and receivers registered in
 * onStart and released in onStop, and shuffle and repeat modes persist in shared preferences.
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
import android.text.format.DateUtils;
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
 * Implements View.OnClickListener itself, so the transport buttons and the shuffle and repeat
 * boxes all share one onClick handler that branches on the view id.
 */
public class Audio74100 extends SherlockListActivity implements View.OnClickListener {

	static boolean debugEnabled = true;
	
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up.
	 */
	private static HomeUpChecker themeHelper = new HomeUpChecker();
	/**
	 * A value of -1 means not yet resolved; onCreate fills it once from ShareHelper, and the share
	 * fallback text also uses it to look up the app name.
	 */
	int themeId = -1;
	
	// List position.
	private Parcelable listState;

	// Remembers to load list when user revisits the activity from another.
	private boolean playlistExpandable;
	/**
	 * When true, the next bindListAdapter call with both a playlist and a bound service starts
	 * track 0 if needed and then clears it; onCreate resets it to false.
	 */
	boolean playlistSyncPending;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configRetained;
	
	// For loading track info asynchronously.
	private CacheRefreshTaskAlt cacheRefreshTask;
	/**
	 * Inflated when the track info dialog is created; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position from it.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info text, saved only while the dialog is showing and restored
	 * from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Fetched track info kept in fields and in the saved bundle, so onPrepareDialog can refill the
	 * dialog after the activity is recreated.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Item whose info is being fetched; it is set before the progress dialog is shown and read
	 * when that dialog is prepared. It is cleared on destroy and when an asset file cannot be
	 * opened.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running metadata task, one of the three task kinds started in onPrepareDialog; onDestroy
	 * cancels it.
	 */
	MetadataSource infoTask;
	/**
	 * The track info views are filled only while this is true, and it is saved across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to each list row position to get the playlist index. For example, with an offset of 0,
	 * row 3 is playlist index 3. Negative results are ignored on click.
	 */
	int positionOffset;
	
	// Control the playlist for the player service.
	Playlist playlist;
	PendingAction pendingAction;
	
	/**
	 * Held only while the options menu keeps the refresh action; showRefreshProgress and
	 * hideRefreshProgress swap its action view for a spinner and back.
	 */
	private MenuItem refreshMenuItem;
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Show active song and time.
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * The last title given to setTrackTitle, kept even when no title view exists yet. It is saved
	 * in the instance state and compared against the no_track text by AudioServiceReceiver.
	 */
	String statusText;
	private TextView timeTotalView;
	
	// Services.
	AudioService audioService;
	/**
	 * onStop clears it after unbinding, and onStart binds the cache service only while it is
	 * false.
	 */
	boolean cacheServiceBound = false;
	AudioCacheService audioCacheService;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	
	// Broadcast receiver for the player state changed.
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	// Status display.
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * One Toast is reused, so repeated shuffle or repeat toggles replace the visible text instead
	 * of queueing new toasts.
	 */
	private Toast toast = null;

	// Player state.
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from issuing a second bindService while a bind is already under
	 * way; onStop resets it together with serviceBound.
	 */
	private boolean serviceBindRequested = false;
	
	// Context menu actions.
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	
	/**
	 * These are context menu group ids: onContextItemSelected switches on the group id, while the
	 * item id carries the list row position.
	 */
	private static final int MENU_RINGTONE = 1;
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_CACHE_AND_PLAY = 11;
	private static final int MENU_CACHE = 12;
	private static final int MENU_CANCEL_CACHE = 13;
	private static final int MENU_PLAYTHIS = 14;
	private static final int MENU_PLAYTOP = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESTART = 18;
	private static final int MENU_DELETE_CACHEDFILE = 19;

	/**
	 * Ids passed to showDialog and resolved in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	// Whether the options menu offers sharing.
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;
	
	// Posts track info results and errors.
	private final Handler handler = new Handler();
	/**
	 * Display rotation as recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	// Connection to manage and control the playback service.
	private ServiceConnection playerServiceConnection = new AudioServiceConnection2(this);
	
	// Connection to control the caching service.
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	
	// Progress display.
	ProgressTicker loadingIndicator = new ProgressTicker(new BlinkRunnable(this));
	/**
	 * updateSeekBar posts this on the seek bar one second later while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);
	
	/**
	 * Builds text to display in the status bar. Includes the track title and
	 * artist (if available).
	 * 
	 * @param item
	 *  AudioItem to get the track title, and other metadata.
	 * 
	 * @return
	 *  Text: "Listening to [track] ([album], [artist], [year]) [URI]".
	 */
	private String getListeningText(AudioItem item) {
		String trackText = "";
		if (item != null) {
			trackText = item.getTitle();
			if (trackText != null && trackText.length() > 0) {
				// Get metadata.
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				// Check whether any data is present.
				boolean hasAlbum = ((album != null) && (album.length() > 0)); 
				boolean hasArtist = ((artist != null) && (artist.length() > 0)); 
				boolean hasYear = ((year != null) && (year.length() > 0)); 
				// Only non-empty parts go inside the parentheses, joined by commas. For example,
				// title "T", album "A", no artist and year "Y" give "T (A, Y)", and with no album,
				// artist or year the text is just "T".
				if (hasAlbum || hasArtist || hasYear) {
					// There is some data.
					trackText += " (";
					if (hasAlbum) {
						trackText += album;
						if (hasArtist) {
							trackText += ", " + artist;
						}
						if (hasYear) {
							trackText += ", " + year;
						}
					}
					else if (hasArtist) {
						trackText += artist;
						if (hasYear) {
							trackText += ", " + year;
						}
					}
					else if (hasYear) {
						trackText += year;
					}
					trackText += ")";
				}
				// The URI is appended here only for remote items that have a title; an untitled
				// item falls back to its URI whether or not it is remote.
				if (item.isRemote()) {
					// Add the short URI if any.
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += item.getUri();
				}
			}
			else {
				// Fall back to the URI.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackText = item.getUri();
				}
				else {
					trackText = "";
				}
			}
		}
		// A null item leaves the argument empty, so the result is the bare listening_to text.
		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Sets audio item as the ringtone with the specified type.
	 * 
	 * @param position
	 *  Position of the track in the play list (may be different than position in track
	 *  list for list view).
	 * @param ringtoneType
	 *  Type of ringtone. Use {@link RingtoneManager#TYPE_RINGTONE}, 
	 *  {@link RingtoneManager#TYPE_NOTIFICATION}
	 *  or {@link RingtoneManager#TYPE_ALARM}
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// Check that external storage is OK.
		String extStorageState = Environment.getExternalStorageState();
		// Checks run in a fixed order: storage is mounted, a playlist exists, the index is valid,
		// the item is not a live stream, and for ringtones a phone check. Each failure shows a
		// long toast and returns nothing.
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {

			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String typeName = getRingtoneTypeName(ringtoneType);
						String msg = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(
							this,
							msg,
							Toast.LENGTH_LONG).show();
					}
					else {
						// isPhoneIdle is false only when the device reports PHONE_TYPE_NONE, so
						// only the ringtone type is refused on such devices; notification and
						// alarm sounds go ahead.
						if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
						else {
							// Set the sound in the background service.
							Intent intent = new Intent(this, SetRingtoneService.class);
							// SetRingtoneService does the work from these three extras and reports
							// back with the RINGTONE_SET or ERROR broadcasts that
							// SetRingtoneReceiver listens for.
							intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			// getRingtoneTypeName throws IllegalArgumentException for any type other than the
			// three RingtoneManager constants it handles.
			String typeName = getRingtoneTypeName(ringtoneType);
			String msg = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(
					this,
					msg,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
	 * milliseconds. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and on the
	 * latter PlaylistManagerReceiver starts expandPlaylist. onCreate passes one day, or 0 while
	 * track info is being restored, and onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.teldelor.quranmp3.Audio74100.PlaylistManager.action.LOAD", 
				null,
				this,
				Audio74100_PlaylistManager.class);
		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", 
				"Audio74100_playlist.json");
		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Sets up the player app adapter using the specified list view. 
	 * 
	 * @param listView
	 */
	void bindListAdapter(ListView listView) {
		// The first call creates the PlaylistAdapter; later calls, such as after a reload or
		// expansion, only hand the existing adapter the new playlist, so the list view keeps its
		// adapter.
		if (listView != null) {
			// Associate the list view with the list adapter and the track titles.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this, 
						playlist, 
						R.layout.audio_list_row_audio74100));
			}
			else {
				// Update the existing list adapter with the new list.
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// Restore previous position if any.
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int pos = pref.getInt("listIndex", 0);
				int y = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, y);
			}
			// Starts track 0 only when the service is stopped, or is active on a different
			// playlist; otherwise the running playback is left alone. The flag stays set until a
			// call arrives with both a playlist and a service.
			if (playlistSyncPending && 
					playlist != null && 
					audioService != null) {
				// Sync playlist with background service and start playing.
				boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isStopped() || 
						(audioService.isActive() && !samePlaylist)) {
					int trackIndex = 0;
					playTrack(trackIndex);
				}
				playlistSyncPending = false;
			}
		}
	}
	
	void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			// Any mode other than SHUFFLE shows the shuffle-off icon.
			switch (playlistMode) {
				case SEQUENTIAL:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the activity playlist and, separately, to the service's playlist, since
	 * the two may be different objects. The mode is then stored so getPlaylistMode returns it
	 * later.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playbackPlaylist = null;
		if (audioService != null) {
			playbackPlaylist = audioService.getPlaylist();
		}
		if (playbackPlaylist != null) {
			playbackPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// Only shuffle the service playlist if it's not the same as the trackList
				// (otherwise, shuffled trackList would be re-shuffled). 
				if (playlist != null && playbackPlaylist.isIdentical(playlist)) {
					// Don't need to shuffle playlist here since it was shuffled above already.
				}
				else {
					// Shuffle the new playlist independently of the trackList.
					playbackPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences pref = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				// Stored in the shared "AudioActivity" preferences file that getPlaylistMode reads
				// first; commit writes it synchronously before the toast appears.
				edit.putString("PLAYLIST_MODE", playlistMode.name());
				edit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			// Any unlisted mode falls back to the repeat-off icon.
			switch (repeatMode) {
				case OFF:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The mode goes to the service and the playlist independently, so it takes effect even when
	 * only one of them exists. It is then stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences pref = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	private void showToast(String toastText) {
		// Null or empty text is ignored; otherwise the text replaces whatever the single reused
		// toast was showing.
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
		  	    toast.setText(toastText);
				toast.show();
			}
		}
	}
	
	/**
	 * Updates the play/pause indicator based on whether player is playing or not.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button appears only when the service is playing and its playlist is this one;
		// in every other case the play button shows. Exactly one of the two buttons is visible
		// afterwards.
		boolean showPause = false;
		if (isPlaying && isPlayingPlaylist()) {
			showPause = true;
		}
		
		// The buttons are looked up lazily, because they live in the inflated controls layout and
		// may be missing.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(ImageView.GONE);
			}
			else {
				playButton.setVisibility(ImageView.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(ImageView.VISIBLE);
			}
			else {
				pauseButton.setVisibility(ImageView.GONE);
			}
		}
	}

	/**
	 * Checks whether the cache service holds a downloaded file for the URI.
	 */
	boolean isFileCached(String uri) {
		// This is false without a bound cache service or with a null or empty URI; otherwise it
		// checks whether the service's local path for the URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Expects the list adapter to be set, since the item is read from it without a null check. The
	 * playlist's current index is moved first so the service receives the playlist already
	 * pointing at the chosen track.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			// Start the player service. 
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepareQueue();
				audioService.setShouldResume(false);
				
				// Use the service's start action to start the track with specified index.
				Intent intent = new Intent(
						audioService.getStartAction(), 
						null, 
						this, 
						audioService.getClass());
				intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				
				// Reset the title view in case it needs updating after track is prepared.
				trackTitleView = null;
				
				// The start intent doubles as the bind intent. When the service is already bound,
				// only the seek bar and labels are refreshed.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					// The player service is already bound, so just update the player view here.
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the player service, keeping the service's
	 * current track and state when the service plays the same tracks.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// A service with no playlist gets the new one directly. If the service plays a playlist
		// that is not this activity's and is not the same as the new one, the method returns and
		// leaves the service untouched. Otherwise the new playlist takes over the service's
		// current track and playback state before being installed.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Keeps the service's index when it still points at the item the service is
					// playing. Otherwise the item is searched in the new playlist, first as an
					// item and then by URI, and -1 means not found. For example, a service at
					// index 4 whose item matches gives the new playlist current index 4.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || 
							!AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						// Find the service's current track in the new playlist.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1, or one beyond the new playlist, leaves its current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The state is copied for every service that has a playlist, including the
				// identical-playlist case that skips the index search.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepareQueue();
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	void setCurrentTime(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}

	final void setTrackTitle(String currentTitle) {
		// Keep the title regardless of whether there is a 
		// trackTitleView yet (may need it when the view is 
		// created).
		statusText = currentTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(currentTitle);
		}
	}
	
	/**
	 * Builds an empty playlist with the fixed id and the current modes, and publishes it through
	 * the manager's static holder. The manager service then fills it from the four resource arrays
	 * and saves it to JSON. The result comes back as PLAYLIST_EXPANDED, and the refresh spinner
	 * runs until PlaylistManagerReceiver hides it.
	 */
	final void expandPlaylist() {
		// Start playlist manager service to expand the playlist.
		Intent intent = new Intent(
			"com.teldelor.quranmp3.Audio74100.PlaylistManager.action.EXPAND", 
			null,
			getApplicationContext(),
			Audio74100_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Audio74100/playlist_501874_503402_74100")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio74100_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra(
					"com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio74100_track_files);
			intent.putExtra(
					"com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio74100_track_titles);
			intent.putExtra(
					"com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio74100_track_descriptions);
			intent.putExtra(
					"com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio74100_track_types);
			intent.putExtra(
					"com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", 
					"Audio74100_playlist.json");
			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences pref = getSharedPreferences(
				"com.teldelor.quranmp3.AudioActivity", 
				MODE_PRIVATE);
		// Use the last-used repeat mode from shared preferences.
		if (pref != null) {
			// Because the preference defaults to OFF's name, the result is never null while
			// preferences are available, so the fallbacks below apply only if getSharedPreferences
			// returns null. A stored string that is not a RepeatMode name makes valueOf throw
			// IllegalArgumentException.
			mode = RepeatMode.valueOf(
					pref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// If no repeat mode has been set, check the trackList.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences pref = getSharedPreferences(
				"com.teldelor.quranmp3.AudioActivity", 
				MODE_PRIVATE);
		// Use the last-used shuffle mode from shared preferences.
		if (pref != null) {
			// Works like getRepeatMode: SEQUENTIAL is the stored default, so the fallbacks run
			// only without preferences, and an unknown stored name throws
			// IllegalArgumentException.
			mode = PlayOrder.valueOf(
					pref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		// If no shuffle mode has been set, check the trackList.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	private void saveListPosition() {
		// Saves the first visible row and its pixel offset, so bindListAdapter can restore the
		// exact scroll. For example, row 5 scrolled 20 pixels up is saved as index 5, top -20 and
		// restored with setSelectionFromTop(5, -20).
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View topView = getListView().getChildAt(0);
		if (topView != null) {
			listTop = topView.getTop();
		}
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					edit.putString(
							"playerState", 
							playlist.getState().name());
					edit.putInt(
							"currentTrack", 
							playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * This is false when the service is unbound or no playlist exists. Prev and next routing,
	 * button state, seek bar enabling and every AudioServiceReceiver update depend on it.
	 */
	final boolean isPlayingPlaylist() {
		boolean onPlaylist = false;
		// Check whether this is the playlist being played by the service.
		if (audioService != null && playlist != null) {
			onPlaylist = playlist.isSameAs(audioService.getPlaylist());
		}
		return onPlaylist;
	}
	
	private boolean isPhoneIdle() {
		// True unless the device reports that it has no phone.
		TelephonyManager telephony = 
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private Intent createShareIntent() {
		// If it's the playlist being played by the player service,
		// include the status text and track URI.
		String shareText = "";
		// The service's now-playing text takes priority, ignoring the no_track placeholder, and
		// the URI of a remote service item is added. Without a service track, the activity
		// playlist's current item is described instead.
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && 
					trackName.length() > 0 && 
					!trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem serviceItem = audioService.getCurrentItem();
			if (serviceItem != null && serviceItem.isRemote()) {
				// Add the short URI if any.
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += serviceItem.getUri();
			}
		}
		// If the current track is not played by the player service, 
		// include the status text and track URI.
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();
			shareText = getListeningText(currentItem);
		}
		// Used when neither source produced text, for example with no service track and a current
		// index of -1.
		if (shareText.length() == 0) {
			// Fall back to the default share text.
			shareText = ShareHelper.getAppName(this, themeId);
			shareText = getString(R.string.listening_to, shareText);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * The menu may not exist yet; refreshPending records the request, and onCreateOptionsMenu
	 * replays it once the refresh item is found.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else {
			refreshPending = true;
		}
	}
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it for expandable playlists
	 * and carries it through the saved state.
	 */
	private boolean needRefreshAction;
	private boolean refreshPending;

	/**
	 * Syncs seek bar with service.
	 */
	final void updateSeekBar() {
		// The seek bar is looked up on every call, because onStop drops the reference. It is
		// enabled only while the service plays this playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitleView == null) {
						// Restore track title (after an app restart).
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					// Restore elapsed track time above the seek bar.
					int position = audioService.getPosition();
					// A position of -1 from the service is shown as 0:00 with the bar at zero; the
					// duration is handled the same way for the total time label.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					// The one-second progress update is posted only while playing, so a paused or
					// preparing track leaves the bar still.
					if (audioService.isPlaying()) {
						int interval = 1000; // milliseconds
						seekBar.postDelayed(progressUpdater, interval);
					}
				}
				else {
					// Audio file is not playing.
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListenerAlt(this));
				
				// Make sure the play/pause indicator matches the service state.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The manager reads the playlist from its static holder, so setCurrentPlaylist must run before
	 * the SAVE intent is sent; completion is broadcast as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.teldelor.quranmp3.Audio74100.PlaylistManager.action.SAVE", 
				null,
				this,
				Audio74100_PlaylistManager.class);
		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", 
				"Audio74100_playlist.json");
		Audio74100_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, 
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Action bar buttons get handled by onOptionsItemSelected().
			if (id == R.id.play) {
				// Play re-sends the playlist because the service may have been restarted without
				// it. It starts at the playlist's current index, or at 0 when there is no
				// playlist.
				if (audioService != null) {
					// If app was killed and service is bound, service may 
					// not know the playlist yet.
					audioService.setPlaylist(playlist);
					audioService.prepareQueue();

					Intent intent = new Intent(
						audioService.getStartAction(),
						null,
						this,
						audioService.getClass());
					int startIndex = 0;
					if (playlist != null) {
						startIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", startIndex);
					intent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// Use the player service if it is playing this trackList.
				if (isPlayingPlaylist()) {
					// Send the player action to update track and playback status in service.
					Intent intent = new Intent(
						audioService.getPreviousAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					// Service is not playing, so move back in the user playlist.
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					// Send the player action to update track and playback status on service.
					Intent intent = new Intent(
						audioService.getNextAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
				// Otherwise, just move to next track in the user list for now.
				else if (playlist != null) {
					playlist.advance(TrackAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The box toggles between the two modes; any mode other than SEQUENTIAL switches
				// back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(
							PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(
							PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
		    else if (id == R.id.indicator_repeat_box) {
		    	RepeatMode repeatMode = getRepeatMode();
		    	// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
		    	// step.
		    	switch (repeatMode) {
			    	case OFF:
			    		setRepeatMode(
			    			RepeatMode.ONE_TRACK, 
			    			getString(R.string.repeating_current_song));
			    		break;
			    	case ONE_TRACK:
			    		setRepeatMode(
			    			RepeatMode.ALL_TRACKS, 
			    			getString(R.string.repeating_all_songs));
			    		break;
			    	case ALL_TRACKS:
			    		setRepeatMode(
			    			RepeatMode.OFF, 
			    			getString(R.string.repeat_is_off));
			    		break;
			    	default:
			    		break;
		    	}
		    }
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		// onCreateContextMenu puts the raw row position in the item id, so the offset is applied
		// here. For example, with an offset of 0, row 2 acts on playlist index 2. Unknown groups
		// are passed to super.
		if (itemId != AdapterView.INVALID_POSITION) {
			// The item id holds the list position of the selected row.
			int position = positionOffset + itemId;
			switch (item.getGroupId()) {
				case MENU_PLAYTOP: {
					playTrack(position);
					break;
				}
				case MENU_PLAYTHIS: {
					playTrack(position);
					break;
				}
				case MENU_TRACK_INFO:
					if (playlist != null) {
						AudioItem trackInfoItem = playlist.getItem(position);
						if (trackInfoItem != null) {
							// The item is kept for onPrepareDialog, which starts the background
							// info fetch when the progress dialog is shown.
							pendingTrackItem = trackInfoItem;
							// Show progress dialog till info is ready.
							showDialog(DIALOG_PROGRESS);
						}
					}
					break;
				case MENU_RINGTONE:
					if (ringtoneAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_ALARM:
					if (alarmAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_NOTIFICATION:
					if (notificationAllowed) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_SHARE:
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String shareText = getListeningText(selectedItem);
								if (shareText.length() == 0) {
									// Fall back to the default share text.
									shareText = ShareHelper.getAppName(this, themeId);
									shareText = getString(R.string.listening_to, shareText);
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(
									this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case MENU_CACHE_AND_PLAY: {
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Live streams and non-downloadable items are skipped without any
							// message. A bound cache service downloads directly with autoplay on;
							// otherwise the cache service is started with a DOWNLOAD intent that
							// carries the same flag.
							if (selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, true);
								}
								else {
									// Start the cache service for another thread.
									Intent intent = new Intent( 
											"com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", 
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case MENU_CACHE: {
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Same path as cache-and-play, but with autoplay off.
							if (selectedItem.isDownloadable() && !selectedItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(selectedItem.getUri(), false, false);
								}
								else {
									// Start the cache service for another thread.
									Intent intent = new Intent( 
											"com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", 
											null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case MENU_CANCEL_CACHE:
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case MENU_PAUSE: {
					// Pause and stop act only on the row the service is currently playing from
					// this playlist; any other row is ignored.
					if (audioService != null && playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist()) && 
								playlist.isCurrent(position)) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);

							Intent intent = new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case MENU_STOP: {
					if (audioService != null && playlist != null) {
						if (playlist.isSameAs(audioService.getPlaylist()) && 
								playlist.isCurrent(position)) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);

							Intent intent = new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case MENU_RESTART: {
					if (audioService != null && playlist != null) {
						// For the playing track, the service seeks to 0 and the cache's
						// last-played mark is reset. Any other track only has its mark reset,
						// which needs the cache service. The list is refreshed only when something
						// changed.
						boolean isCurrent = (playlist.isSameAs(audioService.getPlaylist()) && 
								playlist.isCurrent(position));
						boolean handledOnServiceAndUi = false;
						if (isCurrent) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setLastPlayed(playlist.getItemUri(position), 0);
							}
							handledOnServiceAndUi = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setLastPlayed(playlist.getItemUri(position), 0);
								handledOnServiceAndUi = true;
							}
						}
						if (handledOnServiceAndUi) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case MENU_DELETE_CACHEDFILE:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							// Deletes through the bound cache service, or starts the service with
							// a DELETE intent when it is not bound.
							if (audioCacheService != null) {
								audioCacheService.deleteDownload(selectedItem.getUri());
							}
							else {
								// Start the cache service for another thread.
								Intent intent = new Intent( 
										"com.teldelor.quranmp3.AudioCache.action.DELETE", 
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Hook up the player controls, which are provided via an includable template.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep their own ids, which the findViewById lookups
			// below depend on.
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				// Hide the view stub (otherwise it keeps some space in the layout).
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string, which
						// is caught so the template color stays.
						int textColor = Color.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					}
					catch (IllegalArgumentException e) {
						// Inherits color from template.
					}
				}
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = ShareHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.applyActionBarStyle(
					actionBar, 
					false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		// Add the context menu for tracks.
		registerForContextMenu(listView);

		// Background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(
					backgroundImage, 
					getResources(), 
					R.drawable.audio74100_background_image);
		}

		// "Frosting" over the background image
		View frostView = findViewById(R.id.background_frosting);
		if (frostView != null) {
			frostView.setBackgroundColor(2134061875);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState == null) {
			// Nothing to restore here.
		} 
		else {
			// Restore any track info dialog that was showing previously.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info was showing or still being fetched.
			restoringTrackInfo = showingTrackInfo || pendingTrackItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// Restore any status text.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		playlistSyncPending = false;
		boolean activityJustStarted = false;
		// The activity counts as freshly started only when the manager service is neither loading
		// nor expanding. Otherwise the work already under way reports through
		// PlaylistManagerReceiver.
		if (!Audio74100_PlaylistManager.isLoadingOrExpanding(this)) {
			activityJustStarted = true;
		}
		if (activityJustStarted) {
			playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Audio74100_track_types, 
					R.array.Audio74100_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Use the last-saved trackList if not expired.
				long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				// While track info is showing or being fetched, a maximum age of 0 is passed
				// instead of one day.
				if (showingTrackInfo || restoringTrackInfo) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			}
			else {
				// A playlist that is not expandable is built right away from the four resource
				// arrays and shown, with no manager round trip.
				playlist = new PlaylistBuilder(this)
					.setId("Audio74100/playlist_501874_503402_74100")
					.setTracks(
							this, 
							R.array.Audio74100_track_files, 
							R.array.Audio74100_track_titles, 
							R.array.Audio74100_track_descriptions,
							R.array.Audio74100_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				bindListAdapter(listView);
			}
		}
		else {
			// With saved state, the flags restored above are kept; without it, they are recomputed
			// from the resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio74100_track_types, 
						R.array.Audio74100_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Restore the progress display.
			if (Audio74100_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The raw row position is stored as the item id, and the offset is added again when the
		// item is selected. Rows outside the playlist get no menu entries.
		int position = info.position + positionOffset;
		// Check that there is a track.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is left out when isPhoneIdle is false, that is, on devices that
			// report no phone.
			if (ringtoneAllowed && isPhoneIdle()) {
				menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case DIALOG_PROGRESS: {
				// Create progress dialog.
				ProgressDialog pDialog = new ProgressDialog(this);
				dialog = pDialog;
				pDialog.setMessage(getString(R.string.getting_track_info));
				pDialog.setIndeterminate(true);
				pDialog.setOnCancelListener(new CancelTaskOnCancelListenerAlt(this));
				break;
			}
			case DIALOG_TRACK_INFO: {
			    LayoutInflater layoutInflater = LayoutInflater.from(this);
			    // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
			    // its scroll offset.
			    trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			    dialog = alertBuilder
			    	.setTitle(R.string.track_info_dialog_title)
			    	.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagOnClickListenerAlt(this))
					.setOnCancelListener(new ResetFlagOnCancelListenerAlt(this))
					.create();
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			// Get access to the Share menu item on the ActionBar.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				// Use a custom file for share history.
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					// Set the share data.
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Save the refresh button item.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	 }
    
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		final AudioService player = audioService;
		
		// Stop the info task.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		
		// Stop listening for player state updates.
		audioService = null;

        // Reduce memory by removing the background image.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long rowId) {
		int playlistPosition = positionOffset + position;
		// A negative playlist position, possible only with a negative offset, is ignored.
		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}
		super.onListItemClick(l, v, position, rowId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
				processed = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so bindListAdapter can restore it when the
				// expanded playlist arrives.
				saveListPosition();
				
				// Re-expand the playlist.
				expandPlaylist();
				processed = true;
				break;
			case R.id.share: 
				startActivity(createShareIntent());
				processed = true;
				break;
			case R.id.shuffle_mode_on:
				// processed stays false for the shuffle items, so they still go to
				// ShareHelper.handleMenuItem and then to super.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items are handled only when a playlist exists; otherwise they fall
				// through to ShareHelper and then to super.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			case R.id.goto_current_track:
				// This screen shows a fixed toast for this item and does not scroll the list.
				Toast.makeText(
						this, 
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				processed = true;
				break;
			default:
				break;
		}
		if (!processed) {
			processed = ShareHelper.handleMenuItem(this, item);
		}
		if (!processed) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Save here in case user quits activity early.
		saveListPosition();
		configRetained = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the five sections, artist, album, year, shoutcast and description, shows its
		// heading, divider and text only when the value is non-empty and hides all three
		// otherwise. A missing title shows the track_has_no_title text instead.
		if (id == DIALOG_TRACK_INFO) {
			// Fill the dialog with track info if it was previously shown and dismissed.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				// Hide the headings and text views that have no data.
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(TextView.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(TextView.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(TextView.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(TextView.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(TextView.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(TextView.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(TextView.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(TextView.GONE);
					}
				}
				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (descText != null) {
						descText.setText(trackInfoDescription);
						descText.setVisibility(TextView.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted instead of run now, so it happens after the
							// newly set description has been laid out.
							scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
						}
					}
				}
				else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (descText != null) {
						descText.setVisibility(TextView.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_PROGRESS) {
			// The task depends on the source: live streams use LiveStreamInfoTask on the URI,
			// asset files use MetadataLoadTask on an opened asset descriptor, and everything else
			// uses RemoteInfoTask on the URI. Results go to the callback objects.
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				if (trackItem.getSource().isLiveStream()) {
					pendingTrackItem = trackItem;
					// Get the live stream metadata via a background task.
					MetadataStatusCallback callback = 
						new MetadataStatusCallback(this, trackItem);
					LiveStreamInfoTask task = new LiveStreamInfoTask(callback);
					infoTask = task;
					task.execute(trackItem.getUri());
				}
				else {
					pendingTrackItem = trackItem;
					TrackInfoLoadCallbackAlt callback = 
						new TrackInfoLoadCallbackAlt(this, trackItem);
					if (trackItem.isAssetFile()) {
						// Get info for asset file in the background thread.
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						try {
							String itemUri = trackItem.getUri();
							// Until a reloading playlist arrives, the folder comes from its id.
							String assetFolder = playlist != null ? playlist.getFolder()
									: Playlist.folderOf("Audio74100/playlist_501874_503402_74100");
							String filePath;
							if (assetFolder == null || "".equals(assetFolder)) {
								// Use root assets folder.
								filePath = itemUri;
							}
							else {
								filePath = assetFolder + "/" + itemUri;
							}
							// Get the metadata asynchronously with a background task.
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(filePath) });
						}
						catch (IOException e) {
							// If the asset cannot be opened, the task and pending item are cleared
							// and the default-info runnable is posted instead of starting a task.
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								Runnable errorTask = new TrackInfoDefaultRunnableAlt(
										this,
										trackItem);
								handler.post(errorTask);
							}
						}
					}
					else { 
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
						infoTask = remoteInfoTask;
						// Get the metadata asynchronously with a background task.
						remoteInfoTask.execute(trackItem.getUri());
					}
				}
			}
			else {
				// With no pending item, for example after the activity was destroyed, an error
				// runnable is posted.
				if (handler != null) {
					Runnable errorTask = new TrackInfoErrorRunnableAlt(this);
					handler.post(errorTask);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu playMode = item.getSubMenu();
			if (playMode != null) {
				MenuItem selectedPlayMode;
				PlayOrder playlistMode = getPlaylistMode();
				// Any mode other than SEQUENTIAL checks the shuffle-on entry.
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					selectedPlayMode = playMode.findItem(R.id.shuffle_mode_off);
				}
				else {
					selectedPlayMode = playMode.findItem(R.id.shuffle_mode_on);
				}
				if (selectedPlayMode != null) {
					selectedPlayMode.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatModeSubmenu = item.getSubMenu();
			if (repeatModeSubmenu != null) {
				MenuItem selectedRepeatMode;
				RepeatMode repeatMode = getRepeatMode();
				int repeatItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						repeatItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatItemId = R.id.repeat_mode_off;
						break;
				}
				selectedRepeatMode = repeatModeSubmenu.findItem(repeatItemId);
				if (selectedRepeatMode != null) {
					selectedRepeatMode.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists re-sync. An EXPANDED status triggers a fresh expansion, SAVED
		// reloads the JSON with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio74100_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Re-expand the trackList.
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				// Reload the trackList from the saved JSON file.
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list view once and then clears it.
		listState = savedInstanceState.getParcelable("listState");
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
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Scroll state, dialog state, track info fields, refresh flags and status text are saved
		// so onCreate and onRestoreInstanceState can rebuild the screen.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		// Remember whether the retained dialog was showing or not.
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is showing, because trackInfoView
		// exists only after the dialog has been created.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle",  trackInfoTitle);
		outState.putString("TrackInfoAlbum",  trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription",  trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// Save the status text description (e.g. "No song").
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ShareHelper.refreshTheme(actionBar, themeId);
		
		// Get the playback source type.
		playbackSource = PodcastPreferences.getPlaybackSource(this);

		// Bind the player service unless it is bound or being bound.
		if (!serviceBound) {
			// The player is bound with the START action and player type 0 unless it is already
			// bound or a bind is pending; the connection object reports when the bind completes.
			if (!serviceBindRequested) {
				serviceBindRequested = true;
				Intent intent = new Intent(
					"com.teldelor.quranmp3.audio.action.START", 
					null, 
					this, 
					AudioService.class);
				intent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
				bindService(intent, playerServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// The cache service is bound on each start while unbound; onStop unbinds it and clears the
		// flag.
		if (!cacheServiceBound) {
			bindService(new Intent("com.teldelor.quranmp3.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and nulls the field, so registrations never pile up.
		if (audioServiceReceiver == null) {
			// Create the service state filter.
			IntentFilter serviceFilter = new IntentFilter(
					"com.teldelor.quranmp3.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.teldelor.quranmp3.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.teldelor.quranmp3.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.teldelor.quranmp3.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				// Register the receiver (unregister in onStop()).
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			// Create the set ringtone filter.
			IntentFilter filter = new IntentFilter(
					"com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.quranmp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				// Register the receiver (unregister in onStop()).
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			// Create the playlist manager filter.
			IntentFilter filter = new IntentFilter(
					"com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.quranmp3.Audio74100.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				// Register the receiver (unregister in onStop()).
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Start the seek bar update timer.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The expanded playlist is saved here, unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio74100_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the expanded trackList in the background service.
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinding resets both bind flags, so the next onStart binds again even if the service is
		// still playing.
		if (serviceBound) {
			// The audio service may still be active (not stopped) so we prepare to 
			// rebind in onStart().
			unbindService(playerServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}

		// Don't get updates while stopped.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// These view references are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
	@Override
    protected void onUserLeaveHint() {
    }
}
