/*
 * On success, passes the shared Analytics instance's current result to the wrapped ResultListener.
 */
package app.cutter.ui;

public final class SuccessForwarder implements Analytics.SuccessListener {
    private final ResultListener target;

    @Override public final void onSuccess() {
        target.onResult(Analytics.instance.result);
    }

    public SuccessForwarder(ResultListener listener) {
        this.target = listener;
    }
}
