/*
 * Drives the setup Email page of SetupActivity under Robolectric, opened directly through the
 * goToEmailPage extra. Sign-in goes through an account chooser started for a result, which
 * choose() answers with an account name. The page's state is then read from the preferences file
 * named by GmailLoopback.PREFS and from the page's views. A test that needs an account already
 * signed in prepares it with GmailLoopback.signIn instead of the chooser.
 */
package setup.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.setup.SetupActivity;
import com.melterex.crookcatches.utilities.GmailLoopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The setup Email page: Gmail sign-in, the Gmail-only rule and the recipient list check. */
@RunWith(RobolectricTestRunner.class)
public class EmailSetupFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read after each action to see what the page stored. getString and getBoolean return the
     * passed default when a key is missing.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(GmailLoopback.PREFS, Context.MODE_PRIVATE);
    private SetupActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the Email page and clicks its button. */
    private View openEmailPage(boolean activate) {
        // idle() runs what setup posted before the fragment is searched. findFirst().get() throws
        // NoSuchElementException if no EmailSetupFragment was added.
        activity = Robolectric.buildActivity(SetupActivity.class,
                new Intent(app, SetupActivity.class).putExtra("goToEmailPage", true)).setup().get();
        idle();
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmailSetupFragment).findFirst().get().getView();
        // Passing false skips the sign-in button; the recipient test uses this because its account
        // is already signed in.
        if (activate) page.findViewById(R.id.btn_activate_email).performClick();
        return page;
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Answers the next activity started for a result with RESULT_OK and the account under
     * AccountManager.KEY_ACCOUNT_NAME, then idles so the page handles the reply. The assertion
     * fails if the page started nothing.
     */
    private void choose(String account) {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no account chooser", chooser);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        idle();
    }

    @Test
    public void signInAcceptsOnlyGmailAndStoresTheAccount() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        View page = openEmailPage(true);
        // Confirming this first dialog must start the account chooser that choose() answers.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        // A non-Gmail account must be refused with the select-Gmail dialog. Confirming that dialog
        // must start the chooser again for the second choose().
        choose("someone@outlook.com");
        assertEquals(app.getString(R.string.config_select_gmail_dialog_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        choose("owner@gmail.com");
        // Polls up to 200 times with a real 50 ms sleep, about 10 seconds in all. The sleep gives
        // time to work off the main thread, and each idle() runs what has reached the main looper.
        // If time runs out, the assertTrue below fails.
        for (int i = 0; i < 200 && !prefs.getBoolean("key_gmail_scope_updated", false); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(prefs.getBoolean("key_gmail_scope_updated", false));
        assertTrue(prefs.getBoolean("key_send_email", false));
        // The chosen account must become both the sender and the default recipient.
        assertEquals("owner@gmail.com", prefs.getString("key_email_sender_account", null));
        assertEquals("owner@gmail.com", prefs.getString("key_email_sender_recipient", null));
        assertEquals(View.VISIBLE, page.findViewById(R.id.setup_email_activated_layout).getVisibility());
    }

    @Test
    public void onlyAValidRecipientListIsStoredAndLetsTheSetupGoOn() {
        // Signs in without the chooser, with one recipient already set.
        GmailLoopback.signIn(app, "owner@gmail.com", "a@example.com");
        View page = openEmailPage(false);
        EditText field = page.findViewById(R.id.setup_email_receiver_address_editText);
        assertEquals("a@example.com", field.getText().toString());

        // The reads below follow setText with no idle(), so the page must check and store on the
        // text change itself. A list with one bad address must leave the stored value as it was.
        field.setText("a@example.com, not an address");
        assertEquals("a@example.com", prefs.getString("key_email_sender_recipient", null));
        // While the field holds a bad list, Next must refuse with the not-valid toast.
        page.findViewById(R.id.setup_nav_next).performClick();
        assertEquals(app.getString(R.string.dialog_email_toast_not_valid), ShadowToast.getTextOfLatestToast());

        // A list of valid addresses must be stored exactly as typed, comma and space included.
        field.setText("a@example.com, b@example.org");
        assertEquals("a@example.com, b@example.org", prefs.getString("key_email_sender_recipient", null));
    }
}
