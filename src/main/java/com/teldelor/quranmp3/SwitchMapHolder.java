/*
 * Holds four lookup tables, for PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Each one
 * turns an enum value's ordinal into a small case number starting at 1 and is sized to that enum's
 * current value count. Each entry is filled in its own try block: a constant missing at run time
 * raises NoSuchFieldError, which is caught and leaves only that entry at 0. A 0 entry matches none
 * of the numbered cases.
 */
package com.teldelor.quranmp3;

final class SwitchMapHolder
{
  /**
   * Example: PLAY_ORDER_CASES[PlayOrder.SHUFFLE.ordinal()] is 2 whatever SHUFFLE's ordinal is;
   * unlisted values stay 0.
   */
  static final int[] PLAY_ORDER_CASES = new int[PlayOrder.values().length];
  static final int[] PLAYLIST_STATUS_CASES;
  static final int[] PLAYBACK_STATE_CASES;
  static final int[] REPEAT_MODE_CASES;

  static
  {
    try
    {
      PLAY_ORDER_CASES[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      PLAY_ORDER_CASES[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Each of the other arrays is created just before its entries are filled, inside the same
    // static block.
    PLAYLIST_STATUS_CASES = new int[PlaylistStatus.values().length];
    try
    {
      PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    PLAYBACK_STATE_CASES = new int[PlaybackState.values().length];
    try
    {
      PLAYBACK_STATE_CASES[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      PLAYBACK_STATE_CASES[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      PLAYBACK_STATE_CASES[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      PLAYBACK_STATE_CASES[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    REPEAT_MODE_CASES = new int[RepeatMode.values().length];
    try
    {
      REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
