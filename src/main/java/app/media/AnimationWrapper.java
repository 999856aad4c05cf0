package app.media;

import b.r.a.a.c_2;
import b.r.a.a.f_2;

/**
 * Holds an f_2 listener for use as an animation callback.
 */
public final class AnimationWrapper extends c_2.AnimationCallback {
    public final f_2 listener;
    
    public AnimationWrapper(f_2 listener) {
        this.listener = listener;
    }
}
