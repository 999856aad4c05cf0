/*
 * Carries the download list fragment, one row's model and its list position for QualityDialog's
 * video-size selection listener. As shown, it only stores these three values in final fields.
 */
package app.cutter.ui;

import app.media.DataSourceProvider;

public class VideoSizeListener implements QualityDialog.onVideoSizeSelectedListener
{
    public final DownloadListFragment fragment;
    public final DataSourceProvider.DBModel model;
    public final int position;

    public VideoSizeListener(DownloadListFragment fragment, DataSourceProvider.DBModel model, int position) {
        this.fragment = fragment;
        this.model = model;
        this.position = position;
    }
}
