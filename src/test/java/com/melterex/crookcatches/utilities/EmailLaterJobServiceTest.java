/*
 * Tests the email retry path. Each test calls EmailUtils.scheduleRetry, and runJob checks that
 * exactly one job is pending for EmailLaterJobService, needing any network and carrying the email
 * type. runJob then starts the job itself and waits until the service reports it finished. Mail
 * goes through the GmailLoopback rule, whose queue the tests poll, and the service shadow tells
 * whether a reschedule was asked for.
 */
package com.melterex.crookcatches.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melterex.crookcatches.alert.AlertInfo;
import com.melterex.crookcatches.alert.EmailService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import javax.mail.internet.MimeMessage;

/** Retry later: the email waits in JobScheduler for a network; the job sends online and reschedules offline. */
@RunWith(RobolectricTestRunner.class)
public class EmailLaterJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rule signs in the sender account and starts the local server before each test, and stops
     * the server after.
     */
    @Rule
    public final GmailLoopback gmail = new GmailLoopback();

    /** Runs the only waiting job as the system does and waits until it is finished. */
    private EmailLaterJobService runJob(int emailType) throws InterruptedException {
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job: a duplicate schedule or a leftover job would fail here.
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(EmailLaterJobService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(emailType, job.getExtras().getInt("email_type"));

        EmailLaterJobService service = Robolectric.buildService(EmailLaterJobService.class).create().get();
        // Only the job id and extras matter to the service; the remaining parameters are empty.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // Waits up to 200 × 50 ms = 10 s for the service to report the job finished.
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) Thread.sleep(50);
        assertTrue(shadowOf(service).getIsJobFinished());
        return service;
    }

    @Test
    public void retriedEmailIsSentWhenTheJobRunsOnline() throws Exception {
        // Type 2 with no extras key or bundle; the recipients come from the rule's signIn.
        EmailUtils.scheduleRetry(app, 2, null, null, 0);
        EmailLaterJobService service = runJob(2);

        MimeMessage mail = gmail.next(10000);
        assertNotNull("the job sent nothing", mail);
        assertEquals("a@example.com, b@example.org", GmailLoopback.recipients(mail));
        // A sent email needs no further retry.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void jobStillOfflineAsksToBeRescheduled() throws Exception {
        EmailUtils.scheduleRetry(app, 4, null, null, 0);
        // With no active network, the job must ask to be rescheduled and send nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertTrue(shadowOf(runJob(4)).getIsRescheduleNeeded());
        // A short 500 ms wait is enough to show that nothing arrived.
        assertNull(gmail.next(500));
    }

    @Test
    public void pictureAlertJobHandsTheAlertToEmailService() throws Exception {
        AlertInfo info = new AlertInfo(1, 0, 10).addFile("/sdcard/CrookCatcher/IMG_1234567.jpg");
        // The alert's bundle travels in the job extras under "pictureOrder".
        EmailUtils.scheduleRetry(app, 1, "pictureOrder", info.toBundle(), 0);
        runJob(1);

        // For a picture alert, the job starts EmailService with the AlertInfo as a serializable
        // extra instead of sending mail itself; the file lists are compared.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EmailService.class.getName(), started.getComponent().getClassName());
        assertEquals(info.getFiles(), ((AlertInfo) started.getSerializableExtra("pictureOrder")).getFiles());
    }
}
