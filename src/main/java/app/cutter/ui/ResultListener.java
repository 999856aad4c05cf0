/*
 * Callback that receives one result of the implementer's chosen type.
 */
package app.cutter.ui;

public interface ResultListener<Result> {
    void onResult(Result result);
}
