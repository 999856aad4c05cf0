/*
 * Callback interface that is handed an Exception through onError.
 */
package app.cutter.ui;

public interface ErrorListener {
    void onError(Exception error);
}
