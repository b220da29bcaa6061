/*
 * Wraps findViewById so callers can pass a missing root or a zero id.
 */
package com.teldelor.quranmp3;

import android.view.View;

final class ViewLookup {

    /** The view with the id inside root; null for no root or no id. */
    static View findView(View root, int id) {
        return root == null || id == 0 ? null : root.findViewById(id);
    }
}
