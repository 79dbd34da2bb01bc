package setup.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;

import app.feature.Utils;

/**
 * Setup page shown when the device has no screen lock: failed unlocks can only be seen once there
 * is one. The button opens the security settings; Next goes on once the device is secured.
 */
public class LockSetupFragment extends SetupFragment {

    private Button lockButton;
    private View lockedCard;
    private boolean lockRequested;

    private boolean updateLockState() {
        boolean secured = Utils.isDeviceSecured(getActivity());
        lockedCard.setVisibility(secured ? View.VISIBLE : View.GONE);
        lockButton.setVisibility(secured ? View.GONE : View.VISIBLE);
        return secured;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.setup_3_lock, container, false);

        lockedCard = rootView.findViewById(R.id.setup_lock_done_card);
        lockButton = rootView.findViewById(R.id.btn_set_screen_lock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockRequested = true;
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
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
                if (updateLockState()) {
                    ((SetupActivity) getActivity()).goToNextPage();
                } else {
                    lockButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the security settings with a lock set: go on by itself, once the resume is
        // over (the pager can't change pages while fragments are being resumed).
        if (updateLockState() && lockRequested) {
            lockRequested = false;
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    ((SetupActivity) getActivity()).goToNextPage();
                }
            });
        }
    }
}
