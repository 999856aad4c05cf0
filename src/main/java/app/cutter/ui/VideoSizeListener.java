package app.cutter.ui;

import app.cutter.media.DownloadDatabase;

/**
 * Holds the fragment, the model and the list position for a size choice. No callback body is
 * defined here.
 */
public class VideoSizeListener implements VideoSizeSelector.onVideoSizeSelectedListener
{
    public final DownloadListFragment fragment;
    public final DownloadDatabase.DBModel model;
    public final int position;

    public VideoSizeListener(DownloadListFragment fragment, DownloadDatabase.DBModel model, int position) {
        this.fragment = fragment;
        this.model = model;
        this.position = position;
    }
}
