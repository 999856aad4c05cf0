/*
 * A fragment base type that keeps its root view in a public field.
 */
package app.cutter.ui;

import android.view.View;

import app.media.BaseFragment;

public class BaseItemHolder extends BaseFragment {
    public View rootView;
}
