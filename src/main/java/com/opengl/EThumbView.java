/*
 * Hosts a ThumbRenderer on an OpenGL ES 2.0 surface that redraws only on request, and links a
 * ThumbPlayer to that renderer so each holds a reference to the other.
 */
package com.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import app.cutter.ui.ThumbPlayer;
import app.render.ThumbRenderer;

/**
 * The thumbnail strip under the trim bar: a GL view whose renderer draws the frames ThumbPlayer
 * decodes into it.
 */
public class EThumbView extends GLSurfaceView {
    private final ThumbRenderer renderer;

    public EThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Has to run before setRenderer, because GLSurfaceView picks the EGL context version when
        // the renderer is set.
        setEGLContextClientVersion(2);
        renderer = new ThumbRenderer(this);
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called, never in a continuous loop.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public ThumbRenderer getRenderer() {
        return renderer;
    }

    // Joins the player and the strip: the player decodes into the renderer's surface.
    public void setSimpleExoPlayer(ThumbPlayer player) {
        renderer.player = player;
        player.callback = renderer;
    }
}
