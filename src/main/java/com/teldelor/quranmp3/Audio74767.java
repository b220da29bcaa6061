/*
 * Shows a playlist of recitation tracks and drives a bound playback service and a bound cache
 * service from it. The playlist is either built at once from resource arrays or, when it is
 * expandable, loaded or expanded by the playlist manager service, which answers through
 * broadcasts. Taps on buttons, list rows and menus become intents whose actions come from the
 * service object, and state flows back through three receivers that onStart registers and onStop
 * unregisters. The activity owns `playlist` and hands it to the service with setPlaylist followed
 * by prepareQueue. Shuffle and repeat modes live in the "com.teldelor.quranmp3.AudioActivity"
 * preferences and are mirrored into both the activity's playlist and the service's playlist.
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

public class Audio74767 extends SherlockListActivity implements View.OnClickListener {
	static boolean loggingEnabled = true;
	/**
	 * One static instance shared by all instances of this activity; onCreate asks it whether the
	 * action bar home icon acts as "up".
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();
	private Audio74767$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheStateRefreshTask cacheStateRefreshTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog's scroll view. onSaveInstanceState captures it only
	 * while the dialog is showing, and onCreate reads it back with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo* strings are what dialog 2 displays. They are saved and restored with the
	 * instance state, so they survive recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. Context-menu group 6 sets it before showing dialog 3,
	 * a failed asset open and onDestroy clear it, and it is saved as "GettingTrackInfo" so a
	 * recreated activity knows a fetch was pending.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata task, if any. onDestroy cancels it so it does not outlive the activity.
	 */
	MetadataSource trackInfoTask;
	/**
	 * Decided in onCreate from the track type and file arrays, or restored from saved state. It
	 * gates the manager load in onCreate, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistIsExpandable;
	/**
	 * One-shot request consumed by showPlaylist once both a playlist and the service exist.
	 * onCreate clears it.
	 */
	boolean autoPlayPending;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and then dropped.
	 */
	private Parcelable listState;
	/**
	 * The action-bar refresh item. It is null before the menu exists and whenever the refresh
	 * entry was removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a showProgress request made before the menu existed, so onCreateOptionsMenu can
	 * start the spinner later.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Whether the options menu keeps the refresh entry. onCreate sets it to match the expandable
	 * flag.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to every list position before it is used as a playlist index, both in list clicks and
	 * in context menus.
	 */
	private int positionOffset;
	Playlist playlist;
	PendingAction pendingOperation;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView trackTitleText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	AudioService audioService;
	private Audio74767$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio74767$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme index has not been read yet. onCreate fills it once.
	 */
	int themeId = -1;
	/**
	 * Replaced in onStart by the value stored in the podcast preferences.
	 */
	private PlaybackSource playbackSource = PlaybackSource.STREAM;
	/**
	 * One toast reused by showToast, so that quick repeated taps replace its text instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;
	/**
	 * onStart binds only when neither serviceBound nor bindingService is set, so a bind already in
	 * flight is not repeated. onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindingService = false;
	/**
	 * These feature flags start true. They decide which context-menu entries onCreateContextMenu
	 * adds, whether their actions run, and whether the share item stays in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareTrackEnabled = true;
	private boolean shareEnabled = true;
	boolean blinkVisible = false;
	private final Handler handler = new Handler();
	/**
	 * The display rotation captured at the end of onCreate.
	 */
	private int rotation = -1;
	/**
	 * Both connection objects receive this activity, so their callbacks can reach its fields.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
	/**
	 * Wraps the blink runnable. stopProgressUpdates starts the blinking and startProgressUpdates
	 * stops it again.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkIndicatorRunnable(this));
	/**
	 * Posted by updateSeekBar one second ahead, each time it runs while the service is playing.
	 */
	Runnable seekBarUpdater;


	/**
	 * Only creates the runnable that updateSeekBar posts. Every other field is set by its own
	 * initializer.
	 */
	public Audio74767() {
		this.seekBarUpdater = new ProgressUpdateRunnable2(this);
	}

	/**
	 * Builds the "listening to" line for one item. With a title, any non-empty artist, album and
	 * genre are appended in brackets, joined by commas and in that order. For example, title "T",
	 * artist "A", no album and genre "G" give "T (A, G)". A remote item then gets a space and its
	 * URI. An item without a title falls back to its URI. A null item yields an empty name. The
	 * result is always formatted through R.string.listening_to, so it is never empty.
	 */
	private String getListeningToText(AudioItem audioItem) {
		String name;

		if (audioItem != null) {
			name = audioItem.getTitle();
			if (name != null && name.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String genre = audioItem.getGenre();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				// The brackets are added only when at least one of the three fields has text, so a
				// bare title gets no "()".
				if (hasArtist || hasAlbum || hasGenre) {
					name += " (";
					if (hasArtist) {
						name += artist;
						if (hasAlbum) {
							name += ", " + album;
						}
						if (hasGenre) {
							name += ", " + genre;
						}
					}
					else if (hasAlbum) {
						name += album;
						if (hasGenre) {
							name += ", " + genre;
						}
					}
					else if (hasGenre) {
						name += genre;
					}
					name += ")";
				}

				// The URI is appended only in the titled branch. The untitled branch below already
				// uses the URI as the whole name.
				if (audioItem.isRemote()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += audioItem.getUri();
				}
			}
			else {
				// A null or empty URI leaves the name as "", which the format string still wraps.
				name = audioItem.getUri();
				if (name != null && name.length() > 0) {
					name = audioItem.getUri();
				}
				else {
					name = "";
				}
			}
		}
		else {
			name = "";
		}

		return getString(R.string.listening_to, name);
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid and that the item is not a live stream. Each failing check shows a long toast and
	 * stops. On success it hands the item, the playlist folder and the type to SetRingtoneService.
	 * The outcome arrives later as a RINGTONE_SET or ERROR broadcast, caught by the receiver that
	 * onStart registers. getRingtoneTypeName throws for any type other than alarm, notification or
	 * ringtone, but every caller here passes one of those three.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();

		// "mounted" is the value of Environment.MEDIA_MOUNTED, so storage that is read-only or
		// absent takes the else branch.
		if ("mounted".equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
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

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
	 * milliseconds. The playlist comes back through the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, not through a return value.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.teldelor.quranmp3.Audio74767.PlaylistManager.action.LOAD", null, this,
				Audio74767_PlaylistManager.class);
		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74767_playlist.json");
		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The first call creates the adapter. Later calls push the current playlist into the existing
	 * adapter, so the list view and its scroll position are kept. The scroll position is then
	 * restored from the activity-private preferences written by saveListPosition. Those
	 * preferences are a different store from the named "AudioActivity" preferences that hold the
	 * modes.
	 */
	void showPlaylist(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74767));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// Both values default to 0, so the first launch shows the top of the list.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Auto-play starts track 0 only if the service is stopped, or is active on a different
			// playlist. It never interrupts the same playlist. The flag stays set while the
			// service is still unbound, so a later call can act on it.
			if (this.autoPlayPending && playlist != null && this.audioService != null) {
				boolean equal = playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isActive() && !equal)) {
					playTrack(0);
				}
				this.autoPlayPending = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the "off" icon. A layout without the indicator makes this
	 * a no-op.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView == null) {
			return;
		}

		switch (playOrder) {
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
		}
	}

	/**
	 * Applies the order to the activity's playlist and then to the service's playlist, shuffling
	 * when SHUFFLE is chosen. It then updates the icon and persists the mode under
	 * "PLAYLIST_MODE", where getPlayOrder reads it. commit writes synchronously, so a getPlayOrder
	 * call right after this sees the new value.
	 */
	private void setPlayOrder(PlayOrder playOrder, String text) {
		Playlist servicePlaylist = null;

		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// When the service holds the very playlist the activity just shuffled, isIdentical
				// lets it skip a second shuffle of the same object.
				if (playlist == null || !servicePlaylist.isIdentical(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);

		SharedPreferences preferences = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		// Menu paths pass null so that the change happens silently. The indicator taps pass a
		// message.
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView == null) {
			return;
		}

		switch (repeatMode) {
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
		}
	}

	/**
	 * Pushes the mode to the service and to the activity's playlist, refreshes the icon and
	 * persists it under "REPEAT_MODE" for getRepeatMode. Each part is skipped independently when
	 * its target is null, so the preference is written even with no service bound.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Reuses one Toast object. A second call while it is still showing just swaps the text.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when the caller says the service
	 * is playing and the service's playlist is this activity's, so playback of another playlist
	 * still shows play here. Both buttons are looked up lazily and cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		final boolean isWorking = isPlaying && isPlaybackActive();

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (isWorking) {
				this.playButton.setVisibility(View.GONE);
			}
			else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (isWorking) {
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with the cache service bound and a non-empty URI, and only when the file at the
	 * cache's local path for that URI already exists.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Marks the track as current and reads the item from the list adapter, so showPlaylist must
	 * already have set an adapter. With a service, the order matters: setPlaylist, then
	 * prepareQueue, then clearing resume, then the start intent carrying TRACK_INDEX. Without a
	 * service only the current index changes.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Get the selected item from the list adapter
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepareQueue();
				audioService.setShouldResume(false);
				Intent intent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
				intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Dropping the cached title view makes the next updateSeekBar call setStatusText
				// with the service's now-playing text, which also finds the view again.
				trackTitleText = null;
				// If the activity is not yet bound, it binds with the same intent and the bar is
				// refreshed later. Otherwise it refreshes now.
				if (!serviceBound) {
					bindingService = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands a newly built or loaded playlist to the service without losing its place. If the
	 * service is on some other playlist that isSameAs does not match, it is left alone. If the
	 * service is on the activity's current playlist, only the playback state is copied. Otherwise
	 * the current index is taken from the service's playlist when that index still holds the
	 * service's current item. If not, the item is searched in the new list, first by item and then
	 * by URI. For example, an item found only by URI at 3 gives setCurrentIndex(3). An index
	 * outside the new list is not applied.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService == null) {
			return;
		}
		if (newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// Runs before the identity and sameness checks below, which are the comparisons it
				// prepares for.
				Playlist.prepareComparison();
				if (!currentPlaylist.isIdentical(playlist)) {
					if (!currentPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentTrackIndex = currentPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentTrackIndex),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							currentTrackIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The new playlist takes over the service's playing, paused or stopped state, so
				// the list rows reflect the playback that is running.
				newPlaylist.setState(audioService.getState());
			}
			// Reached even when the service had no playlist. In that case the new one is installed
			// without any state or index copied.
			audioService.setPlaylist(newPlaylist);
			audioService.prepareQueue();
		}
	}

	private void setTotalTimeText(String string) {
		if (this.totalTimeText == null) {
			this.totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeText != null) {
			this.totalTimeText.setText(string);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels, used in toasts. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int i) {
		String string;
		switch (i) {
			case RingtoneManager.TYPE_ALARM:
				string = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				string = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				string = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + i);
		}

		return string;
	}

	/**
	 * Looks up the view lazily. If the layout has no current-time view, the call does nothing.
	 */
	void setCurrentTimeText(String string) {
		if (this.currentTimeText == null) {
			this.currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeText != null) {
			this.currentTimeText.setText(string);
		}
	}

	/**
	 * The text is stored even when no view exists, because onSaveInstanceState saves it and
	 * onCreate re-applies it.
	 */
	final void setStatusText(String string) {
		this.statusText = string;
		if (this.trackTitleText == null) {
			this.trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleText != null) {
			this.trackTitleText.setText(string);
		}
	}

	/**
	 * Registers an empty playlist with the fixed id and the current modes as the manager's working
	 * playlist, then asks the manager to fill it from the four resource arrays and save the result
	 * to the JSON file. The refresh spinner starts here. If the builder returns null, a toast is
	 * shown and the existing playlist is displayed again instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.quranmp3.Audio74767.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio74767_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId("Audio74767/playlist_501874_503402_74767")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio74767_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74767_track_files);
			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74767_track_titles);
			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio74767_track_descriptions);
			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio74767_track_types);
			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74767_playlist.json");
			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			showPlaylist(getListView());
		}
	}

	/**
	 * Reads the persisted mode, which is OFF when the key was never written. The playlist, then
	 * the service, then OFF are used only when no preferences object was obtained.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences preferences = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			String repeatModeString = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeString);
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * The same scheme as getRepeatMode. A missing key gives SEQUENTIAL.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playlistMode = null;

		SharedPreferences preferences = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			String playlistModeString = preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playlistMode = PlayOrder.valueOf(playlistModeString);
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			}
			else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Saves the first visible row and the pixel offset of its top edge, which setSelectionFromTop
	 * restores. For example, row 12 scrolled up by 30 px is stored as 12 and -30. An empty list
	 * gives offset 0.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// The player state and current index are stored only when a playlist exists.
				// Otherwise their earlier values stay in place.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Means "the service is working on this activity's playlist". It does not check whether
	 * anything is actually playing.
	 */
	final boolean isPlaybackActive() {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (playlist.isSameAs(servicePlaylist)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops the time blinking and shows it. Nothing happens until the current-time view has been
	 * found, which setCurrentTimeText or layout lookups do.
	 */
	void startProgressUpdates() {
		if (progressTicker != null && currentTimeText != null) {
			progressTicker.stopBlinking();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A device counts as phone-capable unless it reports PHONE_TYPE_NONE. A missing telephony
	 * manager also counts as capable.
	 */
	private boolean isPhoneCapable() {
		boolean capable = false;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			capable = true;
		}

		return capable;
	}

	/**
	 * Chooses the share text in priority order. First comes the service's now-playing text, unless
	 * it is the "no track" placeholder, plus the URI for a remote item. Next comes the activity's
	 * current item. Last comes the app name. The intent is a plain-text ACTION_SEND.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";

		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isRemote()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningTo = getListeningToText(playlist.getCurrentItem());
		}

		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to, ShareHelper.getAppName(this, this.themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return intent;
	}

	/**
	 * Shows an indeterminate spinner in place of the refresh item. Before the menu exists it only
	 * sets a flag, which onCreateOptionsMenu honours.
	 */
	private void showProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenActionReady = false;
		}
		else {
			// The menu isn't ready yet, so start the progress once it is created
			this.startProgressWhenActionReady = true;
		}
	}

	/**
	 * Zeroes the bar and the elapsed time without touching the total time.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Also clears the deferred flag, so a menu created later does not start a spinner that is no
	 * longer wanted.
	 */
	final void hideProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.startProgressWhenActionReady = false;
	}

	/**
	 * The seek bar is looked up again on every call, because onStop clears the cached field. The
	 * bar is enabled only while the service works on this activity's playlist, and only in that
	 * case are its listener and the play/pause buttons refreshed. A position or duration of -1
	 * shows "0:00".
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaybackActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					final int totalDuration = audioService.getDuration();
					// The bar's range is the service's duration, in the same units as
					// getPosition, so progress can be set from the position directly.
					seekBar.setMax(totalDuration);
					if (trackTitleText == null) {
						setStatusText(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTimeText(TimeFormatter.format(total));
					}
					else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// Re-posting one second ahead keeps the bar moving only while the service
						// reports that it is playing. Once playback stops, no new post is made
						// from here.
						seekBar.postDelayed(this.seekBarUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh. It receives this activity, so seeks
				// go through its current service reference.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is handed to the manager through its static slot before the SAVE intent starts,
	 * so the service finds it there.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.quranmp3.Audio74767.PlaylistManager.action.SAVE", null, this,
				Audio74767_PlaylistManager.class);
		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74767_playlist.json");
		Audio74767_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** The time blinks while paused. */
	void stopProgressUpdates() {
		if (progressTicker != null) {
			progressTicker.startBlinking();
		}
	}

	/**
	 * Redraws both indicators from the persisted modes, not from the playlist or the service.
	 */
	void refreshIndicators() {
		PlayOrder playOrder = getPlayOrder();
		updateShuffleIndicator(playOrder);

		RepeatMode repeatMode = getRepeatMode();
		updateRepeatIndicator(repeatMode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The helper runs before the default handling, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play restarts the service on this activity's playlist at its current index, or at 0 when
	 * there is no playlist, with player type 0 as in the onStart bind. Previous and next go to the
	 * service only when it is playing this playlist. Otherwise they move the local selection and
	 * redraw the rows. The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to
	 * OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepareQueue();
					Intent intent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
					intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.advance(TrackAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any stored order other than SEQUENTIAL counts as "on", so a tap switches back to
				// SEQUENTIAL.
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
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
					default:
						break;
				}
			}
		}
	}

	/**
	 * Each menu item's id is the list position that onCreateContextMenu stored, and its group
	 * picks the action. The position offset is added again here to get the playlist index.
	 * INVALID_POSITION and unknown groups go to the superclass. Every handled group returns true,
	 * even when its guards skip the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		int index = item.getItemId();
		if (index != AdapterView.INVALID_POSITION) {
			final int adapterIndex = this.positionOffset + index;

			// The menu group id selects the action
			switch (item.getGroupId()) {
				// Groups 1, 2 and 3 check their flags again, so turning a feature off also blocks
				// any menu item already created for it.
				case 1:
					if (ringtoneEnabled) {
						setRingtone(adapterIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						setRingtone(adapterIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundEnabled) {
						setRingtone(adapterIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareTrackEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(adapterIndex);
							if (audioItem != null) {
								String listeningTo = getListeningToText(audioItem);
								if (listeningTo.length() == 0) {
									listeningTo = getString(R.string.listening_to,
											ShareHelper.getAppName(this, this.themeId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Stores the item and opens the progress dialog. onPrepareDialog for id 3 then
				// starts the matching metadata task.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adapterIndex);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Downloads with auto-play. The bound cache service is called directly. Without
				// it, the same request is sent as a DOWNLOAD intent whose AUTOPLAY extra matches
				// the third argument. Live streams and items that are not downloadable are
				// ignored.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adapterIndex);
						if (audioItem != null && audioItem.isDownloadable()) {
							AudioUri audioUri = audioItem.getSource();
							if (!audioUri.isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								}
								else {
									Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				// The same as group 11, but the download does not start playback.
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adapterIndex);
						if (audioItem != null && audioItem.isDownloadable()) {
							AudioUri audioUri = audioItem.getSource();
							if (!audioUri.isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								}
								else {
									Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				// Cancelling needs the bound cache service. There is no intent fallback for it.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(adapterIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(adapterIndex);
					break;
				case 15:
					playTrack(adapterIndex);
					break;
				// Pauses only when the service is on this playlist and the row is its current
				// track. Otherwise nothing happens.
				case 16:
					if (audioService != null && playlist != null) {
						boolean shouldPause = playlist.isSameAs(audioService.getPlaylist());
						if (shouldPause && playlist.isCurrent(adapterIndex)) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean shouldStop = playlist.isSameAs(audioService.getPlaylist());
						if (shouldStop && playlist.isCurrent(adapterIndex)) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				// Restarts a track from the beginning. If the row is the service's current track,
				// playback seeks to 0. In every case with a cache service, the stored last-played
				// position for the URI is reset to 0. The rows are redrawn only when something
				// changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean updated;
						boolean restart = playlist.isSameAs(audioService.getPlaylist());
						if (restart && playlist.isCurrent(adapterIndex)) {
							audioService.prepareQueue();
							audioService.setShouldResume(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setLastPlayed(playlist.getItemUri(adapterIndex), 0);
							}
							updated = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setLastPlayed(playlist.getItemUri(adapterIndex), 0);
							updated = true;
						}
						else {
							updated = false;
						}

						if (updated) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the downloaded copy, directly or through a DELETE intent when the cache
				// service is not bound.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(adapterIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteDownload(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}

			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Builds the screen first: the control strip, click listeners, theme, context menu and
	 * background. It then restores the track-info and menu flags from saved state, and finally
	 * decides where the playlist comes from. If the manager is idle, an expandable playlist is
	 * loaded asynchronously, and any other playlist is built from resources and shown at once. If
	 * the manager is busy, its broadcast will deliver the playlist, so nothing is built here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean trackInfoPending = false;

		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated controls keep the id from their own layout.
			viewStub.setInflatedId(View.NO_ID);
			View musicControls = viewStub.inflate();
			if (musicControls == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				TextView titleMarquee = (TextView) musicControls.findViewById(R.id.track_title);
				if (titleMarquee != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string. The
						// catch keeps the layout's color instead of failing creation.
						titleMarquee.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}
		View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = ShareHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.applyActionBarStyle(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, this.themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio74767_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB 0x7F333333 is dark grey at alpha 127 of 255, about half transparent over the
			// background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A pending dialog means either the info dialog was open or a fetch for it was still
			// running.
			trackInfoPending = this.showingTrackInfo;
			this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.trackInfoItem != null) {
				trackInfoPending = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setStatusText(this.statusText);
			}
			this.startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		this.autoPlayPending = false;

		if (!(Audio74767_PlaylistManager.isLoadingOrExpanding(this))) {
			this.playlistIsExpandable = (Playlist.isExpandable(this,
					R.array.Audio74767_track_types, R.array.Audio74767_track_files));
			if (this.playlistIsExpandable) {
				this.needRefreshAction = true;
				// 86,400,000 ms is 24 hours. When track info is pending, a maximum age of 0 is
				// passed instead.
				long maxAgeForExpanding = 86400000L;
				if (this.showingTrackInfo || trackInfoPending) {
					maxAgeForExpanding = 0;
				}
				loadPlaylist(maxAgeForExpanding);
			}
			else {
				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
				playlist = playlistBuilder.setId("Audio74767/playlist_501874_503402_74767").setTracks(this,
						R.array.Audio74767_track_files, R.array.Audio74767_track_titles,
						R.array.Audio74767_track_descriptions, R.array.Audio74767_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(
								getRepeatMode()).setOwner(getClass().getName()).build();
				showPlaylist(listView);
			}
		}
		else {
			// On a fresh start the flags are computed. After recreation they keep their restored
			// values. The spinner is shown only while the manager is actually expanding.
			if (savedInstanceState == null) {
				this.playlistIsExpandable = (Playlist.isExpandable(this,
						R.array.Audio74767_track_types, R.array.Audio74767_track_files));
				this.needRefreshAction = this.playlistIsExpandable;
			}
			if (Audio74767_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActivityHelper.init(this);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}

	/**
	 * Items are added with the raw list position as their id, and onContextItemSelected adds the
	 * offset back. The cast relies on the menu coming from the list registered in onCreate. Track
	 * info is offered only for a non-null item, and the ringtone entry also needs a phone-capable
	 * device.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = this.positionOffset + adapterMenuInfo.position;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.getTitle());
				contextMenu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneCapable()) {
				contextMenu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				contextMenu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				contextMenu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareTrackEnabled) {
				contextMenu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 inflates the info layout and keeps it in trackInfoView, where onPrepareDialog and
	 * onSaveInstanceState reach it. Dialog 3 is an indeterminate progress dialog whose cancel
	 * listener receives this activity. Other ids, 0 included, produce the about dialog or defer to
	 * the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
						.setOnCancelListener(new DialogCancelListener2(this))
						.create();
				break;
			case 3:
				ProgressDialog dlg = new ProgressDialog(this);
				dialog = dlg;
				dlg.setMessage(getString(R.string.getting_track_info));
				dlg.setIndeterminate(true);
				dlg.setOnCancelListener(new CancelTaskOnDismissListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Inflates the list menu, then the default menu. The share provider gets an intent built now,
	 * which is a snapshot of the track at menu creation. The refresh item is kept only when
	 * needRefreshAction is set, and a deferred spinner request starts here once that item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);

		boolean canExpand = this.needRefreshAction;
		if (canExpand) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenActionReady) {
				showProgress();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task and drops the service reference and the background drawables when
	 * the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * A negative index is not passed to playTrack. The superclass is still notified of the click.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
								   long id) {
		final int adapterIndex = this.positionOffset + position;
		if (adapterIndex >= 0) {
			playTrack(adapterIndex);
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Stop, refresh, share, goto and the three repeat items (when a playlist exists) report that
	 * they were handled. The shuffle items leave result false, so they are also offered to
	 * ShareHelper and then to the superclass. Refresh saves the list position first, so that
	 * showPlaylist can restore it after expansion.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlayOrder(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			default:
				break;
		}

		if (!result) {
			result = ShareHelper.handleMenuItem(this, item);
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Saves the list position on every pause, so showPlaylist can restore it later.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		this.retainingInstance = false;
	}

	/**
	 * For dialog 2, the title always shows, with a placeholder when it is empty. Artist, album,
	 * year, stream info and description each hide their heading, rule and text when empty. For
	 * dialog 3 the task is chosen by source: live streams use the live-stream task, asset files
	 * use an opened asset descriptor, and anything else uses the URI. The task callbacks receive
	 * this activity.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleTextView.setText(this.trackInfoTitle);
					}
					else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				View v = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				v = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				v = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				v = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				v = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so the scroll is applied after the dialog's layout pass and
							// not before the text is measured.
							scrollView.post(new ScrollToPositionRunnable3(this,
									scrollView));
						}
					}
				}
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// With no item, an error runnable is posted to the handler, so it runs after this
			// method returns.
			AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					this.trackInfoItem = audioItem;
					MetadataDialogCallback metaDataCallback
							= new MetadataDialogCallback(this, audioItem);
					LiveStreamInfoTask task = new LiveStreamInfoTask(metaDataCallback);
					this.trackInfoTask = task;
					task.execute(audioItem.getUri());
				}
				else {
					this.trackInfoItem = audioItem;
					TrackInfoCallback2 trackInfoCallback = new TrackInfoCallback2(this, audioItem);
					if (audioItem.isAssetFile()) {
						MetadataLoadTask metaTask = new MetadataLoadTask(trackInfoCallback);
						this.trackInfoTask = metaTask;
						try {
							String assetFileName = audioItem.getUri();

							// Until a reloading playlist arrives, the folder comes from its id. A
							// non-empty folder is put in front of the asset name; for example,
							// folder "audio" and URI "a.mp3" give "audio/a.mp3".
							String audioFolder = playlist != null ? playlist.getFolder()
									: Playlist.folderOf("Audio74767/playlist_501874_503402_74767");
							if (audioFolder != null && !"".equals(audioFolder)) {
								// Build a file path to the asset based on the audio folder
								assetFileName = audioFolder + "/" + assetFileName;
							}
							AssetFileDescriptor asset = getAssets().openFd(assetFileName);
							metaTask.execute(asset);
						}
						catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable(this, audioItem));
							}
						}
					}
					else {
						RemoteInfoTask task = new RemoteInfoTask(trackInfoCallback);
						this.trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			}
			else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable3(this));
			}
		}
	}

	/**
	 * Ticks the radio items for order and repeat from the persisted modes each time the menu is
	 * about to show.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
			if (shuffleSubmenu != null) {
				PlayOrder playOrder = getPlayOrder();
				MenuItem item;
				if (playOrder == PlayOrder.SEQUENTIAL) {
					item = shuffleSubmenu.findItem(R.id.shuffle_mode_off);
				}
				else {
					item = shuffleSubmenu.findItem(R.id.shuffle_mode_on);
				}
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubmenu = repeatItem.getSubMenu();
			if (repeatSubmenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				// OFF is also the default, so any mode not listed checks the "off" item.
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					default:
						break;
				}
				MenuItem item = repeatSubmenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react. A stored EXPANDED status expands again. A stored SAVED
	 * status reloads with a one-day maximum age. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistIsExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio74767_PlaylistManager.getStoredStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				long maxAgeForExpanding = 86400000L;
				loadPlaylist(maxAgeForExpanding);
			}
		}
	}

	/**
	 * The state is kept rather than applied at once. onResume applies it after the adapter exists.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks that the activity is being recreated for a configuration change. The flag is cleared
	 * again in onPause.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The scroll offset is written only while the info dialog shows, so otherwise onCreate falls
	 * back to 0. The remaining track-info strings, menu flags and status text are written
	 * unconditionally.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if (this.trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);

		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Reads the playback source, then binds the playback and cache services. It registers the
	 * three receivers for service, ringtone and manager broadcasts; their null checks keep a
	 * repeated start from registering twice, and onStop undoes each one. The closing updateSeekBar
	 * may run before the service connects, which leaves the bar disabled until a later refresh.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ShareHelper.refreshTheme(getSupportActionBar(), this.themeId);

		this.playbackSource = PodcastPreferences.getPlaybackSource(this);

		if (!serviceBound && !bindingService) {
			bindingService = true;
			// The bind intent carries the same START action and player type 0 that the play button
			// uses.
			Intent intent = new Intent("com.teldelor.quranmp3.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent("com.teldelor.quranmp3.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.teldelor.quranmp3.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.teldelor.quranmp3.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.teldelor.quranmp3.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.teldelor.quranmp3.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio74767$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.teldelor.quranmp3.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio74767$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.teldelor.quranmp3.Audio74767.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio74767$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It then
	 * cancels the cache refresh task, unbinds both services and unregisters every receiver,
	 * keeping onStart and onStop in step. Clearing the cached title and seek bar views makes the
	 * next start look them up again, and the spinner is removed.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistIsExpandable) {
			boolean managerBusy = Audio74767_PlaylistManager.isSavingOrExpanding(this);
			if (!managerBusy) {
				savePlaylist();
			}
		}

		if (this.cacheStateRefreshTask != null) {
			this.cacheStateRefreshTask.cancel(true);
			this.cacheStateRefreshTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingService = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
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

		this.trackTitleText = null;
		this.seekBar = null;
		hideProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
