/*
 * Runs on the GLSurfaceView render thread and works with ThumbPlayer through volatile flags and
 * handler messages. onSurfaceCreated builds both programs, an external texture wrapped in the
 * Surface the player decodes into, and a framebuffer; onSurfaceChanged sizes the strip texture to
 * the view and restarts the strip. A decoded frame sets ready and asks for a render. onDrawFrame
 * then copies it into the current tile of the strip texture, messages the player to decode the
 * next one, and draws the whole strip to the screen.
 */
package app.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import app.cutter.ui.ThumbPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the thumbnail strip. Each frame the ThumbPlayer decodes into {@link #surface} is copied
 * into the next tile of an offscreen strip texture, and the strip is drawn to the view.
 */
public class ThumbRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Shared vertex shader: it passes the position through and transforms the texture coordinate
     * by uTex, the SurfaceTexture matrix for frames and the identity for the strip.
     */
    private static final String VERTEX = "attribute vec4 aPos;attribute vec4 aTex;uniform mat4 uTex;"
            + "varying vec2 vTex;void main(){gl_Position=aPos;vTex=(uTex*aTex).xy;}";
    /**
     * %s takes the sampler type: samplerExternalOES for decoded frames, sampler2D for the strip
     * texture.
     */
    private static final String FRAGMENT = "precision mediump float;varying vec2 vTex;uniform %s sTex;"
            + "void main(){gl_FragColor=texture2D(sTex,vTex);}";
    // x, y, s, t of a full-view triangle strip
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    public final GLSurfaceView surfaceView;
    /**
     * Set from other threads; every use copies it into a local first, so it cannot turn null
     * between the check and the call.
     */
    public volatile ThumbPlayer player;
    public volatile Surface surface;       // the player's video output
    public volatile boolean resetPending;  // clear the strip at the next draw
    public volatile boolean ready;         // a decoded frame waits in the surface
    public volatile int frameIndex;        // the tile the next frame goes to
    /**
     * Starts at 1, so the tile arithmetic never divides by zero before onSurfaceChanged sets it.
     */
    public volatile int frameCount = 1;    // tiles across the strip

    /**
     * A direct buffer in native order, as glVertexAttribPointer needs; draw moves its position for
     * each attribute.
     */
    private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private final float[] frameMatrix = new float[16];
    private final float[] identity = new float[16];
    private SurfaceTexture surfaceTexture;
    /**
     * GL object ids and view size, used only on the render thread.
     */
    private int frameProgram, stripProgram, frameTexture, stripTexture, framebuffer, width, height;

    public ThumbRenderer(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        Matrix.setIdentityM(identity, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The extension line must come before the shader source, or samplerExternalOES does not
        // compile.
        frameProgram = program("#extension GL_OES_EGL_image_external : require\n"
                + String.format(FRAGMENT, "samplerExternalOES"));
        stripProgram = program(String.format(FRAGMENT, "sampler2D"));
        int[] ids = new int[2];
        // One array serves both textures, then the framebuffer below.
        GLES20.glGenTextures(2, ids, 0);
        frameTexture = ids[0];
        stripTexture = ids[1];
        setUp(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, frameTexture);
        setUp(GLES20.GL_TEXTURE_2D, stripTexture);
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        // Frames of this SurfaceTexture reach frameTexture only through updateTexImage on this GL
        // context.
        surfaceTexture = new SurfaceTexture(frameTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        ThumbPlayer p = player;
        if (p != null && p.handler != null) {
            p.handler.sendEmptyMessage(2); // go on decoding into the new surface
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // Ceiling of width over height: 1000 by 300 gives (1000 + 299) / 300 = 4 tiles; both
        // max(1, ...) calls guard a zero size.
        frameCount = Math.max(1, (width + height - 1) / Math.max(1, height)); // tiles about square
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stripTexture);
        // Null data allocates view-sized storage without contents, so the earlier strip is gone.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Attaching the strip texture makes every draw with this framebuffer bound land in the
        // strip.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, stripTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The strip went with the old size: fill it again from the first tile.
        resetPending = true;
        frameIndex = 0;
        ThumbPlayer p = player;
        if (p != null && p.handler != null && p.state != null) {
            // Sent only when the player already has a state, which goes along as the message
            // object.
            p.handler.obtainMessage(1, p.state).sendToTarget();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // SurfaceTexture may call this on any thread, so it only sets a flag and requests a
        // render; the texture update waits for the render thread.
        ready = true;
        surfaceView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Everything until the unbind below draws into the strip texture, not the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        if (resetPending) {
            resetPending = false;
            // A transparent clear of the whole strip before new tiles are drawn.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        if (ready) {
            ready = false;
            // Must run on the GL thread: it latches the newest frame into frameTexture, and
            // getTransformMatrix then gives that frame's matrix.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(frameMatrix);
            // The post-increment claims a tile even past the strip, so frames beyond frameCount
            // are consumed without being drawn, and the player is still told to go on.
            int tile = frameIndex++;
            if (tile < frameCount) {
                // Integer split so tiles meet without gaps: width 1000 and 4 tiles give lefts 0,
                // 250, 500 and 750; tile 1 spans 250 to 500.
                int left = tile * width / frameCount;
                GLES20.glViewport(left, 0, (tile + 1) * width / frameCount - left, height);
                draw(frameProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, frameTexture, frameMatrix);
            }
            ThumbPlayer p = player;
            if (p != null && p.handler != null) {
                p.handler.sendEmptyMessage(5); // drawn: decode the next tile
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Back to the full view after a tile viewport, then the strip is drawn with the identity
        // matrix.
        GLES20.glViewport(0, 0, width, height);
        draw(stripProgram, GLES20.GL_TEXTURE_2D, stripTexture, identity);
    }

    private void draw(int program, int target, int texture, float[] matrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        // Uniform and attribute locations are looked up again on every draw.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, matrix, 0);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        quad.position(0);
        // Both attributes read the same interleaved buffer with a 16-byte stride; the position set
        // before each call picks the offset, 0 floats for the position and 2 for the texture
        // coordinate.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        // Four vertices as a triangle strip cover the whole current viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static void setUp(int target, int texture) {
        GLES20.glBindTexture(target, texture);
        // Linear filtering with clamp-to-edge wrapping, the only wrap mode external textures
        // accept.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int program(String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragment));
        // Joins the shared vertex shader with the given fragment shader.
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
