/*
 * Activity that lists one fixed set of audio tracks, drives playback through a bound AudioService
 * and caching through AudioCacheService, and offers per-track actions such as ringtone, share,
 * track info and downloads. onCreate either builds the playlist straight from resource arrays or,
 * when the list is expandable, asks Audio74741_PlaylistManager to load or expand it; the answer
 * arrives as a broadcast to the playlist receiver. onStart binds both services and registers three
 * receivers, and onStop undoes all of it and saves expandable playlists. The separate receiver
 * classes work on shared package fields such as playlist, audioService, seekBar and statusText,
 * reaching private code through static wrappers. Shuffle and repeat settings live in shared
 * preferences and are copied to both the activity's and the service's side.
 */
package com.teldelor.quranmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio74741 extends SherlockListActivity implements View.OnClickListener {
	private static boolean						debugFlag 					= true;
	/**
	 * Ids for showDialog. GETTING_TRACK_INFO is shown first, and onPrepareDialog starts the lookup
	 * for metadataItem there; the track info dialog then reads the metadata fields.
	 */
	private static final int					DIALOG_ABOUT 				= 0;
	private static final int					DIALOG_TRACK_INFO 			= 2;
	private static final int					DIALOG_GETTING_TRACK_INFO 	= 3;

	/** This is used to modify an ActionBar */
	private static HomeUpChecker 				themeHelper 				= new HomeUpChecker();
	
	/** Unique identifier of the current app theme */
	int 										themeId						= -1;

	/** The type of player to use */
	private PlaybackSource						playerType	 				= PlaybackSource.STREAM;

	/** Play button */
	private ImageButton							playButton;
	
	/** Pause button */
	private ImageButton							pauseButton;

	/** Bound audio service */
	AudioService  								audioService;

	/** Listener for player state changes, track title changes, etc. */
	private Audio74741$AudioServiceReceiver 	audioServiceReceiver;
	
	/** Listener for ringtone operations. */
	private Audio74741$SetRingtoneReceiver 		setRingtoneReceiver;
	
	/** Listener for playlist loading. */
	private Audio74741$PlaylistManagerReceiver 	playlistManagerReceiver;
	
	CacheStore 									saveTask;
	
	/** Message to user */
	private Toast								statusToast					= null;
	
	/** Text at top of screen */
	String										statusText;
	
	/** Track title text at top of screen */
	private TextView							trackTitleView;
	
	/** Current position text at bottom of screen */
	TextView									currentTimeView;
	
	/** Total time text at bottom of screen */
	private TextView							totalTimeView;
	
	/** This displays and controls the playlist */
	Playlist									playlist;

	/** Set while bound to the audio service */
	boolean 									serviceBound				= false;

	/** Used only until service connection is in place. */
	private boolean								serviceBindRequested	= false;

	/** Flag: ringtone operation is allowed */
	private boolean								ringtoneMenuEnabled			= true;

	/** Flag: notification sound operation is allowed */
	private boolean								notificationMenuEnabled		= true;

	/** Flag: alarm sound operation is allowed */
	private boolean								alarmMenuEnabled			= true;

	/** Flag: share track operation is allowed */
	private boolean 							shareMenuEnabled			= true;

	/** Flag: share action operation is allowed */
	private boolean 							shareActionEnabled			= true;

	boolean 									blinkVisible				= false;

	// UI widgets
	private View 								trackInfoView;
	/**
	 * Loaded in onCreate; its drawables are dropped in onDestroy.
	 */
	private ImageView							backgroundImage;
	/**
	 * List scroll state: saved in onSaveInstanceState, read back in onRestoreInstanceState,
	 * applied once in onResume and then nulled so later resumes keep the user's scroll.
	 */
	private Parcelable							listState;
	
	/**
	 * Non-null only after onCreateOptionsMenu keeps the refresh item; while it is null,
	 * showRefreshProgress just sets progressWanted and menu creation shows the spinner later.
	 */
	private MenuItem							refreshMenuItem;

	/**
	 * Checked in onStart before binding the cache service and in onStop before unbinding; onStop
	 * resets it.
	 */
	boolean 									cacheServiceBound;

	/** Current playlist extends beyond a single folder */
	private boolean 							playlistIsExpandable;
	
	/** Background task cancelled when the activity stops */
	private CacheStateUpdateTask 				loadTask;

 	/** Controls the playback point */
 	SeekBar										seekBar;

 	/** Posts track info results to the UI thread. */
 	private final Handler						handler 					= new Handler();
 	
 	/** Display rotation captured at creation. */
	private int displayRotation 				= -1;

 	/** Retrieves track info asynchronously. */
 	MetadataSource								metadataAsyncLoadTask;

 	/** Preserves the state of the track info dialog. */
 	boolean										showingTrackInfo;
 	
 	/** Track whose info is being retrieved. */
 	AudioItem									metadataItem;
 	
 	/** Preserves the state of the track info dialog. */
 	String										metadataTitle;

 	/** Preserves the state of the track info dialog. */
 	String										metadataAlbum;

 	/** Preserves the state of the track info dialog. */
 	String										metadataArtist;

 	/** Preserves the state of the track info dialog. */
 	String										metadataYear;

 	/** Preserves the state of the track info dialog. */
 	String										metadataShoutcast;

 	/** Preserves the state of the track info dialog. */
 	String										metadataDescription;
 	
 	/** Preserves the state of the track info dialog. */
 	int											metadataScrollY;

 	/** Set until the playlist is synced with the service. */
 	boolean										playlistSyncPending;

 	/** Used to determine whether to perform cleanup when activity is exiting. */
 	private boolean 							configurationRetained;

 	/** Bound audio cache service */
 	AudioCacheService 							audioCacheService;

 	/** Determines whether the actionbar needs a refresh button at startup. */
 	private boolean								needRefreshAction;

 	/** Indicates that progress should be displayed whenever actionbar is ready. */
 	private boolean 							progressWanted;

 	/** Number of items preceding the first row in the ListView */
 	private int									listOffset;


 	// -----------------------------------------------------------------------
 	// helper methods

 	static String formatTime (int time) {
 		return TimeFormatter.format(time);
 	}
 	
 	/**
 	 * Builds share text for one item: the title with any artist, album and year in parentheses,
 	 * plus the URI for remote items, or the URI alone when there is no title, all wrapped in the
 	 * listening_to string. A null item yields that string around empty text.
 	 */
 	private String describeItem (AudioItem item) {
 		String description = "";
 		if (item != null) {
 			description = item.getTitle();
 			// With no title the URI stands alone, with no details or second URI added; an empty
 			// URI gives empty text.
 			if (description == null || description.length() <= 0) {
 				description = item.getUri();
 				if (description == null || description.length() <= 0)
 					description = "";
 				else
 					description = item.getUri();
 			} else {
 				String artist = item.getArtist();
 				String album = item.getAlbum();
 				String year = item.getYear();
 				boolean hasArtist = (artist != null && artist.length() > 0);
 				boolean hasAlbum = (album != null && album.length() > 0);
 				boolean hasYear = (year != null && year.length() > 0);
 				// Details are joined with commas in artist, album, year order, skipping empty
 				// ones: artist "A", no album and year "1999" give " (A, 1999)".
 				if (hasArtist || hasAlbum || hasYear) {
 					String extra = "";
 					extra += " (";
 					if (hasArtist) {
 						extra += artist;
 						if (hasAlbum) extra += ", " + album;
 						if (hasYear) extra += ", " + year;
 					} else if (hasAlbum) {
 						extra += album;
 						if (hasYear) extra += ", " + year;
 					} else if (hasYear) {
 						extra += year;
 					}
 					extra += ")";
 					description += extra;
 				}
 				// Remote items end with a space and their URI, after any details.
 				if (item.isRemote())
 					description += " " + item.getUri();
 			}
 		}
 		description = getString(R.string.listening_to, description);
 		return description;
 	}


 	/**
 	 * Sets the selected track as ringtone, notification sound or alarm sound.
 	 */
 	private void setRingtone (int menuItemIndex, int ringtoneType) {
 		// Checks, in order, that external storage is mounted, a playlist exists, the index is
 		// valid, the track is no live stream and, for a ringtone, that the device can take calls.
 		// The first failed check shows a long toast and stops. Only when all pass does
 		// SetRingtoneService get the item, the playlist folder and the type. ringtoneType must be
 		// one of the three RingtoneManager types, since getRingtoneTypeName throws for anything
 		// else.
 		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
 			if (playlist != null) {
 				// An invalid index becomes a null item and the could-not-get toast, rather than a
 				// call to getItem with a bad index.
 				AudioItem item = playlist.isValidIndex(menuItemIndex) ? playlist.getItem(menuItemIndex) : null;
 				if (item != null) {
 					if (item.getSource().isLiveStream()) {
 						CharSequence text = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
 						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
 					} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
 						CharSequence text = getString(R.string.unable_to_set_ringtone_on_wifi);
 						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
 					} else {
 						Intent intent = new Intent(this, SetRingtoneService.class);
 						// The cast requires the AudioItem to be Parcelable to travel in the
 						// intent.
 						intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
 						intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
 						intent.putExtra("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
 						startService(intent);
 					}
 				} else {
 					CharSequence text = getString(R.string.error_could_not_get_selected_item);
 					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
 				}
 			} else {
 				CharSequence text = getString(R.string.error_no_playlist);
 				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
 			}
 		} else {
 			CharSequence text = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
 			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
 		}
 	}

 	
 	/**
 	 * Loads the saved playlist.
 	 * 
 	 * @param noOlderThanThisManyMillisecs	pass 0 to force a new expand
 	 */
 	private void loadPlaylist (long noOlderThanThisManyMillisecs) {
 		// The manager reads the playlist file named below and reports back by broadcast to
 		// Audio74741$PlaylistManagerReceiver, which applies the result or falls back to expanding.
 		Intent intent = new Intent("com.teldelor.quranmp3.Audio74741.PlaylistManager.action.LOAD", null, this, Audio74741_PlaylistManager.class);
 		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74741_playlist.json");
 		// onCreate and onRestart pass 86400000 ms, a 24-hour limit; onCreate passes 0 while the
 		// track info dialog is shown or being restored.
 		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", noOlderThanThisManyMillisecs);
 		startService(intent);
 		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast identifies status
 	} // loadPlaylist
 	

 	/**
 	 * Creates or updates the adapter for the playlist.
 	 * 
 	 * @param listView						list storing the tracks
 	 */
 	private void updateListAdapter (ListView listView) {
 		// A null listView leaves everything as it was.
 		if (listView != null) {

 			// The first call creates the adapter; later calls swap its playlist, so the list view
 			// keeps the same adapter.
 			if (getListAdapter() == null) {
 				// first run
 				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74741));
 			} else {
 				// update items list
 				PlaylistAdapter adapter = (PlaylistAdapter)(getListAdapter());
 				if (adapter != null) adapter.setPlaylist(playlist);
 			}

 			// Update from saved viewpoint
 			SharedPreferences state = getPreferences(MODE_PRIVATE);
 			if (state != null) {
 				// Restores the row and pixel offset saved by savePlaylistState; with nothing saved
 				// the list starts at row 0 with no offset.
 				int listIndex = state.getInt("listIndex", 0);
 				int listTop = state.getInt("listTop", 0);
 				getListView().setSelectionFromTop(listIndex, listTop);
 			}

 			// A pending sync plays track 0 when the service is stopped, or when it is paused on
 			// another playlist; paused on this same playlist it is left to resume. The flag is
 			// cleared either way once a playlist and a service exist.
 			if (playlistSyncPending && playlist != null && audioService != null) {
 				boolean currentPlaylistMatchingService = playlist.isSameAs(audioService.getPlaylist());

 				if (audioService.isStopped() || (audioService.isPaused() && !currentPlaylistMatchingService)) {
 					this.playTrack(0);
 				}
 				playlistSyncPending = false;
 			}
 		}
 	} // updateListAdapter


 	/**
 	 * Static package-level wrappers such as this one let the separate receiver classes, which
 	 * cannot see private members of another top-level class, call the private methods here.
 	 */
 	static void refreshListAdapter (Audio74741 audio, ListView view) {
 		audio.updateListAdapter(view);
 	}


 	/**
 	 * Selects the indicator to show current order in which tracks are 
 	 * selected from the playlist for playing.
 	 */
 	private void updatePlaylistModeIndicator (PlayOrder order) {
 		// Missing indicator views are skipped; any order other than SHUFFLE shows the shuffle-off
 		// icon.
 		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
 		if (indicator != null) {
 			switch (order) {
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
 	 * Sets play order for the playlist displayed in the activity, as well as
 	 * any associated with the service.
 	 * 
 	 * @param order							the player's next track picking mode
 	 * @param message						message to show in toast
 	 */
 	private void setPlaylistMode (PlayOrder order, String message) {
 		// Choosing SHUFFLE reshuffles the activity's playlist each time, even if it was already
 		// shuffled.
 		if (playlist != null) {
 			playlist.setPlayOrder(order);
 			if (order == PlayOrder.SHUFFLE) playlist.shuffle();
 		}
 		Playlist altPlaylist = (audioService != null ? audioService.getPlaylist() : null);
 		if (altPlaylist != null) {
 			altPlaylist.setPlayOrder(order);
 			// The service playlist is reshuffled only when there is no activity playlist or
 			// isIdentical reports a difference, so the same list is not shuffled twice.
 			if (order == PlayOrder.SHUFFLE) {
 				if (playlist == null || !altPlaylist.isIdentical(playlist))
 					altPlaylist.shuffle();
 			}
 		}
 	
 		// change play order indicator 
 		updatePlaylistModeIndicator(order);
 
 		// save
 		SharedPreferences preferences = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
 		if (preferences != null) {
 			SharedPreferences.Editor editor = preferences.edit();
 			if (editor != null) {
 				editor.putString("PLAYLIST_MODE", order.name());
 				editor.commit();
 			}
 		}
 		// The menu paths pass null, so they change the mode silently; the tap paths in onClick
 		// pass a message.
 		if (message != null && message.length() > 0) showToast(message);
 	}


 	/**
 	 * Selects the indicator to show the current repeat mode.
 	 */
 	private void updateRepeatIndicator (RepeatMode repeatMode) {
 		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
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
 	} // updateRepeatIndicator


 	/**
 	 * Sets repeat mode for the playlist displayed in the activity, as well as
 	 * any associated with the service.
 	 * 
 	 * @param repeatMode					the player's repeat mode
 	 * @param message						message to show in toast
 	 */
 	private void setRepeatMode (RepeatMode repeatMode, String message) {
 		// Unlike play order, repeat mode goes to the service itself rather than to the service's
 		// playlist; the activity's playlist is updated too.
 		if (audioService != null) audioService.setRepeatMode(repeatMode);
 		if (playlist != null) playlist.setRepeatMode(repeatMode);
 		updateRepeatIndicator(repeatMode);
 
 		// save
 		SharedPreferences preferences = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
 		if (preferences != null) {
 			SharedPreferences.Editor editor = preferences.edit();
 			if (editor != null) {
 				editor.putString("REPEAT_MODE", repeatMode.name());
 				editor.commit();
 			}
 		}
 		if (message != null && message.length() > 0) showToast(message);
 	} // setRepeatMode


 	/**
 	 * Displays a short info message to the user.
 	 *  
 	 * @param text							text to display
 	 */
 	private void showToast (String text) {
 		// One Toast is created lazily and reused, so each call replaces its text instead of
 		// stacking new toasts; null or empty text shows nothing.
 		if (text != null && text.length() > 0) {
 			if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
 			if (statusToast != null) {
 				statusToast.setText(text);
 				statusToast.show();
 			}
 		}
 	}


 	/**
 	 * Turn pause button on or off.
 	 * 
 	 * @param playerIsPlaying				flag: current player is playing
 	 */
 	private void updatePlayPauseButtons (boolean playerIsPlaying) {
 		// Exactly one of play and pause is visible: pause shows only when the player is playing
 		// and the service holds this activity's playlist, so playing another playlist still shows
 		// play here.
 		boolean isCurrentPlayerAndPlaying = playerIsPlaying && isPlayingCurrentPlaylist();

 		// Buttons are looked up lazily and cached, because they live in the controls layout
 		// inflated in onCreate.
 		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
 		if (playButton != null) {
 			if (isCurrentPlayerAndPlaying)
 				playButton.setVisibility(View.GONE);
 			else
 				playButton.setVisibility(View.VISIBLE);
 		}
 		
 		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
 		if (pauseButton != null) {
 			if (isCurrentPlayerAndPlaying)
 				pauseButton.setVisibility(View.VISIBLE);
 			else
 				pauseButton.setVisibility(View.GONE);
 		}
 	}



 	/**
 	 * True only with a bound cache service, a non-empty URI and an existing file at the cache
 	 * service's local path for that URI.
 	 */
 	static boolean isTrackCached (Audio74741 audio, String uri) {
 		return audio.audioCacheService != null && uri != null && uri.length() > 0
 				&& new File(audio.audioCacheService.getLocalPath(uri)).exists();
 	}

 
 	/**
 	 * Use intent to start the player service.
 	 */
 	private void playTrack (int index) {
 		// Marks index as current, then hands the whole playlist to the service and starts it with
 		// TRACK_INDEX. The list adapter must already be set, since the item is read from it. A
 		// null item or a missing service skips playing, but the index stays changed.
 		if (playlist != null) playlist.setCurrentIndex(index);
 		AudioItem audio = (AudioItem) getListAdapter().getItem(index);
 		if (audio != null && audioService != null) {
 			audioService.setPlaylist(playlist);
 			audioService.prepareQueue();
 			audioService.setShouldResume(false);
 			Intent intent = new Intent(audioService.getStartAction(), null, this, audioService.getClass());
 			intent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", index);
 			startService(intent);
 			// Dropping the cached title view makes the next updateSeekBar call setTrackTitle with
 			// the service's now-playing text.
 			trackTitleView = null;

 			// serviceBindRequested stops onStart from issuing a second bind while this one is
 			// pending.
 			if (!serviceBound) {
 				// first binding to service can call updateSeekBar itself
 				serviceBindRequested = true;
 				bindService(intent, playerConnection, BIND_AUTO_CREATE);
 			} else {
 				updateSeekBar();
 			}
 		}
 	} // playTrack


 	/**
 	 * Gives the service the activity's playlist, keeping the service's
 	 * current track selected where both playlists match.
 	 */
 	static void syncWithService (Audio74741 audio, Playlist newPlaylist) {
 		// Runs only with a service and a non-null playlist. If the service has no playlist, the
 		// new one is handed over as is. Otherwise the service's current track is carried across
 		// when its list isSameAs the new one. When the service's list is neither identical to the
 		// activity's playlist nor the same as the new one, the method returns and the service
 		// keeps its own list. The receivers call this after activity.playlist is already set to
 		// newPlaylist.
 		if (audio.audioService != null && newPlaylist != null) {
 			Playlist servicePlaylist = audio.audioService.getPlaylist();
 			if (servicePlaylist != null) {
 				Playlist.prepareComparison();
 				// When the service list is identical to the activity's, the new playlist's index
 				// is left alone and only the state is copied.
 				if (!servicePlaylist.isIdentical(audio.playlist)) {
 					if (!servicePlaylist.isSameAs(newPlaylist)) {
 						return;
 					}
 					// The service's own index is trusted only while it still points at the
 					// service's current item; otherwise that item is looked up in the new list,
 					// first as an item and then by URI. For example, index -1 with the current
 					// item at row 5 of the new list gives 5.
 					int trackIndex = servicePlaylist.getCurrentIndex();
 					if (trackIndex == -1 ||
 						!AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audio.audioService.getCurrentItem())) {
 						AudioItem trackItem = audio.audioService.getCurrentItem();
 						if (trackItem != null) {
 							trackIndex = newPlaylist.indexOf(trackItem);
 							if (trackIndex == -1)
 								trackIndex = newPlaylist.indexOfUri(trackItem.getUri());
 						} else {
 							trackIndex = -1;
 						}
 					}
 					// A track found nowhere leaves -1, which fails isValidIndex, so the new
 					// playlist keeps its own index.
 					if (newPlaylist.isValidIndex(trackIndex))
 						newPlaylist.setCurrentIndex(trackIndex);
 				}
 				// The new playlist takes the service's playback state before it replaces the
 				// service's list.
 				newPlaylist.setState(audio.audioService.getState());
 			}
 			audio.audioService.setPlaylist(newPlaylist);
 			audio.audioService.prepareQueue();
 		}
 	}


 	static void refreshPlayPauseButtons (Audio74741 audio, boolean playerIsPlaying) {
 		audio.updatePlayPauseButtons(playerIsPlaying);
 	}


 	/**
 	 * Updates the text beneath the SeekBar when the total time is available.
 	 */
 	private void setTotalTime (String time) {
 		// The view is looked up lazily and cached; a missing view drops the text.
 		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
 		if (totalTimeView != null) totalTimeView.setText(time);
 	}



 	/**
 	 * Gets the display name of a ringtone type.
 	 */
 	private String getRingtoneTypeName (int ringtoneType) {
 		String typeName;
 		// Maps the three RingtoneManager types used by the context menu to display names; any
 		// other value throws IllegalArgumentException.
 		switch (ringtoneType) {
 		case RingtoneManager.TYPE_RINGTONE:
 			typeName = getString(R.string.ringtone);
 			break;
 		case RingtoneManager.TYPE_NOTIFICATION:
 			typeName = getString(R.string.notification_sound);
 			break;
 		case RingtoneManager.TYPE_ALARM:
 			typeName = getString(R.string.alarm_sound);
 			break;
 		default:
 			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
 		}
 		return typeName;
 	} // getRingtoneTypeName


 	private void setCurrentTime (String time) {
 		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
 		if (currentTimeView != null) currentTimeView.setText(time);
 	}



 	static AudioItem clearMetadataItem (Audio74741 audio) {
 		audio.metadataItem = null;
 		return null;
 	}


 	/**
 	 * statusText is stored even when the view is missing; it is saved in onSaveInstanceState and
 	 * compared with no_track by the audio receiver to decide whether to blank the title.
 	 */
 	final void setTrackTitle (String trackTitle) {
 		statusText = trackTitle;
 		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
 		if (trackTitleView != null) trackTitleView.setText(trackTitle);
 	}


 	static boolean debugEnabled() {
 		return false;
 	}


 	static int resetTrackInfoScroll (Audio74741 audio) {
 		audio.metadataScrollY = 0;
 		return 0;
 	}


 	/**
 	 * Expands the playlist.
 	 */
 	final void expandPlaylist () {
		Intent intent = new Intent("com.teldelor.quranmp3.Audio74741.PlaylistManager.action.EXPAND", null, 
 				   						this.getApplicationContext(), Audio74741_PlaylistManager.class);
 		// Unlike the non-expandable path in onCreate, no tracks are set on this playlist; the
 		// manager is given the track resource array ids below and gets the playlist itself through
 		// the static setCurrentPlaylist.
 		Playlist updatedPlaylist = new PlaylistBuilder(this)
 								 		.setId("Audio74741/playlist_501874_503402_74741")
 								 		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
 								 		.setPlayOrder(getPlaylistMode())
 								 		.setRepeatMode(getRepeatMode())
 								 		.setOwner(getClass().getName())
 								 		.build();
 		if (updatedPlaylist != null) {
 			// Send the playlist to expand
 			Audio74741_PlaylistManager.setCurrentPlaylist(updatedPlaylist);

 			// Send the arrays for the audio items
 			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74741_track_files);
 			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74741_track_titles);
 			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74741_track_descriptions);
 			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74741_track_types);

 			// Other information required to expand
 			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74741_playlist.json");
 			// Saving is requested here, which is why the PLAYLIST_EXPANDED handler, unlike the
 			// PLAYLIST_LOADED one, does not call savePlaylist.
 			intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

 			// PLAYLIST_EXPANDED or ERROR broadcast identifies status
 			startService(intent);
 			// The spinner stays until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
 			// status.
 			showRefreshProgress();
 		} else {
 			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
 			// With no playlist to expand, the list is refreshed with whatever playlist the
 			// activity already holds.
 			updateListAdapter(getListView());
 		}
 	} // expandPlaylist


 	static MetadataSource clearMetadataTask (Audio74741 audio) {
 		audio.metadataAsyncLoadTask = null;
 		return null;
 	}


 	/**
 	 * Gets the last repeat/single track setting from managed preferences.
 	 * 
 	 * @return the current repeat mode
 	 */
 	final RepeatMode getRepeatMode () {
 		// A stored name that is no RepeatMode constant makes valueOf throw. valueOf never returns
 		// null, so the playlist, service and OFF fallbacks below are reached only when
 		// getSharedPreferences returns null.
 		RepeatMode result = null;
 		SharedPreferences preferences = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
 		if (preferences != null) {
 			String code = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
 			result = RepeatMode.valueOf(code);
 		}
 		if (result == null) {
 			if (playlist != null) {
 				result = playlist.getRepeatMode();
 			} else if (audioService != null) {
 				result = audioService.getRepeatMode();
 			} else {
 				result = RepeatMode.OFF;
 			}
 		}
 		return result;
 	}


 	/**
 	 * Gets the last shuffle setting from managed preferences.
 	 * 
 	 * @return the current playlist order mode
 	 */
 	final PlayOrder getPlaylistMode () {
 		// Same lookup as getRepeatMode, under PLAYLIST_MODE and defaulting to SEQUENTIAL; the
 		// fallbacks apply only without a preferences object.
 		PlayOrder result = null;
 		SharedPreferences preferences = getSharedPreferences("com.teldelor.quranmp3.AudioActivity", MODE_PRIVATE);
 		if (preferences != null) {
 			String code = preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
 			result = PlayOrder.valueOf(code);
 		}
 		if (result == null) {
 			if (playlist != null) {
 				result = playlist.getPlayOrder();
 			} else if (audioService != null) {
 				result = audioService.getPlayOrder();
 			} else {
 				result = PlayOrder.SEQUENTIAL;
 			}
 		}
 		return result;
 	}


 	/**
 	 * Saves display screen viewpoint in preferences.
 	 */
 	private void savePlaylistState () {
 		// Saves the first visible row and how far its top sits from the list's top, usually zero
 		// or negative: row 7 scrolled 12 pixels out of view stores listIndex 7 and listTop -12,
 		// which updateListAdapter restores with setSelectionFromTop.
 		int listIndex = getListView().getFirstVisiblePosition();
 		View firstVisibleView = getListView().getChildAt(0);
 		// An empty list has no child, so the offset is 0.
 		int listTop = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();

 		SharedPreferences state = getPreferences(MODE_PRIVATE);
 		if (state != null) {
 			SharedPreferences.Editor editor = state.edit();
 			if (editor != null) {
 				editor.putInt("listIndex", listIndex);
 				editor.putInt("listTop", listTop);
 				if (playlist != null) {
 					editor.putString("playerState", playlist.getState().name());
 					editor.putInt("currentTrack", playlist.getCurrentIndex());
 				}
 				editor.commit();
 			}
 		}
 	} // savePlaylistState


 	static void showCurrentTime (Audio74741 audio, String time) {
 		audio.setCurrentTime(time);
 	}


	/**
	 * Determines whether the current player is playing this playlist.
	 * 
	 * @return								true if the player's playlist matches this playlist
	 */
	final boolean isPlayingCurrentPlaylist () {
		// Gate for the receivers and the controls: false without a service or playlist, or when
		// isSameAs finds the service holding a different playlist.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}


	static void stopTicker (Audio74741 audio) {
		// Besides stopping the blink, it forces the time visible so it is not left hidden in a
		// blink's off phase; it needs both the ticker and a time view.
		if (audio.timeUpdater != null && audio.currentTimeView != null) {
			audio.timeUpdater.stopBlinking();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Determines whether the device is capable of making and receiving phone calls.
	 */
	private boolean hasPhoneService () {
		boolean result = false;

		// Only a manager reporting PHONE_TYPE_NONE counts as no phone service; a null manager is
		// treated as able to make calls.
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		}
		return result;
	} // hasPhoneService


	/**
	 * Create an intent to share the track title and URI.
	 */
	private Intent createShareIntent() {
		// The subject comes from the playing track's title, unless it is the no_track text,
		// followed by its URI when remote. With no active track it comes from the activity's
		// selected track through describeItem, and with neither it comes from the app name.
		// onCreateOptionsMenu builds this once, so the share provider keeps the text from when the
		// menu was made.
		String shareSubject = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && 
				!trackTitle.equals(getString(R.string.no_track))) {
				shareSubject = getString(R.string.listening_to, trackTitle);
			}

			// add URI to subject line
			AudioItem nowPlayingItem = audioService.getCurrentItem();
			if (nowPlayingItem != null && nowPlayingItem.isRemote()) {
				if (shareSubject.length() > 0) shareSubject += " ";
				shareSubject += nowPlayingItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// if player is inactive, just use selected track in activity
			shareSubject = describeItem(playlist.getCurrentItem());
		}

		// without a subject, fall back to the app name
		String shareText = shareSubject.length() == 0 
				? getString(R.string.listening_to, ShareHelper.getAppName(this, themeId)) : shareSubject;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	} // createShareIntent


	/**
	 * Shows the indeterminate spinner on the refresh item, or records the request in
	 * progressWanted, which onCreateOptionsMenu and onSaveInstanceState carry forward.
	 */
	private void showRefreshProgress () {
		// Actionbar does not load right away, so postpone until ready
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		} else {
			progressWanted = true;
		}
	}


	static void resetSeekBar (Audio74741 audio) {
		// Looks the bar up again if onStop cleared it; the time text is reset even without a bar.
		if (audio.seekBar == null) audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		if (audio.seekBar != null) audio.seekBar.setProgress(0);
		audio.setCurrentTime("0:00");
	}


	final void hideRefreshProgress () {
		// Hide the circular progress
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing progressWanted even without a menu item stops a later onCreateOptionsMenu from
		// restarting the spinner.
		progressWanted = false;
	}


	/**
	 * Updates the SeekBar, times and buttons from the service state.
	 */
	final void updateSeekBar () {
		// The bar is looked up again on each call, because onStop drops the reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The bar's scale is the track duration, so progress values are the service's
					// positions in the same units; a position of -1 shows as 0 and 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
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
					if (audioService.isPlaying()) {
						// While playing, progressRunnable is posted one second later to refresh
						// the bar.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new AudioSeekListener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// With no service, or another playlist playing, the bar is disabled and left where
				// it was.
				seekBar.setEnabled(false);
			}
		}
	} // updateSeekBar


	/**
	 * Saves the playlist through the playlist manager.
	 */
	final void savePlaylist () {
		Intent intent = new Intent("com.teldelor.quranmp3.Audio74741.PlaylistManager.action.SAVE", null, this, Audio74741_PlaylistManager.class);
		intent.putExtra("com.teldelor.quranmp3.PlaylistManager.extra.FILENAME", "Audio74741_playlist.json");
		// The manager gets the playlist through this static field, so it must be set before
		// startService.
		Audio74741_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	static void startTicker (Audio74741 audio) {
		if (audio.timeUpdater != null) {
			audio.timeUpdater.startBlinking();
		}
	}


	static void updateModeIndicators (Audio74741 audio) {
		// The indicators follow the stored preferences, not the playlist's own fields.
		audio.updatePlaylistModeIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}


	static void playFirstTrack (Audio74741 audio) {
		audio.playTrack(0);
	}


	static boolean clearSyncPending (Audio74741 audio) {
		audio.playlistSyncPending = false;
		return false;
	}


	static CacheStore clearSaveTask (Audio74741 audio) {
		audio.saveTask = null;
		return null;
	}


 	// ------------------------------------------------------------------------
 	// callbacks

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onBackPressed () {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play always hands the activity's playlist to the service and starts at its
					// current index, or at 0 without a playlist, even if the service was playing
					// another list.
					audioService.setPlaylist(playlist);
					audioService.prepareQueue();
					Intent playIntent = new Intent(audioService.getStartAction(), null, 
							this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (viewId == R.id.pause) {
				// Pause and stop act on the service whatever playlist it holds.
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, 
							this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// With the service on this playlist, prev and next go to the service; otherwise
				// only the highlighted track in the activity's playlist moves and the list is
				// redrawn, with nothing played.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(TrackAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two orders, reading the current one from preferences.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to
				// OFF.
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
	} // onClick


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		// INVALID_POSITION does not come from the track menu, so it goes to the superclass.
		if (itemId != AdapterView.INVALID_POSITION) {
			// Menu item ids are list row positions set in onCreateContextMenu; adding listOffset
			// turns them into playlist indexes, so row 4 with offset 0 is index 4.
			int index = listOffset + itemId;
			// Groups 1 to 3 set ringtone, notification and alarm sounds, 4 shares and 6 shows
			// track info; 11 to 19 handle downloads, playback and cache. Groups 1 to 4 also need
			// their enabling flag.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled) setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationMenuEnabled) setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmMenuEnabled) setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem audio = playlist.getItem(index);
						if (audio != null) {
							String shareSubject = describeItem(audio);
							String shareText = shareSubject.length() == 0
									? getString(R.string.listening_to, ShareHelper.getAppName(this, this.themeId)) : shareSubject;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) startActivity(shareIntent);
				}
				break;
			case 6:
				// track info
				if (playlist != null) {
					AudioItem audio = playlist.getItem(index);
					if (audio != null) {
						metadataItem = audio;
						// showDialog leads to onPrepareDialog, which starts the metadata lookup
						// for metadataItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				// download and play
				if (playlist != null) {
					AudioItem audio = playlist.getItem(index);
					if (audio != null && audio.isDownloadable() && !audio.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							// With the cache service bound it is called directly; otherwise a
							// DOWNLOAD intent starts it. The last argument matches the AUTOPLAY
							// extra of the intent path.
							audioCacheService.download(audio.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audio.getUri());
							intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// download only
				if (playlist != null) {
					AudioItem audio = playlist.getItem(index);
					if (audio != null && audio.isDownloadable() && !audio.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audio.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audio.getUri());
							intent.putExtra("com.teldelor.quranmp3.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audio = playlist.getItem(index);
					if (audio != null) audioCacheService.cancelDownload(audio.getUri());
				}
				break;
			case 14:
				// Groups 14 and 15 both play the chosen track.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// pause
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(index)) {
					audioService.prepareQueue();
					audioService.setShouldResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				// stop
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(index)) {
					audioService.prepareQueue();
					audioService.setShouldResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// rewind to the start of the track
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the service's current track, playback seeks to 0 and the cached
					// last-played position is zeroed. For any other track only that stored
					// position is zeroed, which needs the cache service. The list is redrawn only
					// if something changed.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(index)) {
						audioService.prepareQueue();
						audioService.setShouldResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setLastPlayed(playlist.getItemUri(index), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setLastPlayed(playlist.getItemUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				// delete cached file
				if (playlist != null) {
					AudioItem audio = playlist.getItem(index);
					if (audio != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteDownload(audio.getUri());
						} else {
							Intent intent = new Intent("com.teldelor.quranmp3.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.teldelor.quranmp3.extra.FROM_URI", audio.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass answer directly, skipping handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	} // onContextItemSelected


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The play controls live in a stub inflated here; if inflating yields nothing, the stub is
		// hidden.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView)controls.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// A color that fails to parse keeps the layout's default.
						titleText.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default color
					}
				}
			}
		}

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) repeatBox.setOnClickListener(this);

		// The theme index is read once; -1 means it has not been chosen yet.
		if (this.themeId == -1) this.themeId = ShareHelper.getThemeIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.applyActionBarStyle(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, this.themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio74741_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) frosting.setBackgroundColor(0x7F333333);

		// restore the track info dialog state
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			metadataItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup still in flight, shown by a saved metadataItem, counts as restoring the
			// track info even if the dialog flag was false.
			restoringTrackInfo = metadataItem != null ? true : wasShowingTrackInfo;
			metadataTitle = savedInstanceState.getString("TrackInfoTitle");
			metadataAlbum = savedInstanceState.getString("TrackInfoAlbum");
			metadataArtist = savedInstanceState.getString("TrackInfoArtist");
			metadataYear = savedInstanceState.getString("TrackInfoYear");
			metadataShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			metadataDescription = savedInstanceState.getString("TrackInfoDescription");
			metadataScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		playlistSyncPending = false;

		// When the manager is idle, an expandable playlist is loaded from its saved file at most
		// 24 hours old, or with 0 to force a new expand while track info is shown or restored. A
		// non-expandable playlist is built straight from the track resource arrays and shown. When
		// the manager is busy, its pending broadcast will supply the playlist.
		if (!Audio74741_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio74741_track_types,
					R.array.Audio74741_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId("Audio74741/playlist_501874_503402_74741")
						.setTracks(this, R.array.Audio74741_track_files,
								R.array.Audio74741_track_titles,
								R.array.Audio74741_track_descriptions,
								R.array.Audio74741_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// After a configuration change the flags come from the saved state; only a fresh
				// start recomputes them.
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio74741_track_types, R.array.Audio74741_track_files);
			}
			// A running expansion gets its spinner back.
			if (Audio74741_PlaylistManager.isExpanding(this)) showRefreshProgress();
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityHelper.init(this);

		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The display rotation is captured once here.
		if (display != null) displayRotation = display.getRotation();
	} // onCreate


	// Dynamic menu construction for playlist

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Rows map to playlist indexes by adding listOffset. Each added item keeps the raw row as
		// its id, which onContextItemSelected offsets again. An invalid index adds no items.
		int positionIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(positionIndex)) {
			AudioItem audio = playlist.getItem(positionIndex);
			if (audio != null) {
				menu.setHeaderTitle(audio.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on devices that hasPhoneService accepts.
			if (ringtoneMenuEnabled && hasPhoneService())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	} // onCreateContextMenu

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				    .setTitle(R.string.track_info_dialog_title)
				    .setView(trackInfoView)
				    .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
				    .setOnCancelListener(new ResetFlagOnCancelListener(this))
				    .create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(this.getString(R.string.getting_track_info));
		    progressDialog.setIndeterminate(true);
		    // Cancelling the progress dialog is handled by CancelTaskOnCancelListener with this
		    // activity.
		    progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create and attach the menu
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				ShareActionProvider provider = (ShareActionProvider)shareMenu.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once here, from the current track.
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// cascade to show any established default menu items
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Only activities with an expandable playlist keep the refresh item; a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWanted) showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	} // onCreateOptionsMenu


	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (metadataAsyncLoadTask != null) {
			// A pending lookup is cancelled and dropped along with the other references.
			metadataAsyncLoadTask.cancel(true);
			metadataAsyncLoadTask = null;
		}

		// Release all fields that might leak
		metadataItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int adjustedPosition = listOffset + position;
		// Rows that fall before the playlist, negative after the offset, are ignored.
		if (adjustedPosition >= 0) playTrack(adjustedPosition);
		super.onListItemClick(listView, view, position, id);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled;
		switch (item.getItemId()) {
		// Stop
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
			break;

		// Refresh
		case R.id.refresh:
			// The scroll position is saved before refreshing, so updateListAdapter can restore it
			// after the expansion.
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;

		// Share
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// Shuffle
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			// Shuffle items report false, so the choice also passes on to
			// ShareHelper.handleMenuItem and the superclass.
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
			
		// Repeat
		case R.id.repeat_mode_off:
			// Repeat items act only with a playlist; otherwise they fall through as well.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;

		// Current track
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			handled = false;
			break;
		}

		// Short-circuits: ShareHelper and the superclass see only items not handled above.
		return handled || ShareHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	} // onOptionsItemSelected


	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and playlist state are saved on every pause.
		savePlaylistState();
		configurationRetained = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each field is shown with its heading and divider, or all three are hidden when the field
		// is empty; a missing title shows track_has_no_title instead.
		if (id == DIALOG_TRACK_INFO) {
			// fill in the track info retrieved earlier
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)(trackInfoView.findViewById(R.id.title_text));
					if (titleText != null) {
						if (metadataTitle != null && metadataTitle.length() > 0) {
							titleText.setText(metadataTitle);
						} else {
							titleText.setText(this.getString(R.string.track_has_no_title));
						}
					}

					View headerView = trackInfoView.findViewById(R.id.artist_heading);
					View dividerView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)(trackInfoView.findViewById(R.id.artist_text));
					if (metadataArtist != null && metadataArtist.length() > 0) {
						if (headerView != null) headerView.setVisibility(View.VISIBLE);
						if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(metadataArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (headerView != null) headerView.setVisibility(View.GONE);
						if (dividerView != null) dividerView.setVisibility(View.GONE);
						if (artistText != null) artistText.setVisibility(View.GONE);
					}

					headerView = trackInfoView.findViewById(R.id.album_heading);
					dividerView = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)(trackInfoView.findViewById(R.id.album_text));
					if (metadataAlbum != null && metadataAlbum.length() > 0) {
						if (headerView != null) headerView.setVisibility(View.VISIBLE);
						if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(metadataAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (headerView != null) headerView.setVisibility(View.GONE);
						if (dividerView != null) dividerView.setVisibility(View.GONE);
						if (albumText != null) albumText.setVisibility(View.GONE);
					}

					headerView = trackInfoView.findViewById(R.id.year_heading);
					dividerView = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)(trackInfoView.findViewById(R.id.year_text));
					if (metadataYear != null && metadataYear.length() > 0) {
						if (headerView != null) headerView.setVisibility(View.VISIBLE);
						if (dividerView != null) dividerView.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(metadataYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (headerView != null) headerView.setVisibility(View.GONE);
						if (dividerView != null) dividerView.setVisibility(View.GONE);
						if (yearText != null) yearText.setVisibility(View.GONE);
					}

					headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
					dividerView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)(trackInfoView.findViewById(R.id.shoutcast_text));
					if (metadataShoutcast != null && metadataShoutcast.length() > 0) {
						if (headerView != null) {
							headerView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(metadataShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (headerView != null) headerView.setVisibility(View.GONE);
						if (dividerView != null) dividerView.setVisibility(View.GONE);
						if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
					}

					headerView = trackInfoView.findViewById(R.id.description_heading);
					dividerView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)(trackInfoView.findViewById(R.id.description_text));
					if (metadataDescription != null && metadataDescription.length() > 0) {
						if (headerView != null) {
							headerView.setVisibility(View.VISIBLE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(metadataDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Scrolling is posted so it runs after the dialog's layout.
								scrollView.post(new ScrollToPositionRunnable(this, scrollView));
							}
						}
					} else {
						if (headerView != null) {
							headerView.setVisibility(View.GONE);
						}
						if (dividerView != null) {
							dividerView.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// start getting the track info
			AudioItem trackItem = metadataItem;
			// Live streams, remote files and asset files each get their own lookup task, stored in
			// metadataAsyncLoadTask so onDestroy can cancel it.
			if (trackItem != null) {
				if (trackItem.getSource().isLiveStream()) {
					metadataItem = trackItem;
					AudioMetadataCallback listener = new AudioMetadataCallback(this, trackItem);
					LiveStreamInfoTask task = new LiveStreamInfoTask(listener);
					metadataAsyncLoadTask = task;
					task.execute(trackItem.getUri());
				} else {
					// Start the task
					metadataItem = trackItem;
					TrackInfoLoadCallback listener = new TrackInfoLoadCallback(this, trackItem);
					if (!trackItem.isAssetFile()) {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						metadataAsyncLoadTask = task;
						task.execute(trackItem.getUri());
					} else {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						metadataAsyncLoadTask = task;
						try {
							// asset paths are relative to the playlist's folder
							String localPath = trackItem.getUri();
							// Asset URIs are relative to the playlist folder: folder "a" and URI
							// "b.mp3" open "a/b.mp3". A null or empty folder leaves the URI
							// unchanged.
							// Until a reloading playlist arrives, the folder comes from its id.
							String playlistPath = playlist != null ? playlist.getFolder()
									: Playlist.folderOf("Audio74741/playlist_501874_503402_74741");
							if (playlistPath != null && !"".equals(playlistPath))
								localPath = playlistPath + "/" + localPath;
							AssetFileDescriptor descriptor = getAssets().openFd(localPath);
							task.execute(descriptor);
						} catch (IOException exception) {
							// If the asset cannot be opened, the task and item are cleared and
							// default track info for the item is posted to the UI thread.
							exception.printStackTrace();
							metadataAsyncLoadTask = null;
							metadataItem = null;
							if (this.handler != null) this.handler.post(new TrackInfoDefaultRunnable(this, trackItem));
						}
					}
				}
			} else {
				// no track to look up
				if (this.handler != null) this.handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	} // onPrepareDialog


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Find the submenu and enable based on shuffle mode
		MenuItem playModeMenu = menu.findItem(R.id.shuffle_mode);
		if (playModeMenu != null) {
			SubMenu subMenu = playModeMenu.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu entries that match the stored order and repeat mode.
				PlayOrder playlistOrder = getPlaylistMode();
				MenuItem orderMenuItem = subMenu.findItem((playlistOrder == PlayOrder.SEQUENTIAL) ? 
														  R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (orderMenuItem != null) orderMenuItem.setChecked(true);
			}
		}

		// Find the submenu and enable based on repeat mode
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu subMenu = repeatModeMenu.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatModeSetting = getRepeatMode();
				int menuItemId;
				switch(repeatModeSetting) {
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
				MenuItem repeatMenuItem = subMenu.findItem(menuItemId);
				if (repeatMenuItem != null) repeatMenuItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	} // onPrepareOptionsMenu


	@Override
	protected void onRestart () {
		super.onRestart();
		// Only expandable playlists are refreshed on restart: a stored EXPANDED status expands
		// again, SAVED reloads the file if it is under 24 hours old, and other statuses change
		// nothing.
		if (playlistIsExpandable) {
 			LifecycleHelper.onRestart();
 			PlaylistStatus playlistStatus = Audio74741_PlaylistManager.getStoredStatus(this);
 			if (playlistStatus == PlaylistStatus.EXPANDED) {
 				expandPlaylist();
 			} else if (playlistStatus == PlaylistStatus.SAVED) {
 				loadPlaylist(86400000L);
 			}
 		}
	}
	
	
	@Override
	protected void onRestoreInstanceState (Bundle inState) {
		super.onRestoreInstanceState(inState);
 		// Held until onResume applies it.
 		listState = inState.getParcelable("listState");
    }


	@Override
	protected void onResume() {
		super.onResume();
		
		if (this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, so a resume without a restore still reapplies
		// it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (metadataItem != null) {
			outState.putParcelable("GettingTrackInfo", metadataItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			// persist scroll position to survive screen rotation
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// Without the dialog showing, no TrackInfoScrollY is written and onCreate
					// reads 0.
					metadataScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", metadataScrollY);
				}
			}
		}
		
		outState.putString("TrackInfoTitle", metadataTitle);
		outState.putString("TrackInfoAlbum", metadataAlbum);
		outState.putString("TrackInfoArtist", metadataArtist);
		outState.putString("TrackInfoYear", metadataYear);
		outState.putString("TrackInfoShoutcast", metadataShoutcast);
		outState.putString("TrackInfoDescription", metadataDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressWanted);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

		outState.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ShareHelper.refreshTheme(this.getSupportActionBar(), themeId);

		// The playback source preference is re-read on each start.
		this.playerType = PodcastPreferences.getPlaybackSource(this);

		// Bind to service to retrieve current track title, etc.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.teldelor.quranmp3.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent("com.teldelor.quranmp3.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Receivers are registered once per start; onStop unregisters and nulls them, so each
		// start registers fresh ones.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.quranmp3.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.quranmp3.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.quranmp3.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio74741$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}

		// make sure set ringtone receiver is online
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.quranmp3.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio74741$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
		}

		// make sure playlist receiver is online
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.quranmp3.Audio74741.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio74741$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
		}
		// Refreshes the seek bar with whatever service state is already known; without a service
		// it is only disabled.
		updateSeekBar();
	} // onStart
	
	
	@Override
	protected void onStop() {
		super.onStop();

		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding.
		if (playlistIsExpandable && !Audio74741_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// Close any open threads
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Both bind flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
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

		// Release views that are no longer active
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	} // onStop


	@Override
	protected void onUserLeaveHint() {
	}
	
	
	// -----------------------------------------------------------------------
	// service connections

	/** Connection to the audio service */
	private ServiceConnection playerConnection = new AudioServiceConnection(this);

	/** Connection to the audio cache service */
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);


	// -----------------------------------------------------------------------
	// periodic updates
	
	/** Ticker controlling the current time display */
	ProgressTicker timeUpdater = new ProgressTicker(new VisibilityToggleTask(this));
	
	/** Refreshes the SeekBar from the service. */
	Runnable progressRunnable = new ProgressUpdater(this);

}
