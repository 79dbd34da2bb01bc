/*
 * Adds a preference that edits the stored email recipient list (key_email_sender_recipient) in a
 * MaterialDialog with a text field. The row's summary shows the stored value. As the text changes,
 * the OK button is recoloured according to Utils.isEmailListValid. OK saves the value only when it
 * is valid, and otherwise keeps the dialog open with a toast. emailField and colorApplied are
 * replaced or reset on each onClick, and they are shared between the dialog's callbacks.
 */
package com.melterex.crookcatches.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.melterex.crookcatches.MyApplication;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.utilities.AnalyticsUtils;

import app.setup.PreferenceDefaults;
import app.feature.Utils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class EmailPreference extends Preference {

    private Context context;

    /**
     * Holds the last bound row view. setSummaryText uses it and does nothing before the first
     * bind.
     */
    private View summaryHolderView;
    private EditText emailField;

    /**
     * Starts false for each dialog, so an invalid first check leaves the button's default colour
     * untouched.
     */
    private boolean colorApplied = false;

    public EmailPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Only recolours when the validity changes from the last applied state. The button stays
     * clickable either way, so onPositive repeats the validation.
     */
    private void updateButtonColor(MaterialDialog dialog, boolean enablePositive) {

        if(colorApplied == enablePositive) return;

        if(enablePositive) {
            int accentColor = new Utils().getAccentColor(context);
            dialog.getActionButton(DialogAction.POSITIVE).setTextColor(accentColor);
        } else {
            int secondaryColor = context.getResources().getColor(R.color.material_grey_500);
            dialog.getActionButton(DialogAction.POSITIVE).setTextColor(secondaryColor);
        }

        colorApplied = enablePositive;

    }

    public void setSummaryText(String summaryText) {

        if(summaryHolderView == null) return;

        TextView summaryTextView = summaryHolderView.findViewById(android.R.id.summary);
        if(summaryText != null && summaryTextView != null)
            summaryTextView.setText(summaryText);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        summaryHolderView = holder.itemView;
        // Reads the stored recipient on every bind, so the summary follows changes saved by
        // onPositive after notifyChanged.
        String summaryText = getContext().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE)
                .getString("key_email_sender_recipient", PreferenceDefaults.DEFAULT_EMAIL_RECIPIENT);
        TextView summaryTextView = summaryHolderView.findViewById(android.R.id.summary);
        if(summaryText != null) {
            summaryTextView.setText(summaryText);
            Log.v("TAG", "Set summary to  " + summaryText);
        }

    }

    @Override
    protected void onClick() {

        super.onClick();
        // Resets colorApplied for the new dialog so the first validity check starts from the
        // default button colour.
        colorApplied = false;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(getTitle())
                .customView(R.layout.dialog_edittext, true)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .negativeColor(context.getResources().getColor(R.color.secondary_text_dark))
                .autoDismiss(false);

        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                String emailString = emailField.getText().toString();
                if(Utils.isEmailListValid(emailString)) {
                    // Save the E-mail

                    SharedPreferences pref = getContext().getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("key_email_sender_recipient", emailString);
                    editor.apply();
                    EmailPreference.this.notifyChanged();
                    if(emailString.contains("@")) {
                        String emailProvider = emailString.substring(emailString.indexOf("@"));
                        AnalyticsUtils.logEvent((MyApplication) getContext().getApplicationContext(),
                                "Preferences", "Email provider = " + emailProvider);
                    }
                    dialog.dismiss();
                } else {
                    // Display a toast to notify the User
                    Toast.makeText(getContext(), context.getString(R.string.dialog_email_toast_not_valid), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });

        // Build the dialog
        MaterialDialog dialog = builder.build();

        // Set the dialog message
        TextView contentView = (TextView) dialog.findViewById(R.id.content);
        // The cast assumes the dialog's content view is a TextView.
        contentView.setText(context.getString(R.string.config_email_receiver_dialog_message));

        // Reference the EditText and remove its focus
        emailField = dialog.getCustomView().findViewById(R.id.editText);
        emailField.clearFocus();

        // Email address input without suggestions
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Add an HINT
        emailField.setHint(context.getString(R.string.dialog_email_hint));

        // Prefill with the saved recipient
        try {
            // Any exception while reading the saved recipient is printed and leaves the field
            // empty.
            String recipient = Utils.getEmailSenderRecipient(getContext());
            emailField.setText(recipient);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Add a TextChangedListener in order to dynamically enable/disable the positive button
        emailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so the button colour follows the current validity.
                updateButtonColor(dialog, (Utils.isEmailListValid(s.toString())));
            }
        });

        dialog.show();

        // setText ran before the watcher was added, so the prefilled text produced no callback.
        // This check, run 250 ms after show, colours the button for the prefilled value.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateButtonColor(dialog, (Utils.isEmailListValid(emailField.getText().toString())));
            }
        }, 250);

    }
}
