/*
 * Static, process-wide cache behind media page loading. fetchPage returns a cached page that has
 * items; otherwise it resolves the URL through VideoResolver on resolveExecutor. PageLoadCallback
 * then stores the result in pages on the UI thread, and PageFetchCallback starts refreshItems to
 * resolve items that still lack an id. inProgress stops the same URL being requested twice, and
 * request headers captured per URL are kept in headers and passed to the resolver. fetchHashtags
 * is a separate helper that scrapes hashtags from a tag page.
 */
package app.media;

import android.text.TextUtils;

import bolts.CancellationTokenSource;
import bolts.Task;

import org.jsoup.Connection;

import app.cutter.ui.Analytics;
import app.cutter.ui.ErrorListener;
import app.cutter.ui.ResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageCache {

    public static RequestManager requestManager = new RequestManager();
    /**
     * Holds URLs with a running request or blocked from retry. PageLoadCallback removes an entry
     * when a load ends, and ItemErrorCallback adds pages whose items have all failed.
     */
    public static Set<String> inProgress = new HashSet<>();
    /**
     * Resolved pages are stored under the request URL and the original URL, and ItemErrorCallback
     * also looks them up by host.
     */
    public static Map<String, MediaPage> pages = new HashMap<>();
    public static boolean initialized;
    public static final Map<String, Map<String, String>> headers = new HashMap<>();
    /**
     * Snapshot of headers taken when the map grows. CacheClearCallback removes those keys from
     * headers 8000 ms later.
     */
    public static final Map<String, Map<String, String>> staleHeaders = new HashMap<>();

    public static RequestManager getRequestManager() {
        return requestManager;
    }

    public static boolean isImageUrl(String url) {
        return Pattern.compile("(https?://.*\\.(?:jpg|gif|png|jpeg|js|css|srt|svg|webp|ico|woff|ts|m3u8|pnj|aspx7|woff2)\\b)").matcher(url).find() || url.contains("/getImage?") || url.contains("/image?");
    }

    /**
     * Synchronized on the class so concurrent captures update the two header maps together. Null
     * maps, asset URLs and google.com URLs are ignored.
     */
    public static synchronized void putHeaders(String url, Map<String, String> headerMap) {
        if (headerMap == null || isImageUrl(url) || url.contains("google.com"))
            return;
        // A repeat capture with a different header count clears the URL's in-progress mark, so
        // fetchPage may request it again with the new headers.
        if (headers.containsKey(url) && headers.get(url).size() != headerMap.size()) {
            inProgress.remove(url);
        }
        headers.put(url, headerMap);
        // When headers holds more than 10 entries beyond the snapshot, every entry is snapshotted
        // and a clear is scheduled. For example, with an empty snapshot the 11th URL triggers it,
        // and all 11 keys are removed from headers 8000 ms later, even if they were put again in
        // the meantime.
        if (headers.size() - staleHeaders.size() > 10) {
            staleHeaders.putAll(headers);
            Task.delay(8000L).continueWith(new CacheClearCallback());
        }
    }

    public static boolean isDirectMediaUrl(final String host, final String url) {
        if (TextUtils.isEmpty(host))
            return false;
        else if (host.matches("^(m\\.)?ok\\.ru")) {
            return url.contains("/getImage?") || url.contains("/image?");
        } else if (host.matches("^(m\\.)?vk\\.com"))
            return url.contains("/sticker/");
        return false;
    }

    /**
     * Has three outcomes. A cached page with items is returned at once and its unresolved items
     * are refreshed through additionalCallback. A new eligible URL starts a load. An in-progress,
     * asset or google URL gets onError(null) when an error listener is given.
     */
    public static void fetchPage(String originalUrl, String url, boolean showHidden, final ResultListener<MediaPage> callback, final ResultListener<LoadEvent> additionalCallback, final ErrorListener errorListener) {
        final MediaPage media = pages.get(url);
        if (media != null && !media.items.isEmpty()) {
            callback.onResult(media);
            refreshItems(url, additionalCallback);
        } else if (!inProgress.contains(url) && !isImageUrl(url) && !url.contains("www.google.com")) {
            String[] mediaParts = url.split("\\..*?/", 2);
            if (mediaParts.length < 2 || TextUtils.isEmpty(mediaParts[1])) {
                if (errorListener != null)
                    errorListener.onError(null);
                return;
            }
            // A page stored in PageRepository under originalUrl ends the call when callback is
            // set. It is passed on only if its host is a YouTube watch URL, and nothing is fetched
            // either way.
            MediaPage cachedPage = PageRepository.getPage(originalUrl);
            if (cachedPage != null && callback != null) {
                String hostUrl = cachedPage.host;
                if (Pattern.compile("^(https://)?(.*\\.)?youtu(\\.be|be)\\.com/watch\\?").matcher(hostUrl).find()) {
                    callback.onResult(cachedPage);
                }
                return;
            }
            // If the repository already holds a page for the URL's captured Origin header, or for
            // the URL itself, the URL is only marked in progress and no request is made.
            if (PageRepository.getPage(headers.containsKey(url) && headers.get(url).get("Origin") != null ? headers.get(url).get("Origin") : url) != null) {
                inProgress.add(url);
                return;
            }
            inProgress.add(url);
            CancellationTokenSource handle = requestManager.createHandle();
            if (initialized) {
                // With initialized set, a trailing ?__a=1 is removed, so .../p/x/?__a=1 becomes
                // .../p/x/. The shortened URL is used for the header lookup and by both callbacks.
                url = url.replaceFirst("\\?__a=1$", "");
            }
            Task task = VideoResolver.resolveStream(url, headers.get(url), showHidden, RequestManager.resolveExecutor, handle.getToken());
            // PageLoadCallback runs on the UI thread, hands the handle to RequestManager.cancel
            // and returns the page. PageFetchCallback then runs on pageExecutor and refreshes that
            // page's items.
            task.continueWith(new PageLoadCallback(handle, url, originalUrl, callback, errorListener), Task.UI_THREAD_EXECUTOR, null).continueWithTask(new PageFetchCallback(url, additionalCallback), RequestManager.pageExecutor, null);
        } else if (errorListener != null) {
            errorListener.onError(null);
        }
    }

    /**
     * Chains one resolve step through ExecutorCallAdapter for each item whose id is -1. Each step
     * starts after the previous one, and each gets its own handle plus an ItemErrorCallback on the
     * UI thread. Returns null when url has no cached page, and an already finished null task when
     * no item needs resolving.
     */
    public static Task<LoadEvent> refreshItems(String url, ResultListener<LoadEvent> callback) {
        Task result = Task.forResult(null);
        MediaPage cachedPage = pages.get(url);
        if (cachedPage == null)
            return null;
        for (final LoadEvent item : cachedPage.items) {
            // items without an id still need to be resolved
            if (item.id == -1L) {
                CancellationTokenSource handle = requestManager.createHandle();
                // Each step is bound to its own token, so cancelling one handle cancels only that
                // item's step.
                result = result.continueWithTask(new ExecutorCallAdapter(RequestManager.pageExecutor, item), handle.getToken());
                result.continueWith(new ItemErrorCallback(handle, callback, item, cachedPage, url), Task.UI_THREAD_EXECUTOR, null);
            }
        }
        return (Task<LoadEvent>) result;
    }

    /**
     * Accepts a keyword with or without a leading # and keeps only the word characters at its
     * start, so "#cat food" searches cat. Returns null when the input has none. Otherwise it
     * returns the distinct hashtags in first-seen order. It makes a blocking network call and
     * throws IOException on failure, so it must run off the main thread.
     */
    public static ArrayList<String> fetchHashtags(String tag) throws IOException {
        Matcher matcher = Pattern.compile("^(?:#)?(\\w*)").matcher(tag);
        if (matcher.find() && !TextUtils.isEmpty(matcher.group(1))) {
            tag = matcher.group(1);
            Analytics.log("hashtag_search", tag);
            Connection connection = org.jsoup.Jsoup.connect("https://www.instagram.com/explore/tags/" + tag);
            connection.ignoreContentType(true);
            connection.userAgent("Mozilla/5.0 (Linux; U; Android 6.0.1; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/534.30");
            String responseBodyString = connection.execute().body();
            LinkedHashSet<String> resultHashtags = new LinkedHashSet<>();
            if (!TextUtils.isEmpty(responseBodyString)) {
                matcher = Pattern.compile("#\\w+\\b").matcher(responseBodyString);
                int count = 0;
                // count includes repeats, so 150 matches can give fewer than 150 distinct tags.
                while (matcher.find() && count < 150) {
                    String currentHashtag = matcher.group();
                    // skip colour codes that also match the hashtag pattern
                    if (!"#ffffff".equals(currentHashtag) && !"#262626".equals(currentHashtag) && !"#c7c7c7".equals(currentHashtag)) {
                        count++;
                        resultHashtags.add(currentHashtag);
                    }
                }
            }
            return new ArrayList<>(resultHashtags);
        }
        return null;
    }
}
