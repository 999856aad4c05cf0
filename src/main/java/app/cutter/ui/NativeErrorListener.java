package app.cutter.ui;

import android.text.TextUtils;

import com.arthenica.mobileffmpeg.Level;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

public class NativeErrorListener implements LogCallback {
    public NativeErrorListener(Downloader downloader) {
    }

    @Override // d.b.a.d_2
    public void apply(LogMessage event) {
        Level i = event.getLevel();
        if (i == Level.AV_LOG_FATAL || i == Level.AV_LOG_ERROR) {
            String message = event.getText();
            if (!TextUtils.isEmpty(message)) {
                String sanitized = message.replaceAll("http(s?)://\\S*", "https");
                Analytics.logEvent("native_error", sanitized.substring(0, Math.min(sanitized.length(), 99)));
            }
        }
    }
}
