/*
 * A DefaultRenderersFactory whose createRenderers produces only video renderers, so a player built
 * from it renders video without audio, text or metadata. The Context given to the constructor is
 * kept because buildVideoRenderers needs it on each call.
 */
package app.cutter.ui;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class CustomRenderersFactory extends DefaultRenderersFactory {
    public Context context;

    public CustomRenderersFactory(Context context) {
        super(context);
        this.context = context;

    }


    @Override
    public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                                 AudioRendererEventListener audioRendererEventListener,
                                 TextOutput textRendererOutput, MetadataOutput metadataRendererOutput) {

        // buildVideoRenderers fills this list, which is then copied into the returned array. The
        // audio, text and metadata outputs passed in are given no renderer. 1000L is the allowed
        // video joining time in milliseconds.
        ArrayList<Renderer> renderers = new ArrayList<>();
        // only video renderers are built
        buildVideoRenderers(this.context, EXTENSION_RENDERER_MODE_OFF, MediaCodecSelector.DEFAULT, false,
                eventHandler, videoRendererEventListener,
                1000L, renderers);

        return renderers.toArray(new Renderer[renderers.size()]);
    }
}
