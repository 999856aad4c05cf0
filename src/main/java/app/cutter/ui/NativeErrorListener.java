package app.cutter.ui;

import android.text.TextUtils;

import d.b.a.d_2;
import d.b.a.e_2;

public class NativeErrorListener implements d_2 {
    public NativeErrorListener(Downloader downloader) {
    }

    @Override // d.b.a.d_2
    public void a(e_2 event) {
        int i = event.a.ordinal();
        if (i == 2 || i == 3) {
            String message = event.b;
            if (!TextUtils.isEmpty(message)) {
                String sanitized = message.replaceAll("http(s?)://\\S*", "https");
                Analytics.logEvent("native_error", sanitized.substring(0, Math.min(sanitized.length(), 99)));
            }
        }
    }
}
