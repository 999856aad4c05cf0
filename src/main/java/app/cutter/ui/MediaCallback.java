/*
 * Callbacks for reporting a media path string and a fragment that is ready.
 */
package app.cutter.ui;

import androidx.fragment.app.Fragment;

public interface MediaCallback {
    void onMediaPath(String path);

    void onMediaReady(Fragment fragment);
}
