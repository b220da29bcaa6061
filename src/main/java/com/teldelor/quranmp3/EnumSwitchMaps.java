package com.teldelor.quranmp3;

// Ordinal tables for switch statements over enums
final class EnumSwitchMaps {
    /**
     * Arrays are indexed by enum ordinal and sized by values().length. Entries left at 0 mean no
     * case, so case numbers start at 1.
     */
    static final int[] $SwitchMap$com$teldelor$quranmp3$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$teldelor$quranmp3$PlaylistStatus;
    static final int[] $SwitchMap$com$teldelor$quranmp3$PlaybackState;
    static final int[] $SwitchMap$com$teldelor$quranmp3$RepeatMode;

    static {
        // Each write is guarded on its own: if a constant is missing at run time, NoSuchFieldError
        // leaves its entry 0 and the rest still fill.
        try {
            $SwitchMap$com$teldelor$quranmp3$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$quranmp3$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Each array must be allocated before its entries are written, or class initialization
        // fails with NullPointerException.
        $SwitchMap$com$teldelor$quranmp3$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$quranmp3$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$teldelor$quranmp3$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // Example: PlaybackState.Paused maps to case 4.
            $SwitchMap$com$teldelor$quranmp3$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$teldelor$quranmp3$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$teldelor$quranmp3$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
