package app.cutter.ui;

import b.i.a.h_2;

/**
 * Two notifications: one carries a path, the other an h_2 value.
 */
public interface MediaCallback {
    void onMediaPath(String path);

    void onMediaReady(h_2 glass);
}
