/*
 * Setup page that asks the user to enable the app's device administrator receiver, and lets the
 * wizard move on only once it is active. onCreateView resolves the DevicePolicyManager and the
 * receiver's ComponentName, which isAdminActive needs, then wires the activate and navigation
 * buttons. The activate button opens the system add-admin screen. Its answer comes back through
 * onActivityResult, which swaps the button for the confirmation card. The next button checks
 * isAdminActive again and shakes the activate button instead of advancing.
 */
package setup.fragments;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.receivers.AdminReceiver;
import com.melterex.crookcatches.setup.SetupActivity;

public class AdminActivationFragment extends SetupFragment {

    /**
     * Tags the add-admin intent so onActivityResult can tell its result apart from others
     * delivered to this fragment.
     */
    private static final int REQUEST_CODE_ENABLE_ADMIN = 1;

    private Button activateButton;
    private CardView activatedCard;

    protected ComponentName adminComponent; // the component name
    protected DevicePolicyManager devicePolicyManager;

    /**
     * Called only after the system screen returns RESULT_OK; it hides the button so the user
     * cannot start a second request.
     */
    private void showActivated() {
        activatedCard.setVisibility(View.VISIBLE);
        activateButton.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getActivity().getString(R.string.setup_activate_success_title), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false before onCreateView has set the manager, so early callers need no null check;
     * afterwards the system reports whether the receiver component is an enabled admin.
     */
    public boolean isAdminActive() {
        return devicePolicyManager != null && devicePolicyManager.isAdminActive(adminComponent);
    }

    public void shakeActivateButton() {
        activateButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or declined system screen only toasts, leaving the activate button visible
        // so the user can try again.
        if (REQUEST_CODE_ENABLE_ADMIN == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                showActivated();
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setup_activate_toast_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.setup_2_activation, container, false);

        activatedCard = rootView.findViewById(R.id.setup_activated_card);

        // STEP 1: initialize
        // Initialize Device Policy Manager service and our receiver class
        devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Both fields must be set before the isAdminActive calls below, which the initial UI state
        // and every click handler depend on.
        adminComponent = new ComponentName(getActivity(), AdminReceiver.class);

        // STEP 2: ask for activation
        activateButton = rootView.findViewById(R.id.btn_activate_admin);
        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isAdminActive()) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            getString(R.string.add_admin_extra_app_text));

                    startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN); // STEP 3

                } else { // it's already active
                    // If admin is already active, the system screen is skipped and the wizard
                    // advances directly.
                    Toast.makeText(getActivity(), "Already activated", Toast.LENGTH_SHORT).show();
                    ((SetupActivity) getActivity()).goToNextPage();
                }
            }
        });

        // update UI
        if (isAdminActive()) {
            // The initial state already reflects an active admin, for example when the user
            // returns to this page after enabling it.
            activatedCard.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.GONE);
        } else {
            activatedCard.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.setup_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SetupActivity) getActivity()).goToPreviousPage();
            }
        });

        rootView.findViewById(R.id.setup_nav_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wizard cannot pass this page until admin is active, and the shake points at
                // the button that resolves it.
                if (isAdminActive()) {
                    ((SetupActivity) getActivity()).goToNextPage();
                } else {
                    shakeActivateButton();
                }
            }
        });

        return rootView;
    }
}
