package com.teldelor.quranmp3;

/**
 * Tables from enum ordinal to a fixed 1-based case number, so switches on these numbers survive
 * reordering of the enum constants. Unlisted constants keep 0.
 */
final class SwitchMapHolder
{
  /**
   * Each array is sized by values().length, so every ordinal has a slot.
   */
  static final int[] $SwitchMap$com$teldelor$quranmp3$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$com$teldelor$quranmp3$PlaylistStatus;
  static final int[] $SwitchMap$com$teldelor$quranmp3$PlaybackState;
  static final int[] $SwitchMap$com$teldelor$quranmp3$RepeatMode;

  static
  {
    // Each entry is guarded separately. A constant missing at run time raises NoSuchFieldError,
    // which leaves only that slot at 0 instead of failing class initialisation.
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$com$teldelor$quranmp3$PlaylistStatus = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$com$teldelor$quranmp3$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$com$teldelor$quranmp3$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
