/*
 * Inflates the last wizard page and wires its two navigation buttons. Back asks the hosting
 * SetupActivity for the previous page. Finish starts MainActivity with CLEAR_TOP and then finishes
 * the hosting activity.
 */
package setup.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;

/**
 * Last setup page: Finish ends the wizard and returns to MainActivity.
 */
public class LastSetupFragment extends SetupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in rootView, a field of SetupFragment; false leaves attaching the view to the
        // fragment framework rather than the inflater.
        rootView = (ViewGroup) inflater.inflate(R.layout.setup_8_last, container, false);

        // The cast expects a SetupActivity host; any other host throws ClassCastException on
        // click.
        rootView.findViewById(R.id.setup_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToPreviousPage();
            }
        });

        rootView.findViewById(R.id.setup_nav_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // With CLEAR_TOP, if a MainActivity is already in the task, the activities above
                // it are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Ends the wizard's host activity once MainActivity has been started.
                getActivity().finish();
            }
        });

        return rootView;
    }
}
