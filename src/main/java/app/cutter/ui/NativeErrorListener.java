/*
 * Forwards FFmpeg log lines whose level ordinal is 2 or 3 to analytics as "native_error". Every
 * http or https address in them is replaced by "https".
 */
package app.cutter.ui;

import android.text.TextUtils;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

public class NativeErrorListener implements LogCallback {
    public NativeErrorListener(Downloader downloader) {
    }

    @Override // d.b.a.d_2
    public void apply(LogMessage event) {
        int i = event.getLevel().ordinal();
        if (i == 2 || i == 3) {
            String message = event.getText();
            if (!TextUtils.isEmpty(message)) {
                String sanitized = message.replaceAll("http(s?)://\\S*", "https");
                // The text is cut to at most 99 characters: a 150-character message keeps its
                // first 99, and shorter ones are sent whole.
                Analytics.logEvent("native_error", sanitized.substring(0, Math.min(sanitized.length(), 99)));
            }
        }
    }
}
