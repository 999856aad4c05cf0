package app.cutter.ui;

import android.content.Context;

import b.i.a.h_2;

public class ListenerFragment extends h_2 {

    public MediaCallback listener;

    @Override
    public void a(Context context) {
        if (context instanceof MediaCallback) {
            this.listener = (MediaCallback) context;
        }
        super.a(context);
    }

    @Override
    public void y() {
        // The MediaCallback is notified once, then the reference is dropped.
        if (listener != null) {
            listener.onMediaReady(this);
            listener = null;
        }
        I = true;
    }
}
