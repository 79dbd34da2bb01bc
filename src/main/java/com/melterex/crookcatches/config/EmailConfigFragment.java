/*
 * Builds the email alert settings screen: it loads the preference XML, wires click and change
 * listeners, and guards the switch bar that turns email sending on. Turning that switch on needs
 * network and a completed setup, which runs through a view-less EmailSetupFragment whose result
 * listener then sets the switch. The test-email entry shows progress, sends on a worker thread and
 * posts the toast back to the UI thread. SIM change detection asks for READ_PHONE_STATE. A pending
 * request is marked by a flag and finished in onResume, which stores the SIM identifier. The
 * fragment's own reads and writes use the one SharedPreferences file opened in
 * onCreatePreferencesFix.
 */
package com.melterex.crookcatches.config;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.preferences.EmailPreference;
import com.melterex.crookcatches.preferences.ProgressPreference;
import com.melterex.crookcatches.ui.switchbar.ToggleSwitch;
import com.melterex.crookcatches.utilities.EmailUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import androidx.core.content.ContextCompat;
import setup.fragments.EmailSetupFragment;
import app.feature.Utils;

public class EmailConfigFragment extends SubScreenConfigFragment {

    private SharedPreferences prefs;
    private Preference emailSubjectPreference;
    private FirebaseAnalytics analytics;

    /**
     * Set only when the READ_PHONE_STATE prompt is started, so onResume re-checks the grant once after
     * that prompt and then clears the flag.
     */
    private boolean awaitingPhonePermission = false;
    /**
     * Set only by a successful setup result and held just by this instance, so a new fragment runs
     * setup again on its first turn-on.
     */
    private boolean setupCompleted = false;

    private boolean onSubjectClick(Preference preference) {
        showSubjectDialog(preference);
        return false;
    }

    private boolean onSendTestClick(Preference preference) {
        startTestEmail();
        return true;
    }

    /**
     * Neutral button: refills the field with the default subject without saving or closing,
     * because the dialog is built with autoDismiss(false).
     */
    private void resetSubjectDialogText(MaterialDialog dialog, DialogAction action) {
        ((EditText) dialog.findViewById(R.id.editText)).setText(getString(R.string.default_email_subject));
    }

    /**
     * The summary is read back from prefs after saving, so it shows exactly the stored text. An
     * empty field is stored as an empty string, not replaced by the default.
     */
    private void saveEmailSubject(MaterialDialog dialog, DialogAction action) {

        EditText et = (EditText) dialog.findViewById(R.id.editText);

        prefs.edit()
                .putString("key_email_subject", et.getText().toString())
                .apply();

        dialog.dismiss();

        emailSubjectPreference.setSummary(prefs.getString(
                "key_email_subject",
                getResources().getString(R.string.default_email_subject)));

        // Records only that a custom subject was saved, not the text itself.
        analytics.setUserProperty("key_email_subject", "true");
    }

    /**
     * Cancel button; it must dismiss explicitly because autoDismiss(false) stops the dialog from
     * closing itself.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    /**
     * The result can arrive after the fragment has lost its host. With getActivity() null, both the toast
     * and hiding the progress are skipped.
     */
    private void showTestResult(String message, ProgressPreference preference) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            preference.hideProgressAnimated();
        }
    }

    /**
     * Runs on the worker thread started by startTestEmail, so the network check and the send block
     * only that thread; the message is handed back to the UI thread at the end.
     */
    private void sendTestEmail(ProgressPreference preference) {

        String message;

        if (!Utils.isNetworkConnected(getActivity())) {

            // Offline: with retry enabled, the test email is queued using the same type code 4 as
            // the online send below and the user is told it goes out later; otherwise only the
            // no-network error is shown.
            if (EmailUtils.isRetryEmailEnabled(getActivity())) {
                EmailUtils.scheduleRetry(getActivity(), 4, null, null, 0);
                message = getString(R.string.test_email_offline_scheduled_for_later);
            } else {
                message = getActivity().getString(R.string.error_noNetwork);
            }

        } else {
            // Online: the email helper takes both the activity and the application instance; when
            // it reports no configuration, the fixed error text is shown and nothing is sent.
            MyApplication appInstance = (MyApplication) getActivity().getApplicationContext();
            EmailUtils emailUtils = new EmailUtils(getActivity(), appInstance);

            if (emailUtils.isConfigured()) {
                boolean sent = emailUtils.sendEmail(4, null, null);
                Log.i("ConfigFragment_Email", sent ? "Test email was sent" : "Test email failed to send");
                // getActivity() may be null once sending finishes. The message is then empty and the
                // activity null check below skips showing it.
                message = getActivity() != null ? (sent ?
                        getActivity().getString(R.string.success) :
                        getActivity().getString(R.string.something_went_wrong)) : "";
            } else {
                message = "Email setup error";
            }
        }

        final String fMessage = message;
        // The activity is read once into a local so the null check and the post use the same
        // instance; when the fragment is detached nothing is posted.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> showTestResult(fMessage, preference));
        }
    }

    /**
     * Edits the stored subject in a dialog that closes only through Save or Cancel, because
     * autoDismiss(false) keeps Reset from closing it.
     */
    private void showSubjectDialog(Preference preference) {

        // The content text and the current stored subject are set on the built dialog's views
        // after show() returns.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(preference.getTitle())
                .customView(R.layout.dialog_edittext, true)
                .autoDismiss(false)
                .positiveText(R.string.action_save)
                .negativeText(R.string.action_cancel)
                .negativeColor(getResources().getColor(R.color.secondary_text_dark))
                .neutralText(R.string.action_reset)
                .neutralColor(getResources().getColor(R.color.primary_text_dark))
                .onNeutral(this::resetSubjectDialogText)
                .onPositive(this::saveEmailSubject)
                .onNegative(EmailConfigFragment::dismissDialog)
                .show();

        ((TextView) dialog.findViewById(R.id.content)).setText(getString(R.string.config_change_email_subject_dialog));
        ((EditText) dialog.findViewById(R.id.editText)).setText(prefs.getString("key_email_subject", getString(R.string.default_email_subject)));
    }

    /**
     * Returns true only if already granted. Otherwise it starts request 2004 and returns false,
     * and the grant is re-checked in onResume through awaitingPhonePermission.
     */
    private boolean requestPhoneStatePermission() {

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2004);
            awaitingPhonePermission = true;
            return false;
        }
        return true;
    }

    /**
     * The spinner is shown before the thread starts; showTestResult hides it again on the UI
     * thread once sending finishes.
     */
    private void startTestEmail() {
        ProgressPreference preference = findPreference("key_email_send_test");
        preference.showProgress();
        new Thread(() -> sendTestEmail(preference)).start();
    }

    /**
     * Adds EmailSetupFragment as a view-less child under the tag email_setup_fragment. commit()
     * only schedules the transaction, so the listeners are attached and the auth dialog opened
     * from a post 250 ms later on this thread's Handler.
     */
    private void runEmailSetup() {
        EmailSetupFragment newFragment = new EmailSetupFragment();
        getChildFragmentManager()
                .beginTransaction()
                .add(newFragment, "email_setup_fragment")
                .commit();

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        newFragment.setResultListener(new EmailSetupFragment.ResultListener() {
                            @Override
                            public void onResult(boolean ok) {
                                // On success the flag is set before the switch is checked, so
                                // later turn-ons skip the setup branch; the recipient summary is
                                // then read back from prefs, with a dash if none is stored.
                                if (ok) {
                                    Toast.makeText(getActivity(), getString(R.string.setup_email_success_title), Toast.LENGTH_SHORT).show();
                                    setupCompleted = true;
                                    getSwitchBar().setChecked(true);

                                    SharedPreferences sharedPref = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
                                    String recipient = sharedPref.getString("key_email_sender_recipient", "-");
                                    EmailPreference emailPreference = findPreference("key_email_sender_recipient");
                                    emailPreference.setSummaryText(recipient);

                                } else {
                                    // A failed setup leaves the switch off; the toast is skipped
                                    // when the fragment has no activity.
                                    getSwitchBar().setChecked(false);
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

                        newFragment.showAuthDialog();

                        newFragment.setDismissListener(new EmailSetupFragment.DismissListener() {
                            @Override
                            public void onDismiss() {
                                // If sending email is still off after the setup dialog, show the switch off
                                if (!prefs.getBoolean("key_send_email", false)) {
                                    getSwitchBar().setChecked(false);
                                }
                            }
                        });
                    }
                },
                250);
    }

    /**
     * Android 10 and later read the ICC ID, earlier versions the subscriber ID; either way the
     * value goes to key_subscriber_id. A null result stores nothing, shows an error toast and
     * returns false so callers keep detection off.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    private boolean storeSubscriberId() {

        String detectedId;
        if (Utils.isAndroid10OrLater()) {
            detectedId = Utils.getIccId(getActivity());
        } else {
            detectedId = Utils.getSubscriberId(getActivity());
        }

        if (detectedId != null) {
            prefs.edit().putString("key_subscriber_id", detectedId).apply();
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so only the first resume after the prompt acts on it. Example:
        // permission granted but no ID is found, so the switch is checked and then set back to
        // false.
        if (awaitingPhonePermission) {
            awaitingPhonePermission = false;
            boolean permitted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            SwitchPreference switchPreference = findPreference("key_detect_sim_card_change");
            if (switchPreference != null) {
                switchPreference.setChecked(permitted);

                if (permitted) {
                    boolean ok = storeSubscriberId();
                    switchPreference.setChecked(ok);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For non-premium users the subject, retry and SIM entries are styled as premium, as one
        // group from top to bottom. emailSubjectPreference is already set because
        // onCreatePreferencesFix runs earlier.
        if (!isPremium) {
            SwitchPreference retryPref = findPreference("key_enable_retry_email");
            SwitchPreference simDetectionPref = findPreference("key_detect_sim_card_change");

            MainConfigFragment.applyPremiumStyle(emailSubjectPreference, MainConfigFragment.PremiumPosition.top, getActivity(), true);
            MainConfigFragment.applyPremiumStyle(retryPref, MainConfigFragment.PremiumPosition.middle, getActivity(), true);
            MainConfigFragment.applyPremiumStyle(simDetectionPref, MainConfigFragment.PremiumPosition.bottom, getActivity(), true);
        }

        // Returning true vetoes the switch change; returning false lets it through after
        // setSwitchValue stores it. Turning on without network shows an error and forces the
        // switch off; turning on before setup starts the setup flow, whose result sets the switch.
        // Turning off always passes straight through.
        initSwitchBar("key_send_email", false, new ToggleSwitch.OnBeforeCheckedChangeListener() {
            @Override
            public boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean checked) {
                if (checked && !Utils.isNetworkConnected(getActivity())) {
                    // no network - display error
                    new MaterialDialog.Builder(getActivity())
                            .content(getString(R.string.error_noNetwork))
                            .positiveText(R.string.action_ok)
                            .show();
                    toggleSwitch.setChecked(false);
                    return true;
                }
                if (checked && !setupCompleted) {
                    // run the email setup before the switch is turned on
                    runEmailSetup();
                    return true;
                }
                setSwitchValue(checked);
                return false;
            }
        });
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {

        // prefs, analytics and emailSubjectPreference are assigned here and are used by
        // onViewCreated and every listener, so this has to keep running before the view is
        // created.
        addPreferencesFromResource(R.xml.config_email);

        // The same file read elsewhere on this screen.
        prefs = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
        analytics = FirebaseAnalytics.getInstance(getActivity());

        emailSubjectPreference =  findPreference("key_email_subject");

        // Shows the stored subject, or the default text while none is stored.
        emailSubjectPreference.setSummary(
                prefs.getString("key_email_subject",
                        getResources().getString(R.string.default_email_subject)));

        emailSubjectPreference.setOnPreferenceClickListener(this::onSubjectClick);
        findPreference("key_email_send_test").setOnPreferenceClickListener(this::onSendTestClick);

        // SIM card detection: Disable and delete value for Android 10+
        if (Utils.isAndroid10OrLater()) {
            findPreference("key_detect_sim_card_change").setVisible(false);
            prefs.edit().putBoolean("key_detect_sim_card_change", false).apply();
        }

        // A stored on-value is dropped, in the switch and in prefs, when READ_PHONE_STATE has
        // since been withdrawn on Android 6 or later, so the screen does not open with detection
        // on but no permission.
        if (prefs.getBoolean("key_detect_sim_card_change", false)) {

            // Handle Android 6 permissions
            if (Utils.isMarshmallowOrLater() && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ((SwitchPreference) findPreference("key_detect_sim_card_change")).setChecked(false);
                prefs.edit().putBoolean("key_detect_sim_card_change", false).apply();
            }

        }

        Preference simCardDetectionPref = findPreference("key_detect_sim_card_change");

        if (Utils.isTelephonySupported(getActivity())) {
            // Turning detection on needs the permission on Android 6+ and a stored SIM ID; if
            // either is missing, false is returned and the switch stays off. Turning it off is
            // always accepted. Analytics gets the new value only when the change is accepted.
            simCardDetectionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    boolean enable = (boolean) newValue;

                    if (enable) {

                        if (Utils.isMarshmallowOrLater()) {
                            boolean hasPermission = requestPhoneStatePermission();
                            if (!hasPermission) {
                                // Returning false keeps the switch off while the prompt is open.
                                // onResume sets it from the result.
                                return false;
                            }
                        }

                        boolean ok = storeSubscriberId();
                        if (!ok) {
                            return false;
                        }
                    }
                    analytics.setUserProperty("key_detect_sim_change", newValue.toString());

                    return true;
                }
            });
        } else {
            // No telephony support, so SIM card detection is not available
            if (!Utils.isTelephonySupported(getActivity())) {
                simCardDetectionPref.setVisible(false);
            }
        }

        // Only reports the retry setting to analytics, skipped when detached; returning true
        // always saves the change.
        Preference retrySetting = findPreference("key_enable_retry_email");
        retrySetting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (getActivity() != null) {
                    FirebaseAnalytics.getInstance(getActivity()).setUserProperty("key_enable_retry_email", String.valueOf(newValue));
                }
                return true;
            }
        });
    }

}
