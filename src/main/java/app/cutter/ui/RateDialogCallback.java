/*
 * Logs one analytics event for each rate-dialog outcome: "app_rate_later", "app_rate_cancel" or
 * "app_rate", each without parameters. The SelfApplication given to the constructor is not stored.
 */
package app.cutter.ui;

import app.media.DialogController;

import com.video.downloader.SelfApplication;

public class RateDialogCallback implements DialogController.Callback {


    public RateDialogCallback(SelfApplication app) {
    }

    @Override
    public void onRateLater() {
        Analytics.instance.eventLogger.logEvent("app_rate_later", null);
    }

    @Override
    public void onRateCancel() {
        Analytics.instance.eventLogger.logEvent("app_rate_cancel", null);
    }

    @Override
    public void onRate() {

        Analytics.instance.eventLogger.logEvent("app_rate", null);

    }
}
