package com.melterex.crookcatches.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.ui.PatternLock.ConfirmPatternActivity;
import com.melterex.crookcatches.ui.PatternLock.PatternHelper;
import com.melterex.crookcatches.ui.PatternLock.PatternView;

import java.util.List;
import java.util.concurrent.Executor;

import np.LaunchHook;

import app.feature.Utils;

/**
 * If app is disguised, it shows another icon and without the app name
 */

public class MyConfirmPatternActivity extends ConfirmPatternActivity {

   private boolean disguised = false;
   private SharedPreferences prefs;

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        // The drawn pattern goes through the same patternToString conversion that
        // MySetPatternActivity stored, so both sides must keep using it.
        String patternString = prefs.getString("app_lock_pattern", "");
        return TextUtils.equals(PatternHelper.patternToString(pattern), patternString);
    }

    @Override
    protected boolean isStealthModeEnabled() {
        // Stealth mode is always off for this screen.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LaunchHook.show();
        super.onCreate(savedInstanceState);

        // Must be assigned before any pattern is checked, because isPatternCorrect reads prefs.
        prefs = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE);
        disguised = prefs.getBoolean("key_disguise_app", false);

        if (disguised) {
            iconView.setImageDrawable(getDrawable(R.mipmap.ic_launcher_disguise));
        }

        boolean fingerprintEnabled = prefs.getBoolean("key_app_lock_fingerprint", false);
        // Set to true only when the user accepts fingerprint use in MySetPatternActivity.
        if (fingerprintEnabled) {
            final Executor executor = ContextCompat.getMainExecutor(this);

            final BiometricPrompt biometricPrompt = new BiometricPrompt(MyConfirmPatternActivity.this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // A biometric match counts the same as a correct pattern.
                    onConfirmed();

                }
            });

            // When disguised, the prompt title hides the app name.
            String title = disguised ? getResources().getString(R.string.files) : "CrookCatcher";

            final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setNegativeButtonText(getResources().getString(R.string.app_lock_use_pattern))
                    .build();
            // The prompt is shown right away on every creation of this activity.
            biometricPrompt.authenticate(promptInfo);

        }
    }

    @Override
    protected void onForgotPattern() {
        String content = getString(R.string.forgot_pattern_dialog_content);
        if (disguised) {
            // The disguised name also replaces the app name inside the dialog text.
            content = content.replace("CrookCatcher", getString(R.string.files));
        }

    new MaterialDialog.Builder(MyConfirmPatternActivity.this)
				.title(getResources().getString(R.string.pl_forgot_pattern))
				.positiveText(getResources().getString(R.string.config_uninstall_title))
                .content(content)
				.negativeText(getResources().getString(R.string.action_cancel))
				.negativeColor(getResources().getColor(R.color.material_grey_50))
				.onPositive((dialog, action) -> uninstallFromForgotPassword(dialog, action))
				.show();
    }

    private void uninstallFromForgotPassword(MaterialDialog dialog, DialogAction action) {
        // The event is logged before the uninstall starts.
        FirebaseAnalytics.getInstance(MyConfirmPatternActivity.this).logEvent("uninstalling_app_from_forgot_password", null);
        Utils.uninstallApp(MyConfirmPatternActivity.this);
    }
}
