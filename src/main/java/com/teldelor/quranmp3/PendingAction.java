package com.teldelor.quranmp3;

/** A player action a screen holds for later. The screens declare a field of it and set none yet. */
final class PendingAction {
}
