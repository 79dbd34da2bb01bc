package com.melterex.crookcatches.config;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.biometric.BiometricManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.ui.PatternLock.PatternHelper;
import com.melterex.crookcatches.ui.PatternLock.PatternView;
import com.melterex.crookcatches.ui.PatternLock.SetPatternActivity;

import java.util.List;

import np.LaunchHook;

public class MySetPatternActivity extends SetPatternActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LaunchHook.show();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetPatternFinished() {
        // A new pattern starts with the fingerprint off; only "yes" below turns it on.
        getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE).edit().putBoolean("key_app_lock_fingerprint", false).apply();
        boolean canUseFingerprint = BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;

        // Only offered when canAuthenticate returns 0. Otherwise setup finishes directly.
        if (canUseFingerprint) {
            new MaterialDialog.Builder(MySetPatternActivity.this)
                    .title(getResources().getString(R.string.app_lock_fingerprint_dialog_title))
                    .content(getResources().getString(R.string.app_lock_fingerprint_dialog_content))
                    .positiveText(getResources().getString(R.string.action_yes))
                    .negativeText(getResources().getString(R.string.action_no))
                    .negativeColor(getResources().getColor(R.color.material_grey_50))
                    .onPositive((dialog, action) -> onFingerprintYes(dialog, action))
                    .onNegative((dialog, action) -> onFingerprintNo(dialog, action))
                    .show();
        } else {
            super.onSetPatternFinished();
        }
    }

    private void onFingerprintNo(MaterialDialog dialog, DialogAction which) {
        // Declining finishes setup with the fingerprint left off.
        super.onSetPatternFinished();
    }

    private void onFingerprintYes(MaterialDialog dialog, DialogAction which) {
        enableFingerprint();
    }

    private void enableFingerprint() {
        SharedPreferences prefs = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE);
        // The flag is queued before setup finishes, so MyConfirmPatternActivity reads true later.
        prefs.edit().putBoolean("key_app_lock_fingerprint", true).apply();
        super.onSetPatternFinished();
    }

    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        // Runs the parent's handling first, then stores the pattern.
        super.onSetPattern(pattern);

        // This string form is what MyConfirmPatternActivity compares against, so the conversion
        // must match.
        String patternString = PatternHelper.patternToString(pattern);

        SharedPreferences prefs = getSharedPreferences("com.melterex.crookcatches_preferences", MODE_PRIVATE);
        // The pattern and the lock flag are written in one commit, so the lock is never enabled
        // without a stored pattern.
        prefs.edit().putString("app_lock_pattern", patternString).putBoolean("key_app_lock", true).apply();
    }
}
