/*
 * Finds the web view with id web_view_id under the activity's content view, destroys it and
 * removes it. It returns whether such a view was found.
 */
package app.cutter.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.webvideo.cutter.R;

public class WebViewUtils {
    public static boolean removeWebView(Activity activity) {
        ViewGroup decor = activity.findViewById(android.R.id.content);
        View viewById = decor.findViewById(R.id.web_view_id);
        if (viewById != null) {
            ((WebView) viewById).destroy();
            decor.removeView(viewById);
            return true;
        }
        return false;
    }
}
