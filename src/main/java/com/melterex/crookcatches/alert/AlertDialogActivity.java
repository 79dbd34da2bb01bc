package com.melterex.crookcatches.alert;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melterex.crookcatches.R;

/**
 * Shows the owner's message ("key_alert_dialog_message") over the lock screen, with a button that
 * closes it.
 */
public class AlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        setContentView(R.layout.activity_alert_dialog);

        String message = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE)
                .getString("key_alert_dialog_message", getString(R.string.config_alert_message_default));
        ((TextView) findViewById(R.id.alert_dialog_message)).setText(message);

        findViewById(R.id.alert_dialog_close).setOnClickListener(view -> finish());
    }
}
