/*
 * Answers page questions without network work. getPage recognises restricted video addresses and
 * returns the shared MediaPage.EMPTY with its host rewritten, lookup reads PageCache, isKnownType
 * and the two tables decide which content types count as media, and buildLabel formats quality
 * labels. getPage mutates one shared object, so each call changes the page that earlier callers
 * hold.
 */
package app.media;

import android.webkit.MimeTypeMap;

import com.video.downloader.SettingsActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pages known without a fetch, and the media types the link check and the page fetch accept.
 */
public class PageRepository {

    /** Media content type to file extension. */
    public static final Map<String, String> mimeTypes = new HashMap<>();
    /** Media types the extractors cannot sniff: accepted on their headers alone. */
    public static final Set<String> skipTypes = new HashSet<>(Arrays.asList(
            "video/x-flv", "video/mp2t", "application/x-mpegurl", "application/vnd.apple.mpegurl"));

    private static final Pattern restrictedHost = Pattern.compile("^(https?://)?([\\w-]+\\.)*youtu(\\.be|be\\.com)(?![\\w.-])");
    /** The video id right after a youtu.be host. */
    private static final Pattern shortLinkId = Pattern.compile("^/([\\w-]+)");

    static {
        mimeTypes.put("video/mp4", "mp4");
        mimeTypes.put("video/webm", "webm");
        mimeTypes.put("video/x-matroska", "mkv");
        mimeTypes.put("video/3gpp", "3gp");
        mimeTypes.put("video/quicktime", "mov");
        mimeTypes.put("video/x-flv", "flv");
        mimeTypes.put("video/mp2t", "ts");
    }

    /**
     * The stored page of a restricted host's video (YouTube, unless the show_youtube developer
     * setting is on): the shared special page, its host set to the watch address (a short
     * youtu.be/ID address stands for watch?v=ID). Null for every other address, a YouTube address
     * that is no video among them.
     */
    public static MediaPage getPage(String url) {
        // A null url counts as no match.
        Matcher host = url == null ? null : restrictedHost.matcher(url);
        // With the developer setting on, no address is restricted and parsing is skipped.
        if (host == null || SettingsActivity.showYoutube || !host.find())
            return null;
        String path = url.substring(host.end());
        Matcher shortLink = shortLinkId.matcher(path);
        if (".be".equals(host.group(3)) && shortLink.find())
            url = "https://www.youtube.com/watch?v=" + shortLink.group(1);
        else if (!path.startsWith("/watch?"))
            return null;
        // The host set here replaces the one from any earlier call on the same shared object.
        MediaPage.EMPTY.host = url;
        return MediaPage.EMPTY;
    }

    /** The page already fetched for this address, or null. */
    public static MediaPage lookup(String url) {
        return PageCache.pages.get(url);
    }

    /**
     * A type the fetch takes as media itself although mimeTypes lacks it: any video type, or a
     * generic type on an address whose extension is a known media one.
     */
    public static boolean isKnownType(String contentType, String url) {
        // contentType must be non-null. MimeTypeMap takes the extension from the URL path, so
        // .../clip.MP4 gives MP4, lowercased to match the value mp4.
        return contentType.startsWith("video/")
                || mimeTypes.containsValue(MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase(Locale.US));
    }

    /** Label of a quality entry: the title and its size as a share of the original size. */
    public static String buildLabel(String title, long originalSize, long size) {
        // A zero or negative original size would divide by zero or give a meaningless share, so
        // the title stands alone.
        if (originalSize <= 0)
            return title;
        // Rounded percent: size 1500 of 4000 is 37.5, so title HD gives "HD 38%".
        return title + " " + Math.round(size * 100.0 / originalSize) + "%";
    }
}
