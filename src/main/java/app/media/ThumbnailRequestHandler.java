/*
 * A Picasso RequestHandler for video:path addresses: canHandleRequest matches the scheme, and load
 * opens the path with MediaMetadataRetriever, takes one frame and returns it as a disk result.
 * Every failure, a missing frame or a retriever exception, reaches Picasso as an IOException.
 */
package app.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Serves PREFIX + ":" + file path with a frame of that video file (the history grid's thumbnails).
 */
public class ThumbnailRequestHandler extends RequestHandler {
    public static final String PREFIX = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        return PREFIX.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The scheme-specific part is everything after the colon: video:/sdcard/a.mp4 gives
            // /sdcard/a.mp4.
            retriever.setDataSource(request.uri.getSchemeSpecificPart());
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                throw new IOException("no frame in " + request.uri);
            }
            return new Result(frame, Picasso.LoadedFrom.DISK);
        } catch (RuntimeException e) {
            // a file the retriever cannot open
            throw new IOException(e);
        } finally {
            // Runs on success and failure alike, once the bitmap has been taken.
            retriever.release();
        }
    }
}
