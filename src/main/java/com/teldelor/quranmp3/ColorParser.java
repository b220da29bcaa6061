package com.teldelor.quranmp3;

import android.graphics.Color;

/** Parses #rrggbb and #aarrggbb colours; throws IllegalArgumentException for anything else. */
final class ColorParser {

	static int parse(String color) {
		return Color.parseColor(color);
	}

	static int parseColor(String color) {
		return parse(color);
	}
}
