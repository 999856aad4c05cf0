package app.cutter.ui;

import com.video.common.IndicatorView;

/**
 * All three references are fixed at construction, and key is kept as given.
 */
public class IndicatorListener implements IndicatorView.IndicatorChangeListener {

    public final String key;
    public final LinkFetchFragment progressCallback;
    public final TrimController player;

    public IndicatorListener(TrimController player, LinkFetchFragment progressCallback, String key) {
        this.player = player;
        this.progressCallback = progressCallback;
        this.key = key;
    }
}
