/*
 * Turns web pages into media links and checks links in the background, each public method wrapping
 * a Callable in a bolts Task on the given executor. resolveStream fetches a page. Verystream embed
 * URLs get a token link built from the page, HTML or JSON responses are scanned by
 * VideoLinkExtractor, and direct media content types become a single-link MediaPage. checkMedia
 * opens a link over HTTP, records its size and MIME type on the LoadEvent and sniffs the start of
 * the stream with the player's extractors. searchOkRu scrapes ok.ru search results into direct
 * video links. A null result means nothing usable was found, and thrown errors fail the Task.
 */
package app.media;

import android.net.Uri;
import android.text.TextUtils;

import app.cutter.ui.Analytics;

import bolts.CancellationToken;
import bolts.Task;

import com.crashlytics.android.Crashlytics;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.StatsDataSource;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.EOFException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoResolver {
    private static final Pattern okRegex;
    /**
     * Desktop browser user agent, used for plain page fetches when no spoofing is requested and
     * for the search request.
     */
    private static final String userAgentChrome = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Safari/537.36";
    /**
     * Mobile browser user agent, used for verystream pages and whenever spoof is requested.
     */
    private static final String userAgentMobile = "Mozilla/5.0 (Linux; U; Android 6.0.1; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/534.30";
    private static final Pattern verystreamRegex;

    static {
        // Group 1 captures the host (either domain) and group 2 the video id. Only stream, e and
        // embed paths match, with an optional www and trailing slash.
        verystreamRegex = Pattern.compile("^https://(?:www\\.)?(verystream\\.(?:com|xyz))/(?:stream|e|embed)/([a-zA-Z0-9-_]+)/?");
        // Captures video page hrefs, either a bare path like /video/123 or the same path with the
        // ok.ru host, with group 1 holding the link.
        okRegex = Pattern.compile("href=\"((https://ok\\.ru)?/video/\\d+)");
    }

    /**
     * The token goes both to the callable, which checks it after the body arrives, and to
     * Task.call, which cancels the task if the token fires before the work starts.
     */
    public static Task<MediaPage> resolveStream(String videoUrl, Map<String, String> headers, boolean spoof, Executor executor, final CancellationToken requestToken) {
        return Task.call(new VideoResolver.ResolveCallable(videoUrl, headers, spoof, requestToken), executor, requestToken);
    }

    /**
     * No cancellation token is used, so a queued check runs unless it fails.
     */
    public static Task<LoadEvent> checkMedia(Executor executor, final LoadEvent event) {
        return Task.call(new VideoResolver.CheckMediaCallable(event), executor, null);
    }

    /**
     * limitSize caps the number of links in the result list.
     */
    public static Task<List<String>> searchOkRu(String query, int limitSize, Executor executor) {
        return Task.call(new VideoResolver.SearchOkRuCallable(query, limitSize), executor, null);
    }

    /**
     * Returns the event when the link looks like playable media and null otherwise. size is
     * written onto the event before some null returns, so callers may see it set even on rejected
     * links.
     */
    private static class CheckMediaCallable implements Callable<LoadEvent> {
        final LoadEvent event;

        CheckMediaCallable(LoadEvent event) {
            this.event = event;
        }

        @Override
        public LoadEvent call() throws Exception {
            // Connect and read timeouts of 4000 ms bound how long an unresponsive link can hold an
            // executor thread.
            DefaultHttpDataSource httpSource = new DefaultHttpDataSource.Factory().setUserAgent(AppUtils.getUserAgent()).setConnectTimeoutMs(4000).setReadTimeoutMs(4000).createDataSource();
            StatsDataSource dataSource = new StatsDataSource(httpSource);
            // Position 0 with length -1 requests the whole resource from its start. open returns
            // the length the server reports, or C.LENGTH_UNSET when it is unknown.
            DataSpec dataSpec = new DataSpec(Uri.parse(this.event.url), 0L, -1L);

            try {
                long length = dataSource.open(dataSpec);
                Map<String, List<String>> connection = httpSource.getResponseHeaders();
                Map<String, List<String>> headers;
                // A missing header map becomes an empty one, so the lookups below need no null
                // checks.
                if (connection == null) {
                    headers = Collections.emptyMap();
                } else {
                    headers = connection;
                }
                // Android's header map ignores the case of names; the JVM's keeps the server's.
                Map<String, List<String>> anyCase = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                    // Null keys, which the JDK uses for the HTTP status line, are skipped because
                    // the case-insensitive comparator cannot compare null.
                    if (header.getKey() != null) anyCase.put(header.getKey(), header.getValue());
                }
                headers = anyCase;

                // The header key lookup ignores case; a length header that is missing counts as
                // absent and leaves len at -1.
                boolean success = headers.containsKey("content-length");

                long len = -1L;
                if (success) {
                    String valueStr = headers.get("content-length").get(0);

                    try {
                        // For example, a value of 1048576 gives len 1048576, while a non-numeric
                        // value falls back to -1.
                        len = Long.parseLong(valueStr);
                    } catch (NumberFormatException e) {
                        len = -1L;
                    }
                }

                this.event.size = len;
                // A response with neither a disposition header nor a positive size is rejected
                // before any content is read.
                List<String> dispHeaders = headers.get("Content-Disposition");
                if (MiscUtils.isNotEmpty(dispHeaders)) {
                    String contentDisposition = dispHeaders.get(0);
                    TextUtils.split(contentDisposition, ";");
                } else if (this.event.size <= 0L) {
                    return null;
                }

                String mime = "*/*";
                if (headers.containsKey("Content-type")) {
                    mime = headers.get("Content-type").get(0);
                }

                String ext = PageRepository.mimeTypes.get(mime);
                // Only a known type overwrites mimeType; otherwise the event keeps the mimeType it
                // already had.
                if (!TextUtils.isEmpty(ext)) {
                    this.event.mimeType = ext;
                }

                String formatMin = this.event.mimeType + " :mime " + this.event.url;
                // Types listed in skipTypes are accepted without sniffing the content.
                if (PageRepository.skipTypes.contains(mime)) {
                    return this.event;
                }

                // The input reads from the already opened source, starting at position 0 with the
                // length open reported, so sniffing peeks at the first bytes of the response.
                DefaultExtractorInput input = new DefaultExtractorInput(dataSource, 0L, length);
                long start = System.currentTimeMillis();

                // the first extractor that recognizes the stream marks the media as playable
                for (Extractor extractor : PlayerSetup.extractors) {
                    try {
                        if (!extractor.sniff(input)) {
                            continue;
                        }
                    } catch (EOFException e) {
                        // An EOFException means the stream ended before this extractor could
                        // decide, which counts as not recognized.
                        continue;
                    } finally {
                        // Rewinding in finally, whether sniff matched, failed or ran out of data,
                        // lets each extractor start from the first byte.
                        input.resetPeekPosition();
                    }
                    return this.event;
                }

                String diff = String.valueOf(System.currentTimeMillis() - start);
            } finally {
                // The HTTP source is closed on every path, including the early returns and thrown
                // exceptions.
                com.google.android.exoplayer2.util.Util.closeQuietly(httpSource);
            }

            // No extractor recognized the content, so the link is rejected.
            return null;
        }
    }

    /**
     * Returns a MediaPage with the found links, or null when neither the verystream path nor the
     * generic fetch yields any.
     */
    private static class ResolveCallable implements Callable<MediaPage> {
        private final Map<String, String> headers;
        private final String httpUrl;
        private final CancellationToken requestToken;
        private final boolean spoofMobile;

        ResolveCallable(String httpUrl, Map<String, String> headers, boolean spoofMobile, CancellationToken requestToken) {
            this.httpUrl = httpUrl;
            this.spoofMobile = spoofMobile;
            this.headers = headers;
            this.requestToken = requestToken;
        }

        @Override
        public MediaPage call() throws Exception {
            MediaPage storeMeta = null;
            String urlStr = this.httpUrl;
            // Verystream links are tried first. If that attempt fails or finds no link, storeMeta
            // stays null and the generic fetch below runs on the same URL.
            if (VideoResolver.verystreamRegex.matcher(urlStr).find()) {
                String url = null;
                if (VideoResolver.verystreamRegex.matcher(this.httpUrl).find()) {
                    try {
                        Connection conn = Jsoup.connect(this.httpUrl);
                        conn.ignoreContentType(true);
                        conn.timeout(8000);
                        Connection req = conn.userAgent(VideoResolver.userAgentMobile);
                        Document doc = req.get();
                        String videoLink = doc.getElementById("videolink").text();
                        if (!TextUtils.isEmpty(videoLink)) {
                            String tokenHost = Uri.parse(doc.location()).getHost();
                            url = String.format("https://%s/%s/%s?mime=true", tokenHost, "gettoken", videoLink);
                        }
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        Analytics.log("verystream_ex", MiscUtils.truncate(
                                !TextUtils.isEmpty(ex.getMessage()) ? ex.getMessage() : this.httpUrl + " fail"));
                        url = null;
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    ArrayList<LoadEvent> list = new ArrayList<>();
                    list.add(new LoadEvent(url));
                    storeMeta = new MediaPage(list, null);
                    if (!storeMeta.isSpecial) {
                        String title = null;
                        if (!TextUtils.isEmpty(title)) {
                            title = title.replaceAll("[\\\\/:\"*?<>|]+", "-");
                        }

                        storeMeta.origin = title;
                    }

                    MediaPage.setLastUrl(storeMeta, this.httpUrl);
                }
            }

            if (storeMeta == null) {
                Connection connect = Jsoup.connect(this.httpUrl);
                connect.timeout(8000);
                connect.ignoreContentType(true);
                // spoof selects the mobile agent, otherwise the desktop one. The caller's headers
                // are applied afterwards, so a User-Agent entry among them replaces the agent set
                // here.
                if (this.spoofMobile) {
                    connect.userAgent(VideoResolver.userAgentMobile);
                } else {
                    connect.userAgent(VideoResolver.userAgentChrome);
                }

                if (this.headers != null) {
                    connect.headers(this.headers);
                }

                // jsoup follows redirects by default and throws on HTTP error statuses, which
                // fails the Task.
                Connection.Response response = connect.execute();
                String contentTypeVal = response.contentType();
                if (contentTypeVal.contains("html") || contentTypeVal.contains("json")) {
                    String body = response.body();
                    // Cancellation is checked after the body is read and before parsing. bolts
                    // turns the resulting CancellationException into a cancelled Task.
                    if (this.requestToken != null && this.requestToken.isCancellationRequested()) {
                        throw new CancellationException("cancel requested");
                    }

                    // The final URL after redirects is passed to the extractor together with the
                    // body.
                    List<LoadEvent> pageForm = VideoLinkExtractor.extractLinks(response.url().toString(), body);
                    if (!pageForm.isEmpty()) {
                        String title = Jsoup.parse(body, "").title();
                        ArrayList<LoadEvent> metaItems = new ArrayList<>();
                        metaItems.addAll(pageForm);
                        storeMeta = new MediaPage(metaItems, null);
                        if (!storeMeta.isSpecial) {
                            String title2 = title;
                            if (!TextUtils.isEmpty(title)) {
                                // Characters that file names cannot contain become dashes, and
                                // runs of them collapse to one, so "A: B?" gives "A- B-".
                                title2 = title.replaceAll("[\\\\/:\"*?<>|]+", "-");
                            }

                            storeMeta.origin = title2;
                        }

                        MediaPage.setLastUrl(storeMeta, this.httpUrl);
                    }
                } else if (PageRepository.mimeTypes.containsKey(contentTypeVal) || PageRepository.isKnownType(contentTypeVal, this.httpUrl)) {
                    ArrayList<LoadEvent> list = new ArrayList<>();
                    list.add(new LoadEvent(this.httpUrl));
                    storeMeta = new MediaPage(list, null);
                    if (!storeMeta.isSpecial) {
                        String staticTitle = null;
                        if (!TextUtils.isEmpty(staticTitle)) {
                            staticTitle = staticTitle.replaceAll("[\\\\/:\"*?<>|]+", "-");
                        }

                        storeMeta.origin = staticTitle;
                    }

                    // This path passes null as the last URL, while the other two paths pass the
                    // requested URL.
                    MediaPage.setLastUrl(storeMeta, null);
                }
            }

            return storeMeta;
        }
    }

    /**
     * Collects up to LIMIT direct video links by loading the search results page and then each
     * result's mobile page, one request per result in page order.
     */
    private static class SearchOkRuCallable implements Callable<List<String>> {
        private final int LIMIT;
        private final String query;

        SearchOkRuCallable(String query, int limitSize) {
            this.query = query;
            this.LIMIT = limitSize;
        }

        @Override
        public List<String> call() throws Exception {
            // The current time makes each search URL distinct, and the query is URL-encoded as
            // UTF-8, so "cat video" is sent as cat+video.
            String url = String.format(Locale.US, "https://ok.ru/video/search?st.cmd=video&st.psft=search&st.m=SEARCH&st.ft=search&cmd=VideoContentBlock&gwt.requested=a2d2aeT%s&st.v.sq=%s", String.valueOf(System.currentTimeMillis()), URLEncoder.encode(this.query, "utf-8"));
            Connection connect = Jsoup.connect(url);
            connect.ignoreContentType(true);
            Connection.Response res = connect.userAgent(VideoResolver.userAgentChrome).execute();
            // A non-2xx status returns null, which the caller reports as nothing found.
            if (res.statusCode() >= 200 && res.statusCode() < 300) {
                List<String> returnList = new ArrayList<>();
                String body = res.body();
                Matcher match = VideoResolver.okRegex.matcher(body);

                int pageLimit = 0;
                // pageLimit counts only results whose page yielded a link, so with LIMIT 5 more
                // than five result pages may be fetched.
                while (match.find() && pageLimit < this.LIMIT) {
                    String videoLink = match.group(1);
                    if (!videoLink.startsWith("https")) {
                        // A bare path is given the mobile site prefix, so /video/123 is fetched
                        // from the m.ok.ru host.
                        videoLink = "https://m.ok.ru" + videoLink;
                    }

                    connect = Jsoup.connect(videoLink);
                    connect.ignoreContentType(true);
                    Connection.Response pageResponse = connect.userAgent("Mozilla/5.0 (Linux; U; Android 4.0; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30").execute();
                    String page = pageResponse.body();
                    Matcher linkMeta = Pattern.compile("href=\"(https://m.ok.ru/dk?[^\"]*)").matcher(page);
                    // Only the first matching href on each result page is used, and results
                    // without one are skipped without counting toward the limit.
                    if (linkMeta.find()) {
                        // The link is rewritten into a direct MP4 form. "dk?" becomes
                        // "dk/video.mp4?", and edge quotes, edge spaces and every "amp;" are
                        // removed, so ...dk?a=1&amp;b=2 becomes ...dk/video.mp4?a=1&b=2.
                        returnList.add(linkMeta.group(1).replace("dk?", "dk/video.mp4?").replaceAll("^\"\\s*|\\s*\"$|amp;", ""));
                        pageLimit++;
                    }
                }

                return returnList;
            } else {
                return null;
            }
        }
    }
}
