/*
 * Empty Fragment subclass; it adds nothing to Fragment.
 */
package app.setup;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

}
