/*
 * Builds one int array per enum, indexed by constant ordinal, giving each listed constant a case
 * number from 1 upward. Any constant left out keeps the int default 0. Each array is sized from
 * values().length, so every ordinal at run time has a slot. Each assignment sits in its own try,
 * so a constant missing at run time throws NoSuchFieldError, leaves only that entry at 0 and does
 * not stop class initialisation.
 */
package com.teldelor.quranmp3;

// Ordinal tables for switch statements over enums
final class EnumSwitchMaps {
    /**
     * Set in its declaration, which runs before the static block below because it comes first in
     * the text.
     */
    static final int[] PLAY_ORDER_CASES = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_STATUS_CASES;
    static final int[] PLAYBACK_STATE_CASES;
    static final int[] REPEAT_MODE_CASES;

    static {
        try {
            // Example: SEQUENTIAL maps to 1 and SHUFFLE to 2, whatever their ordinals are.
            PLAY_ORDER_CASES[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAY_ORDER_CASES[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        PLAYLIST_STATUS_CASES = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        PLAYBACK_STATE_CASES = new int[PlaybackState.values().length];
        try {
            PLAYBACK_STATE_CASES[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYBACK_STATE_CASES[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYBACK_STATE_CASES[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // Paused is the fourth case, so PLAYBACK_STATE_CASES[Paused.ordinal()] is 4.
            PLAYBACK_STATE_CASES[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Built last, so it gets its values after the three arrays above.
        REPEAT_MODE_CASES = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
