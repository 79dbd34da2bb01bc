/*
 * Setup page that requests camera and external-storage write permissions and shows whether they
 * are held. The grant button calls requestPermissions with a fixed request code. The result comes
 * back to onRequestPermissionsResult, which refreshes the card and button and moves to the next
 * page once PermissionUtils reports every permission held. The same refresh runs once when the
 * view is built, so a user who already granted them sees the granted card straight away.
 */
package setup.fragments;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;

import app.feature.PermissionUtils;
import app.setup.SetupPermissionsFragment;

/**
 * Setup page that asks for the camera (intruder pictures) and storage (where they are kept).
 * SetupActivity keeps the Last page out of reach until both are held.
 */
public class PermissionsSetupFragment extends SetupFragment {

    /**
     * Only results that carry this code can move the wizard on; results for other codes are
     * ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 2004;

    private Button grantButton;
    private View grantedCard;

    /**
     * Shows the permissions dialog, with a switch for each missing permission.
     */
    public static void warnPermissionsMissing(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(new SetupPermissionsFragment(), "permissions_dialog")
                .commit();
    }

    /**
     * Shows either the granted card or the grant button, never both, and returns the same flag so
     * callers can act on it.
     */
    private boolean updatePermissionsState() {
        boolean granted = PermissionUtils.hasAllPermissions(getActivity());
        grantedCard.setVisibility(granted ? View.VISIBLE : View.GONE);
        grantButton.setVisibility(granted ? View.GONE : View.VISIBLE);
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks all permissions instead of reading grantResults, so if either permission is
        // denied the page stays put and the button stays visible.
        if (requestCode == REQUEST_CODE_PERMISSIONS && updatePermissionsState()) {
            ((SetupActivity) getActivity()).goToNextPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.setup_7_permissions, container, false);

        grantedCard = rootView.findViewById(R.id.setup_permissions_granted_card);
        grantButton = rootView.findViewById(R.id.btn_grant_permissions);
        grantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
            }
        });
        // Must run after grantedCard and grantButton are assigned above; called earlier, it would
        // reach null views.
        updatePermissionsState();

        rootView.findViewById(R.id.setup_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToPreviousPage();
            }
        });

        // Unlike the permission result, Next checks no permissions here and leaves the decision to
        // SetupActivity.
        rootView.findViewById(R.id.setup_nav_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToNextPage();
            }
        });

        return rootView;
    }
}
