/*
 * Hides the fullscreen album fragment's content and background when the content fade-out ends. It
 * does so only while its id still equals the fragment's animation counter, so a fade superseded by
 * a newer show or hide leaves the views alone.
 */
package app.nowplaying;

import android.view.View;
import android.view.animation.Animation;

public class HideOnEndListener implements Animation.AnimationListener {
    public final int animationId;
    public final FullscreenAlbumFragment fragment;

    public HideOnEndListener(FullscreenAlbumFragment fragment, int animationId) {
        this.fragment = fragment;
        this.animationId = animationId;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animationId > 0 && animationId == FullscreenAlbumFragment.getAnimationCounter(fragment)) {
            FullscreenAlbumFragment.getContentView(fragment).setVisibility(View.GONE);
            FullscreenAlbumFragment.getContentBackground(fragment).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
