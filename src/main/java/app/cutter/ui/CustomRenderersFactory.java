package app.cutter.ui;

import android.content.Context;
import android.os.Handler;

import d.d.a.a.G;
import d.d.a.a.b.p;
import d.d.a.a.d.o;
import d.d.a.a.d.r;
import d.d.a.a.g.g_2;
import d.d.a.a.i.l;
import d.d.a.a.i_2;
import d.d.a.a.n.u;

import java.util.ArrayList;

public class CustomRenderersFactory extends i_2 {
    public Context context;

    public CustomRenderersFactory(Context context) {
        super(context);
        this.context = context;

    }


    /**
     * The audio, text and metadata outputs are accepted but never passed on, so those tracks get
     * no renderer.
     */
    @Override
    public G[] a(Handler eventHandler, u videoRendererEventListener,
                                 p audioRendererEventListener,
                                 l textRendererOutput, g_2 metadataRendererOutput,
                                 o<r> drmSessionManager) {

        ArrayList<G> renderers = new ArrayList<>();
        // only video renderers are built
        a(this.context, drmSessionManager,
                1000L,
                eventHandler, videoRendererEventListener,
                0, renderers);

        // The array is sized from the list, so it holds only what the builder added.
        return renderers.toArray(new G[renderers.size()]);
    }
}
