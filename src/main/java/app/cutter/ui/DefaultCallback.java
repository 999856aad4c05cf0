package app.cutter.ui;

import d.a.a.a.a_2;

/**
 * An empty a() lets subclasses implement only the callbacks they need.
 */
public abstract class DefaultCallback implements a_2 {

    @Override
    public void a() {

    }
}
