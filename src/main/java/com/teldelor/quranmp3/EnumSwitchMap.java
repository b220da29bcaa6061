package com.teldelor.quranmp3;

// Ordinal lookup tables for switches over the player's enums.
final class EnumSwitchMap
{
	/**
	 * Each table maps an enum constant's ordinal to a case number starting at 1. A slot left at 0
	 * has no case.
	 */
	static final int[] $SwitchMap$com$teldelor$quranmp3$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$teldelor$quranmp3$PlaylistStatus;
	static final int[] $SwitchMap$com$teldelor$quranmp3$PlaybackState;
	static final int[] $SwitchMap$com$teldelor$quranmp3$RepeatMode;

	/**
	 * Each entry has its own try block, so a constant missing at run time leaves its slot at 0
	 * instead of failing class initialization.
	 */
	static
	{
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		$SwitchMap$com$teldelor$quranmp3$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
		$SwitchMap$com$teldelor$quranmp3$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {}
		$SwitchMap$com$teldelor$quranmp3$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
	}
}
