/*
 * A fragment that keeps its host as a MediaCallback when the host implements it. On detach it
 * calls onMediaReady(this) once and clears the reference, so the host is notified as the fragment
 * leaves and is not held afterwards.
 */
package app.cutter.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class ListenerFragment extends Fragment {

    public MediaCallback listener;

    @Override
    public void onAttach(Context context) {
        if (context instanceof MediaCallback) {
            this.listener = (MediaCallback) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        if (listener != null) {
            listener.onMediaReady(this);
            listener = null;
        }
        super.onDetach();
    }
}
