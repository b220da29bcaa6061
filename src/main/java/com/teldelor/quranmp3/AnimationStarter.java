/*
 * Runs a stored animation on a view when posted, skipping it if the view has been collected or is
 * GONE.
 */
package com.teldelor.quranmp3;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    /**
     * Weak, so a queued runnable does not keep the view alive; an INVISIBLE view is still
     * animated.
     */
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(final View view, final Animation anim) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = anim;
    }

    @Override
    public final void run() {
        View v = viewRef.get();
        if (v != null && animation != null && v.getVisibility() != View.GONE) {
            v.startAnimation(animation);
        }
    }
}
