package app.media;

import android.net.Uri;
import android.text.TextUtils;

import app.cutter.ui.Analytics;

import c.e_2;
import c.q;

import d.d.a.a.e.g_2;
import d.d.a.a.l.D;
import d.d.a.a.l.s;

import j.a.a.d_2;
import j.a.c.h_2;
import j.a.d.B;
import j.a.d.C;
import j.a.d.b_2;

import java.io.EOFException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves page URLs into media links, checks whether a link is playable media, and searches ok.ru
 * for video links. All network work runs inside the callables, on the executor passed in.
 */
public class VideoResolver {
    private static final Pattern okRegex;
    private static final String userAgentChrome = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.106 Safari/537.36";
    private static final String userAgentMobile = "Mozilla/5.0 (Linux; U; Android 6.0.1; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/534.30";
    private static final Pattern verystreamRegex;

    static {
        // Matches only https page links on the .com or .xyz host with a /stream/, /e/ or /embed/
        // path. Group 2 captures the id, for example "abc-1_2".
        verystreamRegex = Pattern.compile("^https://(?:www\\.)?(verystream\\.(?:com|xyz))/(?:stream|e|embed)/([a-zA-Z0-9-_]+)/?");
        okRegex = Pattern.compile("href=\"((https://ok\\.ru)?/video/\\d+)");
    }

    /**
     * The same requestToken goes to q.a and to the callable, which checks it between the download
     * and link extraction.
     */
    public static q<MediaPage> resolveStream(String videoUrl, Map<String, String> headers, boolean spoof, Executor executor, final e_2 requestToken) {
        return q.a(new VideoResolver.ResolveCallable(videoUrl, headers, spoof, requestToken), executor, requestToken);
    }

    public static q<LoadEvent> checkMedia(Executor executor, final LoadEvent event) {
        return q.a(new VideoResolver.CheckMediaCallable(event), executor, null);
    }

    public static q<List<String>> searchOkRu(String query, int limitSize, Executor executor) {
        return q.a(new VideoResolver.SearchOkRuCallable(query, limitSize), executor, null);
    }

    /**
     * Reads the URL's headers and its first bytes. Returns the event with contentLength and
     * mimeType filled in when it looks like media, and null when it does not.
     */
    private static class CheckMediaCallable implements Callable<LoadEvent> {
        final LoadEvent event;

        CheckMediaCallable(LoadEvent event) {
            this.event = event;
        }

        @Override
        public LoadEvent call() throws Exception {
            // Both timeouts are 4000 ms, so a slow host fails the check instead of blocking the
            // check executor.
            s upstreamFactory = new s(AppUtils.getUserAgent(), null, 4000, 4000, false, null);
            D dataSource = new D(upstreamFactory);
            d.d.a.a.l.m dataSpec = new d.d.a.a.l.m(Uri.parse(this.event.url), 0L, -1L, null);

            try {
                long length = dataSource.a(dataSpec);
                HttpURLConnection connection = upstreamFactory.o;
                Map<String, List<String>> headers;
                if (connection == null) {
                    headers = Collections.emptyMap();
                } else {
                    headers = connection.getHeaderFields();
                }

                // The header key lookup is exact, so a name spelled differently here counts as
                // absent and leaves len at -1.
                boolean success = headers.containsKey("content-length");

                long len = -1L;
                if (success) {
                    String valueStr = headers.get("content-length").get(0);

                    try {
                        // A non-numeric value is treated like a missing one, giving -1.
                        len = Long.parseLong(valueStr);
                    } catch (NumberFormatException e) {
                        len = -1L;
                    }
                }

                this.event.contentLength = len;
                List<String> dispHeaders = headers.get("Content-Disposition");
                if (MiscUtils.isNotEmpty(dispHeaders)) {
                    String contentDisposition = dispHeaders.get(0);
                    TextUtils.split(contentDisposition, ";");
                } else if (this.event.contentLength <= 0L) {
                    return null;
                }

                String mime = "*/*";
                if (headers.containsKey("Content-type")) {
                    mime = headers.get("Content-type").get(0);
                }

                String ext = PageRepository.mimeTypes.get(mime);
                // Keeps any mimeType the event already had when the type has no known extension.
                if (!TextUtils.isEmpty(ext)) {
                    this.event.mimeType = ext;
                }

                String formatMin = this.event.mimeType + " :mime " + this.event.url;
                // Types listed in skipTypes are accepted on their headers alone, with no stream
                // sniffing.
                if (PageRepository.skipTypes.contains(mime)) {
                    return this.event;
                }

                d.d.a.a.e.d_2 ds = new d.d.a.a.e.d_2(dataSource, 0L, length);
                long start = System.currentTimeMillis();

                // the first extractor that recognizes the stream marks the media as playable
                for (g_2 r : PlayerSetup.renderers) {
                    try {
                        if (!r.a(ds)) {
                            continue;
                        }
                    } catch (EOFException e) {
                        continue;
                    } finally {
                        ds.f = 0;
                    }
                    return this.event;
                }

                String diff = String.valueOf(System.currentTimeMillis() - start);
            } finally {
                d.d.a.a.m.H.a(upstreamFactory);
            }

            // Reached only when no extractor recognized the stream.
            return null;
        }
    }

    /**
     * Returns a MediaPage for the URL, or null when neither the special host path nor the generic
     * fetch finds media.
     */
    private static class ResolveCallable implements Callable<MediaPage> {
        private final Map<String, String> headers;
        private final String httpUrl;
        private final e_2 requestToken;
        private final boolean spoofMobile;

        ResolveCallable(String httpUrl, Map<String, String> headers, boolean spoofMobile, e_2 requestToken) {
            this.httpUrl = httpUrl;
            this.spoofMobile = spoofMobile;
            this.headers = headers;
            this.requestToken = requestToken;
        }

        @Override
        public MediaPage call() throws Exception {
            MediaPage storeMeta = null;
            String urlStr = this.httpUrl;
            // For the special host, any failure is logged and the code falls through to the
            // generic fetch below.
            if (VideoResolver.verystreamRegex.matcher(urlStr).find()) {
                String url = null;
                if (VideoResolver.verystreamRegex.matcher(this.httpUrl).find()) {
                    try {
                        d_2 conn = (d_2) d_2.a(this.httpUrl);
                        ((d_2.Request) conn.a).l = true;
                        ((d_2.Request) conn.a).a(8000);
                        d_2 req = (d_2) conn.b(VideoResolver.userAgentMobile);
                        h_2 doc = req.b();
                        String videoLink = doc.f("videolink").q();
                        if (!TextUtils.isEmpty(videoLink)) {
                            String tokenHost = Uri.parse(doc.k).getHost();
                            url = String.format("https://%s/%s/%s?mime=true", tokenHost, "gettoken", videoLink);
                        }
                    } catch (Exception ex) {
                        d.c.a.a_2.a(ex);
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

            // Used both for ordinary URLs and when the special-host path produced no link.
            if (storeMeta == null) {
                d_2 connect = (d_2) d_2.a(this.httpUrl);
                ((d_2.Request) connect.a).a(8000);
                ((d_2.Request) connect.a).l = true;
                // The caller picks a mobile or desktop agent; the extra headers are added after
                // it.
                if (this.spoofMobile) {
                    connect.b(VideoResolver.userAgentMobile);
                } else {
                    connect.b(VideoResolver.userAgentChrome);
                }

                if (this.headers != null) {
                    connect.a(this.headers);
                }

                d_2.Response response = (d_2.Response) connect.a();
                String contentTypeVal = response.k_3;
                // HTML and JSON bodies are scanned for links. Any other type is accepted only when
                // it maps to a known media type, and then the URL itself is the media.
                if (contentTypeVal.contains("html") || contentTypeVal.contains("json")) {
                    String body = response.a();
                    // Checked after the body download, which can be long, and before extraction,
                    // so a cancelled request yields no page.
                    if (this.requestToken != null && this.requestToken.a.k()) {
                        throw new CancellationException("cancel requested");
                    }

                    List<LoadEvent> pageForm = VideoLinkExtractor.extractLinks(response.a.toString(), body);
                    if (!pageForm.isEmpty()) {
                        b_2 titleParser = new b_2();
                        String title = titleParser.b(new StringReader(body), "", new B(0, 0), C.a).u();
                        ArrayList<LoadEvent> metaItems = new ArrayList<>();
                        metaItems.addAll(pageForm);
                        storeMeta = new MediaPage(metaItems, null);
                        if (!storeMeta.isSpecial) {
                            String title2 = title;
                            if (!TextUtils.isEmpty(title)) {
                                // Replaces each run of characters that are invalid in file names
                                // with one dash. Example: "a/b:?c" becomes "a-b-c".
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

                    // Passes null rather than the page URL, because here the URL is the media
                    // itself.
                    MediaPage.setLastUrl(storeMeta, null);
                }
            }

            // Null means no media was found. Network errors propagate to the task.
            return storeMeta;
        }
    }

    /**
     * Returns up to LIMIT direct video links, or null when the search request gets a non-2xx
     * status.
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
            // The current time goes into a request parameter so every search URL is distinct. The
            // query is UTF-8 URL-encoded.
            String url = String.format(Locale.US, "https://ok.ru/video/search?st.cmd=video&st.psft=search&st.m=SEARCH&st.ft=search&cmd=VideoContentBlock&gwt.requested=a2d2aeT%s&st.v.sq=%s", String.valueOf(System.currentTimeMillis()), URLEncoder.encode(this.query, "utf-8"));
            d_2 connect = (d_2) d_2.a(url);
            ((d_2.Request) connect.a).l = true;
            d_2.Response res = (d_2.Response) ((d_2) connect.b(VideoResolver.userAgentChrome)).a();
            if (res.g >= 200 && res.g < 300) {
                List<String> returnList = new ArrayList<>();
                String body = res.a();
                Matcher match = VideoResolver.okRegex.matcher(body);

                int pageLimit = 0;
                // Only pages that yield a link count toward LIMIT. A LIMIT of 0 or less returns an
                // empty list.
                while (match.find() && pageLimit < this.LIMIT) {
                    String videoLink = match.group(1);
                    if (!videoLink.startsWith("https")) {
                        videoLink = "https://m.ok.ru" + videoLink;
                    }

                    connect = (d_2) d_2.a(videoLink);
                    ((d_2.Request) connect.a).l = true;
                    j.a.a_2.Response pageResponse = ((d_2) connect.b("Mozilla/5.0 (Linux; U; Android 4.0; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")).a();
                    String page = ((d_2.Response) pageResponse).a();
                    Matcher linkMeta = Pattern.compile("href=\"(https://m.ok.ru/dk?[^\"]*)").matcher(page);
                    if (linkMeta.find()) {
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
