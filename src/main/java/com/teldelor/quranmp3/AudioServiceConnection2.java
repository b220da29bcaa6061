/*
 * Binds Audio74100 to the AudioService. On connection it stores the service and marks it bound. It
 * then refreshes the seek bar and reconciles the activity's playlist with the one the service
 * holds. Last, it redraws the shuffle and repeat indicators. On disconnection only the bound flag
 * is cleared.
 */
package com.teldelor.quranmp3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
  final Audio74100 activity;

  AudioServiceConnection2(Audio74100 audio) {
    activity = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
    activity.serviceBound = true;
    activity.updateSeekBar();
    // A Paused service starts loadingIndicator blinking; any other state leaves the indicator as
    // it is.
    if (activity.audioService.getState() == PlaybackState.Paused) {
      activity.loadingIndicator.startBlinking();
    }
    if ((activity.playlist != null) && (activity.audioService != null)) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
        // A non-empty service playlist that isSameAs the activity's is adopted, so activity and
        // adapter share the service's instance; a different non-empty playlist is left alone.
        if (activity.playlist.isSameAs(servicePlaylist)) {
          activity.playlist = servicePlaylist;
          activity.audioService.prepareQueue();
          AudioService service = activity.audioService;
          service.setDebug(Audio74100.debugEnabled);
          PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      } else {
        // A null or empty service playlist is replaced by the activity's playlist, then the queue
        // is prepared.
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.prepareQueue();
        AudioService service = activity.audioService;
        service.setDebug(Audio74100.debugEnabled);
      }
      // A sync requested before binding starts track 0 here, and the flag is cleared so a later
      // reconnection does not restart it.
      if (activity.playlistSyncPending)
      {
        activity.playTrack(0);
        activity.playlistSyncPending = false;
      }
    }
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    activity.serviceBound = false;
  }
}
