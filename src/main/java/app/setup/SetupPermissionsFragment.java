package app.setup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.melterex.crookcatches.R;

import app.feature.PermissionUtils;
import com.afollestad.materialdialogs.MaterialDialog;

public class SetupPermissionsFragment extends Fragment {

    private SwitchCompat cameraSwitch;
    private SwitchCompat storageSwitch;
    private MaterialDialog permissionsDialog;

    /**
     * Tapping a row can only turn its switch on. That goes through switchChangeListener and its
     * request. A row tap never turns a switch off.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setup_permissions_camera_item:
                    if (!cameraSwitch.isChecked()) cameraSwitch.setChecked(true);
                    break;
                case R.id.setup_permissions_storage_item:
                    if (!storageSwitch.isChecked()) storageSwitch.setChecked(true);
                    break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.switch_setup_permissions_camera:
                        // These request codes, 2001 and 2003, must match the cases in onRequestPermissionsResult, or the
                        // switch is never updated with the result.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 2001);
                        break;
                    case R.id.switch_setup_permissions_storage:
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2003);
                        break;
                }
            } else {
                // a granted permission can't be revoked here, so its switch turns back on
                boolean permissionGranted = false;
                // An id not listed here leaves permissionGranted false.
                switch (buttonView.getId()) {
                    case R.id.switch_setup_permissions_camera:
                        permissionGranted = PermissionUtils.hasCameraPermission(getActivity());
                        break;
                    case R.id.switch_setup_permissions_storage:
                        permissionGranted = PermissionUtils.hasStoragePermission(getActivity());
                        break;
                }
                buttonView.setChecked(permissionGranted);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted;
        switch (requestCode) {
            case 2001:
                // An empty or multi-entry grantResults counts as denied. Setting false fires
                // switchChangeListener, whose else branch keeps the switch off. When the user's
                // toggle already set true, setChecked(true) changes nothing and fires no listener.
                permissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                cameraSwitch.setChecked(permissionGranted);
                break;
            case 2003:
                permissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                storageSwitch.setChecked(permissionGranted);
                break;
        }

        // This runs after every result, including unknown request codes, and continues only when
        // all permissions are held.
        if (PermissionUtils.hasAllPermissions(getActivity())) {
            // now we're good to continue
            permissionsDialog.dismiss();

            // The intent is read from getActivity() before finish() is called on it, then passed to startActivity.
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
        }
    }

    public void showPermissionsDialog(Context context) {
        permissionsDialog = new MaterialDialog.Builder(context)
                .title(context.getResources().getString(R.string.setup_permissions_error_dialog_title))
                .customView(R.layout.dialog_permissions, true)
                .show();
        // Touching outside does not cancel. Only a real cancel reaches the listener below, which
        // ends getActivity().
        permissionsDialog.setCanceledOnTouchOutside(false);

        // The layout passed to customView must contain both switch ids. A missing one yields null and fails
        // at setChecked below.
        cameraSwitch = (SwitchCompat) permissionsDialog.findViewById(R.id.switch_setup_permissions_camera);
        storageSwitch = (SwitchCompat) permissionsDialog.findViewById(R.id.switch_setup_permissions_storage);

        // The initial state is set before the listeners are attached, so it triggers no permission
        // request.
        cameraSwitch.setChecked(PermissionUtils.hasCameraPermission(context));
        storageSwitch.setChecked(PermissionUtils.hasStoragePermission(context));

        cameraSwitch.setOnCheckedChangeListener(switchChangeListener);
        storageSwitch.setOnCheckedChangeListener(switchChangeListener);

        permissionsDialog.findViewById(R.id.setup_permissions_camera_item).setOnClickListener(itemClickListener);
        permissionsDialog.findViewById(R.id.setup_permissions_storage_item).setOnClickListener(itemClickListener);

        permissionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // finish() is only called when getActivity() returns non-null.
                if (getActivity() != null) getActivity().finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every onCreate call builds a new dialog and replaces the dialog and switch fields.
        showPermissionsDialog(getActivity());
    }

}
