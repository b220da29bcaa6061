/*
 * Shows the tracks of one fixed playlist and controls playback through a bound AudioService and
 * downloads through a bound AudioCacheService. onCreate either asks Audio74982_PlaylistManager to
 * load or expand the playlist, with the result arriving later by broadcast, or builds it at once
 * from resource arrays. onStart binds both services and registers three receivers, and onStop
 * undoes all of it. Playback commands go out as intents started on the service, and the service's
 * broadcasts update the views in return. Shuffle and repeat modes live in shared preferences and
 * are applied to both this activity's playlist and the service's.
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
import android.widget.ListAdapter;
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

public class Audio74982 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * A static helper shared by all instances, used only in onCreate to decide whether the action
	 * bar shows home as up.
	 */
	private static HomeUpChecker themeHelper = new HomeUpChecker();

	static boolean debugEnabled = true;

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it in from ShareHelper.
	 */
	int themeId = -1;
	/**
	 * Replaced in every onStart from PodcastPreferences. STREAM only holds until the first
	 * onStart.
	 */
	private PlaybackSource playerSource = PlaybackSource.STREAM;

	/**
	 * Null until the service connection supplies it and again after onDestroy, so callers check it
	 * before use.
	 */
	AudioService audioService;
	/**
	 * The activity's own playlist. Receivers replace it when the manager reports a loaded or
	 * expanded playlist, and isSameAs against the service's playlist decides whether playback UI
	 * applies to it.
	 */
	Playlist playlist;
	AudioCacheService audioCacheService;
	/**
	 * Keeps onStart from binding the cache service again while bound. onStop clears it after
	 * unbinding.
	 */
	boolean cacheServiceBound;

	private View trackInfoView;

	/**
	 * When set, updateList starts track 0 if the service is stopped or busy with another playlist.
	 * The flag is cleared only once both playlist and service exist.
	 */
	boolean needsPlaylistSync;

	private Audio74982$AudioServiceReceiver audioServiceReceiver;
	private Audio74982$SetRingtoneReceiver setRingtoneReceiver;
	private Audio74982$PlaylistManagerReceiver playlistManagerReceiver;
	
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView timeCurrentView;

	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing. It is saved
	 * across recreation and compared with the no_track placeholder.
	 */
	String statusText;
	
	private Toast toast = null;

	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Added to list positions to turn them into playlist indexes, in the context menu and in row
	 * clicks.
	 */
	private int listOffset;

	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from both binding before the connection reports. onStop clears
	 * it together with serviceBound.
	 */
	private boolean bindRequested = false;
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * A spinner request made before the refresh menu item existed. onCreateOptionsMenu replays it.
	 */
	private boolean showRefreshProgress;
	/**
	 * Set while the system retains the instance for a configuration change, and cleared again in
	 * onPause.
	 */
	private boolean retainingConfig;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * True while the track info dialog shows. The trackInfo strings below are its contents, saved
	 * across recreation together with the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	private ActivityCacheSyncTask loadTask;
	/**
	 * The item whose info dialog 3 should fetch. It is saved across recreation so the fetch can
	 * start again.
	 */
	AudioItem pendingTrackInfoItem;
	MetadataSource trackInfoTask;
	boolean blinkVisible = false;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	private MenuItem refreshMenuItem;
	MetadataSource pendingLoadTask;
	/**
	 * Created when the activity is constructed, on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection playerConnection = new PlaybackServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);
	/**
	 * Drives the blinking of the current time while playback is paused.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable2(this));
	/**
	 * Posted from updateSeekBar one second after a playing track is shown.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable3(this);

	/**
	 * Builds "title (artist, album, year)" with only the parts that are present, adds the URI for
	 * remote items, and falls back to the bare URI when there is no title. The result is wrapped
	 * in the listening_to string. For example, title T, no artist, album B and year Y give "T (B,
	 * Y)".
	 */
	private String describeItem(AudioItem item) {
		String desc = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				desc = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					desc += " (";
					if (hasArtist) {
						desc += artist;
						if (hasAlbum) {
							desc += ", " + album;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					}
					else
					if (hasAlbum) {
						desc += album;
						if (hasYear) {
							desc += ", " + year;
						}
					}
					else
					if (hasYear) {
						desc += year;
					}
					desc += ")";
				}
				// The URI is appended only when the item has a title, and it is separated from the
				// text by one space.
				if (item.isRemote()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUri();
				}
			}
			else {
				// Without a title the URI becomes the whole description, and nothing more is
				// appended for a remote item.
				title = item.getUri();
				if (title != null && title.length() > 0) {
					desc = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, desc);
	}

	/**
	 * The checks run in this order: external storage mounted, playlist present, valid index, not a
	 * live stream, and a phone radio for the ringtone type. Each failure shows a toast. On success
	 * SetRingtoneService is started with the item, the playlist folder and the type, and its
	 * result comes back as a broadcast.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						// getRingtoneTypeName throws for any type other than ringtone,
						// notification or alarm, so only those three may reach this method.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAge) {
		// Asks the manager to load the saved JSON, passing maxAge under the MAX_AGE_MILLISECS
		// extra. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
		// PlaylistManagerReceiver.
		Intent refreshIntent = new Intent("com.teldelor.quranmp3.Audio74982.PlaylistManager.action.LOAD", null, this, Audio74982_PlaylistManager.class);
		refreshIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74982_playlist.json");
		refreshIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(refreshIntent);
	}

	/**
	 * The first call creates the adapter, and later calls swap the current playlist into the
	 * existing one. The row position saved by savePosition is then restored, defaulting to row 0
	 * at offset 0.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74982));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// getPreferences is this activity's own file, separate from the shared "AudioActivity"
			// file that holds the shuffle and repeat modes.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Track 0 starts when the service is idle or busy with another playlist. If the
				// service is already on this playlist it is left alone.
				if (audioService.isStopped() || (audioService.isActive() && !isPlayingPlaylist)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Switching on a null mode throws NullPointerException, so callers must pass a real
			// PlayOrder.
			switch (playlistMode) {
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
	 * Applies the order to the activity's playlist and to the service's, reshuffles when turning
	 * shuffle on, redraws the indicator, persists the mode and shows an optional toast.
	 */
	private void setShuffleMode(PlayOrder playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's playlist is not shuffled again when isIdentical reports it as the
				// activity's, so the order just shuffled above is kept.
				boolean equivalentPlaylist = false;
				if (playlist != null) {
					equivalentPlaylist = servicePlaylist.isIdentical(playlist);
				}
				if (!equivalentPlaylist) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		
		SharedPreferences prefs = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so a following getPlaylistMode reads the new value.
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Repeat goes to the service itself, while shuffle goes to the service's playlist. The mode is
	 * then persisted as its enum name for getRepeatMode to read back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * A single Toast is created once and reused, so rapid changes replace its text instead of
	 * queueing several toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio74982.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible. Pause shows only when isPlaying is true and the
	 * service's playlist is this one. A service playing another playlist therefore leaves the play
	 * button shown.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean show = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the track it is currently on.
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Runs before the isIdentical and isSameAs comparisons below.
				Playlist.prepareComparison();
				// When the service's playlist differs from the activity's current one, the new
				// playlist is adopted only if it is the same list. The service's current track is
				// then carried over to it.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the service's current
					// item. Otherwise the new list is searched by item and then by URI. For
					// example, if the current item sat at 3 and a track was inserted before it,
					// indexOf returns 4.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currItem = audioService.getCurrentItem();
						if (currItem != null) {
							index = newPlaylist.indexOf(currItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index untouched.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setState(audioService.getState());
			}
			// A service with no playlist at all gets the new one directly.
			audioService.setPlaylist(newPlaylist);
			audioService.prepareQueue();
		}
	}

	final boolean isTrackCached(String uri) {
		// False when the cache service is unbound or the URI is empty. Otherwise it checks the
		// file at the local path the cache service maps the URI to.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Marks the index as current, hands the playlist to the service and starts it at that index.
	 * Binds if needed, otherwise refreshes the seek bar now.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter must already be set by updateList. Its item only confirms that the row
		// exists before playback is requested.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepareQueue();
			// The service is told not to resume any previous position for this explicit choice.
			audioService.setShouldResume(false);
	
			Intent intent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
			intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateSeekBar fetch the title from the
			// service again.
			trackTitleView = null;
			
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	private void setTotalTimeText(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	/**
	 * Gives the display name for the three RingtoneManager types and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
			{
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				name = getString(R.string.alarm_sound);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
			}
		}
		return name;
	}

	void setCurrentTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * statusText is updated even when the view cannot be found, so saved state still holds the
	 * latest title.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist shell without setTracks, with the id and the current modes, and puts it in
	 * the manager's static slot. It then asks the manager to fill it from the four resource arrays
	 * and save it as JSON. PlaylistManagerReceiver reads the result back from the same slot on
	 * PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.teldelor.quranmp3.Audio74982.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio74982_PlaylistManager.class);
		Playlist expanded = new PlaylistBuilder(this)
			.setId("Audio74982/playlist_501874_503402_74982")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (expanded != null) {
			Audio74982_PlaylistManager.setLoadedPlaylist(expanded);
			expandIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74982_track_files);
			expandIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74982_track_titles);
			expandIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74982_track_descriptions);
			expandIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74982_track_types);
			expandIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74982_playlist.json");
			expandIntent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshing();
		}
		else {
			// If the builder returns nothing, the list is rebound to whatever playlist the
			// activity already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Reads the mode that setRepeatMode stored as an enum name, defaulting to OFF when the key is
	 * absent. valueOf throws if the stored text is not a constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else
			if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode but for shuffle, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			}
			else
			if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			}
			else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset so updateList can restore them with
	 * setSelectionFromTop. A row 12 scrolled 30 px up is saved as index 12 and top -30. The
	 * playlist state and current track are saved too.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False whenever either the service or the playlist is missing.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = false;
		if (audioService != null && playlist != null) {
			playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
		}
		return playingPlaylist;
	}
	
	/**
	 * Defaults to true when no TelephonyManager is available. It returns false only for
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			int phoneType = manager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Prefers the service's now-playing text, plus the URI for a remote item. Otherwise it
	 * describes the playlist's current item. As a last resort it shares "listening to" with the
	 * app name.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a track name.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			}
		}
		else
		if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem current = playlist.getCurrentItem();
			text = describeItem(current);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ShareHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Before the menu exists there is no item to put the spinner on, so the request is remembered
	 * for onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}

	/**
	 * Also cancels any deferred request, so a late menu creation does not show the spinner.
	 */
	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * The bar is looked up on every call because onStop drops it. It is enabled only while this
	 * playlist plays. The bar's max is the duration, and a position of -1 shows 0:00.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is fetched from the service only when the cached view was dropped,
					// that is after playTrack or onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPos = audioService.getPosition();
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setCurrentTimeText(TimeFormatter.format(seekPos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// The first progress tick is posted one second out, and only while audio
						// is actually playing.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A fresh seek listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The static slot is filled before the service starts, because the SAVE intent carries only
	 * the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.quranmp3.Audio74982.PlaylistManager.action.SAVE", null, this, Audio74982_PlaylistManager.class);
		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74982_playlist.json");
		Audio74982_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play hands this playlist to the service and starts at its current index, or 0 without a
	 * playlist. Pause and stop only send the service's actions. Previous and next reach the
	 * service only when it plays this playlist. Otherwise they just move the list's current track
	 * without playing.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepareQueue();
					Intent intent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
					intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else
			if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else
			if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else
			if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.advance(TrackAdvance.MANUAL);
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else
			if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode) {
					case OFF:
					{
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK:
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS:
					{
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list row position, as onCreateContextMenu sets it, and the group id
		// selects the action.
		int index = item.getItemId();
		if (index != AdapterView.INVALID_POSITION) {
			index += listOffset;
			switch (item.getGroupId()) {
				case 1:
				{
					if (ringtoneMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					// The selection is consumed even when the feature flag is off.
					return true;
				}
				case 2:
				{
					if (notificationMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					return true;
				}
				case 3:
				{
					if (alarmMenuEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					return true;
				}
				case 4:
				{
					Intent shareIntent = null;
					if (shareMenuEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String text = describeItem(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ShareHelper.getAppName(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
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
					return true;
				}
				case 6:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// The item is stashed first because showDialog(3) runs
							// onPrepareDialog, which starts the fetch for pendingTrackInfoItem.
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					return true;
				}
				case 11:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Groups 11 and 12 differ only in the last download argument and the
						// AUTOPLAY extra, true for 11 and false for 12. Without a bound cache
						// service a DOWNLOAD intent goes to AudioCacheService instead. Live
						// streams are skipped.
						if (audioItem != null && audioItem.isDownloadable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								}
								else {
									Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					return true;
				}
				case 12:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable()) {
							if (!audioItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								}
								else {
									Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					return true;
				}
				case 13:
				{
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								// Cancelling needs the bound cache service. There is no intent
								// fallback.
								audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					return true;
				}
				case 14:
				{
					playTrack(index);
					return true;
				}
				case 15:
				{
					playTrack(index);
					return true;
				}
				case 16:
				{
					if (audioService != null && playlist != null) {
						boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
						// Pause (16) and stop (17) act only when the chosen row is the current
						// track of the playlist the service is playing.
						if (isPlayingPlaylist && playlist.isCurrent(index)) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					return true;
				}
				case 17:
				{
					if (audioService != null && playlist != null) {
						boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
						if (isPlayingPlaylist && playlist.isCurrent(index)) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					return true;
				}
				case 18:
				{
					if (audioService != null && playlist != null) {
						boolean updated = false;
						boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
						// Rewind on the playing track seeks to 0 and also resets its saved
						// last-played position. On any other track only the saved position is
						// reset, and only while the cache service is bound.
						if (isPlayingPlaylist && playlist.isCurrent(index)) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);
							audioService.seekTo(0);
							updated = true;
							if (audioCacheService != null) {
								audioCacheService.setLastPlayed(playlist.getItemUri(index), 0);
							}
						}
						else
						if (audioCacheService != null) {
							updated = true;
							audioCacheService.setLastPlayed(playlist.getItemUri(index), 0);
						}
						if (updated) {
							BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
							if (playlistAdapter != null) {
								playlistAdapter.notifyDataSetChanged();
							}
						}
					}
					return true;
				}
				case 19:
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Delete falls back to a DELETE intent when the cache service is
								// not bound.
								audioCacheService.deleteDownload(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					return true;
				}
			}
		}
		// Invalid positions and unknown groups go to the superclass.
		return super.onContextItemSelected(item);
	}

	/**
	 * Sets up the layout, the controls and their listeners, the theme and the background. It then
	 * restores saved state and gets the playlist from either the manager or the resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// setInflatedId(View.NO_ID) lets the inflated controls keep the ids from
		// their own layout. The findViewById calls below depend on those ids.
		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.music_controls);
			playerStub.setInflatedId(View.NO_ID);
			View playerView = playerStub.inflate();
			if (playerView == null) {
				playerStub.setVisibility(View.GONE);
			}
			else {
				TextView text = (TextView) playerView.findViewById(R.id.track_title);
				if (text != null) {
					// parseColor throws IllegalArgumentException on a bad string. It is caught so
					// the layout's own color stays.
					try {
						text.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) { }
				}
			}
		}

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
		ImageButton imageButton = (ImageButton)findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton)findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View view = (View)findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = (View)findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = ShareHelper.getThemeIndex(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.applyActionBarStyle(actionBar, false, Audio74982.themeHelper.shouldUseHomeAsUp(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		int bitmapId = R.drawable.audio74982_background_image;
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), bitmapId);
		}

		View frostView = (View)findViewById(R.id.background_frosting);
		if (frostView != null) {	
			int frostBackground = 0x7f333333;
			frostView.setBackgroundColor(frostBackground);
		}

		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// This is true when the dialog was open or an info fetch was pending. loadPlaylist
			// then gets a max age of 0 instead of a day.
			restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistSync = false;
		
		// When the manager is idle, an expandable playlist loads asynchronously. Otherwise the
		// playlist is built directly from the four resource arrays and shown at once.
		if (!Audio74982_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio74982_track_types, R.array.Audio74982_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is one day, 86,400,000 ms.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			}
			else {
				playlist = new PlaylistBuilder(this)
								.setId("Audio74982/playlist_501874_503402_74982")
								.setTracks(this, R.array.Audio74982_track_files, R.array.Audio74982_track_titles, R.array.Audio74982_track_descriptions, R.array.Audio74982_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlayOrder(getPlaylistMode())
								.setRepeatMode(getRepeatMode())
								.setOwner(getClass().getName())
								.build();
				updateList(listView);
			}
		}
		else {
			// The manager is already busy, and its broadcast will deliver the playlist. Only a
			// fresh start recomputes the expandable flags; a recreation keeps the restored ones.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio74982_track_types, R.array.Audio74982_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio74982_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ActivityHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row position becomes the playlist index. Menu entries store the raw position, which
		// onContextItemSelected offsets again.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Track info appears only for an item that exists. A missing item gets a generic
				// header.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires a phone radio.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 comes from AboutDialog, 2 shows loaded track info, and 3 is a cancelable
	 * progress dialog shown while info loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
			{
				dialog = AboutDialog.createAboutDialog(this);
				break;
			}
			case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			}
			case 2:
			{
				// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new ClickDismissListener2(this))
							.setOnCancelListener(new CancelDialogListener(this))
							.create();
				break;
			}
			default:
			{
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null) {
				// The share intent is built when the menu is created, so the provider holds the
				// text as it stood then.
				ShareActionProvider shareProvider = (ShareActionProvider)shareActionItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists. A spinner requested earlier is
		// replayed now that the item is there.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshing();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch, drops the service and pending item references, and clears the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService tmpService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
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
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemSelected = false;
		switch (item.getItemId()) {
			case R.id.stop:
			{
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				itemSelected = true;
				break;
			}
			case R.id.refresh:
			{
				// The scroll position is saved before expanding, so the updateList that follows
				// can restore it.
				savePosition();
				expandPlaylist();
				itemSelected = true;
				break;
			}
			case R.id.share:
			{
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				itemSelected = true;
				break;
			}
			// Refresh, share, stop and the current-track item always count as handled. The repeat
			// items count only with a playlist; without one they fall through.
			case R.id.shuffle_mode_on:
			{
				// The shuffle cases leave itemSelected false, so the item still goes on to
				// ShareHelper.handleMenuItem and super.
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off:
			{
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off:
			{
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					itemSelected = true;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					itemSelected = true;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					itemSelected = true;
				}
				break;
			}
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				itemSelected = true;
				break;
			}
		}
		if (itemSelected) {
			return true;
		}
		if (ShareHelper.handleMenuItem(this, item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Scroll position and player state are written on every pause.
		savePosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2:
			{
				// Each optional field is hidden together with its heading and divider line when
				// empty. A missing title shows track_has_no_title instead.
				if (showingTrackInfo) {
					if (trackInfoView != null) {
						TextView textView;
						textView = (TextView)trackInfoView.findViewById(R.id.title_text);
						if (textView != null) {
							if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
								textView.setText(trackInfoTitle);
							}
							else {
								textView.setText(getString(R.string.track_has_no_title));
							}
						}

						boolean showFields;
						View heading = trackInfoView.findViewById(R.id.artist_heading);
						View line = trackInfoView.findViewById(R.id.artist_line);
						textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
						showFields = false;
						if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
							showFields = true;
						}
						if (showFields) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(trackInfoArtist);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

						heading = trackInfoView.findViewById(R.id.album_heading);
						line = trackInfoView.findViewById(R.id.album_line);
						textView = (TextView)trackInfoView.findViewById(R.id.album_text);
						showFields = false;
						if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
							showFields = true;
						}
						if (showFields) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(trackInfoAlbum);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
						
						heading = trackInfoView.findViewById(R.id.year_heading);
						line = trackInfoView.findViewById(R.id.year_line);
						textView = (TextView)trackInfoView.findViewById(R.id.year_text);
						showFields = false;
						if (trackInfoYear != null && trackInfoYear.length() > 0) {
							showFields = true;
						}
						if (showFields) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(trackInfoYear);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
						
						heading = trackInfoView.findViewById(R.id.shoutcast_heading);
						line = trackInfoView.findViewById(R.id.shoutcast_line);
						textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
						showFields = false;
						if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
							showFields = true;
						}
						if (showFields) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(trackInfoShoutcast);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}

						heading = trackInfoView.findViewById(R.id.description_heading);
						line = trackInfoView.findViewById(R.id.description_line);
						textView = (TextView)trackInfoView.findViewById(R.id.description_text);
						if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
							if (heading != null) {
								heading.setVisibility(View.VISIBLE);
							}
							if (line != null) {
								line.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								
								textView.setText(trackInfoDescription);
								textView.setVisibility(View.VISIBLE);
							
								ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null) {
									// Posted so it runs on the UI thread after the current layout
									// pass of the dialog.
									scrollView.post(new ScrollToRunnable(this, scrollView));
								}
							}
						}
						else {
							if (heading != null) {
								heading.setVisibility(View.GONE);
							}
							if (line != null) {
								line.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			}
			case 3:
			{
				// Starts reading the track info of the selected item in the background.
				AudioItem audioItem = pendingTrackInfoItem;
				if (audioItem != null) {
					// Live streams use LiveStreamInfoTask on the URI, asset files use
					// MetadataLoadTask on an opened AssetFileDescriptor, and other items use
					// RemoteInfoTask on the URI. trackInfoTask is kept so onDestroy can cancel it.
					if (audioItem.getSource().isLiveStream()) {
						pendingTrackInfoItem = audioItem;
						StreamInfoCallback liveListener = new StreamInfoCallback(this, audioItem);
						LiveStreamInfoTask streamTask = new LiveStreamInfoTask(liveListener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{audioItem.getUri()});
					}
					else {
						pendingTrackInfoItem = audioItem;
						ExtendedInfoCallback listener = new ExtendedInfoCallback(this, audioItem);
						if (audioItem.isAssetFile()) {
							MetadataLoadTask assetTask = new MetadataLoadTask(listener);
							trackInfoTask = assetTask;
							try {
								String fileName = audioItem.getUri();
								// Until a reloading playlist arrives, the folder comes from its id.
								String folder = playlist != null ? playlist.getFolder()
										: Playlist.folderOf("Audio74982/playlist_501874_503402_74982");
								// Folder f and file a.mp3 give f/a.mp3. A null or empty folder
								// leaves just a.mp3.
								String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
								assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrackInfoItem = null;
								if (uiHandler != null) {
									uiHandler.post(new ShowDetailsRunnable(this, audioItem));
								}
							}
						}
						else {
							RemoteInfoTask uriTask = new RemoteInfoTask(listener);
							trackInfoTask = uriTask;
							uriTask.execute(new String[]{audioItem.getUri()});
						}
					}
				}
				else
				if (uiHandler != null) {
					// With no pending item the error runnable is posted, so the progress dialog
					// does not wait for a fetch that never starts.
					uiHandler.post(new ShowTrackInfoErrorRunnable(this));
				}
				break;
			}
		}
	}
	
	/**
	 * Checks the submenu entries for the modes stored in preferences each time the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		SubMenu submenu;
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				int shuffleModeId = (playlistMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem submenuItem = submenu.findItem(shuffleModeId);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatModeId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
					{
						repeatModeId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK:
					{
						repeatModeId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS:
					{
						repeatModeId = R.id.repeat_mode_all;
						break;
					}
				}
				MenuItem submenuItem = submenu.findItem(repeatModeId);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload here. The manager's stored status decides: EXPANDED
		// expands again, SAVED reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistState = Audio74982_PlaylistManager.readStatus(this);
			if (playlistState == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else
			if (playlistState == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		listState = bundle.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied in onResume, after onRestoreInstanceState, and used only once.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state is also kept in the field, so an onResume without a restore still
		// reapplies it.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the info dialog shows.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ShareHelper.refreshTheme(getSupportActionBar(), themeId);

		playerSource = PodcastPreferences.getPlaybackSource(this);

		// Both flags must be clear before binding, so playTrack and onStart cannot bind twice.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent("com.teldelor.quranmp3.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (!cacheServiceBound) {
			bindService(new Intent("com.teldelor.quranmp3.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and nulls the field, so registration stays paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.quranmp3.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.quranmp3.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.quranmp3.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio74982$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.quranmp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio74982$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.quranmp3.Audio74982.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio74982$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Runs last so the controls reflect whatever the service is doing after the activity
		// returns.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			// Saved only if the manager is not already saving or expanding.
			if (!Audio74982_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding also clears bindRequested, so the next onStart binds again.
		if (serviceBound) {
	    	unbindService(playerConnection);
			serviceBound = false;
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
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping these cached views makes updateSeekBar look them up again, and it refreshes the
		// title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshing();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
