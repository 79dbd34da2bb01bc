/*
 * Sets a pattern in two stages, held by firstPattern. While it is null, a first drawing is
 * awaited; after that, the next drawing must match it. Drawings are compared through PatternHelper
 * strings, so dot order matters. Cancel ends with RESULT_CANCELED. Subclasses can override
 * onSetPattern to store the pattern and onSetPatternFinished to change how the screen closes.
 */
package com.melterex.crookcatches.ui.PatternLock;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melterex.crookcatches.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a new pattern twice: a first drawing of at least four dots, then the same pattern again.
 * The confirmed pattern goes to onSetPattern, then onSetPatternFinished closes the screen.
 */
public class SetPatternActivity extends AppCompatActivity {

    public static final int MIN_PATTERN_SIZE = 4;

    protected TextView messageText;
    protected PatternView patternView;
    private List<PatternView.Cell> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_base_activity);
        messageText = findViewById(R.id.pl_message_text);
        patternView = findViewById(R.id.pl_pattern);
        Button leftButton = findViewById(R.id.pl_left_button);
        leftButton.setText(android.R.string.cancel);
        leftButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        messageText.setText(R.string.pl_draw_pattern);
        patternView.setOnPatternListener(this::onPatternDetected);
    }

    private void onPatternDetected(List<PatternView.Cell> pattern) {
        if (firstPattern == null) {
            // A first drawing of three dots is shown red with the minimum size and not kept; one
            // of four or more dots moves on to the second stage.
            if (pattern.size() < MIN_PATTERN_SIZE) {
                messageText.setText(getString(R.string.pl_pattern_too_short, MIN_PATTERN_SIZE));
                patternView.setWrong();
                return;
            }
            firstPattern = new ArrayList<>(pattern);
            messageText.setText(R.string.pl_redraw_pattern);
            patternView.clearPattern();
        } else if (PatternHelper.patternToString(pattern).equals(PatternHelper.patternToString(firstPattern))) {
            onSetPattern(pattern);
            onSetPatternFinished();
        } else {
            // A mismatch keeps firstPattern, so the user retries the second drawing instead of
            // starting over.
            messageText.setText(R.string.pl_wrong_pattern);
            patternView.setWrong();
        }
    }

    protected void onSetPattern(List<PatternView.Cell> pattern) {
        setResult(RESULT_OK);
    }

    protected void onSetPatternFinished() {
        finish();
    }
}
