/*
 * Scans a page's HTML for media links and returns them as LoadEvent objects. extractLinks picks a
 * regex from patterns based on the page URL. extractMatches runs that regex over the source, skips
 * repeated matches, undoes JSON escapes, and passes each result through an optional
 * AdditionalFilter that rewrites or drops it. YouTube pages keep only URL-decoded googlevideo.com
 * links, Google Photos pages keep the og:video URL, Drive file pages keep uc links, and any other
 * page keeps links with video file extensions. At most 50 links are returned.
 */
package app.media;

import com.google.android.gms.common.util.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoLinkExtractor {

    /**
     * One regex per source, looked up by key. Matches are read with Matcher.group(), so the whole
     * match, not a capture group, becomes the link.
     */
    public static Map<String, String> patterns = new HashMap<>();

    static {

        // Matches any http or https run up to the next quote, comma or whitespace;
        // decodeGoogleVideoUrl then narrows these down.
        patterns.put("youtube", "(http(s?))([^\",\\s])*");
        patterns.put("youtube_backup", "url=.*?url=");
        patterns.put("photo_basic", "(http(s?):)[^\"\\s]*\\.(flv|mp4|mkv|3g)[^\"\\s]*");
        patterns.put("flickr", "\"[^\\s\"]*(staticflickr)[^\"]*");
        // The whole match still begins with the property and content attribute text;
        // extractHttpUrl cuts it down to the URL.
        patterns.put("google.photos", "(?:property=\"og:video\")\\s*content=\"([^>\"]*)");
        patterns.put("google.drive", "https://drive.google.com/uc[^\"\\s]*");

    }

    /**
     * Appends to the given list rather than a fresh one, so the 50-entry cap counts entries
     * already there; a list that starts with 50 receives nothing.
     */
    public static void extractMatches(String source_pattern, String page_source, List<LoadEvent> list, AdditionalFilter filter) {
        Set<String> links = new HashSet<>();
        Matcher matcher = Pattern.compile(source_pattern).matcher(page_source);
        String.valueOf(page_source.length());
        while (matcher.find() && list.size() < 50) {
            String link = matcher.group();
            // Repeats are detected on the raw match, before unescaping or filtering, so two
            // spellings of one URL can both be added.
            if (!links.add(link)) {
                continue;
            }
            try {
                // Any exception from unescaping or from the filter, such as a malformed % escape
                // reaching URLDecoder, ends in the catch and skips only this link.
                String decoded_link = JsonUtils.unescapeString(link);
                if (filter != null) {
                    decoded_link = filter.apply(decoded_link);
                    if (decoded_link == null) {
                        continue;
                    }
                }
                list.add(new LoadEvent(decoded_link));
            } catch (Exception e) {
                // links that cannot be decoded are skipped
            }
        }
    }

    public static String extractHttpUrl(String page_source2) {
        int index = page_source2.indexOf("http");
        if (index >= 0) {
            return page_source2.substring(index);
        }
        return null;
    }

    /**
     * Strips one leading quote and the spaces after it, one trailing quote and the spaces before
     * it, and every "amp;": a?x=1&amp;y=2 becomes a?x=1&y=2.
     */
    public static String stripQuotes(String decoded_link) {
        return decoded_link.replaceAll("^\"\\s*|\\s*\"$|amp;", "");
    }

    /**
     * Returns null, which drops the link, when the text holds an http(s) URL ending in an image,
     * script, style, subtitle, font, playlist or similar extension, or when it lacks
     * googlevideo.com. Other links are URL-decoded as UTF-8, so mime=video%2Fmp4 becomes
     * mime=video/mp4.
     */
    public static String decodeGoogleVideoUrl(String link) {
        Pattern raw_pattern = Pattern.compile("(https?://.*\\.(?:jpg|gif|png|jpeg|js|css|srt|svg|webp|ico|woff|ts|m3u8|pnj|aspx)\\b)");
        if (raw_pattern.matcher(link).find() || !link.contains("googlevideo.com")) {
            return null;
        }
        try {
            return URLDecoder.decode(link, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Post-processing step for one unescaped match: it returns the link to keep, possibly
     * rewritten, or null to drop it.
     */
    interface AdditionalFilter {
        String apply(String page_source);
    }

    /**
     * Matches youtu.be or youtube anywhere in the page URL.
     */
    public static String youtubeHostPattern = "youtu(\\.be|be)";

    /**
     * The branches are checked in order, so a URL that fits several takes the first. The returned
     * list may be empty but is never null.
     */
    public static List<LoadEvent> extractLinks(String webpage_url2, String page_source2) {
        List<LoadEvent> list = new ArrayList<>();
        if (Pattern.compile(youtubeHostPattern).matcher(webpage_url2).find()) {
            extractMatches(patterns.get("youtube"), page_source2, list, new AdditionalFilter() {
                public String apply(String link) {
                    return decodeGoogleVideoUrl(link);
                }
            });
        } else if (webpage_url2.contains("photos.google.com")) {
            extractMatches(patterns.get("google.photos"), page_source2, list, new AdditionalFilter() {
                public String apply(String link) {
                    return extractHttpUrl(link);
                }
            });
        } else if (webpage_url2.contains("drive.google.com/file/d")) {
            // Drive links are kept exactly as matched and unescaped, with no filter.
            extractMatches(patterns.get("google.drive"), page_source2, list, null);
        } else {
            // Fallback for every other site: matches are trimmed of surrounding quotes and of amp;
            // by stripQuotes.
            extractMatches(patterns.get("photo_basic"), page_source2, list, new AdditionalFilter() {
                public String apply(String link) {
                    return stripQuotes(link);
                }
            });
        }
        return list;
    }

}
