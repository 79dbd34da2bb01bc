/*
 * Setup page that authorizes a Google account to send mail under the Gmail send scope and records
 * the recipient address list. The activate button works only when online; it opens an explanation
 * dialog, which requests GET_ACCOUNTS on Android 6.0 and later if needed and then launches the
 * credential's account picker. onActivityResult receives the chosen account, rejects non-Gmail
 * domains and starts a TokenTask to fetch an OAuth token off the main thread. On success,
 * onAuthSuccess writes the sender, recipient and flags to preferences and then either notifies
 * resultListener or shows the activated layout. Recoverable auth errors open a consent screen
 * whose answer also loops back through onActivityResult.
 */
package setup.fragments;

import static android.Manifest.permission.GET_ACCOUNTS;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;
import com.melterex.crookcatches.utilities.EmailUtils;

import app.feature.Utils;

import java.util.Arrays;

public class EmailSetupFragment extends SetupFragment {

    /**
     * Each request code lets onRequestPermissionsResult or onActivityResult route its own answer:
     * the permission prompt, the account picker, or the consent screen.
     */
    private static final int REQUEST_CODE_PERMISSION_GET_ACCOUNTS = 200;
    private static final int REQUEST_CODE_CHOOSE_ACCOUNT = 1000;
    private static final int REQUEST_AUTHORIZATION = 1001;

    private EditText emailField;
    private SharedPreferences prefs;
    private ImageView statusImage;
    private Button activateButton;
    private LinearLayout nextNavLayout;
    private ImageButton backButton;

    /**
     * When resultListener is set, the host is told the outcome instead of this page showing its
     * own activated state.
     */
    private ResultListener resultListener;
    private DismissListener dismissListener;

    private MaterialDialog setupDialog;
    private ProgressDialog progressDialog;

    /**
     * The only OAuth scope the credential asks tokens for.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.send"};
    private GoogleAccountCredential credential;

    public interface ResultListener {
        void onResult(boolean success);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Opens the account picker of the API credentials.
     */
    private void launchAccountChooser() {
        Log.i("SetupEmailFragment", "chooseAccount");
        // The picked account returns in onActivityResult under REQUEST_CODE_CHOOSE_ACCOUNT.
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_CODE_CHOOSE_ACCOUNT);
    }

    /**
     * Shared failure exit that closes the progress dialog and reports false to a registered
     * listener. With no listener, the page just stays in its not-activated state.
     */
    private void onAuthFailure() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (resultListener != null) {
            resultListener.onResult(false);
        }
    }

    /**
     * Null arguments are ignored, so a listener, once set, cannot be cleared through these
     * setters.
     */
    public void setDismissListener(DismissListener dismissListener) {
        if (dismissListener != null) this.dismissListener = dismissListener;
    }

    public void setResultListener(ResultListener resultListener) {
        if (resultListener != null) this.resultListener = resultListener;
    }

    public void showAuthDialog() {

        setupDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_setup_email_message, true)
                .title(R.string.config_enable_email_title)
                .positiveText(R.string.authenticate)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Runtime permission exists only from Android 6.0. On older versions, or
                        // when permission is already granted, the picker opens at once behind a
                        // progress dialog.
                        if (Utils.isMarshmallowOrLater() &&
                                ContextCompat.checkSelfPermission(getActivity(), GET_ACCOUNTS)
                                        != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{GET_ACCOUNTS}, REQUEST_CODE_PERMISSION_GET_ACCOUNTS);
                        } else { // user has this permission (or is running earlier Android than 6.0)
                            // A single progress dialog is reused across attempts instead of a new
                            // one being built per tap.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(getActivity());
                            }
                            progressDialog.setMessage(getString(R.string.contactingGoogle));
                            progressDialog.show();

                            launchAccountChooser();
                        }
                    }
                }).cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dismissListener != null) dismissListener.onDismiss();
                    }
                }).build();

        // The content view comes from the custom layout, and the permission note is appended only
        // where a runtime prompt can follow.
        TextView contentView = (TextView) setupDialog.findViewById(R.id.content);
        if (Utils.isMarshmallowOrLater())
            contentView.setText(
                    getString(R.string.dialog_setup_email_message)
                            + "\n\n" + getString(R.string.dialog_setup_email_message_permission));
        else contentView.setText(R.string.dialog_setup_email_message);

        setupDialog.show();
    }

    /**
     * Returns when detached, because the builder below needs an activity context.
     */
    private void showGmailDialog() {
        if (getActivity() == null) {
            return;
        }
        // Confirming and cancelling both reopen the account picker, so a non-Gmail pick sends the
        // user back to choose again.
        new MaterialDialog.Builder(getActivity())
                .title(getActivity().getString(R.string.config_select_gmail_dialog_title))
                .content(getActivity().getString(R.string.config_select_gmail_dialog_content))
                .positiveText(R.string.action_ok)
                .onPositive((dialog, which) -> onGmailDialogConfirmed(dialog, which))
                .cancelListener(dialog -> onGmailDialogDismissed(dialog))
                .build()
                .show();
    }

    private void onGmailDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        launchAccountChooser();
    }

    private void onGmailDialogDismissed(DialogInterface dialog) {
        launchAccountChooser();
    }

    /**
     * One validity check drives three visuals: a green tick or red alert icon, the field's
     * underline tint, and a next button at full or half opacity.
     */
    private void updateStatusIndicator() {
        boolean valid = Utils.isEmailListValid(emailField.getText().toString());

        if (valid) {
            statusImage.setImageResource(R.drawable.ic_tick_light);
            int tint = ContextCompat.getColor(getActivity(), R.color.material_green_500);
            ImageViewCompat.setImageTintList(statusImage, ColorStateList.valueOf(tint));
            emailField.setBackgroundTintList(ColorStateList.valueOf(tint));
            nextNavLayout.setAlpha(1f);
        } else {
            statusImage.setImageResource(R.drawable.ic_alert);
            int tint = ContextCompat.getColor(getActivity(), R.color.material_red_500);
            ImageViewCompat.setImageTintList(statusImage, ColorStateList.valueOf(tint));
            emailField.setBackgroundTintList(ColorStateList.valueOf(tint));
            nextNavLayout.setAlpha(0.5f);
        }
    }

    private void showEmailActivated() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        activateButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.setup_email_activated_layout).setVisibility(View.VISIBLE);
        // Shows the stored recipient, or a placeholder when none is stored. Setting the text fires
        // the watcher, which saves the text back only if it is a valid list.
        emailField.setText(prefs.getString("key_email_sender_recipient", "example@email.com"));
        updateStatusIndicator();

        if (getActivity() != null) {
            TextView tvNext = rootView.findViewById(R.id.tv_nav_button_next);
            // The nav label changes from skip to next once email is active.
            tvNext.setText(getString(R.string.action_next));
        }

        // The enabled flag and the auth timestamp are written with two separate asynchronous apply
        // calls.
        prefs.edit().putBoolean("key_send_email", true).apply();
        prefs.edit().putLong("key_email_auth_time", System.currentTimeMillis()).apply();
    }

    /**
     * Async task to get a token.
     */
    private class TokenTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Written by doInBackground before it cancels, then read by onCancelled on the main thread
         * to decide how to recover.
         */
        private Exception exception = null;

        TokenTask() {
        }

        /**
         * Attempts to retrieve a token for the selected account.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                credential.getToken();
                Log.i("SetupEmailFragment", "doInBackground: token received");
                return true;
            } catch (Exception e) {
                exception = e;
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so all
                // failure handling lives there and onPostExecute only ever sees true.
                cancel(true);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                onAuthSuccess();
            }
        }

        @Override
        protected void onCancelled() {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Without an activity, no toast or consent screen can be shown, so the attempt simply
            // fails.
            if (getActivity() == null) {
                onAuthFailure();
                return;
            }

            if (exception != null) {
                // Missing Play services ends the attempt. The two user-recoverable types carry an
                // intent for a consent screen, whose answer returns as REQUEST_AUTHORIZATION.
                if (exception instanceof GooglePlayServicesAvailabilityIOException) {
                    Toast.makeText(getActivity(), "Google play services not found", Toast.LENGTH_SHORT).show();
                    onAuthFailure();

                } else if (exception instanceof UserRecoverableAuthException) {
                    Log.i("SetupEmailFragment", "onCancelled: UserRecoverableAuthException");
                    startActivityForResult(((UserRecoverableAuthException) exception).getIntent(),
                            REQUEST_AUTHORIZATION);
                } else if (exception instanceof UserRecoverableAuthIOException) {
                    Log.i("SetupEmailFragment", "onCancelled: UserRecoverableAuthIOException");
                    startActivityForResult(((UserRecoverableAuthIOException) exception).getIntent(),
                            REQUEST_AUTHORIZATION);
                } else {
                    Log.i("SetupEmailFragment",
                            "onCancelled: the following error occurred:\n" + exception.getMessage());
                    exception.printStackTrace();

                    onAuthFailure();
                }
            } else {
                // Reached when the task was cancelled without recording an exception.
                Log.i("SetupEmailFragment", "onCancelled: Request cancelled");
                onAuthFailure();
            }
        }
    }

    /**
     * Runs on the main thread, called from onPostExecute after a token was obtained.
     */
    private void onAuthSuccess() {

        if (getActivity() == null) {
            return;
        }

        String name = credential.getSelectedAccountName();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_email_sender_account", name);
        editor.putBoolean("key_send_email", true);

        if (name != null) {
            if (name.contains("@")) {
                // Keeps the account's domain from the at sign onward as an analytics user
                // property.
                String server = name.substring(name.indexOf("@"));
                FirebaseAnalytics.getInstance(getActivity()).setUserProperty("email_provider", server);
            }
        }

        editor.putBoolean("key_gmail_scope_updated", true);

        // overwrite recipient if it's missing or not valid
        String savedRecipient = prefs.getString("key_email_sender_recipient", null);

        // Recipient cases: if none is stored, or the stored value is not a valid list, the sender
        // account name is used; a valid stored list is kept.
        if (savedRecipient != null) {
            if (!Utils.isEmailListValid(savedRecipient)) {
                editor.putString("key_email_sender_recipient", name);
            }
        } else {
            editor.putString("key_email_sender_recipient", name);
        }

        // A single apply commits the sender, flags and recipient together.
        editor.apply();

        // With a host listener, the host handles the follow-up UI; otherwise this page shows its
        // activated state and a success toast.
        if (resultListener != null) {
            resultListener.onResult(true);

            if (progressDialog != null) progressDialog.dismiss();

        } else { // Show email activated within EmailSetupFragment
            showEmailActivated();
            Toast.makeText(getActivity(), getString(R.string.setup_email_success_title), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // user grants permission after email message dialog
        if (requestCode == REQUEST_CODE_PERMISSION_GET_ACCOUNTS) {

            // Rechecks 100 ms later on the current thread's looper, reading the live permission
            // state rather than grantResults.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (ContextCompat.checkSelfPermission(getActivity(), GET_ACCOUNTS) ==
                            PackageManager.PERMISSION_GRANTED) {
                        launchAccountChooser();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.permission_not_granted), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Records whether the auth dialog is showing at the moment state is saved.
        outState.putBoolean("isSetupDialogShowing", setupDialog != null && setupDialog.isShowing());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both dialogs are dismissed along with the view, so neither stays attached to a destroyed
        // layout.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        if (setupDialog != null && setupDialog.isShowing()) {
            setupDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.i("SetupEmailFragment", "onActivityResult: ");

        switch (requestCode) {
            case REQUEST_AUTHORIZATION:
                Log.i("SetupEmailFragment", "onActivityResult: REQUEST_AUTHORIZATION");
                // A declined consent screen returns the user to the picker; an accepted one lets a
                // fresh TokenTask fetch the token.
                if (resultCode != Activity.RESULT_OK) {
                    Log.i("SetupEmailFragment", "onActivityResult: Choose new account");
                    launchAccountChooser(); // ask user
                } else { // token can now be fetched
                    new TokenTask().execute();
                }
                break;

            case REQUEST_CODE_CHOOSE_ACCOUNT:
                // Only an OK result with extras is processed. A cancel fails the attempt, and any
                // other result code does nothing.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // Accepts only names containing a Gmail domain; any other account opens
                        // the dialog that reopens the picker.
                        if (!accountName.contains("@gmail.com")
                                && !accountName.contains("@googlemail.com")) {
                            showGmailDialog();
                            return;
                        } else {
                            // Tagging the account with the Google type selects it on the
                            // credential before the token fetch.
                            credential.setSelectedAccount(
                                    new Account(accountName, "com.google"));
                            new TokenTask().execute();
                        }
                    } else {
                        Log.w("SetupEmailFragment", "onActivityResult: accountName == null");
                        Toast.makeText(getActivity(), "Error 01", Toast.LENGTH_SHORT).show();
                        onAuthFailure();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.w("SetupEmailFragment", "onActivityResult: Account unspecified");
                    onAuthFailure();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.setup_6_email, container, false);
        // The same preferences file name the attempts page uses.
        prefs = getActivity().getSharedPreferences("com.melterex.crookcatches_preferences", Activity.MODE_PRIVATE);

        activateButton = rootView.findViewById(R.id.btn_activate_email);
        activateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetworkConnected(getActivity())) {
                    showAuthDialog();
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .content(getString(R.string.error_noNetwork))
                            .positiveText(R.string.action_ok)
                            .show();
                }
            }
        });

        statusImage =
                rootView.findViewById(R.id.setup_email_receiver_address_status_imageView);

        emailField = rootView.findViewById(R.id.setup_email_receiver_address_editText);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit refreshes the indicator, but only a valid list is persisted, so
                // partial typing never overwrites a stored valid recipient.
                updateStatusIndicator();

                if (Utils.isEmailListValid(editable.toString())) {
                    prefs.edit()
                            .putString("key_email_sender_recipient", editable.toString())
                            .apply();
                }
            }
        });

        TextView tvNext = rootView.findViewById(R.id.tv_nav_button_next);
        // Starts as skip; showEmailActivated switches the label to next.
        tvNext.setText(getActivity().getResources().getString(R.string.action_skip));

        backButton = rootView.findViewById(R.id.setup_nav_back);
        nextNavLayout = rootView.findViewById(R.id.setup_nav_next);

        backButton.setOnClickListener(v -> onBackClicked(v));
        nextNavLayout.setOnClickListener(v -> onNextClicked(v));

        // On reopening, the activated state is shown only if the flag is set and EmailUtils
        // confirms that sending is possible.
        if (prefs.getBoolean("key_send_email", false) && EmailUtils.canSendEmail(getActivity())) {
            showEmailActivated();
        }

        // The back-off controls retries of token requests; the launch paths that need the
        // credential all start after the view is built.
        credential = GoogleAccountCredential.usingOAuth2(
                getActivity().getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        return rootView;
    }

    private void onBackClicked(View v) {
        ((SetupActivity) getActivity()).goToPreviousPage();
    }

    private void onNextClicked(View v) {

        String recipient = emailField.getText().toString();

        // Leaving forward still requires a valid list, matching the dimmed next button set by
        // updateStatusIndicator.
        if (Utils.isEmailListValid(recipient)) {
            ((SetupActivity) getActivity()).goToNextPage();
        } else {
            Toast.makeText(getActivity(), R.string.dialog_email_toast_not_valid, Toast.LENGTH_SHORT).show();
        }
    }

}
