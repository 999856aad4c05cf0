/*
 * Sends https URLs for chosen hosts to local test servers. It does this by installing a JVM-wide
 * URL stream handler factory once and keeping the host-to-base map in system properties. route may
 * be called any number of times; later calls only add or replace a mapping read at connection
 * time.
 */
package com.video.downloader;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/** Points the fixed https hosts that the app names at the tests' own 127.0.0.1 servers. */
public final class TestHosts {
    private TestHosts() {
    }

    /** From now on, https://host/path opens base + path. */
    public static void route(String host, String base) throws IOException {
        // System properties, not fields: the factory is set once per JVM, from whichever test class comes first.
        System.setProperty("route." + host, base);
        // Created before the factory exists, so it keeps the JDK's own https handler. Unrouted
        // URLs are resolved against it and therefore still open through that handler.
        URL jdkHttps = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(proto -> !"https".equals(proto) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String to = System.getProperty("route." + u.getHost());
                    return to != null ? new URL(to + u.getFile().substring(1)).openConnection()
                            : new URL(jdkHttps, u.toString()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
    }
}
