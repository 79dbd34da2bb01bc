/*
 * Setup page for choosing how many failed unlock attempts are allowed, kept as a string under
 * key_failsnum in the app's shared preferences with a default of 3. onCreateView loads and shows
 * the stored count. Tapping the preference row opens a popup menu filled from two parallel string
 * arrays, and a pick updates the field, the label and the stored preference together.
 */
package setup.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;
import com.takisoft.preferencex.widget.SimpleMenuPopupWindow;

public class AttemptsFragment extends SetupFragment {

    private int failsNum;
    private SharedPreferences prefs;

    private void showAttempts(int attempts) {
        TextView tv = rootView.findViewById(R.id.tv_number);
        if (tv != null) tv.setText(String.valueOf(attempts));
    }

    // get index of value in string array
    private int indexOfValue(String[] items, int value) {
        for (int i = 0; i < items.length; ++i) {
            if (items[i].equals(String.valueOf(value))) return i;
        }

        return -1;
    }

    private void saveFailsNum(int value) {
        prefs.edit().putString("key_failsnum", String.valueOf(value)).apply();
    }

    /**
     * The names and values arrays must line up index for index, because the clicked position is
     * used to read the matching value.
     */
    private void showAttemptsPicker() {
        final String[] names = getResources().getStringArray(R.array.numberOfUnlockAttemptsNames);
        final String[] values = getResources().getStringArray(R.array.numberOfUnlockAttemptsValues);

        final SimpleMenuPopupWindow menu = new SimpleMenuPopupWindow(getActivity());
        menu.setEntries(names);

        final View anchor = rootView.findViewById(R.id.setup_attempts_limit_preference);
        // The row's x offset inside its parent is passed so the popup lines up horizontally with
        // the row.
        menu.show(anchor, (View) anchor.getParent(), (int) (anchor.getX()));
        menu.setSelectedIndex(indexOfValue(values, failsNum));
        menu.setOnItemClickListener(new SimpleMenuPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The value is parsed from the values array rather than the visible name, so the
                // saved string is one that indexOfValue can find on the next open.
                failsNum = Integer.parseInt(values[position]);
                showAttempts(failsNum);
                saveFailsNum(failsNum);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.setup_4_attempts, container, false);

        prefs = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);
        // A missing key yields "3", and the stored string is parsed into the int field used by the
        // picker.
        failsNum = Integer.valueOf(prefs.getString("key_failsnum", "3"));

        showAttempts(failsNum);

        rootView.findViewById(R.id.setup_attempts_limit_preference).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAttemptsPicker();
                    }
                });

        rootView.findViewById(R.id.setup_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToPreviousPage();
            }
        });

        rootView.findViewById(R.id.setup_nav_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToNextPage();
            }
        });

        return rootView;
    }
}
