/*
 * Checks the "send test email" preference and the enable switch of EmailConfigFragment inside a
 * real MainActivity. Sent mail is captured by the GmailLoopback rule. Online, the test message
 * must reach Gmail with the stored subject and the test body, and a success toast must follow.
 * Offline with retry on, a job of type 4 is scheduled instead and nothing is sent. The toast may
 * arrive later, so nextToast alternates real sleeps with looper idling until one shows.
 */
package com.melterex.crookcatches.config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melterex.crookcatches.MainActivity;
import com.melterex.crookcatches.R;
import com.melterex.crookcatches.ui.switchbar.SwitchBar;
import com.melterex.crookcatches.utilities.GmailLoopback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import javax.mail.internet.MimeMessage;

/** Email settings: "send test email" sends type 4 and toasts the result, or waits for a network. */
@RunWith(RobolectricTestRunner.class)
public class EmailConfigFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final GmailLoopback gmail = new GmailLoopback();

    /**
     * The subject is set here so the sent test email can be matched against a known value.
     */
    @Before
    public void setUp() {
        app.getSharedPreferences(GmailLoopback.PREFS, Context.MODE_PRIVATE).edit()
                .putString("key_email_subject", "Intruder!").commit();
    }

    private static void idle() {
        // 300 ms lets the fragment transactions and posted work finish before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static EmailConfigFragment open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        EmailConfigFragment fragment = new EmailConfigFragment();
        // The fragment goes in under the tag "notification_email"; idling afterwards lets it
        // attach and inflate its preferences before findPreference is used.
        activity.replaceFragment(fragment, "notification_email");
        idle();
        return fragment;
    }

    private void clickSendTest() {
        open().findPreference("key_email_send_test").performClick();
    }

    private static String nextToast() throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds of real time. Each sleep gives work on
        // other threads time to finish, and each idle runs what they posted to the main looper,
        // including the toast.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // Returns null if no toast appeared within the rounds, which then fails the caller's
        // assertEquals.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void testEmailIsSentAndTheResultToasted() throws Exception {
        clickSendTest();

        MimeMessage mail = gmail.next(10000);
        assertNotNull("no test email", mail);
        assertEquals("a@example.com, b@example.org", GmailLoopback.recipients(mail));
        assertEquals("Intruder!", mail.getSubject());
        assertEquals(app.getString(R.string.email_body_test), GmailLoopback.text(mail));
        assertEquals(app.getString(R.string.success), nextToast());
    }

    @Test
    public void offlineWithRetryTheTestEmailIsScheduled() throws Exception {
        app.getSharedPreferences(GmailLoopback.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("key_enable_retry_email", true).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickSendTest();

        // Offline with retry on, the toast reports the send as scheduled. The single pending job
        // holds type 4, and nothing reaches Gmail within 200.
        assertEquals(app.getString(R.string.test_email_offline_scheduled_for_later), nextToast());
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(4, jobs.get(0).getExtras().getInt("email_type"));
        assertNull(gmail.next(200));
    }

    @Test
    public void cancelledSetupLeavesTheSwitchOffAndUsable() {
        // The switch starts off, so clicking it opens the setup dialog instead of turning sending
        // off.
        app.getSharedPreferences(GmailLoopback.PREFS, Context.MODE_PRIVATE).edit().putBoolean("key_send_email", false).commit();
        SwitchBar bar = open().getView().findViewById(R.id.switchBar);
        bar.performClick();
        idle();
        MaterialDialog auth = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.config_enable_email_title), auth.getTitleView().getText().toString());
        // Cancelling the dialog must leave the switch unchecked and still enabled, so the user can
        // try again.
        auth.cancel();
        idle();
        assertFalse(bar.isSwitchChecked());
        assertTrue(bar.isEnabled());
    }
}
