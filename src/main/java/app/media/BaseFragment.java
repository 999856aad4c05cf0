/*
 * Plain Fragment subclass adding no behaviour, serving as a common base type.
 */
package app.media;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
