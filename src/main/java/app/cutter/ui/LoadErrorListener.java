/*
 * A media source listener that acts only on load errors caused by UnrecognizedInputFormatException
 * and passes them to its ThumbPlayer as handler messages. All other errors and events are ignored.
 */
package app.cutter.ui;

import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;

public class LoadErrorListener implements MediaSourceEventListener {
    public final ThumbPlayer host;

    public LoadErrorListener(ThumbPlayer controller) {
        host = controller;
    }

    @Override
    public void onLoadError(int windowIndex,
                              MediaSource.MediaPeriodId mediaPeriodId,
                              LoadEventInfo loadEventInfo,
                              MediaLoadData mediaLoadData,
                              IOException error, boolean wasCanceled) {

        if(error instanceof UnrecognizedInputFormatException){
            // The UI message 11 is sent only when the player has a callback to deliver it to.
            if(host.callback != null)
                host.uiHandler.sendEmptyMessage(11);
            // Message 3 goes to the player's own handler whether or not a callback is set.
            ThumbPlayer.getPlayerHandler(host).obtainMessage(3).sendToTarget();

        }
    }
}
