/*
 * onStartCommand maps the five actions onto start, pause, stop and moves through the playlist.
 * play releases the old MediaPlayer, makes a new one and prepares it asynchronously, and
 * onPrepared, onCompletion and onError carry the state on from there. Every change goes through
 * setState, which copies it to the playlist and broadcasts it. A screen must hand over a playlist
 * with setPlaylist before ACTION_START, or start does nothing.
 */
package com.teldelor.quranmp3;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the playlist a screen hands it, with MediaPlayer: packaged tracks from the assets below the
 * playlist's folder, the others from their URL. At a track's end it follows the playlist's play
 * order and repeat mode. Screens bind it to read its state, and start it with its actions; it
 * broadcasts every change. Getters are safe from any thread and after onDestroy.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
		AudioManager.OnAudioFocusChangeListener {
	/**
	 * The five actions a screen sends with startService; the getters at the end return them.
	 */
	static final String ACTION_START = "com.teldelor.quranmp3.audio.action.START";
	static final String ACTION_PAUSE = "com.teldelor.quranmp3.audio.action.PAUSE";
	static final String ACTION_STOP = "com.teldelor.quranmp3.audio.action.STOP";
	static final String ACTION_PREVIOUS = "com.teldelor.quranmp3.audio.action.PREVIOUS";
	static final String ACTION_NEXT = "com.teldelor.quranmp3.audio.action.NEXT";

	/**
	 * volatile so that binder callers on other threads see the latest playlist, item and state.
	 */
	private volatile Playlist playlist;
	private volatile AudioItem currentItem;
	private volatile PlaybackState state = PlaybackState.Stopped;
	private MediaPlayer player;
	/**
	 * Sent with every STATE_CHANGED broadcast, and kept across starts whose intent has no
	 * PLAYER_TYPE extra.
	 */
	private int playerType;
	/** Resume after an interruption (audio focus lost for a while); a user action clears it. */
	private boolean shouldResume;
	private boolean debug;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_START.equals(action)) {
			playerType = intent.getIntExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", playerType);
			// A missing TRACK_INDEX defaults to -1, which means the current track.
			start(intent.getIntExtra("com.teldelor.quranmp3.extra.TRACK_INDEX", -1));
		}
		else if (ACTION_PAUSE.equals(action)) {
			pause();
		}
		else if (ACTION_STOP.equals(action)) {
			stop();
		}
		else if (ACTION_PREVIOUS.equals(action)) {
			// The previous or next track is always played afresh, even when it is the one already
			// loaded.
			if (playlist != null && playlist.moveToPrevious()) {
				play(playlist.getCurrentIndex());
			}
		}
		else if (ACTION_NEXT.equals(action)) {
			if (playlist != null && playlist.advance(TrackAdvance.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// state is set directly, with no broadcast, so getters called after destruction report
		// Stopped and no item.
		releasePlayer();
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
		currentItem = null;
		state = PlaybackState.Stopped;
		super.onDestroy();
	}

	/** Plays the track; -1 means the current one, else the first. Resumes it if it is paused. */
	private void start(int index) {
		Playlist list = playlist;
		if (list == null) {
			return;
		}
		if (index == -1) {
			// Example: a current index of -1 gives 0; a current index of 3 stays 3.
			index = Math.max(list.getCurrentIndex(), 0);
		}
		if (!list.isValidIndex(index)) {
			return;
		}
		// For the same item by identity, a paused track resumes and a playing or preparing one is
		// left alone, so a second ACTION_START does not restart it.
		if (player != null && currentItem == list.getItem(index)) {
			if (state == PlaybackState.Paused) {
				player.start();
				setState(PlaybackState.Playing);
			}
			return;
		}
		play(index);
	}

	private void play(int index) {
		// The shown callers check playlist for null first; an index with no item does nothing.
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		// The old player is released before the new one is made, so the old track stops before the
		// new one loads.
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = item;
		// Both broadcasts go out before preparing, so the screen has the new title while
		// Preparing.
		broadcast(new Intent("com.teldelor.quranmp3.broadcast.TRACK_CHANGED"));
		broadcast(new Intent("com.teldelor.quranmp3.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra("com.teldelor.quranmp3.extra.NOW_PLAYING_TEXT", titleOf(item)));
		((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(
				this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		try {
			if (item.isAssetFile()) {
				// Example: folder "a" and URI "b.mp3" open the asset "a/b.mp3"; an empty folder
				// opens "b.mp3".
				String folder = playlist.getFolder();
				AssetFileDescriptor afd = getAssets().openFd(
						folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			else {
				player.setDataSource(item.getUri());
			}
			// Preparing is set before prepareAsync, so the Playing set in onPrepared always
			// follows it.
			setState(PlaybackState.Preparing);
			player.prepareAsync();
		}
		catch (IOException e) {
			// An IOException from opening the source stops playback and broadcasts its text as the
			// error.
			fail(e.toString());
		}
	}

	private void pause() {
		// Only a playing track pauses; a pause while Preparing is ignored.
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop() {
		releasePlayer();
		currentItem = null;
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
		setState(PlaybackState.Stopped);
	}

	private void fail(String message) {
		// Stopping first sends STATE_CHANGED Stopped before ERROR, so a screen that blanks its
		// status on stop shows the error afterwards.
		stop();
		broadcast(new Intent("com.teldelor.quranmp3.broadcast.ERROR")
				.putExtra("com.teldelor.quranmp3.extra.ERROR_MESSAGE", message));
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** The shared playlist takes the state too, since the screens show and save it from there. */
	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setState(newState);
		}
		if (debug) {
			Log.d("AudioService", newState + " " + (currentItem == null ? "" : currentItem.getUri()));
		}
		broadcast(new Intent("com.teldelor.quranmp3.broadcast.STATE_CHANGED")
				.putExtra("com.teldelor.quranmp3.extra.STATE", newState.name())
				.putExtra("com.teldelor.quranmp3.extra.PLAYER_TYPE", playerType));
	}

	private void broadcast(Intent intent) {
		// Android matches a broadcast's categories against the receiver's filter, so each
		// receiver's filter must list CATEGORY_DEFAULT to get these.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlaybackState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// AUTOMATIC marks the end of a track, as against MANUAL for ACTION_NEXT; the playlist's
		// answer decides whether another track plays, and false stops playback.
		if (playlist != null && playlist.advance(TrackAdvance.AUTOMATIC)) {
			play(playlist.getCurrentIndex());
		}
		else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail("Playback error " + what + " (" + extra + ")");
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// The position is read after the seek lands, in milliseconds.
		broadcast(new Intent("com.teldelor.quranmp3.broadcast.POSITION_CHANGED")
				.putExtra("com.teldelor.quranmp3.extra.SEEK_POSITION", mp.getCurrentPosition()));
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Example: a transient loss while playing pauses with shouldResume true, and the next gain
		// resumes. A permanent AUDIOFOCUS_LOSS pauses with it false, so the track stays paused.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (shouldResume && state == PlaybackState.Paused) {
				shouldResume = false;
				// Every path that drops the player also leaves the state at Stopped or Preparing,
				// so Paused means a player exists.
				player.start();
				setState(PlaybackState.Playing);
			}
		}
		else if (state == PlaybackState.Playing) {
			shouldResume = focusChange != AudioManager.AUDIOFOCUS_LOSS;
			pause();
		}
	}

	Playlist getPlaylist() {
		return playlist;
	}

	/** Takes the playlist to play; the playing track goes on. Null is ignored. */
	void setPlaylist(Playlist newPlaylist) {
		// Only the reference changes; prepareQueue is what keeps the playing track current and
		// copies the state.
		if (newPlaylist != null) {
			playlist = newPlaylist;
		}
	}

	/**
	 * Adopts the playlist set last: the track playing stays current in it, found as the same item
	 * or else by its URI, and the playlist takes the player's state.
	 */
	void prepareQueue() {
		Playlist list = playlist;
		AudioItem item = currentItem;
		if (list == null) {
			return;
		}
		// Example: after a reload the list holds new AudioItem objects, so when indexOf finds
		// nothing, the URI match keeps the playing track current.
		if (item != null && list.getCurrentItem() != item) {
			int index = list.indexOf(item);
			if (index == -1) {
				index = list.indexOfUri(item.getUri());
			}
			if (index != -1) {
				list.setCurrentIndex(index);
			}
		}
		// The state is copied even when no match is found.
		list.setState(state);
	}

	/** The screens hand on their debug flag: state changes are then logged. */
	void setDebug(boolean debug) {
		this.debug = debug;
	}

	void setShouldResume(boolean resume) {
		shouldResume = resume;
	}

	PlaybackState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** Playing or paused: a track is under way. */
	boolean isActive() {
		return state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	/** The current track comes from the network. */
	boolean isStreaming() {
		AudioItem item = currentItem;
		return item != null && item.getSource().isRemote();
	}

	/** A track is loaded: preparing, playing or paused. */
	boolean hasTrack() {
		// True while Preparing too, unlike isActive.
		return state != PlaybackState.Stopped;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The current track's title, or the no-track text when nothing is loaded. */
	String getNowPlayingText() {
		AudioItem item = currentItem;
		if (item == null || state == PlaybackState.Stopped) {
			return getString(R.string.no_track);
		}
		return titleOf(item);
	}

	private static String titleOf(AudioItem item) {
		// An empty title falls back to the URI, so a track with no title shows its URL.
		return item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
	}

	/** The track's length in milliseconds, or -1 until it is prepared. */
	int getDuration() {
		MediaPlayer mp = player;
		// isActive leaves out Preparing, so these return -1 until onPrepared sets Playing.
		return mp != null && isActive() ? mp.getDuration() : -1;
	}

	/** The play position in milliseconds, or -1 until the track is prepared. */
	int getPosition() {
		MediaPlayer mp = player;
		return mp != null && isActive() ? mp.getCurrentPosition() : -1;
	}

	void seekTo(int millis) {
		if (player != null && isActive()) {
			// The seek ends in onSeekComplete, which broadcasts the new position.
			player.seekTo(millis);
		}
	}

	RepeatMode getRepeatMode() {
		Playlist list = playlist;
		// With no playlist these report OFF and SEQUENTIAL.
		return list == null ? RepeatMode.OFF : list.getRepeatMode();
	}

	void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	PlayOrder getPlayOrder() {
		Playlist list = playlist;
		return list == null ? PlayOrder.SEQUENTIAL : list.getPlayOrder();
	}

	String getStartAction() {
		return ACTION_START;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}
}
