package com.melterex.crookcatches;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.setup.SetupActivity;

/**
 * Shows a dialog from a notification. Extras: "title", "message", "buttonText" and "intent", the
 * action of the button: 1 opens the email setup page. The activity ends with the dialog.
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        new MaterialDialog.Builder(this)
                .title(extras.getString("title", ""))
                .content(extras.getString("message", ""))
                .positiveText(extras.getString("buttonText", getString(android.R.string.ok)))
                .onPositive((dialog, action) -> {
                    if (extras.getInt("intent") == 1) {
                        Intent intent = new Intent(this, SetupActivity.class);
                        intent.putExtra("goToEmailPage", true);
                        startActivity(intent);
                    }
                })
                .dismissListener(dialog -> finish())
                .show();
    }
}
