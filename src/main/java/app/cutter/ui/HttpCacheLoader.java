/*
 * A Picasso Downloader backed by an OkHttp client with a disk cache in the Picasso cache
 * directory, sized by AppUtils.calculateCacheSize. load rewrites every request with a one-day
 * max-age and then runs it synchronously on the calling thread.
 */
package app.cutter.ui;

import android.content.Context;

import com.squareup.picasso.Downloader;
import app.media.AppUtils;

import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Cache;
import okhttp3.CacheControl;
import java.io.IOException;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class HttpCacheLoader implements Downloader {
    public final Call.Factory clientFactory;

    public HttpCacheLoader(Context contxt){
        File cacheDir = AppUtils.getPicassoCacheDir(contxt);
        long size = AppUtils.calculateCacheSize(cacheDir);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(new Cache(cacheDir, size));
        clientFactory = builder.build();
    }

    @Override
    public Response load(Request request) throws IOException {
        // A request max-age of one day lets OkHttp answer from the disk cache when a stored
        // response is at most a day old.
        CacheControl c = new CacheControl.Builder()
                .maxAge(1, TimeUnit.DAYS).build();
        request = request.newBuilder()
                        .cacheControl(c).build();
        // execute() blocks until the response arrives or throws IOException on network failure.
        return clientFactory.newCall(request).execute();
    }

    @Override
    public void shutdown() {
    }
}
