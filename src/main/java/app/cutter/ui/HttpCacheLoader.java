package app.cutter.ui;

import android.content.Context;

import d.f.b.r;
import app.media.AppUtils;

import h.C;
import h.E;
import h.F;
import h.I;
import h.e_2;
import h.g_2;
import h.h_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Every request passes through the same client, which holds a disk cache in the Picasso cache
 * directory.
 */
public final class HttpCacheLoader implements r {
    public final h_2.Factory clientFactory;

    public HttpCacheLoader(Context contxt){
        File cacheDir = AppUtils.getPicassoCacheDir(contxt);
        long size = AppUtils.calculateCacheSize(cacheDir);
        C.Builder builder = new C.Builder();
        // The cache size comes from AppUtils, based on that directory.
        builder.k = new e_2(cacheDir, size);
        clientFactory = new C(builder);
        e_2 cache = ((C) clientFactory).n;
    }

    @Override
    public I a(F request) {
        // Each request is rebuilt with a one-day g_2 setting before it is executed.
        g_2 c = new g_2.Builder()
                .a(1, TimeUnit.DAYS).a();
        request = request.b()
                        .a(c).a();
        E execudc = (E) clientFactory.a(request);
        return execudc.a();
    }
}
