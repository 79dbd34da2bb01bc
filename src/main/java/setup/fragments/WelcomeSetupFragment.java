/*
 * Inflates the first wizard page and wires its Next button to the hosting SetupActivity's
 * goToNextPage; no Back handler is set on this page.
 */
package setup.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;

/**
 * First setup page: introduces the app and what the wizard will ask for.
 */
public class WelcomeSetupFragment extends SetupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // false leaves attaching the view to the fragment framework; the view is kept in
        // SetupFragment's rootView field.
        rootView = (ViewGroup) inflater.inflate(R.layout.setup_1_welcome, container, false);

        rootView.findViewById(R.id.setup_nav_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToNextPage();
            }
        });

        return rootView;
    }
}
