/*
 * DialogActivity builds a MaterialDialog from its title, message and buttonText extras; with extra
 * "intent" 1, the positive button starts SetupActivity with goToEmailPage true and finishes the
 * activity.
 */
package com.melterex.crookcatches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.setup.SetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void showsItsExtrasAndIntentOneOpensEmailSetup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("title", "T").putExtra("message", "M").putExtra("buttonText", "B").putExtra("intent", 1);
        DialogActivity a = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // setup() shows the dialog while the activity is created, so the latest dialog is
        // DialogActivity's own.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("T", d.getTitleView().getText().toString());
        assertEquals("M", d.getContentView().getText().toString());
        assertEquals("B", d.getActionButton(DialogAction.POSITIVE).getText().toString());

        d.getActionButton(DialogAction.POSITIVE).performClick();
        // Posted work from the click runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("goToEmailPage", false));
        assertTrue(a.isFinishing());
    }
}
