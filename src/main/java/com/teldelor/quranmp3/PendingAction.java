package com.teldelor.quranmp3;

/** A player action a screen holds for later: the type of a field in four screens. */
final class PendingAction {
}
