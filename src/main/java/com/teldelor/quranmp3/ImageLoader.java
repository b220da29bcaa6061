/*
 * Sets a resource drawable directly on the view, on the calling thread, with no caching or scaling
 * of its own.
 */
package com.teldelor.quranmp3;

import android.content.res.Resources;
import android.widget.ImageView;

/** Shows a drawable resource, such as a screen's background image, in an image view. */
final class ImageLoader {

	static void load(ImageView view, Resources resources, int drawableId) {
		view.setImageDrawable(resources.getDrawable(drawableId));
	}
}
