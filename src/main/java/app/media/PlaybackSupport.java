/*
 * Checks two device capabilities in order: the GL ES version ActivityManager reports, with the
 * major version in the upper 16 bits, then ExoPlayer's query for an H.264 decoder. A missing
 * service, an older GL version, no decoder or a failed query all give false.
 */
package app.media;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;
import com.video.downloader.SelfApplication;

/**
 * Whether the device can fill the thumbnail strip: OpenGL ES 2 for the strip and an H.264 decoder
 * for its frames.
 */
public final class PlaybackSupport {
    public static boolean isAvailable() {
        ActivityManager am = (ActivityManager) SelfApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getDeviceConfigurationInfo().reqGlEsVersion < 0x20000) {
            return false;
        }
        try {
            // The two false arguments ask for a decoder that is neither secure nor tunnelling.
            return MediaCodecUtil.getDecoderInfo(MimeTypes.VIDEO_H264, false, false) != null;
        } catch (MediaCodecUtil.DecoderQueryException e) {
            return false;
        }
    }
}
