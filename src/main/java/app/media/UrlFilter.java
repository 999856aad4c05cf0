/*
 * init fills a static set of host names from a raw resource, skipping blank lines and lines that
 * start with #. isBlocked checks a URL's host and each parent domain against that set, and
 * shouldOverride singles out non-network schemes. Until init has run the set is empty and nothing
 * is blocked; a second init adds to the entries already there.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.webvideo.cutter.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides which requests and navigations of the hidden web view are stopped. The blocked hosts
 * ship with the app in res/raw/blocked_hosts.txt.
 */
public class UrlFilter {

    /**
     * Filled by init and read by isBlocked with no locking.
     */
    private static final Set<String> blockedHosts = new HashSet<>();

    public static void init(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.blocked_hosts), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#"))
                    blockedHosts.add(line);
            }
        } catch (IOException e) {
            // without the list nothing is blocked
        }
    }

    /** True when the host of url, or a domain above it, is on the list. */
    public static boolean isBlocked(String url) {
        // An address without a host gives null and is never blocked.
        String host = Uri.parse(url).getHost();
        while (host != null) {
            if (blockedHosts.contains(host))
                return true;
            // Each round strips the leftmost label: a.b.example.com checks b.example.com,
            // example.com, then com, then stops, so entries must be whole host names.
            int dot = host.indexOf('.');
            host = dot < 0 ? null : host.substring(dot + 1);
        }
        return false;
    }

    /** True for addresses the web view cannot load itself (app links such as intent: or market:). */
    public static boolean shouldOverride(String url) {
        // isNetworkUrl accepts only http and https addresses, so every other scheme, file: and
        // about: included, is overridden.
        return !URLUtil.isNetworkUrl(url);
    }
}
