/*
 * Fades the fullscreen album fragment's content out and, in step with it, sets the content
 * background's alpha by hand to one minus the interpolated time. It acts only while its id still
 * equals the fragment's animation counter, so a newer show or hide leaves it inert.
 */
package app.nowplaying;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

public class FadeOutAnimation extends AlphaAnimation {
    public final int animationId;
    public final FullscreenAlbumFragment fragment;

    public FadeOutAnimation(FullscreenAlbumFragment fragment,
                            float fromAlpha, float toAlpha, int animationId) {
        super(fromAlpha, toAlpha);
        this.fragment = fragment;
        this.animationId = animationId;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        if (animationId > 0 && animationId == FullscreenAlbumFragment.getAnimationCounter
                (fragment)) {
            float alpha = 1.0f - interpolatedTime;

            if (alpha > 0.0f && alpha < 1.0f) {
                FullscreenAlbumFragment.getContentBackground(fragment).setAlpha(alpha);
            }

            super.applyTransformation(interpolatedTime, t);
        }
    }
}
