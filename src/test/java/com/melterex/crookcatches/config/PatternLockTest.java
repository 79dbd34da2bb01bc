/*
 * Checks the app lock screens by drawing on the real pattern view. MySetPatternActivity must store
 * the lock only after the same pattern is drawn again, and then offer the fingerprint when a
 * sensor can authenticate. MyConfirmPatternActivity must finish with RESULT_OK only for the stored
 * pattern. Its forgot button leads to an uninstall request for the package. draw turns cell
 * numbers into one touch stroke through the cell centres, and the results are read from the
 * default preferences file and the activities' finishing state.
 */
package com.melterex.crookcatches.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.ui.PatternLock.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

/** App lock: a pattern is set twice and stored; MyConfirmPatternActivity lets only that pattern in. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /**
     * Cells 0, 3 and 6 run down the left column and 7 steps right on the bottom row, making an L.
     */
    private static final int[] L_SHAPE = {0, 3, 6, 7};

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.melterex.crookcatches_preferences", Context.MODE_PRIVATE);

    /** Draws the cells (row * 3 + column) in one stroke across the pattern view. */
    static void draw(Activity activity, int... cells) {
        PatternView view = activity.findViewById(R.id.pl_pattern);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Each point is the centre of its cell. For cell 7 on a 300-pixel-wide view, 7 % 3 = 1
            // gives 300 * 1.5 / 3 = 150, and 7 / 3 = 2 puts y at 2.5 thirds of the height.
            float x = view.getWidth() * (cells[i] % 3 + 0.5f) / 3;
            float y = view.getHeight() * (cells[i] / 3 + 0.5f) / 3;
            // The first cell presses down and later cells move the touch; an UP at the last point
            // ends the stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == cells.length - 1)
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void patternDrawnTwiceIsStoredAndTurnsTheLockOn() {
        // A sensor that can authenticate makes the activity offer the fingerprint after the
        // pattern is stored.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        MySetPatternActivity activity = Robolectric.setupActivity(MySetPatternActivity.class);

        // Two cells are refused, and the lock stays off.
        draw(activity, 0, 1); // too short: asked again
        assertFalse(prefs.getBoolean("key_app_lock", false));
        draw(activity, L_SHAPE);
        draw(activity, 0, 1, 2, 5); // not the same: not stored
        assertFalse(prefs.getBoolean("key_app_lock", false));
        // Only after the L is drawn again is the lock turned on.
        draw(activity, L_SHAPE);
        assertTrue(prefs.getBoolean("key_app_lock", false));

        // With a fingerprint sensor, the fingerprint is offered too.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the offer stores the fingerprint flag, and the activity finishes with
        // RESULT_OK.
        assertTrue(prefs.getBoolean("key_app_lock_fingerprint", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A new pattern whose fingerprint offer is declined turns the fingerprint off.
        MySetPatternActivity again = Robolectric.setupActivity(MySetPatternActivity.class);
        draw(again, L_SHAPE);
        draw(again, L_SHAPE);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // The default passed in is true, so this only passes if declining stored false.
        assertFalse(prefs.getBoolean("key_app_lock_fingerprint", true));
    }

    @Test
    public void onlyTheStoredPatternConfirms() {
        MySetPatternActivity setter = Robolectric.setupActivity(MySetPatternActivity.class);
        draw(setter, L_SHAPE);
        // Drawing the L twice stores it for the confirm screen that follows.
        draw(setter, L_SHAPE);

        MyConfirmPatternActivity activity = Robolectric.setupActivity(MyConfirmPatternActivity.class);
        draw(activity, 0, 1, 2, 5);
        // A wrong pattern leaves the screen open; the stored L finishes it with RESULT_OK.
        assertFalse(activity.isFinishing());
        draw(activity, L_SHAPE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void forgottenPatternLeadsToUninstall() {
        MyConfirmPatternActivity activity = Robolectric.setupActivity(MyConfirmPatternActivity.class);
        View forgot = activity.findViewById(R.id.pl_left_button);
        // No pattern is stored in this test; the forgot button works regardless.
        forgot.performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        // Confirming the dialog starts an ACTION_DELETE intent for this package, which asks the
        // system to uninstall the app.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.melterex.crookcatches", uninstall.getDataString());
    }
}
