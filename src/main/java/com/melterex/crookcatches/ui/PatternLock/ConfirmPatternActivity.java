/*
 * Base screen for checking the user's pattern. Subclasses supply the check and say whether the
 * stroke is hidden. Each finished stroke from the pattern view goes either to onConfirmed or to a
 * wrong-pattern message with the stroke drawn red. The forgot button goes to onForgotPattern. Both
 * hooks can be overridden; by default each sets the result and finishes.
 */
package com.melterex.crookcatches.ui.PatternLock;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melterex.crookcatches.R;

import java.util.List;

/**
 * Asks for the stored pattern. A correct pattern ends the screen with RESULT_OK; leaving it any
 * other way ends it with RESULT_CANCELED.
 */
public abstract class ConfirmPatternActivity extends FragmentActivity {

    protected TextView messageText;
    protected ImageView iconView;
    protected PatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_base_activity);
        messageText = findViewById(R.id.pl_message_text);
        iconView = findViewById(R.id.pl_icon);
        patternView = findViewById(R.id.pl_pattern);
        Button leftButton = findViewById(R.id.pl_left_button);
        leftButton.setText(R.string.pl_forgot_pattern);
        leftButton.setOnClickListener(v -> onForgotPattern());
        messageText.setText(R.string.pl_draw_pattern_to_unlock);
        // In stealth mode the view draws neither lines nor highlighted dots, so the stroke stays
        // hidden while drawn.
        patternView.setInStealthMode(isStealthModeEnabled());
        patternView.setOnPatternListener(pattern -> {
            if (isPatternCorrect(pattern)) {
                onConfirmed();
            } else {
                // A wrong pattern leaves the screen open for another try; the red stroke clears on
                // the next touch.
                messageText.setText(R.string.pl_wrong_pattern);
                patternView.setWrong();
            }
        });
    }

    protected abstract boolean isPatternCorrect(List<PatternView.Cell> pattern);

    protected abstract boolean isStealthModeEnabled();

    protected void onConfirmed() {
        setResult(RESULT_OK);
        finish();
    }

    protected void onForgotPattern() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
