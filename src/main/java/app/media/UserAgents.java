/*
 * Returns the app's user agent by delegating to AppUtils.getUserAgent, so both give the same
 * string.
 */
package app.media;

/**
 * User agents of the app's own requests.
 */
public class UserAgents {

    /** The app's mobile user agent, also given to the hidden web view. */
    public static String getDefault() {
        return AppUtils.getUserAgent();
    }
}
