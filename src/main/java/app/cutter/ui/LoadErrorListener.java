package app.cutter.ui;

import d.d.a.a.h.D;
import d.d.a.a.h.m;
import d.d.a.a.h.s;
import d.d.a.a.h.t;

import java.io.IOException;

public class LoadErrorListener extends m {
    public final PlayerController host;

    public LoadErrorListener(PlayerController controller) {
        host = controller;
    }

    @Override
    public void a(int windowIndex,
                              s.MediaPeriodId mediaPeriodId,
                              t.LoadEventInfo loadEventInfo,
                              t.MediaLoadData mediaLoadData,
                              IOException error, boolean wasCanceled) {

        // Only D errors react. The UI gets message 11 if a callback is set, and the player handler
        // always gets message 3.
        if(error instanceof D){
            if(host.callback != null)
                host.uiHandler.sendEmptyMessage(11);
            PlayerController.getPlayerHandler(host).obtainMessage(3).sendToTarget();

        }
    }
}
