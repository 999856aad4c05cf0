/*
 * Animation callback that holds an animated vector drawable in its listener field. It overrides no
 * start or end hook, so animation events trigger nothing extra.
 */
package app.media;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public final class AnimationWrapper extends Animatable2Compat.AnimationCallback {
    public final AnimatedVectorDrawableCompat listener;
    
    public AnimationWrapper(AnimatedVectorDrawableCompat listener) {
        this.listener = listener;
    }
}
